package com.syvotra.listeners;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;

class PerkTest extends ServerTestBase {

    @Test
    void membersInTheirOwnLandGetTheirLevelsPerks() {
        run("join alice", "join bob", "alice /clan create Wolves", "alice /clan claim", "tp bob 3 64 3");
        // The perk timer runs every 40 ticks; bob stands in the land but isn't a member.
        List<String> out = run("tick 40");
        assertPrinted(out, "[alice effect] SPEED 0");
        assertNotPrinted(out, "[bob effect]");
        // Level 1 gives speed only.
        assertNotPrinted(out, "HASTE");

        // Perks add up over the levels, and level 5 lets members fly in their land.
        clan("Wolves").setLevel(5);
        out = run("tick 40");
        for (String perk : List.of("SPEED", "HASTE", "RESISTANCE", "STRENGTH", "REGENERATION")) {
            assertPrinted(out, "[alice effect] " + perk + " 0");
        }
        assertPrinted(out, "[alice flight] true");
        assertPrinted(out, "[alice] Clan Perk: Flight enabled in territory.");

        // x 100 is in chunk 6, outside the single claimed chunk.
        out = run("tp alice 100 64 0", "tick 40");
        assertPrinted(out, "[alice flight] false");
        assertPrinted(out, "[alice] Clan Perk: Flight disabled outside territory.");
        // Outside the land, later ticks give no effects at all.
        assertNotPrinted(run("tick 40"), "[alice effect]");
    }
}
