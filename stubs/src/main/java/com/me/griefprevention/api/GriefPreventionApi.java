// Stand-in for the GriefPrevention API object: one claim manager per world.
package com.me.griefprevention.api;

import com.me.griefprevention.api.claim.ClaimManager;

import org.bukkit.World;

public class GriefPreventionApi {
    public ClaimManager getClaimManager(World world) {
        return new ClaimManager(world);
    }
}
