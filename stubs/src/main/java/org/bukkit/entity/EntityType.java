// Stand-in for the Paper API's org.bukkit.entity.EntityType: the entity kinds the console can make.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, WOLF
}
