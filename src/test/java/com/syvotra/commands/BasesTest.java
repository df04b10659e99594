/*
 * Tests clan bases and regroup. At level 1 one base fits and setting an existing name again moves
 * it. Only the owner sets or deletes bases while members may teleport, and level 2 allows a second
 * base. Regroup brings online members to the base named home, then a cooldown holds.
 */
package com.syvotra.commands;

import java.util.List;

import com.syvotra.ServerTestBase;

import org.junit.jupiter.api.Test;

/** Jobs 7 and 8: bases under the level's limit, and regroup. */
class BasesTest extends ServerTestBase {

    @Test
    void theOwnerKeepsBasesUpToTheLevelLimit() {
        found("alice", "Wolves", "bob");
        assertPrinted(run("alice /clan bases"), "[alice] Your clan has no bases.");

        // Level 1 allows one base; setting the same name again only moves it.
        List<String> out = run("alice /clan setbase home", "alice /clan setbase camp", "alice /clan home create camp",
                "tp alice 10 64 -20", "alice /clan setbase home", "alice /clan home view home");
        assertPrinted(out, "[alice] Base home set.");
        // The camp attempt is refused because home already fills the level 1 limit.
        assertPrinted(out, "[alice] Could not set the base");
        assertNotPrinted(out, "Base camp set.");
        // The second setbase home, made after the teleport to 10 64 -20, moved the base instead of
        // failing.
        assertPrinted(out, "[alice] Home home: world 10, 64, -20");

        out = run("bob /clan setbase x", "bob /clan delbase home", "bob /clan tpbase home", "bob /clan tpbase nope");
        assertPrinted(out, "[bob] Could not set the base");
        assertPrinted(out, "[bob] Only the clan owner can do that.");
        // Bob's tpbase lands on the moved point, so members can teleport to bases even though they
        // cannot set or delete them.
        assertPrinted(out, "[bob teleported] world 10 64 -20");
        assertPrinted(out, "[bob] Teleported to base home.");
        assertPrinted(out, "[bob] Base not found.");

        // Setting the level directly on the clan object lifts the limit to two bases without going
        // through levelup.
        clan("Wolves").setLevel(2);
        out = run("tp alice 50 70 50", "alice /clan home create camp", "alice /clan bases", "alice /clan home list",
                "tp alice 0 64 0", "alice /clan home tp camp");
        assertPrinted(out, "[alice] Base camp set.");
        // The list shows home then camp, the order in which they were set.
        assertPrinted(out, "[alice] Bases: home, camp");
        assertPrinted(out, "[alice teleported] world 50 70 50");

        out = run("alice /clan delbase home", "alice /clan home delete camp", "alice /clan home delete camp",
                "alice /clan bases");
        assertPrinted(out, "[alice] Base home deleted.");
        assertPrinted(out, "[alice] Base camp deleted.");
        assertPrinted(out, "[alice] Base not found.");
        assertPrinted(out, "[alice] Your clan has no bases.");
    }

    @Test
    void regroupBringsOnlineMembersToTheHomeBaseThenCoolsDown() {
        found("alice", "Wolves", "bob", "carol");
        assertPrinted(run("alice /clan regroup"), "[alice] Your clan has no base to regroup at.");
        // A plain member lacks the clan's promote permission that regroup asks for.
        assertPrinted(run("bob /clan regroup"), "[bob] Only the clan owner can do that.");

        clan("Wolves").setLevel(2);
        List<String> out = run("tp alice 30 64 30", "alice /clan setbase camp", "tp alice -20 64 8",
                "alice /clan setbase home", "quit carol", "tp bob 5 64 5", "tp alice 0 64 0", "alice /clan regroup");
        // Regroup used home's point, -20 64 8, and not camp's, although camp was set first.
        assertPrinted(out, "[alice teleported] world -20 64 8");
        assertPrinted(out, "[bob teleported] world -20 64 8");
        // Carol quit before regroup, so only alice and bob are counted: 2 members.
        assertPrinted(out, "[alice] Regrouped 2 member(s) at the base.");

        out = run("alice /clan regroup");
        assertPrinted(out, "[alice] Regroup is on cooldown for ");
        // The cooldown refusal teleports no one.
        assertNotPrinted(out, "teleported");
    }
}
