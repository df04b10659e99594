// Stand-in for a Paper server's player inventory: 36 slots, hotbar 0..8 then storage 9..35; the main
// hand holds hotbar slot 0.
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    public StandInPlayerInventory(Player owner) {
        super(owner, 36, Component.text("Inventory"));
    }

    @Override
    public ItemStack getItemInMainHand() {
        // Always slot 0 here; a server uses the selected hotbar slot.
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
