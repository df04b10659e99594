// Stand-in for the Paper API's org.bukkit.Particle: the particles the plug-in and its config name.
package org.bukkit;

public enum Particle {
    ANGRY_VILLAGER,
    CLOUD,
    CRIT,
    DUST,
    END_ROD,
    ENCHANT,
    EXPLOSION,
    EXPLOSION_EMITTER,
    FIREWORK,
    FLAME,
    HAPPY_VILLAGER,
    HEART,
    NOTE,
    PORTAL,
    SMOKE,
    SOUL_FIRE_FLAME,
    TOTEM_OF_UNDYING,
    WITCH
}
