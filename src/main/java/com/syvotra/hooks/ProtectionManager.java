package com.syvotra.hooks;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Collects the enabled third-party claim/region hooks and asks them
 * whether a location is claimed or protected.
 */
public class ProtectionManager {

    /**
     * Hooks are checked in the order they were added: WorldGuard, then GriefPrevention, then
     * PlotSquared.
     */
    private final List<ProtectionHook> hooks = new ArrayList<>();

    /** Detects enabled, supported protection plugins according to config toggles. */
    public void hook(JavaPlugin plugin) {
        // Every integration is off by default and needs both its config toggle and the plugin
        // loaded. A hook is added even when its own probe later disables it, so hasHooks can be
        // true while every check returns false.
        if (plugin.getConfig().getBoolean("features.land_sharing.worldguard", false)
                && Bukkit.getPluginManager().isPluginEnabled("WorldGuard")) {
            hooks.add(new WorldGuardHook(Bukkit.getPluginManager().getPlugin("WorldGuard"), plugin.getLogger()));
        }
        if (plugin.getConfig().getBoolean("features.land_sharing.griefprevention", false)
                && Bukkit.getPluginManager().isPluginEnabled("GriefPrevention")) {
            hooks.add(new GriefPreventionHook(Bukkit.getPluginManager().getPlugin("GriefPrevention"), plugin.getLogger()));
        }
        if (plugin.getConfig().getBoolean("features.land_sharing.plotsquared", false)
                && Bukkit.getPluginManager().isPluginEnabled("PlotSquared")) {
            hooks.add(new PlotSquaredHook(plugin.getLogger()));
        }
        // Calling hook again appends duplicate hooks, because the list is never cleared.
        if (hooks.isEmpty()) {
            plugin.getLogger().info("No third-party protection hooks enabled.");
        }
    }

    public boolean hasHooks() {
        return !hooks.isEmpty();
    }

    /** True if any enabled hook owns a claim at the location. */
    public boolean isClaimedElsewhere(Location location) {
        // Returns true at the first hook that reports a claim; an empty list always returns false.
        for (ProtectionHook hook : hooks) {
            try {
                if (hook.isClaimedElsewhere(location)) return true;
            } catch (RuntimeException ignored) {
                // A failing hook is skipped.
            }
        }
        return false;
    }

    /** True if any enabled hook protects the location. */
    public boolean isProtectedElsewhere(Location location) {
        for (ProtectionHook hook : hooks) {
            try {
                if (hook.isProtectedElsewhere(location)) return true;
            } catch (RuntimeException ignored) {
                // A failing hook is skipped.
            }
        }
        return false;
    }
}
