/*
 * Checks that the clan claim command refuses land already held by other protection plugins once
 * the land_sharing switches are on, and that the GriefPrevention hook works with a plug-in object
 * that offers only a three-argument getClaimAt. The first test drives the server through
 * console-style lines passed to run. It then edits config.yml on disk and restarts, so the plugin
 * reads the new switches. The second test builds the hook directly on an object defined here,
 * which acts as plug-in, API and claim manager at once.
 */
package com.syvotra.hooks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.griefprevention.api.claim.Claim;
import com.syvotra.ServerTestBase;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class LandSharingTest extends ServerTestBase {

    /**
     * Expected lines carry the receiving player's name in brackets, as the test server prints
     * them.
     */
    private static final String REFUSED = "[alice] You can't claim this chunk.";
    private static final String CLAIMED = "[alice] Chunk claimed for your clan.";

    /** Job 35: with land sharing on, claims over a region, a GriefPrevention claim or a plot are refused. */
    @Test
    void claimsOverOtherPluginsLandAreRefused() throws IOException {
        // Off by default: a WorldGuard region doesn't stop a claim.
        assertPrinted(run("join alice", "alice /clan create Wolves", "region world 0 0 31 31",
                "tp alice 8 64 8", "alice /clan claim"), CLAIMED);

        // The file is changed on disk rather than through plugin.getConfig(), so only the restart
        // below makes the plugin read the three switches.
        File file = new File(serverDir, "plugins/ClanForge/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (String hook : new String[] {"worldguard", "griefprevention", "plotsquared"}) {
            config.set("features.land_sharing." + hook, true);
        }
        config.save(file);
        restart();
        // After the restart alice must join again. The region, the GriefPrevention claim and the
        // plot each cover one 16-block chunk, at x 32, 64 and 96. Teleporting to x 40, 72 and 104
        // puts alice inside each one. x 136 lies outside all three, so only that claim succeeds.
        run("join alice", "region world 32 0 47 15", "gpclaim world 64 0 79 15", "plot world 96 0 111 15");
        assertPrinted(run("tp alice 40 64 8", "alice /clan claim"), REFUSED);
        assertPrinted(run("tp alice 72 64 8", "alice /clan claim"), REFUSED);
        assertPrinted(run("tp alice 104 64 8", "alice /clan claim"), REFUSED);
        assertPrinted(run("tp alice 136 64 8", "alice /clan claim"), CLAIMED);
    }

    /** A GriefPrevention plug-in, API and claim manager in one, with only the three-parameter claim lookup. */
    public static class LegacyGriefPrevention {
        /**
         * Returning this makes the hook's chain getApi(), then getClaimManager(world), then
         * getClaimAt all resolve on this one object.
         */
        public LegacyGriefPrevention getApi() {
            return this;
        }

        public LegacyGriefPrevention getClaimManager(World world) {
            return this;
        }

        /**
         * This always answers with a claim, so the assertion below depends only on the hook
         * finding and calling this three-parameter form.
         */
        public Claim getClaimAt(Location location, boolean ignoreHeight, Player player) {
            return new Claim();
        }
    }

    @Test
    void theThreeParameterClaimLookupFindsTheClaim() {
        // The hook is built directly, without a restart. The location at 8, 64, 8 needs no real
        // claim, because getClaimAt above always returns one.
        GriefPreventionHook hook = new GriefPreventionHook(new LegacyGriefPrevention(), plugin.getLogger());
        assertTrue(hook.isClaimedElsewhere(new Location(Bukkit.getWorld("world"), 8, 64, 8)));
    }
}
