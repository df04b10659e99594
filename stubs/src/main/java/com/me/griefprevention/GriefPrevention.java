// Stand-in for the GriefPrevention plug-in object: GriefPreventionHook finds getApi() on it by
// reflection; claims are rectangles added with the console's `gpclaim` line.
package com.me.griefprevention;

import com.me.griefprevention.api.GriefPreventionApi;

import standin.StandInPlugin;

public class GriefPrevention extends StandInPlugin {
    public GriefPrevention() {
        super("GriefPrevention");
    }

    public GriefPreventionApi getApi() {
        return new GriefPreventionApi();
    }
}
