/*
 * Tags a Bukkit inventory holder with the Clan it belongs to; getInventory returns null, so the
 * holder only carries the clan.
 */
package com.syvotra.model;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class ClanChestHolder implements InventoryHolder {
    private final Clan clan;

    public ClanChestHolder(Clan clan) {
        this.clan = clan;
    }

    public Clan getClan() {
        return clan;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return null;
    }
}
