// Stand-in for the Paper API's org.bukkit.Particle: the particles the plug-in and its config name.
package org.bukkit;

public enum Particle {
    EXPLOSION_EMITTER,
    FLAME,
    HAPPY_VILLAGER,
    HEART,
    PORTAL,
    SMOKE,
    TOTEM_OF_UNDYING
}
