/*
 * Tests clan settings that only the owner may change. It covers the description and bulletin that
 * members read, level-ups paid from the clan bank at costs from levels.yml, and colour and tag
 * unlocked at levels 2 and 3. Each case checks that a plain member is refused and that the clan
 * object holds what the messages say.
 */
package com.syvotra.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.syvotra.ServerTestBase;

import org.junit.jupiter.api.Test;

/** Jobs 9 to 11: description and bulletin, levels, tag and colour. */
class ClanCommandsTest extends ServerTestBase {

    @Test
    void theOwnerWritesDescriptionAndBulletinForMembersToRead() {
        found("alice", "Wolves", "bob");
        List<String> out = run("alice /clan desc", "bob /clan desc mine", "bob /clan bulletin", "bob /clan bulletin hi");
        // desc with no text answers with its usage line.
        assertPrinted(out, "[alice] Usage: /clan desc <text>");
        assertPrinted(out, "[bob] Only the clan owner can do that.");
        // A member may read the bulletin, which reads none before the owner sets one.
        assertPrinted(out, "[bob] Clan Bulletin: none");

        out = run("alice /clan desc We hunt at night", "alice /clan bulletin Meet at dawn", "bob /clan bulletin",
                "bob /clan info");
        assertPrinted(out, "[alice] Clan description set to: We hunt at night");
        assertPrinted(out, "[alice] Clan bulletin updated.");
        assertPrinted(out, "[bob] Clan Bulletin: Meet at dawn");
        assertPrinted(out, "[bob] Description: We hunt at night");
    }

    @Test
    void levelUpIsPaidFromTheClanBankPerLevelsYml() {
        found("alice", "Wolves", "bob");
        List<String> out = run("alice /clan level", "alice /clan levelup", "bob /clan levelup");
        assertPrinted(out, "[alice] Your clan is level 1.");
        // With an empty bank, going from level 1 to 2 costs 1000.0, so levelup is refused and
        // names that sum.
        assertPrinted(out, "[alice] Next Level Cost: 1000.0");
        assertPrinted(out, "[alice] The clan bank needs 1000.0 for the next level.");
        assertPrinted(out, "[bob] Only the clan owner can do that.");

        clan("Wolves").setBalance(1500);
        out = run("alice /clan levelup", "alice /clan levelup");
        assertPrinted(out, "[alice] Your clan is now level 2.");
        // A level-up is announced to every player, not only to the clan.
        assertPrinted(out, "[all] Wolves reached clan level 2!");
        // Worked example: 1500 minus the 1000 cost leaves 500, short of the 2500 needed for level
        // 3, so the second levelup is refused.
        assertPrinted(out, "[alice] The clan bank needs 2500.0 for the next level.");
        assertEquals(2, clan("Wolves").getLevel());
        assertEquals(500, clan("Wolves").getBalance());

        // Level 5 is the last one levels.yml lists.
        clan("Wolves").setLevel(5);
        clan("Wolves").setBalance(1_000_000);
        out = run("alice /clan levelup", "alice /clan level");
        // Even with a million in the bank, level 5 cannot rise, because levels.yml has no next
        // level to buy.
        assertPrinted(out, "[alice] Your clan is already at the highest level.");
        assertPrinted(out, "[alice] Max Level Reached");
    }

    @Test
    void tagNeedsLevelThreeAndColourLevelTwo() {
        found("alice", "Wolves", "bob");
        List<String> out = run("alice /clan settag WLF", "alice /clan setcolor dark_red", "bob /clan setcolor red");
        assertPrinted(out, "[alice] Your clan must be level 3 to set a tag.");
        assertPrinted(out, "[alice] Your clan must be level 2 to change color.");
        assertPrinted(out, "[bob] Only the clan owner can do that.");

        clan("Wolves").setLevel(2);
        out = run("alice /clan setcolor dark_red", "alice /clan settag WLF");
        assertPrinted(out, "[alice] Clan colour set.");
        // Level 2 unlocks the colour but not the tag.
        assertPrinted(out, "[alice] Your clan must be level 3 to set a tag.");

        clan("Wolves").setLevel(3);
        assertPrinted(run("alice /clan settag WLF"), "[alice] Clan tag set.");
        // info finds a clan by its tag too.
        out = run("bob /clan info wlf");
        assertPrinted(out, "[bob] Clan: Wolves");
        assertPrinted(out, "[bob] Tag: WLF");
        // The colour typed as dark_red is stored and shown as DARK_RED.
        assertPrinted(out, "[bob] Colour: DARK_RED");
    }
}
