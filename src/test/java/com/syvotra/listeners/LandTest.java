/*
 * Checks chunk claiming through commands: the map readout, claiming and unclaiming, refusing
 * outsiders who build in claimed land, and a claim limit that rises with the clan's level. Players
 * stand at world 0 64 0 unless teleported, so block actions happen in chunk 0,0.
 */
package com.syvotra.listeners;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;

class LandTest extends ServerTestBase {

    @Test
    void claimMapUnclaimAndOutsidersCannotBuild() {
        run("join alice", "join bob", "alice /clan create Wolves");
        assertPrinted(run("alice /clan map"), "This chunk is not claimed.");
        assertPrinted(run("alice /clan claim"), "Chunk claimed for your clan.");
        assertPrinted(run("alice /clan map"), "Showing this chunk's border.");

        List<String> out = run("break bob STONE", "place bob STONE", "break alice STONE");
        assertPrinted(out, "[bob] This land belongs to Wolves.");
        assertPrinted(out, "[bob sound] BLOCK_CHEST_LOCKED");
        // An outsider's break is cancelled along with the message and the locked-chest sound
        // asserted above.
        assertPrinted(out, "[bob break] STONE at world 0 64 0: cancelled");
        assertPrinted(out, "[bob place] STONE at world 0 64 0: cancelled");
        assertPrinted(out, "[alice break] STONE at world 0 64 0: done");

        // Another clan can't take the chunk; its owner can give it up, and then anyone builds.
        run("bob /clan create Bears");
        assertPrinted(run("bob /clan claim"), "You can't claim this chunk.");
        assertPrinted(run("alice /clan unclaim"), "Chunk unclaimed.");
        // A second unclaim fails because the chunk no longer belongs to Wolves.
        assertPrinted(run("alice /clan unclaim"), "You can't unclaim this chunk.");
        assertPrinted(run("break bob STONE"), "[bob break] STONE at world 0 64 0: done");
    }

    @Test
    void claimLimitFollowsTheLevel() {
        run("join alice", "alice /clan create Wolves");
        // levels.yml gives level 1 five claims and level 2 ten.
        for (int i = 0; i < 5; i++) {
            // Each step of i * 16 moves alice one chunk east, covering x 0 to 64, which is five
            // chunks.
            assertPrinted(run("tp alice " + i * 16 + " 64 0", "alice /clan claim"), "Chunk claimed for your clan.");
        }
        // x 80 is the sixth chunk, past the level-1 limit of five.
        assertPrinted(run("tp alice 80 64 0", "alice /clan claim"), "You can't claim this chunk.");
        clan("Wolves").setLevel(2);
        // alice is still at x 80. Raising the level lets that same chunk be claimed without
        // moving.
        assertPrinted(run("alice /clan claim"), "Chunk claimed for your clan.");
    }
}
