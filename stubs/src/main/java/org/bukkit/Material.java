// Stand-in for the Paper API's org.bukkit.Material: the item and block names the plug-in, its menus
// and its tests use (modern names only, as a current server knows them), with matchMaterial.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    AIR, STONE, DIRT, IRON_ORE, GOLD_INGOT, DIAMOND, EMERALD, LAPIS_LAZULI, REDSTONE, GOLD_BLOCK,
    EMERALD_BLOCK, REDSTONE_BLOCK, BARRIER, BEACON, CAMPFIRE, FURNACE, COMPARATOR, TNT, OAK_DOOR,
    OAK_SIGN, BOOK, ENCHANTED_BOOK, WRITABLE_BOOK, PAPER, MAP, COMPASS, NAME_TAG, ARROW, SHIELD,
    WOODEN_SWORD, IRON_SWORD, DIAMOND_SWORD, IRON_CHESTPLATE, PLAYER_HEAD, GOAT_HORN, LAVA_BUCKET,
    WHITE_WOOL, ORANGE_WOOL, MAGENTA_WOOL, LIGHT_BLUE_WOOL, YELLOW_WOOL, LIME_WOOL, CYAN_WOOL,
    PURPLE_WOOL, BLUE_WOOL, GREEN_WOOL, RED_WOOL, WHITE_STAINED_GLASS_PANE,
    ORANGE_STAINED_GLASS_PANE, LIGHT_BLUE_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, LIME_CONCRETE,
    RED_CONCRETE, LIME_DYE, GRAY_DYE, WHITE_BANNER, RED_BANNER;

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material m : values()) BY_NAME.put(m.name(), m);
    }

    /** Finds a material by name the way Bukkit does: case, spaces and a minecraft: prefix don't matter. */
    public static Material matchMaterial(String name) {
        // Null gives null in this stub; Bukkit rejects a null name with IllegalArgumentException.
        if (name == null) return null;
        String filtered = name.startsWith("minecraft:") ? name.substring(10) : name;
        filtered = filtered.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}
