/*
 * Tests clan mail, votes and the top list. Mail reaches the clan inbox and notifies online
 * clanmates, the list shows only the latest ten, and clearing needs a permission the owner has and
 * a plain member lacks. A vote counts only for another existing clan and once per cooldown, and
 * top sorts clans highest first by the chosen category.
 */
package com.syvotra.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvotra.ServerTestBase;
import com.syvotra.model.Clan;

import java.util.List;

import org.junit.jupiter.api.Test;

class MailVoteTopTest extends ServerTestBase {

    /** Job 14: mail reaches the clan's inbox, online clanmates hear of it, and clearing needs the kick right. */
    @Test
    void mailSendListClear() {
        run("join alice", "join bob", "join carol", "alice /clan create Wolves", "alice /clan invite bob", "bob /clan join");
        List<String> sent = run("alice /clan mail send meet at camp");
        assertPrinted(sent, "[alice] Mail sent to clan!");
        // Bob, an online clanmate, is told of alice's mail as it is sent.
        assertPrinted(sent, "[bob] New clan mail from alice");
        assertPrinted(run("bob /clan mail list"), "alice: meet at camp");
        assertPrinted(run("bob /clan mail clear"), "[bob] You don't have permission to do that.");
        assertPrinted(run("alice /clan mail clear"), "[alice] Clan mail inbox cleared.");
        assertPrinted(run("bob /clan mail list"), "[bob] No mails in inbox.");
        // A player in no clan has no inbox to list.
        assertPrinted(run("carol /clan mail list"), "[carol] You are not in a clan.");

        // The list shows the latest ten.
        for (int i = 1; i <= 11; i++) {
            run(String.format("alice /clan mail send m%02d", i));
        }
        List<String> list = run("alice /clan mail list");
        assertPrinted(list, "alice: m02");
        assertPrinted(list, "alice: m11");
        // Eleven sends, m01 to m11, leave m02 to m11 shown, so the oldest, m01, drops off.
        assertNotPrinted(list, "alice: m01");
    }

    /** Job 18: a vote counts for another clan, then the cooldown holds; one's own clan can't be voted for. */
    @Test
    void voteWithCooldownNotForOwnClan() {
        run("join alice", "join bob", "alice /clan create Wolves", "bob /clan create Bears");
        // Voting for one's own clan and voting for an unknown name get the same refusal.
        assertPrinted(run("alice /clan vote Wolves"), "[alice] You can't vote for that clan.");
        assertPrinted(run("alice /clan vote Nope"), "[alice] You can't vote for that clan.");
        // The name is matched regardless of case, and the reply echoes it as typed.
        assertPrinted(run("alice /clan vote bears"), "[alice] You voted for bears.");
        // 24 hours by default, told in whole minutes.
        assertPrinted(run("alice /clan vote Bears"), "[alice] You can vote again in 14");
        // The refused second vote left Bears at a count of 1.
        assertEquals(1, clan("Bears").getVotes());
        // The cooldown belongs to each voter, so bob may still vote.
        assertPrinted(run("bob /clan vote Wolves"), "[bob] You voted for Wolves.");
    }

    /** Job 20: each category ranks the clans highest first and shows its own value. */
    @Test
    void topByEachCategory() {
        run("join alice", "join bob", "alice /clan create Wolves", "bob /clan create Bears");
        Clan wolves = clan("Wolves");
        Clan bears = clan("Bears");
        wolves.setKills(6);
        wolves.setDeaths(4);
        bears.setKills(3);
        bears.setDeaths(1);
        bears.setLevel(2);
        bears.setBalance(250.5);

        List<String> kills = run("alice /clan top");
        assertPrinted(kills, "[alice] === Top Clans (Kills) ===");
        // Bears sits on the line right after Wolves, so kills sort from highest to lowest with
        // nothing in between.
        assertEquals(kills.indexOf("[alice] 1. Wolves - 6") + 1, kills.indexOf("[alice] 2. Bears - 3"));
        assertPrinted(run("alice /clan top deaths"), "[alice] 1. Wolves - 4");
        List<String> kdr = run("alice /clan top KDR");
        // KDR is kills over deaths to two places: Bears 3/1 = 3.00 beats Wolves 6/4 = 1.50, the
        // reverse of the kills order.
        assertPrinted(kdr, "[alice] 1. Bears - 3.00");
        assertPrinted(kdr, "[alice] 2. Wolves - 1.50");
        assertPrinted(run("alice /clan top level"), "[alice] 1. Bears - 2");
        assertPrinted(run("alice /clan top balance"), "[alice] 1. Bears - 250.50");
        // votes is not a top category, so the reply lists the five that are.
        assertPrinted(run("alice /clan top votes"), "[alice] Unknown category. Use: kills, level, balance, deaths, kdr");
    }
}
