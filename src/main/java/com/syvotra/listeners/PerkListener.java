/*
 * Gives clan perk potion effects and flight to players who stand inside their own clan's
 * territory, and takes flight away elsewhere. Two triggers feed the same applyPerks. The first is
 * a timer, started in the constructor, that covers every online player every 40 ticks. The second
 * is PlayerMoveEvent when a player crosses into another block column, limited to once a second per
 * player through lastCheck. Effects last 100 ticks, longer than the 40-tick refresh, so they keep
 * being renewed while the player stays in the territory.
 */
package com.syvotra.listeners;

import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PerkListener implements Listener {

    private final JavaPlugin plugin;
    private final ClanManager manager;
    /**
     * Maps each player's UUID to the time, in milliseconds, of their last move-triggered perk
     * check.
     */
    private final Map<UUID, Long> lastCheck = new HashMap<>();

    public PerkListener(JavaPlugin plugin, ClanManager manager) {
        this.plugin = plugin;
        this.manager = manager;

        // Refresh perks for all online players every 2 seconds
        Bukkit.getScheduler().runTaskTimer(plugin, this::checkAllPlayers, 40L, 40L);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // A move inside the same block column returns early, including head turns and purely
        // vertical movement.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
                event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();

        // For example, after a check at 5000 ms, a move at 5800 ms is skipped (800 < 1000), while
        // a move at 6100 ms runs and records 6100. The time is only stored when the check runs.
        if (lastCheck.containsKey(uuid) && (now - lastCheck.get(uuid)) < 1000)
            return;
        lastCheck.put(uuid, now);

        applyPerks(player);
    }

    private void checkAllPlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            applyPerks(p);
        }
    }

    private void applyPerks(Player player) {
        // Territory comes from the player's location and membership from their UUID. Perks apply
        // only when the two clans' names match, ignoring case.
        Clan currentClan = manager.getClanAt(player.getLocation());
        Clan playerClan = manager.getClanOf(player.getUniqueId());

        // In Clan Territory AND Part of that Clan
        if (currentClan != null && playerClan != null && currentClan.getName().equalsIgnoreCase(playerClan.getName())) {

            // SPEED
            if (manager.hasPerk(playerClan, "PERK_SPEED_1")) {
                // Each effect lasts 100 ticks at amplifier 0 (level I), with ambient, particles
                // and icon all turned off.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0, false, false, false));
            }

            if (manager.hasPerk(playerClan, "PERK_RESISTANCE_1")) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 0, false, false, false));
            }

            if (manager.hasPerk(playerClan, "PERK_HASTE_1")) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 100, 0, false, false, false));
            }

            if (manager.hasPerk(playerClan, "PERK_STRENGTH_1")) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 100, 0, false, false, false));
            }

            if (manager.hasPerk(playerClan, "PERK_REGEN_1")) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 0, false, false, false));
            }

            // FLY IN CLAIMS
            if (manager.hasPerk(playerClan, "PERK_FLY_IN_CLAIMS")) {
                // Flight is only switched on when it is not already allowed, so the timer does not
                // repeat the message.
                if (!player.getAllowFlight()) {
                    player.setAllowFlight(true);
                    player.sendMessage("§aClan Perk: Flight enabled in territory.");
                }
            }

        } else {
            // Not in own territory
            if (player.getAllowFlight()) {
                // Leave bypassing admins and creative/spectator flight untouched
                if (!player.hasPermission("clanforge.admin.bypass") && player.getGameMode() != GameMode.CREATIVE
                        && player.getGameMode() != GameMode.SPECTATOR) {
                    // This branch removes allowed flight from any player outside their own
                    // territory, whatever granted it, unless they have the bypass permission or
                    // are in creative or spectator mode.
                    player.setAllowFlight(false);
                    player.setFlying(false);
                    player.sendMessage("§cClan Perk: Flight disabled outside territory.");
                }
            }
        }
    }
}
