package com.syvotra.service;

import com.syvotra.ServerTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;

class BordersTest extends ServerTestBase {

    /** Job 21: /clan borders toggles particles along nearby claim edges, once a second. */
    @Test
    void bordersToggleParticlesAlongNearbyClaims() {
        run("join alice", "join bob", "alice /clan create Wolves", "alice /clan claim", "tick 100");
        assertPrinted(run("alice /clan borders"), "[alice] Clan Borders enabled.");
        assertPrinted(run("bob /clan borders"), "[bob] Clan Borders enabled.");
        // 20 ticks make one second, the drawing interval.
        List<String> second = run("tick 20");
        // Own land shows green, another's flames, along the claimed chunk 0,0.
        assertPrinted(second, "[alice particle] HAPPY_VILLAGER 16 65 12");
        assertPrinted(second, "[bob particle] FLAME 0 65 16");
        assertPrinted(run("tick 20"), "[alice particle] HAPPY_VILLAGER 16 65 12");
        // Claims more than two chunks away aren't drawn.
        run("tp bob 100 64 100");
        assertNotPrinted(run("tick 20"), "[bob particle]");
        assertPrinted(run("alice /clan borders"), "[alice] Clan Borders disabled.");
        assertNotPrinted(run("tick 20"), "[alice particle]");
    }
}
