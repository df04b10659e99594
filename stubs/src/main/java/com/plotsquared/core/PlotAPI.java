// Stand-in for PlotSquared's PlotAPI: PlotSquaredHook only constructs it to see that PlotSquared is there,
// then finds plots through BukkitUtil.getPlot.
package com.plotsquared.core;

public class PlotAPI {
    public PlotAPI() {
    }
}
