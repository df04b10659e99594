/*
 * Drives the /aclan admin commands through console lines. Verify and permanent flip their flag on
 * each call, resetkdr zeroes kills and deaths, and delete refuses a permanent clan. Spy mode
 * toggles and is refused to the console, and the Pro-only commands are refused and change no
 * membership.
 */
package com.syvotra.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syvotra.ServerTestBase;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class AdminCommandTest extends ServerTestBase {

    /** Job 31: verify, permanent, resetkdr and delete, which a permanent clan withstands. */
    @Test
    void adminCommandsActOnClans() {
        run("join alice", "join bob", "alice /clan create Wolves", "bob /clan create Bears");
        // The admin nodes default to op.
        assertPrinted(run("alice /aclan delete Bears"), "[alice] You don't have permission to do that.");
        run("op alice");
        assertPrinted(run("alice /aclan verify Wolves"), "[alice] Verification changed: Wolves [VERIFIED]");
        // A second verify flips the flag back, so the same command both grants and removes
        // verification.
        assertPrinted(run("alice /aclan verify Wolves"), "Wolves [unverified]");
        assertPrinted(run("alice /aclan verify"), "[alice] Usage: /aclan verify <clan>");

        Clan wolves = clan("Wolves");
        wolves.setKills(4);
        wolves.setDeaths(2);
        assertPrinted(run("alice /aclan resetkdr Wolves"), "[alice] Reset KDR for clan Wolves");
        // With 4 kills and 2 deaths set beforehand, a sum of 0 shows that resetkdr cleared both.
        assertEquals(0, wolves.getKills() + wolves.getDeaths());

        assertPrinted(run("alice /aclan permanent Wolves"), "[alice] Permanent status changed: Wolves [PERMANENT]");
        // While Wolves is permanent, delete fails, so the clan stays until the flag is turned off
        // again.
        assertPrinted(run("alice /aclan delete Wolves"), "[alice] Failed to disband clan.");
        assertPrinted(run("alice /aclan permanent Wolves"), "Wolves [mortal]");
        // The console runs this delete, so the admin delete also works without a player.
        assertPrinted(run("console /aclan delete Wolves"), "[console] Clan Wolves has been disbanded.");
        assertPrinted(run("alice /aclan delete Wolves"), "[alice] Clan not found.");
        // Alice can found a new clan afterwards, so disbanding Wolves released her membership.
        assertPrinted(run("alice /clan create Foxes"), "[alice] Clan Foxes created.");
    }

    /** Job 31: spy mode switches off again, and only players have it. */
    @Test
    void spyModeTurnsOffAndIsForPlayersOnly() {
        run("join alice", "join carol", "alice /clan create Wolves", "alice /clan chat", "op carol", "carol /aclan spy");
        assertPrinted(run("carol /aclan spy"), "[carol] Spy mode DISABLED");
        // Spy was turned on and then off again, so carol hears nothing of alice's clan chat line.
        assertNotPrinted(run("chat alice retreat"), "[carol]");
        assertPrinted(run("console /aclan spy"), "[console] Only players can use spy mode.");
    }

    /** Job 31: this free edition answers the Pro-only commands so and changes nothing. */
    @Test
    void proOnlyCommandsAreRefused() {
        run("join alice", "join bob", "alice /clan create Wolves", "op alice");
        for (String command : List.of("forcejoin bob Wolves", "forceleave alice", "create Sys --system")) {
            assertPrinted(run("alice /aclan " + command), "[alice] That feature is only in the Pro edition.");
        }
        ClanManager manager = plugin.getClanManager();
        // Bob is still in no clan and alice stays in Wolves, so the refused forcejoin and
        // forceleave changed nothing, and Sys was never created.
        assertNull(manager.getClanOf(Bukkit.getPlayer("bob").getUniqueId()));
        assertEquals("Wolves", manager.getClanOf(Bukkit.getPlayer("alice").getUniqueId()).getName());
        assertNull(manager.getClanByName("Sys"));
    }
}
