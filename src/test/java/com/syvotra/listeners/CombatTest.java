/*
 * Checks combat rules between clans: friendly fire between clanmates, protection of clanmates' and
 * allies' pets, and how player kills update each clan's kill and death counts. Each test starts
 * from the clans made in the @BeforeEach method. Settings are changed on the live plugin, without
 * a restart.
 */
package com.syvotra.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;
import com.syvotra.model.Clan;

class CombatTest extends ServerTestBase {

    /**
     * Before every test, alice and bob share Wolves and carol alone forms Bears, so carol is
     * neither a clanmate nor an ally.
     */
    @BeforeEach
    void clans() {
        found("alice", "Wolves", "bob");
        run("join carol", "carol /clan create Bears");
    }

    @Test
    void clanmatesHurtEachOtherOnlyWithBothSwitchesOn() {
        List<String> out = run("hit alice bob");
        assertPrinted(out, "[alice] You can't hurt your clanmates.");
        assertPrinted(out, "[hit] alice -> bob: cancelled");
        assertPrinted(run("hit carol bob"), "[hit] carol -> bob: landed");

        // The clan's switch alone, then the server's alone, still protect.
        plugin.getClanManager().setFriendlyFire(Bukkit.getPlayer("alice").getUniqueId(), true);
        // The clan's own switch alone is not enough, because the server-wide
        // features.friendly_fire setting is still off.
        assertPrinted(run("hit alice bob"), "[hit] alice -> bob: cancelled");
        plugin.getConfig().set("features.friendly_fire", true);
        plugin.getClanManager().setFriendlyFire(Bukkit.getPlayer("alice").getUniqueId(), false);
        // With the server setting on and the clan switch off, the hit is still cancelled. Friendly
        // fire needs both switches.
        assertPrinted(run("hit alice bob"), "[hit] alice -> bob: cancelled");
        plugin.getClanManager().setFriendlyFire(Bukkit.getPlayer("alice").getUniqueId(), true);
        // Both switches are on, so the hit between clanmates lands.
        assertPrinted(run("hit bob alice"), "[hit] bob -> alice: landed");
    }

    @Test
    void clanmatesAndAlliesPetsAreSafe() {
        plugin.getConfig().set("features.friendly_fire", true);
        List<String> out = run("hit alice pet:bob", "hit carol pet:bob", "hit bob pet:bob");
        // The pets belong to bob. alice is his clanmate and is refused. carol, not yet allied,
        // lands her hit. bob may hit his own pet.
        assertPrinted(out, "[hit] alice -> pet:bob: cancelled");
        assertPrinted(out, "[hit] carol -> pet:bob: landed");
        assertPrinted(out, "[hit] bob -> pet:bob: landed");

        run("alice /clan ally add Bears", "carol /clan ally accept Wolves");
        out = run("hit carol pet:bob");
        // Once the clans are allied, carol's hit on bob's pet is refused with the same clanmates
        // message.
        assertPrinted(out, "[carol] You can't hurt your clanmates.");
        assertPrinted(out, "[hit] carol -> pet:bob: cancelled");
    }

    @Test
    void playerKillsCountForTheKillersClanAndDeathsForTheVictims() {
        // dave has no clan: his kill and his death count only for the other side.
        run("join dave", "kill alice carol", "kill carol alice", "kill dave bob", "kill alice dave");
        // The four kills give Wolves two deaths (alice killed by carol, bob by dave) and Bears one
        // (carol killed by alice). dave's kill of bob counts only as bob's death, and alice's kill
        // of dave only as her kill.
        List<String> out = run("alice /clan top deaths");
        assertPrinted(out, "1. Wolves - 2");
        assertPrinted(out, "2. Bears - 1");
        Clan wolves = clan("Wolves");
        Clan bears = clan("Bears");
        // Order is Wolves kills, Wolves deaths, Bears kills, Bears deaths. Wolves kills are alice
        // on carol and on dave, 2. Bears kills are carol on alice, 1.
        assertEquals(List.of(2, 2, 1, 1), List.of(wolves.getKills(), wolves.getDeaths(), bears.getKills(), bears.getDeaths()));
    }
}
