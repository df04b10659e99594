// Stand-in for GriefPrevention's Claim: a player's claim, never wilderness (no claim is null).
package com.me.griefprevention.api.claim;

public class Claim {
    public boolean isWilderness() {
        return false;
    }
}
