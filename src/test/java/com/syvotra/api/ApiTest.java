/*
 * Registers a listener as another plug-in would. It checks that create, join, claim and promote
 * each fire their clan event in command order, and that cancelling the claim and promotion events
 * leaves the clan without claims and the member at his old rank.
 */
package com.syvotra.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvotra.ServerTestBase;
import com.syvotra.api.events.ClanCreateEvent;
import com.syvotra.api.events.ClanJoinEvent;
import com.syvotra.api.events.ClanLandClaimEvent;
import com.syvotra.api.events.ClanPromoteEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class ApiTest extends ServerTestBase {

    /** Another plug-in's listener: notes events and refuses every land claim and promotion. */
    static class OtherPlugin implements Listener {
        final List<String> seen = new ArrayList<>();

        @EventHandler
        public void onCreate(ClanCreateEvent e) {
            seen.add("create " + e.getClan().getName() + " " + e.getPlayer().getName());
        }

        @EventHandler
        public void onJoin(ClanJoinEvent e) {
            seen.add("join " + e.getClan().getName() + " " + e.getPlayer().getName());
        }

        @EventHandler
        public void onClaim(ClanLandClaimEvent e) {
            seen.add("claim " + e.getClan().getName());
            e.setCancelled(true);
        }

        @EventHandler
        public void onPromote(ClanPromoteEvent e) {
            seen.add("promote " + e.getTarget().getName() + " " + e.getOldRank() + " -> " + e.getNewRank());
            e.setCancelled(true);
        }
    }

    /** Job 34: events fire, and a cancelled claim or promotion is not made. */
    @Test
    void eventsFireAndCancelledActionsAreNotMade() {
        OtherPlugin other = new OtherPlugin();
        // The listener must be registered before found runs, or the create and join events would
        // fire before it could note them.
        server.getPluginManager().registerEvents(other, plugin);
        found("alice", "Wolves", "bob");
        assertPrinted(run("alice /clan claim"), "[alice] You can't claim this chunk.");
        assertPrinted(run("alice /clan promote bob"), "[alice] Could not promote that member.");
        // The exact list shows that each event fired once and in command order, and that the
        // promote event carries the rank names Member and Officer.
        assertEquals(List.of("create Wolves alice", "join Wolves bob", "claim Wolves", "promote bob Member -> Officer"),
                other.seen);

        // The clan was created as Wolves but is looked up as wolves, so this lookup does not
        // depend on case.
        assertTrue(ClanForge.getInstance().getClan("wolves").getClaims().isEmpty());
        // The profile still reads Member, so the cancelled promotion changed nothing.
        assertPrinted(run("alice /clan profile bob"), "[alice] Rank: Member");
    }
}
