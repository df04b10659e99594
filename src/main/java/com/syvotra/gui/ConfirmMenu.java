/*
 * Builds and opens a 27-slot yes/no confirmation menu for deleting a base, kicking a member,
 * disbanding a clan or leaving one. Each public opener passes a localized title, a pair of action
 * strings and an icon to openConfirmMenu. openConfirmMenu lays out the items and records each
 * slot's action on a ClanMenuHolder tagged CONFIRM, so a click can be resolved to its action
 * through the holder.
 */
package com.syvotra.gui;

import com.syvotra.service.LanguageService;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfirmMenu {

    private final LanguageService lang;

    public ConfirmMenu(LanguageService lang) {
        this.lang = lang;
    }

    /**
     * The base name rides after a colon in both actions, e.g. CONFIRM_DELETE:home for a base named
     * home, so the target travels with the action string.
     */
    public void openDeleteBase(Player player, String baseName) {
        openConfirmMenu(player,
                lang.getMessage("confirm_delete_base", Collections.singletonMap("name", baseName)),
                "CONFIRM_DELETE:" + baseName,
                "CANCEL_DELETE:" + baseName,
                Material.TNT,
                Component.text("Delete Base: " + baseName).color(NamedTextColor.RED)
        );
    }

    /**
     * Embeds the member's UUID in its string form in both actions; the display name appears only
     * in the title and icon.
     */
    public void openKickMember(Player player, UUID memberId, String memberName) {
        openConfirmMenu(player,
                lang.getMessage("confirm_kick_member", Collections.singletonMap("name", memberName)),
                "CONFIRM_KICK:" + memberId,
                "CANCEL_KICK:" + memberId,
                Material.PLAYER_HEAD,
                Component.text("Kick Member: " + memberName).color(NamedTextColor.RED)
        );
    }

    /**
     * Disband and leave have no target, so their actions are bare constants with no colon suffix.
     */
    public void openDisbandClan(Player player) {
        openConfirmMenu(player,
                lang.getMessage("confirm_disband_clan"),
                "CONFIRM_DISBAND",
                "CANCEL_DISBAND",
                Material.LAVA_BUCKET,
                Component.text("Disband Clan").color(NamedTextColor.DARK_RED).decorate(TextDecoration.BOLD)
        );
    }

    public void openLeaveClan(Player player) {
        openConfirmMenu(player,
                lang.getMessage("confirm_leave_clan"),
                "CONFIRM_LEAVE",
                "CANCEL_LEAVE",
                Material.OAK_DOOR,
                Component.text("Leave Clan").color(NamedTextColor.YELLOW)
        );
    }

    /**
     * Layout in the 3x9 grid: slot 11 is confirm, 13 is the info icon, 15 is cancel, and every
     * other slot holds a filler pane. Every slot except 11 and 15 gets the action NONE, so all 27
     * slots have a mapped action.
     */
    private void openConfirmMenu(Player player, Component title, String confirmAction, String cancelAction, Material iconMat, Component iconName) {
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.CONFIRM);
        // Passing the holder as owner ties the inventory to its action map; the title is the
        // localized message.
        Inventory inv = Bukkit.createInventory(holder, 27, title);

        // Fill with glass
        ItemStack filler = makeItem(Material.BLACK_STAINED_GLASS_PANE, Component.text(" "));
        // Skips 11, 13 and 15 so the filler leaves the three working slots free for the items set
        // below.
        for (int i = 0; i < 27; i++) {
            if (i != 11 && i != 13 && i != 15) {
                inv.setItem(i, filler);
                holder.setAction(i, "NONE");
            }
        }

        // Confirm
        ItemStack confirmItem = makeItem(Material.LIME_CONCRETE,
                Component.text("CONFIRM").color(NamedTextColor.GREEN).decorate(TextDecoration.BOLD),
                Component.text("Click to proceed").color(NamedTextColor.GRAY));
        inv.setItem(11, confirmItem);
        holder.setAction(11, confirmAction);

        // Info (Icon of the thing)
        ItemStack infoItem = makeItem(iconMat, iconName, Component.text("Are you sure?").color(NamedTextColor.GRAY));
        inv.setItem(13, infoItem);
        holder.setAction(13, "NONE");

        // Cancel
        ItemStack cancelItem = makeItem(Material.RED_CONCRETE,
                Component.text("CANCEL").color(NamedTextColor.RED).decorate(TextDecoration.BOLD),
                Component.text("Click to abort").color(NamedTextColor.GRAY));
        inv.setItem(15, cancelItem);
        holder.setAction(15, cancelAction);

        player.openInventory(inv);
        // Volume 1, pitch 2.0, the top of Bukkit's 0.5 to 2.0 pitch range.
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 2f);
    }

    /**
     * Sets the display name, and sets the lore only when lore lines are given. If the material
     * yields no ItemMeta, as AIR does, the bare stack is returned unnamed.
     */
    private ItemStack makeItem(Material mat, Component name, Component... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(name);
            if (lore.length > 0) {
                meta.lore(Arrays.asList(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
