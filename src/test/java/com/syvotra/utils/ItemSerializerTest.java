package com.syvotra.utils;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;

/** Job 16's encoding, beyond ClanChestTest: the stored form keeps the chest's size and its last slot. */
class ItemSerializerTest extends ServerTestBase {

    @Override
    protected void configure(YamlConfiguration config) {
        // 27 differs from the 54 set later, so the stored size can be told apart.
        config.set("clan.chest_size", 27);
    }

    @Test
    void chestReopensAtItsStoredSizeWithItsLastSlot() {
        // Slot 26 is the last of 27 slots, numbered 0 to 26.
        run("join alice", "alice /clan create Wolves", "alice /clan chest", "put alice 26 STONE 64", "close alice");
        // Stored contents decide the size; the setting applies only to a chest never saved.
        plugin.getConfig().set("clan.chest_size", 54);
        List<String> out = run("alice /clan chest");
        // The chest opens at 27, the stored size, not the 54 set just before.
        assertPrinted(out, "[alice opens] Clan Chest (27)");
        assertPrinted(out, "  26 STONE x64");
    }
}
