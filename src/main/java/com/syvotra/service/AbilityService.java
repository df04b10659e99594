/*
 * Runs two clan-wide abilities, War Horn and Rally Point, and enforces a cooldown on each. Each
 * use method first finds the caller's clan and checks the cooldown. If the ability is ready, it
 * applies its effects, plays a sound and particles, and stamps the cooldown. Cooldowns live in a
 * nested map keyed by clan id and then by ability name. Every member of a clan therefore shares
 * one timer per ability.
 */
package com.syvotra.service;

import com.syvotra.model.Clan;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class AbilityService {

    private final JavaPlugin plugin;
    private final ClanManager clanManager;
    /**
     * Clan id to (ability name to the millisecond time of last use); entries are only ever added
     * or overwritten.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    public AbilityService(JavaPlugin plugin, ClanManager clanManager) {
        this.plugin = plugin;
        this.clanManager = clanManager;
    }

    /**
     * Returns false when the player has no clan or the horn is cooling down, and true once the
     * buff has been applied.
     */
    public boolean useWarHorn(Player player) {
        Clan clan = clanManager.getClanOf(player.getUniqueId());
        if (clan == null) return false;

        if (isOnCooldown(clan, "war_horn", 600000)) { // 10 mins
            // The remaining time is shown in whole seconds, truncated: used 4 minutes ago gives
            // 600000 - 240000 = 360000 ms, so the message shows 360s.
            long remaining = getRemainingCooldown(clan, "war_horn", 600000);
            player.sendMessage("§cWar Horn is on cooldown! (" + (remaining/1000) + "s)");
            return false;
        }

        // Apply effect
        int count = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The same-world test must come first, because Bukkit's Location.distance throws when
            // the two locations are in different worlds.
            if (p.getWorld().equals(player.getWorld()) && p.getLocation().distance(player.getLocation()) <= 20.0) {
                Clan pClan = clanManager.getClanOf(p.getUniqueId());
                // Clans are matched by name, ignoring case, so the player who sounded the horn is
                // buffed too.
                if (pClan != null && pClan.getName().equalsIgnoreCase(clan.getName())) {
                    // Both effects last 600 ticks, which is 30 seconds at 20 ticks per second,
                    // with amplifier 1 (level II).
                    p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 600, 1));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1));
                    p.sendMessage("§6§lWAR HORN! §eYou have been inspired by " + player.getName());
                    count++;
                }
            }
        }

        player.getWorld().playSound(player.getLocation(), org.bukkit.Sound.EVENT_RAID_HORN, 2.0f, 1.0f);
        player.getWorld().spawnParticle(org.bukkit.Particle.EXPLOSION_EMITTER, player.getLocation().add(0, 2, 0), 5, 0.5, 0.5, 0.5, 0.1);
        
        // The cooldown is stamped only on this success path, so a use refused for cooldown does
        // not restart the timer.
        setCooldown(clan, "war_horn");
        return true;
    }

    /**
     * Follows the same clan-and-cooldown gate as the War Horn, with a 20-minute window.
     */
    public boolean useRallyPoint(Player player) {
        Clan clan = clanManager.getClanOf(player.getUniqueId());
        if (clan == null) return false;

        if (isOnCooldown(clan, "rally_point", 1200000)) { // 20 mins
            long remaining = getRemainingCooldown(clan, "rally_point", 1200000);
            player.sendMessage("§cRally Point is on cooldown! (" + (remaining/1000) + "s)");
            return false;
        }

        // Set rally point
        Location rallyLoc = player.getLocation();
        
        // Broadcast to clan
        Bukkit.broadcastMessage("§6§lCLAN RALLY! §eClan " + clan.getName() + " has set a rally point!");
        // Clan members other than the caller get a personal notice, and only those currently
        // online are reached.
        for (UUID memberId : clan.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline() && !member.getUniqueId().equals(player.getUniqueId())) {
                member.sendMessage("§6§lRALLY POINT! §eClick to teleport to " + player.getName() + "!");
            }
        }

        player.getWorld().playSound(player.getLocation(), org.bukkit.Sound.BLOCK_BEACON_ACTIVATE, 2.0f, 1.0f);
        player.getWorld().spawnParticle(org.bukkit.Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1, 0), 50, 0.5, 1, 0.5, 0.1);

        setCooldown(clan, "rally_point");
        return true;
    }

    /**
     * Returns false when the clan or the ability has no recorded use, so a first use is always
     * allowed.
     */
    private boolean isOnCooldown(Clan clan, String ability, long cooldownMs) {
        Map<String, Long> clanCooldowns = cooldowns.get(clan.getId());
        if (clanCooldowns == null) return false;
        
        Long lastUsed = clanCooldowns.get(ability);
        if (lastUsed == null) return false;
        
        return System.currentTimeMillis() - lastUsed < cooldownMs;
    }

    /**
     * Can go negative only if called after the window has passed; both callers invoke it only
     * after isOnCooldown returned true.
     */
    private long getRemainingCooldown(Clan clan, String ability, long cooldownMs) {
        Map<String, Long> clanCooldowns = cooldowns.get(clan.getId());
        if (clanCooldowns == null) return 0;
        
        Long lastUsed = clanCooldowns.get(ability);
        if (lastUsed == null) return 0;
        
        return cooldownMs - (System.currentTimeMillis() - lastUsed);
    }

    private void setCooldown(Clan clan, String ability) {
        cooldowns.computeIfAbsent(clan.getId(), k -> new HashMap<>()).put(ability, System.currentTimeMillis());
    }
}
