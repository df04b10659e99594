/*
 * Runs scripted player commands through run() and checks the tagged lines each player is sent,
 * sometimes also reading clan state from the ClanManager. Each test drives the clan membership
 * commands: create, info, list, profile, invite, join, leave, promote and demote. Commands run in
 * the order given, so every assertion depends on the steps before it in the same test. The found
 * helper leaves its first name as owner of the named clan, with the remaining names as plain
 * members; the member counts and ranks asserted here rely on that.
 */
package com.syvotra.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.syvotra.ServerTestBase;

import org.junit.jupiter.api.Test;

/** Jobs 2 to 6: create, see clans, invite and join, leave, ranks. */
class MembershipTest extends ServerTestBase {

    @Test
    void createRefusesATakenNameAndAClanMember() {
        // alice must join before she can send commands, and create with no name only prints the
        // usage line.
        assertPrinted(run("join alice", "alice /clan create"), "[alice] Usage: /clan create <name>");
        assertPrinted(run("alice /clan create Wolves"), "[alice] Clan Wolves created.");
        // Names are unique ignoring case, and a player founds one clan only.
        assertPrinted(run("join bob", "bob /clan create wolves"), "[bob] Could not create the clan");
        // alice already owns Wolves, so her second create is refused.
        assertPrinted(run("alice /clan create Bears"), "[alice] Could not create the clan");
        // Neither refused create left a clan behind; only Wolves exists.
        assertEquals(1, plugin.getClanManager().listClans().size());
    }

    @Test
    void infoListAndProfileShowTheClans() {
        found("alice", "Wolves", "bob");
        run("join carol", "carol /clan create Bears");

        // The lookup ignores case: "WOLVES" finds Wolves, and the count of 2 is alice plus bob.
        List<String> out = run("carol /clan info WOLVES");
        assertPrinted(out, "[carol] Clan: Wolves");
        assertPrinted(out, "[carol] Owner: alice");
        assertPrinted(out, "[carol] Members: 2");
        // With no name, info shows the caller's own clan, which for carol is Bears.
        assertPrinted(run("carol /clan info"), "[carol] Clan: Bears");
        assertPrinted(run("carol /clan info Nope"), "[carol] Clan not found.");

        // The order of the list is not asserted, so the line only has to contain both names.
        out = run("carol /clan list");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[carol] Clans: ") && l.contains("Wolves") && l.contains("Bears")),
                String.join("\n", out));

        out = run("carol /clan profile bob");
        assertPrinted(out, "[carol] ----- Profile: bob -----");
        assertPrinted(out, "[carol] Clan: Wolves");
        assertPrinted(out, "[carol] Rank: Member");
        // bob is reported online because he is connected during the test.
        assertPrinted(out, "[carol] Status: Online");
        // dave never joined the server or a clan, yet his profile still answers, with no clan.
        assertPrinted(run("carol /clan profile dave"), "[carol] Clan: None");
    }

    @Test
    void anInvitedPlayerJoinsUntilTheClanIsFull() {
        run("join alice", "join bob", "alice /clan create Wolves");
        // Join with no invite is refused.
        assertPrinted(run("bob /clan join"), "[bob] You have no pending clan invite.");

        // One invite produces a line for alice and another for bob.
        List<String> out = run("alice /clan invite bob", "bob /clan join", "bob /clan info");
        assertPrinted(out, "[alice] Invited bob to your clan.");
        assertPrinted(out, "[bob] You were invited to join Wolves. Type /clan join to accept.");
        assertPrinted(out, "[bob] You joined Wolves.");
        // The joined member is found by the clan's lower-case key.
        assertPrinted(out, "[bob] Clan: Wolves");

        // A plain member holds no invite permission.
        assertPrinted(run("join carol", "bob /clan invite carol"), "[bob] Could not invite that player.");

        // Level 1 holds five members (levels.yml), the owner counted.
        run("alice /clan invite carol", "carol /clan join", "join dave", "alice /clan invite dave", "dave /clan join",
                "join eve", "alice /clan invite eve", "eve /clan join");
        // fay would be the sixth member, so her join is refused and her info finds no clan.
        out = run("join fay", "alice /clan invite fay", "fay /clan join", "fay /clan info");
        assertPrinted(out, "[fay] You are already in a clan.");
        assertPrinted(out, "[fay] Clan not found.");
        // alice, bob, carol, dave and eve make five.
        assertEquals(5, clan("Wolves").getMembers().size());
    }

    @Test
    void membersLeaveButTheOwnerCannot() {
        found("alice", "Wolves", "bob");
        List<String> out = run("alice /clan leave", "alice /clan info");
        // The owner's leave is refused, and info shows she is still in Wolves.
        assertPrinted(out, "[alice] Could not leave the clan.");
        assertPrinted(out, "[alice] Clan: Wolves");

        // The second leave is refused because bob is already out.
        out = run("bob /clan leave", "bob /clan leave");
        assertPrinted(out, "[bob] You left your clan.");
        assertPrinted(out, "[bob] You are not in a clan.");
        assertEquals(1, clan("Wolves").getMembers().size());
    }

    @Test
    void promoteAndDemoteFollowRanksYmlBelowOnesOwnRank() {
        found("alice", "Wolves", "bob", "carol");
        // carol is a plain member and cannot promote anyone.
        assertPrinted(run("carol /clan promote bob"), "[carol] Could not promote that member.");

        // Member -> Officer -> CoLeader -> Leader, the top of ranks.yml.
        List<String> out = run("alice /clan promote bob", "alice /clan promote bob", "alice /clan promote bob",
                "alice /clan profile bob");
        // The same message repeats for each of the three promotions.
        assertPrinted(out, "[alice] Promoted bob.");
        assertPrinted(out, "[alice] Rank: Leader");
        // bob is already Leader, so a fourth promotion is refused.
        assertPrinted(run("alice /clan promote bob"), "[alice] Could not promote that member.");

        // As CoLeader (80) bob lifts carol to Officer (50) but not to his own rank.
        out = run("alice /clan demote bob", "bob /clan promote carol", "bob /clan promote carol",
                "bob /clan profile carol");
        // One demotion takes bob from Leader back to CoLeader.
        assertPrinted(out, "[alice] Demoted bob.");
        assertPrinted(out, "[bob] Promoted carol.");
        // The second promotion would lift carol to CoLeader, equal to bob's own rank, so it is
        // refused.
        assertPrinted(out, "[bob] Could not promote that member.");
        assertPrinted(out, "[bob] Rank: Officer");

        // carol, an Officer, cannot demote bob because he outranks her.
        assertPrinted(run("carol /clan demote bob"), "[carol] Could not demote that member.");
        out = run("bob /clan demote carol", "bob /clan demote carol", "bob /clan profile carol");
        assertPrinted(out, "[bob] Demoted carol.");
        // carol is already at Member, so a further demotion is refused.
        assertPrinted(out, "[bob] Could not demote that member.");
        assertPrinted(out, "[bob] Rank: Member");
    }
}
