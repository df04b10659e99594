// Stand-in for the Paper API's org.bukkit.Chunk: a 16x16 column of a world, identified by its coordinates.
package org.bukkit;

import org.bukkit.block.Block;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }

    /** Block at chunk-relative coordinates (0..15). */
    public Block getBlock(int bx, int y, int bz) {
        return world.getBlockAt(x * 16 + bx, y, z * 16 + bz);
    }
}
