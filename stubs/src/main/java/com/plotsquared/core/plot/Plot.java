// Stand-in for PlotSquared's Plot: a console-added plot, always owned.
package com.plotsquared.core.plot;

public class Plot {
    public boolean isClaimed() {
        return true;
    }
}
