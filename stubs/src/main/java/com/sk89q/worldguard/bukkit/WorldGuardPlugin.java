// Stand-in for the WorldGuard plug-in object: WorldGuardHook finds getRegionContainer() on it by
// reflection (the WG7 shape); regions are rectangles added with the console's `region` line.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.protection.regions.RegionContainer;

import standin.StandInPlugin;

public class WorldGuardPlugin extends StandInPlugin {
    public WorldGuardPlugin() {
        super("WorldGuard");
    }

    public RegionContainer getRegionContainer() {
        return new RegionContainer();
    }
}
