// Stand-in for the Paper API's org.bukkit.inventory.Inventory: numbered slots of items with a holder
// (standin.StandInInventory implements it).
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    /** The item in a slot, or null when empty. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);

    /** Adds items, filling matching stacks then empty slots; returns what did not fit by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    InventoryHolder getHolder();
}
