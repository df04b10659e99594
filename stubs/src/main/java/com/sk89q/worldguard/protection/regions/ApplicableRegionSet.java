// Stand-in for WorldGuard's ApplicableRegionSet: the regions covering a position.
package com.sk89q.worldguard.protection.regions;

import java.util.Set;

public class ApplicableRegionSet {
    private final Set<String> regions;

    public ApplicableRegionSet(Set<String> regions) {
        this.regions = regions;
    }

    /** Region ids (WorldGuard gives region objects; the hook only asks whether there are any). */
    public Set<String> getRegions() {
        return regions;
    }
}
