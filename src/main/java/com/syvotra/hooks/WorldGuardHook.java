/*
 * Finds the WorldGuard regions that apply at a location through reflection, supporting two lookup
 * paths named WG7 and WG6 here. probe runs once from the constructor and resolves the WorldEdit
 * vector classes. It then tries a container path taking a BlockVector3 and a per-world manager
 * path taking a BlockVector2, keeping whichever methods exist, and finally resolves the
 * ApplicableRegionSet getRegions accessor. The hook enables if either path resolved. regionsAt
 * prefers the BlockVector3 path, and a location counts as claimed and protected when at least one
 * region applies.
 */
package com.syvotra.hooks;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Probes the WorldGuard API via reflection, without a compile-time
 * dependency on any specific WorldGuard version. Disables itself if the
 * targeted methods are missing.
 */
public class WorldGuardHook implements ProtectionHook {

    private final Logger logger;
    private Object worldGuardPlugin;

    // WorldGuard region lookups
    private Method getRegionContainer;
    private Method getRegionManager;
    private Method containerGet;
    private Method rmGetApplicableV3;
    private Method rmGetApplicableV2;
    private Method arsGetRegions;

    // cached WorldEdit utility
    private Method bv3At;
    private Method bv2At;

    private boolean enabled = false;

    public WorldGuardHook(Object worldGuardPlugin, Logger logger) {
        this.worldGuardPlugin = worldGuardPlugin;
        this.logger = logger;
        probe();
    }

    private void probe() {
        try {
            // Uses the plugin's runtime class, so both declared and inherited public methods are
            // found.
            Class<?> wgClass = worldGuardPlugin.getClass();
            
            // Verify WorldEdit math APIs exist
            Class<?> blockVector3 = Class.forName("com.sk89q.worldedit.math.BlockVector3");
            // Both vector classes must load; a missing one throws ClassNotFoundException and
            // disables the hook, even if only one path would need it.
            Class<?> blockVector2 = Class.forName("com.sk89q.worldedit.BlockVector2");

            // WG7 API (uses BlockVector3)
            try {
                // Each path's lookups chain through declared return types. A missing method at any
                // step leaves that path's later fields null, while fields set before the failure
                // stay set.
                getRegionContainer = wgClass.getMethod("getRegionContainer");
                Class<?> regionContainer = getRegionContainer.getReturnType();
                containerGet = regionContainer.getMethod("get", World.class);
                Class<?> regionManager = containerGet.getReturnType();
                rmGetApplicableV3 = regionManager.getMethod("getApplicableRegions", blockVector3);
                // at(x, y, z) builds the vector handed to getApplicableRegions on this path.
                bv3At = blockVector3.getMethod("at", double.class, double.class, double.class);
            } catch (NoSuchMethodException ignored) {}

            // WG6 fallback (uses BlockVector2)
            try {
                getRegionManager = wgClass.getMethod("getRegionManager", World.class);
                Class<?> regionManager = getRegionManager.getReturnType();
                // Takes a two-dimensional vector, so this path ignores the Y coordinate.
                rmGetApplicableV2 = regionManager.getMethod("getApplicableRegions", blockVector2);
                bv2At = blockVector2.getMethod("at", double.class, double.class);
            } catch (NoSuchMethodException ignored) {}

            Class<?> ars = Class.forName("com.sk89q.worldguard.protection.regions.ApplicableRegionSet");
            // getRegions is required for both paths; if it is missing, the hook is disabled
            // whichever lookup path resolved.
            arsGetRegions = ars.getMethod("getRegions");

            // Either path is enough. The log names WG7 whenever the BlockVector3 path exists,
            // matching regionsAt's preference for it.
            this.enabled = rmGetApplicableV3 != null || rmGetApplicableV2 != null;
            if (enabled) logger.info("WorldGuard hook active (" + (rmGetApplicableV3 != null ? "WG7" : "WG6") + " API).");
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            this.enabled = false;
            logger.warning("WorldGuard hook disabled: unsupported API version.");
        }
    }

    /**
     * Returns null when the world has no region manager, when neither path is usable, or on any
     * reflective failure, which is also logged.
     */
    private Collection<?> regionsAt(Location location) {
        try {
            Object regions = null;
            if (rmGetApplicableV3 != null && getRegionContainer != null) {
                Object container = getRegionContainer.invoke(worldGuardPlugin);
                Object manager = containerGet.invoke(container, location.getWorld());
                if (manager == null) return null;
                // Builds the vector from the raw double coordinates, e.g. a location at (10.7,
                // 64.0, -3.2) passes those three values unchanged to at.
                Object vec = bv3At.invoke(null, location.getX(), location.getY(), location.getZ());
                regions = rmGetApplicableV3.invoke(manager, vec);
            } else if (rmGetApplicableV2 != null && getRegionManager != null) {
                Object manager = getRegionManager.invoke(worldGuardPlugin, location.getWorld());
                if (manager == null) return null;
                // Passes only X and Z, e.g. (10.7, -3.2) for the location above.
                Object vec = bv2At.invoke(null, location.getX(), location.getZ());
                regions = rmGetApplicableV2.invoke(manager, vec);
            }
            if (regions == null) return null;
            // Unwraps the applicable-region set into its collection of regions.
            return (Collection<?>) arsGetRegions.invoke(regions);
        } catch (ReflectiveOperationException | RuntimeException e) {
            logger.log(Level.WARNING, "WorldGuard hook call failed", e);
            return null;
        }
    }

    @Override
    public String getName() {
        return "WorldGuard";
    }

    @Override
    public boolean isClaimedElsewhere(Location location) {
        // A disabled hook or a missing location or world means not claimed, checked before any
        // reflective call.
        if (!enabled || location == null || location.getWorld() == null) return false;
        Collection<?> regions = regionsAt(location);
        // A null result from a failed lookup counts as unclaimed, as does an empty region set.
        return regions != null && !regions.isEmpty();
    }

    @Override
    public boolean isProtectedElsewhere(Location location) {
        // Any applicable region counts as protection; no region flags are consulted.
        return isClaimedElsewhere(location);
    }
}
