// Stand-in for the Paper API's org.bukkit.inventory.PlayerInventory: a player's own 36 slots; the main
// hand is hotbar slot 0.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    /** Never null: an empty hand is AIR. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
