// Stand-in for WorldEdit's BlockVector2, at the name WorldGuardHook spells (com.sk89q.worldedit.BlockVector2).
// The hook needs the class to exist to enable itself; it only uses it on the older WorldGuard shape,
// which the WorldGuard stand-in does not offer.
package com.sk89q.worldedit;

public final class BlockVector2 {
    private BlockVector2() {
    }
}
