// Stand-in for WorldGuard's RegionManager: the regions of one world, from the console's `region` lines.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.regions.ApplicableRegionSet;

import org.bukkit.World;

import standin.StandInServer;

public class RegionManager {
    private final World world;

    public RegionManager(World world) {
        this.world = world;
    }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        return new ApplicableRegionSet(
                StandInServer.get().areaIdsAt("region", world.getName(), position.getX(), position.getZ()));
    }
}
