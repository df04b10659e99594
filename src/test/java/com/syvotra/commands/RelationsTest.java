/*
 * Tests alliances and rivalries between clans through /clan ally and /clan rival: requests,
 * pending lists, accept, deny and remove. Part of each test runs after restart(). Relations formed
 * before the restart must still be in force afterwards, even though clan names come back
 * lower-cased. Pending lists show the requesting clan's lower-case key, while accept and deny also
 * match a name typed in another case.
 */
package com.syvotra.commands;

import java.util.List;

import com.syvotra.ServerTestBase;

import org.junit.jupiter.api.Test;

/** Job 12: alliances and rivalries, each needing the other owner's consent. */
class RelationsTest extends ServerTestBase {

    @Test
    void anAllianceIsRequestedAcceptedDeniedAndRemoved() {
        // Wolves has alice as owner and dave as a plain member.
        found("alice", "Wolves", "dave");
        run("join bob", "bob /clan create Bears", "join carol", "carol /clan create Crows");

        // The four commands cover a missing name, alice's own clan, an unknown clan and a
        // non-owner.
        List<String> out = run("alice /clan ally add", "alice /clan ally add Wolves", "alice /clan ally add Nope",
                "dave /clan ally add Bears");
        assertPrinted(out, "[alice] Usage: /clan ally");
        assertPrinted(out, "[alice] Could not do that with this clan.");
        assertPrinted(out, "[dave] Could not do that with this clan.");

        // Accepting from Crows fails because only Wolves has a request pending with Bears.
        out = run("alice /clan ally add Bears", "bob /clan ally list", "bob /clan ally accept Crows",
                "bob /clan ally accept Wolves", "alice /clan ally list", "bob /clan ally list");
        assertPrinted(out, "[alice] Alliance request sent to Bears.");
        assertPrinted(out, "[bob] Pending alliance requests: wolves");
        assertPrinted(out, "[bob] No pending request from Crows");
        assertPrinted(out, "[bob] Alliance accepted with Wolves");
        // The alliance shows from both sides.
        assertPrinted(out, "[alice] Allies: Bears");
        assertPrinted(out, "[bob] Allies: Wolves");

        // SQLite reloads the clans' names lower-cased; the relations still match them.
        restart();
        // Players must rejoin after the restart before their commands run.
        run("join alice", "join bob", "join carol");
        // Re-adding Bears is refused, which shows the alliance was reloaded from storage.
        assertPrinted(run("alice /clan ally add Bears"), "[alice] Could not do that with this clan.");

        // Removal by one owner ends the alliance for both clans.
        out = run("alice /clan ally remove Bears", "alice /clan ally list", "bob /clan ally list");
        assertPrinted(out, "[alice] Alliance with Bears ended.");
        assertPrinted(out, "[alice] Allies: None");
        assertPrinted(out, "[bob] Allies: None");

        // The deny uses up carol's request, so the accept that follows finds nothing pending.
        out = run("carol /clan ally add Bears", "bob /clan ally deny Crows", "bob /clan ally accept Crows");
        assertPrinted(out, "[bob] Alliance request denied.");
        assertPrinted(out, "[bob] No pending request from Crows");
    }

    @Test
    void aRivalryIsRequestedAcceptedDeniedAndRemoved() {
        // dave is a plain member of Wolves, not its owner.
        found("alice", "Wolves", "dave");
        run("join carol", "carol /clan create Crows");
        // Only an owner can send a rivalry request, so dave's is refused.
        assertPrinted(run("dave /clan rival add Crows"), "[dave] Could not do that with this clan.");

        // With no name, list shows the caller's own clan's rivals; with a name it shows that
        // clan's rivals, or "Clan not found" for an unknown name.
        List<String> out = run("alice /clan rival add Crows", "carol /clan rival list", "carol /clan rival accept Wolves",
                "dave /clan rival list", "alice /clan rival list Crows", "alice /clan rival list Nope");
        assertPrinted(out, "[alice] Rivalry request sent to Crows.");
        assertPrinted(out, "[carol] Rivals of Crows: None");
        assertPrinted(out, "[carol] Pending rivalry requests: wolves");
        assertPrinted(out, "[carol] Rivalry accepted with Wolves");
        assertPrinted(out, "[dave] Rivals of Wolves: Crows");
        assertPrinted(out, "[alice] Rivals of Crows: Wolves");
        assertPrinted(out, "[alice] Clan not found.");

        restart();
        // After the restart, alice's own clan name prints in its reloaded lower-case form.
        out = run("join alice", "join carol", "carol /clan rival remove Wolves", "alice /clan rival list");
        assertPrinted(out, "[carol] Rivalry with Wolves ended.");
        assertPrinted(out, "[alice] Rivals of wolves: None");

        // carol denies using the lower-case name, and the accept after it finds no pending
        // request.
        out = run("alice /clan rival add Crows", "carol /clan rival deny wolves", "carol /clan rival accept wolves");
        assertPrinted(out, "[carol] Rivalry request denied.");
        assertPrinted(out, "[carol] No pending request from wolves");
    }
}
