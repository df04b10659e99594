/*
 * Checks the clan war flow: invitation and acceptance, scoring by kills and by standing in enemy
 * land, the end once the score limit is reached, admin listing and ending of wars, and a saved war
 * whose time has run out. configure lowers the score limit to 3 before the server starts. The
 * @BeforeEach method founds Wolves (alice) and Bears (carol) for every test.
 */
package com.syvotra.service;

import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;
import com.syvotra.model.Clan;
import com.syvotra.model.War;

class WarTest extends ServerTestBase {

    /**
     * With a limit of 3, one kill after the capture is enough to end the war in the first test.
     */
    @Override
    protected void configure(YamlConfiguration config) {
        config.set("war.score-limit", 3);
    }

    @BeforeEach
    void clans() {
        run("join alice", "join carol", "alice /clan create Wolves", "carol /clan create Bears");
    }

    @Test
    void killsAndCapturesScoreUntilTheLimitEndsTheWar() {
        // Accepting with no pending invitation is refused, and the invitation that follows must
        // come before a valid accept.
        assertPrinted(run("carol /clan war accept Wolves"), "No war invitation from that clan.");
        assertPrinted(run("alice /clan war invite Bears"), "[carol] Wolves has challenged your clan to war!");
        assertPrinted(run("carol /clan war accept Wolves"), "[all] [WAR] Bears and Wolves are now at WAR!");
        assertPrinted(run("alice /clan war invite Bears"), "You are already in a war!");

        assertPrinted(run("kill alice carol"), "[alice] Your clan scores! (Wolves 1 - 0 Bears)");
        assertPrinted(run("kill carol alice"), "[carol] Your clan scores! (Wolves 1 - 1 Bears)");

        // Sixty seconds in the enemy's land captures it for a point.
        run("carol /clan claim", "tp alice 5 64 5");
        // At 20 ticks a second, 1180 ticks is 59 seconds, one short of the sixty needed, so no
        // capture is announced yet.
        List<String> out = run("tick 1180");
        assertPrinted(out, "[alice actionbar] Capturing Territory: 50%");
        assertNotPrinted(out, "captured territory");
        // The last 20 ticks complete the sixty seconds, and the capture adds one point, making
        // Wolves 2 - 1 Bears.
        assertPrinted(run("tick 20"), "[all] Wolves captured territory from Bears (Wolves 2 - 1 Bears)");
        assertPrinted(run("alice /clan war status"), "[alice] Wolves 2 - 1 Bears");

        // This kill brings Wolves to 3, the configured limit. The end is announced in output that
        // includes the following 20 ticks.
        out = run("kill alice carol", "tick 20");
        assertPrinted(out, "[all] [WAR] Wolves won the war! Final: Wolves 3 - 1 Bears");
        assertPrinted(run("carol /clan war status"), "Your clan is not at war.");
    }

    @Test
    void adminsEndWarsAndAWarWhoseTimeRanOutEndsWhenItLoads() throws Exception {
        run("alice /clan war invite Bears", "carol /clan war accept Wolves", "kill alice carol");
        assertPrinted(run("console /aclan wars"), "Wolves vs Bears - Score: 1:0");

        List<String> out = run("console /aclan wars end Wolves");
        assertPrinted(out, "[all] [WAR] Wolves won the war! Final: Wolves 1 - 0 Bears");
        assertPrinted(out, "The war of Wolves was ended.");
        assertPrinted(run("console /aclan wars end Wolves"), "Wolves is not at war.");
        // The test runs one tick before listing and then expects no active wars.
        assertPrinted(run("tick 1", "console /aclan wars"), "No active wars.");

        // A war whose time ran out while the server was down ends when it loads.
        Clan wolves = clan("Wolves");
        Clan bears = clan("Bears");
        // This writes an active war straight to storage, started 31 minutes ago with Wolves at 0
        // and Bears at 2. After the restart it is expected to end at once with Bears as winner,
        // rather than be resumed.
        plugin.getStorage().saveWar(new War(UUID.randomUUID(), wolves.getId(), bears.getId(), "Wolves", "Bears",
                System.currentTimeMillis() - 31 * 60_000L, 0, 2, true));
        restart();
        out = run("tick 2");
        assertPrinted(out, "[all] [WAR] Bears won the war! Final: Wolves 0 - 2 Bears");
        assertNotPrinted(out, "resumed");
    }
}
