package com.syvotra.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvotra.ServerTestBase;
import com.syvotra.api.events.ClanCreateEvent;
import com.syvotra.api.events.ClanJoinEvent;
import com.syvotra.api.events.ClanLandClaimEvent;
import com.syvotra.model.Clan;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class ApiTest extends ServerTestBase {

    /** Another plug-in's listener: notes events and refuses every land claim. */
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
    }

    /** Job 34: the getters read the live clans; events fire and a cancelled claim is not made. */
    @Test
    void apiGettersAndEvents() {
        OtherPlugin other = new OtherPlugin();
        server.getPluginManager().registerEvents(other, plugin);
        found("alice", "Wolves", "bob");
        assertPrinted(run("alice /clan claim"), "[alice] You can't claim this chunk.");
        assertEquals(List.of("create Wolves alice", "join Wolves bob", "claim Wolves"), other.seen);

        ClanForge api = ClanForge.getInstance();
        Clan wolves = api.getClan("wolves");
        Player bob = server.getPlayer("bob");
        assertEquals("Wolves", wolves.getName());
        assertTrue(wolves.getClaims().isEmpty());
        assertSame(wolves, api.getClan(bob));
        assertSame(wolves, api.getClan(bob.getUniqueId()));
        assertEquals(List.of(wolves), api.getAllClans());
        assertSame(plugin.getClanManager(), api.getClanManager());
        assertEquals(List.of(wolves), api.getLeaderboardService().getTopClansByKills(10));
    }
}
