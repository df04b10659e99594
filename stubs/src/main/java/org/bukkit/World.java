// Stand-in for the Paper API's org.bukkit.World: a named world with chunks and blocks on demand
// (no terrain), and world-wide sounds and particles printed as lines.
package org.bukkit;

import org.bukkit.block.Block;

import standin.StandInServer;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    /** There is no terrain: every block reads as air. */
    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z, Material.AIR);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        StandInServer.get().print("[" + name + " sound] " + sound.name() + " " + StandInServer.coords(location));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        StandInServer.get().print("[" + name + " particle] " + particle.name() + " " + StandInServer.coords(location));
    }
}
