// Stand-in for the Paper API's org.bukkit.entity.AnimalTamer: who owns a tamed animal.
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {
    String getName();
    UUID getUniqueId();
}
