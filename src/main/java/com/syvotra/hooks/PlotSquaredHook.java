/*
 * Reports whether a location is on PlotSquared plot land, using reflection to find a
 * getPlot(Location) method, first on PlotAPI and then on BukkitUtil. probe runs once from the
 * constructor and caches that method plus an optional isClaimed on the plot type. plotExists uses
 * both handles for each query, and the claimed and protected checks return the same answer.
 */
package com.syvotra.hooks;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;

/**
 * Probes PlotSquared via reflection.
 * Adapts to the available API surface: constructed PlotAPI, BukkitUtil statics.
 */
public class PlotSquaredHook implements ProtectionHook {

    private final Logger logger;
    private Method getPlot;
    private Method isClaimed;
    private boolean enabled = false;

    public PlotSquaredHook(Logger logger) {
        this.logger = logger;
        probe();
    }

    /**
     * Each lookup step swallows its own failure so the next fallback is tried; the hook stays
     * disabled only when no getPlot is found.
     */
    private void probe() {
        try {
            // Try the PlotAPI class with getPlot(Location)
            try {
                Class<?> plotApiClass = Class.forName("com.plotsquared.core.PlotAPI");
                // If PlotAPI cannot be loaded or constructed, the exception skips the PlotAPI
                // lookup and control moves on to BukkitUtil.
                plotApiClass.getConstructor().newInstance(); // instantiate to verify availability
                try {
                    this.getPlot = plotApiClass.getMethod("getPlot", Location.class);
                } catch (NoSuchMethodException ignored) {
                }
            } catch (ReflectiveOperationException ignored) {
            }

            // Fallback to BukkitUtil
            if (getPlot == null) {
                try {
                    Class<?> bukkitUtil = Class.forName("com.plotsquared.bukkit.util.BukkitUtil");
                    this.getPlot = bukkitUtil.getMethod("getPlot", Location.class);
                } catch (NoSuchMethodException | ClassNotFoundException ignored) {
                }
            }

            if (getPlot == null) {
                logger.warning("PlotSquared hook disabled: unsupported API version.");
                return;
            }

            // Cache isClaimed if the Plot class supports it
            Class<?> plotClass = getPlot.getReturnType();
            try {
                this.isClaimed = plotClass.getMethod("isClaimed");
            } catch (NoSuchMethodException ignored) {
                this.isClaimed = null;
            }

            this.enabled = true;
            logger.info("PlotSquared hook active.");
        } catch (RuntimeException e) {
            this.enabled = false;
            logger.warning("PlotSquared hook disabled: " + e.getMessage());
        }
    }

    private boolean plotExists(Location location) {
        if (!enabled || location == null || location.getWorld() == null) return false;
        try {
            Object plot = getPlot.invoke(null, location);
            // A null plot means the location is not on plot land.
            if (plot == null) return false;
            if (isClaimed == null) return true; // non-null plot object = on plot land
            // With isClaimed available, an unclaimed plot returns false even though the location
            // is on plot land.
            return (Boolean) isClaimed.invoke(plot);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Failures are logged with a stack trace and treated as no plot.
            logger.log(Level.WARNING, "PlotSquared hook call failed", e);
            return false;
        }
    }

    @Override
    public String getName() {
        return "PlotSquared";
    }

    @Override
    public boolean isClaimedElsewhere(Location location) {
        return plotExists(location);
    }

    @Override
    public boolean isProtectedElsewhere(Location location) {
        return plotExists(location);
    }
}
