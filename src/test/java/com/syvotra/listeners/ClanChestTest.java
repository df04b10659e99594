/*
 * Checks that the shared clan chest saves its items on close, shows them to another member, keeps
 * them across a restart, and turns away a player with no clan.
 */
package com.syvotra.listeners;

import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;

class ClanChestTest extends ServerTestBase {

    @Test
    void chestKeepsItsItemsAcrossReopeningAndRestart() {
        found("alice", "Wolves", "bob");
        assertPrinted(run("alice /clan chest"), "[alice opens] Clan Chest (54)");
        assertPrinted(run("put alice 3 DIAMOND 5", "close alice"), "[alice] Clan chest saved.");
        // A clanmate opens the same chest.
        assertPrinted(run("bob /clan chest"), "  3 DIAMOND x5");
        run("close bob");

        // A restart disconnects everyone, so alice must join again before opening the chest.
        restart();
        assertPrinted(run("join alice", "alice /clan chest"), "  3 DIAMOND x5");
        run("close alice", "join carol");
        assertPrinted(run("carol /clan chest"), "You are not in a clan.");
    }
}
