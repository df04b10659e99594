package com.syvotra.gui;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;

/** Job 29: war horn and rally point from the menu's abilities screen, with clan-wide cooldowns. */
class AbilityTest extends ServerTestBase {

    /** Opens the abilities screen from the menu and clicks the war horn (11) or the rally point (15). */
    private List<String> use(String who, int slot) {
        // Slot 22 of the main menu opens the abilities screen.
        return run(who + " /clan menu", "click " + who + " 22", "click " + who + " " + slot);
    }

    @Test
    void warHornAndRallyPointWithCooldowns() {
        found("alice", "Wolves", "bob", "dave");
        run("join carol", "carol /clan create Bears");
        // Dave is moved far outside the horn's 20 blocks.
        run("tp dave 100 64 100");

        // Clanmates within 20 blocks are inspired, the user too; others are not.
        List<String> out = use("alice", 11);
        for (String who : new String[] {"alice", "bob"}) {
            assertPrinted(out, "[" + who + " effect] STRENGTH 1");
            assertPrinted(out, "[" + who + " effect] SPEED 1");
            assertPrinted(out, "[" + who + "] WAR HORN! You have been inspired by alice");
        }
        // Carol is nearby but in another clan.
        assertNotPrinted(out, "[carol");
        assertNotPrinted(out, "[dave");
        assertPrinted(out, "[world sound] EVENT_RAID_HORN");
        assertPrinted(out, "[alice closes] Clan Abilities");
        // The cooldown is the clan's: another member is refused, another clan is not.
        assertPrinted(use("bob", 11), "[bob] War Horn is on cooldown! (");
        assertPrinted(use("carol", 11), "[carol] WAR HORN!");

        out = use("alice", 15);
        // The rally reaches members at any distance, and all players are told of it.
        assertPrinted(out, "[all] CLAN RALLY! Clan Wolves has set a rally point!");
        assertPrinted(out, "[bob] RALLY POINT! Click to teleport to alice!");
        assertPrinted(out, "[dave] RALLY POINT! Click to teleport to alice!");
        // The user is not offered a teleport to themself.
        assertNotPrinted(out, "[alice] RALLY POINT!");
        // Dave is refused because alice's use started the clan's cooldown.
        assertPrinted(use("dave", 15), "[dave] Rally Point is on cooldown! (");
    }
}
