/*
 * Tags a custom inventory with its menu kind and a map of per-slot action strings, so a click on a
 * slot can be resolved to an action.
 */
package com.syvotra.gui;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ClanMenuHolder implements InventoryHolder {
    private final MenuType type;
    private final Inventory inventory;
    /**
     * Keyed by raw slot index; setting a slot again replaces its action, and getAction returns
     * null for any slot never set.
     */
    private final Map<Integer, String> actions = new HashMap<>();

    public ClanMenuHolder(MenuType type) {
        this.type = type;
        this.inventory = null;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public MenuType getType() {
        return type;
    }

    public void setAction(int slot, String action) {
        actions.put(slot, action);
    }

    public String getAction(int slot) {
        return actions.get(slot);
    }
}
