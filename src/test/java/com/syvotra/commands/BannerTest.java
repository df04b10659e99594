package com.syvotra.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;

/** Job 13: /clan banner upload stores the banner in hand, /clan banner view [clan] hands out a copy. */
class BannerTest extends ServerTestBase {

    @Test
    void uploadedBannerIsHandedBackWhole() {
        // The hold line gives alice the item upload reads from her main hand; its name uses &
        // codes.
        run("join alice", "join bob", "alice /clan create Wolves", "hold alice WHITE_BANNER &6Wolf Flag");
        assertPrinted(run("alice /clan banner upload"), "Clan banner updated!");
        // Read after upload, so the comparison below also shows upload left the banner in her
        // hand.
        ItemStack flag = server.getPlayer("alice").getInventory().getItemInMainHand();
        assertPrinted(run("bob /clan banner view Wolves"), "You received the clan banner of Wolves");
        // Material, amount and name all come back through the stored form.
        assertEquals(flag, server.getPlayer("bob").getInventory().getItem(0));
    }

    @Test
    void uploadAndViewRefuseWhatTheyCannotDo() {
        run("join alice", "join bob", "alice /clan create Wolves", "alice /clan invite bob", "bob /clan join",
                "hold bob RED_BANNER", "join carol", "carol /clan create Crows");
        // One batch: carol's clan has no banner, alice holds none, dave is in no clan.
        List<String> out = run("carol /clan banner view", "alice /clan banner upload", "bob /clan banner upload",
                "carol /clan banner view Nowhere", "join dave", "dave /clan banner view");
        assertPrinted(out, "[carol] This clan does not have a banner set.");
        assertPrinted(out, "[alice] You must be holding a banner!");
        // A plain member lacks the clan's "banner" permission (ranks.yml).
        assertPrinted(out, "[bob] You don't have permission to do that.");
        assertPrinted(out, "[carol] Clan not found.");
        assertPrinted(out, "[dave] You are not in a clan.");
    }
}
