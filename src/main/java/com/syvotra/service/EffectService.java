/*
 * Plays visual and sound effects to players. The claim effect is a repeating task that redraws a
 * chunk's corner pillars and edges until a tick budget runs out or the player leaves. The deny,
 * level-up and teleport effects are single bursts. Claim and teleport effects read their particle
 * and sound names from config, and a bad name falls back or is skipped instead of failing.
 */
package com.syvotra.service;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class EffectService {

    private final JavaPlugin plugin;

    public EffectService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void playClaimEffect(Player player, Chunk chunk, boolean isOwnClan) {
        // Corners and height are fixed at call time, so the outline stays put if the player moves.
        if (!plugin.getConfig().getBoolean("effects.claim.enabled", true)) return;

        World world = chunk.getWorld();
        int minX = chunk.getX() * 16;
        int minZ = chunk.getZ() * 16;
        int y = player.getLocation().getBlockY();

        String pName = isOwnClan ? 
            plugin.getConfig().getString("effects.claim.particle_own", "HAPPY_VILLAGER") :
            plugin.getConfig().getString("effects.claim.particle_enemy", "FLAME");
            
        // The parsed value is assigned through temp and then copied to a final local, because the
        // anonymous runnable below can only capture effectively final variables.
        Particle temp;
        try {
            temp = Particle.valueOf(pName);
        } catch (IllegalArgumentException e) {
            // An unknown particle name falls back to the same defaults used when the config key is
            // missing.
            temp = isOwnClan ? Particle.HAPPY_VILLAGER : Particle.FLAME;
        }
        
        Particle particle = temp;
        final long duration = plugin.getConfig().getLong("effects.claim.duration_ticks", 100);
        final long period = plugin.getConfig().getLong("effects.claim.period_ticks", 10);

        new BukkitRunnable() {
            // Counts elapsed ticks in steps of period, not the number of runs.
            int ticks = 0;

            @Override
            public void run() {
                // With duration 100 and period 10, the drawings happen at ticks 0 through 90, ten
                // in all, and the eleventh run cancels.
                if (ticks >= duration || !player.isOnline()) {
                    cancel();
                    return;
                }

                // Draw pillars at corners
                spawnParticleColumn(player, new Location(world, minX, y, minZ), particle);
                spawnParticleColumn(player, new Location(world, minX + 16, y, minZ), particle);
                spawnParticleColumn(player, new Location(world, minX, y, minZ + 16), particle);
                spawnParticleColumn(player, new Location(world, minX + 16, y, minZ + 16), particle);

                // Draw ground border
                for (int i = 0; i <= 16; i += 2) {
                    spawnParticle(player, new Location(world, minX + i, y + 1, minZ), particle);
                    spawnParticle(player, new Location(world, minX + i, y + 1, minZ + 16), particle);
                    spawnParticle(player, new Location(world, minX, y + 1, minZ + i), particle);
                    spawnParticle(player, new Location(world, minX + 16, y + 1, minZ + i), particle);
                }

                ticks += period;
            }
        }.runTaskTimer(plugin, 0L, period);
    }

    private void spawnParticleColumn(Player player, Location loc, Particle particle) {
        // Stacks five particles at heights 0, 2, 4, 6 and 8 above the corner.
        for (int i = 0; i < 10; i += 2) {
            player.spawnParticle(particle, loc.clone().add(0, i, 0), 1, 0, 0, 0, 0);
        }
    }

    private void spawnParticle(Player player, Location loc, Particle particle) {
        player.spawnParticle(particle, loc, 1, 0, 0, 0, 0);
    }

    public void playDenyEffect(Player player, Location location) {
        // The 0.5 offsets centre the smoke on the block rather than on its corner.
        player.spawnParticle(org.bukkit.Particle.SMOKE, location.clone().add(0.5, 1, 0.5), 10, 0.2, 0.2, 0.2, 0.05);
        player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_CHEST_LOCKED, 1f, 1f);
    }

    public void playLevelUpEffect(Player player) {
        player.getWorld().spawnParticle(org.bukkit.Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0.1);
        player.playSound(player.getLocation(), org.bukkit.Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
    }

    public void playTeleportEffect(Player player) {
        if (!plugin.getConfig().getBoolean("effects.teleport.enabled", true)) return;
        
        String pName = plugin.getConfig().getString("effects.teleport.particle", "PORTAL");
        String sName = plugin.getConfig().getString("effects.teleport.sound", "ENTITY_ENDERMAN_TELEPORT");
        
        try {
            Particle p = Particle.valueOf(pName);
            // This goes through the world, so nearby players see it too, unlike the claim outline,
            // which only the player sees.
            player.getWorld().spawnParticle(p, player.getLocation().add(0, 1, 0), 30, 0.5, 1, 0.5, 0.1);
        } catch (Exception ignored) {}
        
        try {
            // The name is first tried as a lower-cased minecraft: registry key. If the lookup
            // finds nothing, the name is tried as a Sound enum constant. Any exception from either
            // path is swallowed, so a bad name just plays no sound.
            org.bukkit.Sound s = org.bukkit.Registry.SOUNDS.get(org.bukkit.NamespacedKey.minecraft(sName.toLowerCase()));
            if (s != null) {
                player.playSound(player.getLocation(), s, 1f, 1f);
            } else {
                player.playSound(player.getLocation(), org.bukkit.Sound.valueOf(sName), 1f, 1f);
            }
        } catch (Exception ignored) {}
    }
}
