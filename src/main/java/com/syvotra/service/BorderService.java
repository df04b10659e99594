/*
 * Shows each opted-in player the edges of claimed chunks near them, using particles that only that
 * player sees. A repeating task runs once per second and walks the opted-in set. For each player
 * it checks the 5×5 chunks around them and draws the outline of every chunk that has an owning
 * clan. The particle is green for the viewer's own clan and flame for any other clan.
 */
package com.syvotra.service;

import com.syvotra.model.Clan;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BorderService {

    private final ClanManager manager;
    /**
     * UUIDs of players who switched the display on; the timer task reads this set and
     * toggleBorders writes it.
     */
    private final Set<UUID> activeBorders = new HashSet<>();

    public BorderService(JavaPlugin plugin, ClanManager manager) {
        this.manager = manager;
        
        // Task to render borders for active users
        Bukkit.getScheduler().runTaskTimer(plugin, this::showBorders, 20L, 20L);
    }

    public void toggleBorders(Player player) {
        if (activeBorders.contains(player.getUniqueId())) {
            activeBorders.remove(player.getUniqueId());
            player.sendMessage("§cClan Borders disabled.");
        } else {
            activeBorders.add(player.getUniqueId());
            player.sendMessage("§aClan Borders enabled.");
        }
    }

    private void showBorders() {
        for (UUID uuid : activeBorders) {
            Player player = Bukkit.getPlayer(uuid);
            // Offline players stay in the set, so their borders reappear when they rejoin.
            if (player == null || !player.isOnline()) continue;

            Location loc = player.getLocation();
            // Render border around player (e.g. 2 chunks radius)
            int radius = 2;
            // Radius 2 covers offsets -2..2 on both axes, which is 25 chunks centred on the
            // player's chunk.
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    Chunk chunk = loc.getWorld().getChunkAt(loc.getChunk().getX() + x, loc.getChunk().getZ() + z);
                    
                    // The chunk's owner is looked up through one block location inside it, the
                    // corner block at 0,0,0.
                    Clan clan = manager.getClanAt(chunk.getBlock(0, 0, 0).getLocation());
                    if (clan != null) {
                        renderChunkBorders(player, chunk, clan);
                    }
                }
            }
        }
    }

    /**
     * Draws the chunk outline one block above the viewer's current height.
     */
    private void renderChunkBorders(Player player, Chunk chunk, Clan clan) {
        int minX = chunk.getX() * 16;
        int minZ = chunk.getZ() * 16;
        int playerY = player.getLocation().getBlockY();
        
        // Determine particle based on relation: own clan green, others flame
        Particle particle = Particle.HAPPY_VILLAGER;
        
        Clan playerClan = manager.getClanOf(player.getUniqueId());
        if (playerClan == null || !playerClan.getName().equalsIgnoreCase(clan.getName())) {
             particle = Particle.FLAME;
        }

        // Draw 4 sides
        for (int i = 0; i <= 16; i += 4) { // Every 4 blocks
            // North and south
            player.spawnParticle(particle, minX + i, playerY + 1, minZ, 1, 0, 0, 0, 0);
            player.spawnParticle(particle, minX + i, playerY + 1, minZ + 16, 1, 0, 0, 0, 0);
            
            // West and east
            player.spawnParticle(particle, minX, playerY + 1, minZ + i, 1, 0, 0, 0, 0);
            player.spawnParticle(particle, minX + 16, playerY + 1, minZ + i, 1, 0, 0, 0, 0);
        }
    }
}
