package com.syvotra.listeners;

import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Counts clan kills and deaths from player kills; the leaderboards, KDR, info and placeholders read
 * these counters. War scores are kept apart by WarService.
 */
public class DeathListener implements Listener {

    private final ClanManager manager;

    // The plug-in and language service are taken as ClansPlugin passes them; counting sends no
    // messages.
    public DeathListener(JavaPlugin plugin, ClanManager manager, LanguageService lang) {
        this.manager = manager;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // Deaths without a player killer (falls, mobs) count for neither side.
        if (killer == null) return;

        // Both sides are counted even when killer and victim share a clan, which then gains a kill
        // and a death.
        Clan victimClan = manager.getClanOf(victim.getUniqueId());
        if (victimClan != null) {
            victimClan.setDeaths(victimClan.getDeaths() + 1);
            // Saved right after each change, one save per clan touched.
            manager.saveClan(victimClan);
        }

        Clan killerClan = manager.getClanOf(killer.getUniqueId());
        if (killerClan != null) {
            killerClan.setKills(killerClan.getKills() + 1);
            manager.saveClan(killerClan);
        }
    }
}
