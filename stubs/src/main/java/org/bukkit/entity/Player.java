// Stand-in for the Paper API's org.bukkit.entity.Player: an online player (standin.StandInPlayer implements it).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

/**
 * Declares only these members; Paper's Player interface has many more.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    boolean teleport(Location location);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra);
    void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX,
            double offsetY, double offsetZ, double extra);
    boolean addPotionEffect(PotionEffect effect);
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    void setFlying(boolean value);
    boolean performCommand(String command);
}
