// Stand-in for PlotSquared's BukkitUtil: the static plot lookup PlotSquaredHook calls; plots are
// rectangles added with the console's `plot` line.
package com.plotsquared.bukkit.util;

import com.plotsquared.core.plot.Plot;

import org.bukkit.Location;

import standin.StandInServer;

public final class BukkitUtil {
    private BukkitUtil() {
    }

    /** The plot at the location, or null. */
    public static Plot getPlot(Location location) {
        boolean inPlot = !StandInServer.get().areaIdsAt("plot", location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ()).isEmpty();
        return inPlot ? new Plot() : null;
    }
}
