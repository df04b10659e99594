/*
 * Answers whether a location lies in a GriefPrevention claim, reaching the API only through
 * reflection. The constructor runs probe once, which resolves the API object, a per-world
 * claim-manager getter, a claim lookup in one of two overloads, and the Claim wilderness test. The
 * hook is enabled only when both the lookup and the test were found. claimAt then uses those
 * cached handles for each query, and isClaimedElsewhere treats any non-wilderness claim as
 * claimed; the protection check is the same check.
 */
package com.syvotra.hooks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Probes the GriefPrevention API with reflection, so a changed API
 * disables the hook instead of breaking class loading.
 */
public class GriefPreventionHook implements ProtectionHook {

    private final Logger logger;
    private Object api;
    private Method getClaimManager;
    private Method getClaimAt;
    private Method isWilderness;
    private boolean enabled = false;

    public GriefPreventionHook(Object griefPreventionPlugin, Logger logger) {
        this.logger = logger;
        probe(griefPreventionPlugin);
    }

    /**
     * Any reflective or runtime failure, including a null API object from getApi, leaves the hook
     * disabled with a warning instead of throwing from the constructor.
     */
    private void probe(Object plugin) {
        try {
            Method getApi = plugin.getClass().getMethod("getApi");
            this.api = getApi.invoke(plugin);

            Class<?> apiClass = api.getClass();
            this.getClaimManager = apiClass.getMethod("getClaimManager", World.class);

            // The claim-manager type comes from the getter's declared return type, so getClaimAt
            // is looked up on that type rather than on a runtime subclass.
            Class<?> claimManager = getClaimManager.getReturnType();
            try {
                this.getClaimAt = claimManager.getMethod("getClaimAt", Location.class, boolean.class);
            } catch (NoSuchMethodException ignored) {
                try {
                    // legacy fallback
                    this.getClaimAt = claimManager.getMethod("getClaimAt", Location.class, boolean.class, Player.class);
                } catch (NoSuchMethodException e) {
                }
            }

            Class<?> claimClass = Class.forName("com.me.griefprevention.api.claim.Claim");
            this.isWilderness = claimClass.getMethod("isWilderness");

            // getClaimManager needs no null check here, because a failed lookup of it throws
            // before this point.
            this.enabled = getClaimAt != null && isWilderness != null;
            if (enabled) logger.info("GriefPrevention hook active.");
        } catch (ReflectiveOperationException | RuntimeException e) {
            this.enabled = false;
            logger.warning("GriefPrevention hook disabled: unsupported API version.");
        }
    }

    private Object claimAt(Location location) {
        if (!enabled) return null;
        try {
            Object manager = getClaimManager.invoke(api, location.getWorld());
            if (manager == null) return null;

            try {
                // The three-parameter overload also takes a player; with no player at hand it is
                // passed null.
                return getClaimAt.getParameterCount() == 3
                        ? getClaimAt.invoke(manager, location, true, null)
                        : getClaimAt.invoke(manager, location, true);
            } catch (InvocationTargetException e) {
                // Errors from the legacy (3-param) method are rethrown and logged below
                if (getClaimAt.getParameterCount() == 3) {
                    // Rethrowing sends the failure to the outer catch, which logs it with a stack
                    // trace and returns null.
                    throw e;
                }
                // Errors from the 2-param method are treated as no claim
                return null;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            logger.log(Level.WARNING, "GriefPrevention hook call failed", e);
            return null;
        }
    }

    @Override
    public String getName() {
        return "GriefPrevention";
    }

    @Override
    public boolean isClaimedElsewhere(Location location) {
        // Guards first, so a disabled hook, a null location or a location with no world reports
        // unclaimed without any reflective call.
        if (!enabled || location == null || location.getWorld() == null) return false;
        try {
            Object claim = claimAt(location);
            if (claim == null) return false;
            // It's a protected claim if it's not wilderness (empty land)
            return !(Boolean) isWilderness.invoke(claim);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any failure, including a non-Boolean or null result from isWilderness, counts as not
            // claimed, so this check never throws.
            return false;
        }
    }

    @Override
    public boolean isProtectedElsewhere(Location location) {
        // A GriefPrevention location is treated as protected exactly when it is claimed.
        return isClaimedElsewhere(location);
    }
}
