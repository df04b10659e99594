/*
 * Calls the HologramHook from the plugin directly. The test checks each create or delete in two
 * places: in the printed server output and in DHAPI's lookup by name. It then turns
 * features.holograms off and calls hook() again, after which create must leave no hologram
 * registered.
 */
package com.syvotra.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syvotra.ServerTestBase;

import eu.decentsoftware.holograms.api.DHAPI;

import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class HologramTest extends ServerTestBase {

    /** Job 36: the hook creates and deletes holograms through DecentHolograms. */
    @Test
    void hookCreatesAndDeletesHolograms() {
        HologramHook hook = plugin.getHologramHook();
        Location at = new Location(server.getWorld("world"), 0, 70, 0);
        hook.createHologram("top", at, List.of("Top clans", "1. Wolves"));
        assertPrinted(server.output(), "[hologram] created top at world 0 70 0: Top clans | 1. Wolves");
        // DHAPI returns the lines in the order they were passed.
        assertEquals(List.of("Top clans", "1. Wolves"), DHAPI.getHologram("top").getLines());
        hook.deleteHologram("top");
        assertPrinted(server.output(), "[hologram] deleted top");
        assertNull(DHAPI.getHologram("top"));

        // With features.holograms off the hook stays unhooked and makes none.
        plugin.getConfig().set("features.holograms", false);
        // hook() re-reads the setting, so with it off the create that follows registers nothing.
        hook.hook();
        hook.createHologram("top", at, List.of("x"));
        assertNull(DHAPI.getHologram("top"));
    }
}
