// Stand-in for the Paper API's org.bukkit.entity.Tameable: an animal that may have an owner.
package org.bukkit.entity;

public interface Tameable extends LivingEntity {
    /** The owner, or null when untamed. */
    AnimalTamer getOwner();
}
