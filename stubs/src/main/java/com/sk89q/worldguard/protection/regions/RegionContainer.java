// Stand-in for WorldGuard's region container: one region manager per world.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.protection.managers.RegionManager;

import org.bukkit.World;

public class RegionContainer {
    public RegionManager get(World world) {
        return new RegionManager(world);
    }
}
