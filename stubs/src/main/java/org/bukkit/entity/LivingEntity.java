// Stand-in for the Paper API's org.bukkit.entity.LivingEntity: an entity that can die, and its killer.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    /** The player who killed it, or null. */
    Player getKiller();
}
