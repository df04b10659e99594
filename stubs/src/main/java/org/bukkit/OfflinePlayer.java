// Stand-in for the Paper API's org.bukkit.OfflinePlayer: a player known by UUID (and name), online or not.
package org.bukkit;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Player;

public interface OfflinePlayer extends AnimalTamer {
    boolean isOnline();

    /** The online player, or null. */
    Player getPlayer();
}
