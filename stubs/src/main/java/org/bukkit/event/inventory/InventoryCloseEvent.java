// Stand-in for the Paper API's org.bukkit.event.inventory.InventoryCloseEvent: a player's view closing.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    public HumanEntity getPlayer() { return view.getPlayer(); }

    /** The top inventory of the view, as on Bukkit. */
    public Inventory getInventory() { return view.getTopInventory(); }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }
}
