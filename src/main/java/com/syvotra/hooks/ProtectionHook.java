package com.syvotra.hooks;

import org.bukkit.Location;

/**
 * A third-party claim/land protection system. Implemented per plugin.
 */
public interface ProtectionHook {

    /**
     * Used as a display label for the hook.
     */
    String getName();

    /** True if the location is inside a claim/region this plugin owns. */
    boolean isClaimedElsewhere(Location location);

    /** True if the location is protected by this plugin. */
    boolean isProtectedElsewhere(Location location);
}
