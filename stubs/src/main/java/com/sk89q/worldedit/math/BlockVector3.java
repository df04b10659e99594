// Stand-in for WorldEdit's BlockVector3: a block position.
package com.sk89q.worldedit.math;

/**
 * Unlike WorldEdit's BlockVector3, this stub drops y and keeps only x and z.
 */
public final class BlockVector3 {
    private final int x;
    private final int z;

    private BlockVector3(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public static BlockVector3 at(double x, double y, double z) {
        return new BlockVector3((int) Math.floor(x), (int) Math.floor(z));
    }

    public int getX() { return x; }
    public int getZ() { return z; }
}
