// Stand-in for GriefPrevention's claim manager: the claims of one world, from the console's `gpclaim` lines.
package com.me.griefprevention.api.claim;

import org.bukkit.Location;
import org.bukkit.World;

import standin.StandInServer;

public class ClaimManager {
    private final World world;

    public ClaimManager(World world) {
        this.world = world;
    }

    /** The claim at the location, or null; claims cover every height, so ignoreHeight changes nothing. */
    public Claim getClaimAt(Location location, boolean ignoreHeight) {
        boolean claimed = !StandInServer.get()
                .areaIdsAt("gpclaim", world.getName(), location.getBlockX(), location.getBlockZ()).isEmpty();
        return claimed ? new Claim() : null;
    }
}
