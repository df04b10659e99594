/*
 * Resolves Bukkit Material values by trying name strings in order with Material.matchMaterial, so
 * the same menu icons work whether the server knows modern or legacy names. Each icon helper lists
 * its preferred name first and gets back the first name the server recognizes. colorIcon turns an
 * Adventure NamedTextColor into a wool item. It uses the per-color wool materials when WHITE_WOOL
 * resolves, and otherwise a legacy WOOL item with a durability data value. All members are static
 * and share no state.
 */
package com.syvotra.util;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Compatibility helper for resolving Material enums across different Minecraft versions.
 * <p>
 * Tries modern material names first (e.g., PLAYER_HEAD, SHIELD, WHITE_WOOL, CAMPFIRE)
 * and falls back to legacy names when needed.
 */
public final class MaterialCompat {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private MaterialCompat() {}

    /**
     * Returns the first candidate that matchMaterial resolves, so argument order sets preference;
     * mat("PLAYER_HEAD", "SKULL_ITEM") yields PLAYER_HEAD where that name exists and SKULL_ITEM
     * otherwise. With no candidates, or none recognized, it returns STONE rather than null, so
     * callers can build an ItemStack directly.
     */
    public static Material mat(String... candidates) {
        for (String name : candidates) {
            Material m = Material.matchMaterial(name);
            if (m != null) return m;
        }
        return Material.STONE;
    }

    /**
     * True only if the item is non-null and its type equals a candidate that resolves on this
     * server. Unresolvable names are skipped, and an empty candidate list gives false. Unlike mat
     * there is no STONE fallback, so a stone item is never matched by default.
     */
    public static boolean isType(org.bukkit.inventory.ItemStack item, String... candidates) {
        if (item == null) return false;
        Material type = item.getType();
        for (String name : candidates) {
            Material m = Material.matchMaterial(name);
            if (m != null && m == type) return true;
        }
        return false;
    }

    // Common mappings
    public static Material playerHeadMat() {
        return mat("PLAYER_HEAD", "SKULL_ITEM");
    }

    public static Material relationsMat() {
        // Prefer shield, fallback to banner, then iron chestplate
        return mat("SHIELD", "BANNER", "IRON_CHESTPLATE");
    }

    public static Material settingsMat() {
        // Modern name first, legacy name as fallback
        return mat("COMPARATOR", "REDSTONE_COMPARATOR");
    }

    public static Material backMat() {
        return mat("OAK_DOOR", "WOOD_DOOR");
    }

    public static Material basesIconMat() {
        // Prefer campfire on modern, fallback to furnace, then beacon
        return mat("CAMPFIRE", "FURNACE", "BEACON");
    }

    public static Material barrierMat() {
        return mat("BARRIER", "REDSTONE_BLOCK");
    }

    public static Material colorMat() {
        return mat("LAPIS_LAZULI", "INK_SACK");
    }

    public static org.bukkit.inventory.ItemStack colorIcon(net.kyori.adventure.text.format.NamedTextColor color) {
        // Whether WHITE_WOOL resolves decides which branch runs; if it does, the per-color wool
        // names are tried.
        if (Material.matchMaterial("WHITE_WOOL") != null) {
            String name = woolNameFor(color);
            Material m = Material.matchMaterial(name);
            // If the mapped name does not resolve, white wool is used instead.
            if (m == null) m = Material.WHITE_WOOL;
            return new org.bukkit.inventory.ItemStack(m);
        } else {
            // Legacy: use WOOL with durability color index
            Material legacy = Material.matchMaterial("WOOL");
            // If neither WOOL nor INK_SACK resolves, the next line builds a STONE item, which
            // still gets the data value.
            if (legacy == null) legacy = Material.matchMaterial("INK_SACK");
            org.bukkit.inventory.ItemStack item = new org.bukkit.inventory.ItemStack(legacy != null ? legacy : Material.STONE);
            short data = woolDataFor(color);
            // Any Throwable from setDurability is swallowed, so the item is returned with its
            // default data instead of failing the caller.
            try { item.setDurability(data); } catch (Throwable ignored) {}
            return item;
        }
    }

    /**
     * Maps each listed color to a wool name, and several colors share one: DARK_RED and RED both
     * give RED_WOOL. Colors not listed, such as GRAY, DARK_GRAY and BLACK, fall through to
     * WHITE_WOOL.
     */
    private static String woolNameFor(net.kyori.adventure.text.format.NamedTextColor color) {
        if (color == net.kyori.adventure.text.format.NamedTextColor.WHITE) return "WHITE_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.YELLOW) return "YELLOW_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.GOLD) return "ORANGE_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.RED) return "RED_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.LIGHT_PURPLE) return "MAGENTA_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.BLUE) return "BLUE_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.AQUA) return "LIGHT_BLUE_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.GREEN) return "LIME_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_GREEN) return "GREEN_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_AQUA) return "CYAN_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_BLUE) return "BLUE_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_PURPLE) return "PURPLE_WOOL";
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_RED) return "RED_WOOL";
        // A null color also ends here, since the == comparisons never throw.
        return "WHITE_WOOL";
    }

    // Legacy wool data values
    private static short woolDataFor(net.kyori.adventure.text.format.NamedTextColor color) {
        // Gives the legacy wool data value for the color. For example, colorIcon(GOLD) on a server
        // without WHITE_WOOL yields a WOOL item with data 1. Some colors share a value, and any
        // color not listed, null included, yields 0.
        if (color == net.kyori.adventure.text.format.NamedTextColor.WHITE) return 0;
        if (color == net.kyori.adventure.text.format.NamedTextColor.GOLD) return 1;        // ORANGE
        if (color == net.kyori.adventure.text.format.NamedTextColor.LIGHT_PURPLE) return 2; // MAGENTA
        if (color == net.kyori.adventure.text.format.NamedTextColor.AQUA) return 3;        // LIGHT_BLUE
        if (color == net.kyori.adventure.text.format.NamedTextColor.YELLOW) return 4;      // YELLOW
        if (color == net.kyori.adventure.text.format.NamedTextColor.GREEN) return 5;       // LIME
        if (color == net.kyori.adventure.text.format.NamedTextColor.GRAY) return 8;        // SILVER (light gray)
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_GRAY) return 7;   // GRAY
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_AQUA) return 9;   // CYAN
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_PURPLE) return 10; // PURPLE
        if (color == net.kyori.adventure.text.format.NamedTextColor.BLUE) return 11;       // BLUE
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_BLUE) return 11;  // BLUE (closest)
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_GREEN) return 13; // GREEN (closest)
        if (color == net.kyori.adventure.text.format.NamedTextColor.RED) return 14;        // RED
        if (color == net.kyori.adventure.text.format.NamedTextColor.DARK_RED) return 14;   // RED (closest)
        if (color == net.kyori.adventure.text.format.NamedTextColor.BLACK) return 15;      // BLACK
        return 0;
    }
}
