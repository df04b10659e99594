// Stand-in for the Paper API's org.bukkit.block.Block: one block position and its material.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private final Material type;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    /**
     * This type is fixed when the block is built, while a Bukkit Block reports the world's current
     * type at its position.
     */
    public Material getType() { return type; }
    public Location getLocation() { return new Location(world, x, y, z); }
}
