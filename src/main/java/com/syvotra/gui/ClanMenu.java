/*
 * Builds the clan's chest-style menus from the layout in menus.yml, with built-in layouts for
 * menus or items the file leaves out. Each open method creates a fresh ClanMenuHolder tagged with
 * a MenuType, places items built by makeItem into slots, and records a click action string for a
 * slot with holder.setAction. Most methods then open the inventory for the player, but several
 * return early when the player has no clan. Item text passes through parsePlaceholders or per-menu
 * replace calls and then colorize, which reads '&' colour codes. All configurable methods read the
 * shared menuConfig, so loadConfig must have run first; the constructor makes sure of that.
 */
package com.syvotra.gui;

import com.syvotra.model.Clan;
import com.syvotra.model.Rank;
import com.syvotra.service.AbilityService;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;
import com.syvotra.service.LeaderboardService;
import com.syvotra.service.QuestService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds no per-player state: each call builds and opens a new inventory, so one instance can serve
 * every player, and each menu's slot actions live only on its own holder.
 */
public class ClanMenu {

    private final ClanManager manager;
    private final LanguageService lang;
    private final LeaderboardService leaderboardService;
    private final QuestService questService;
    private final AbilityService abilityService;
    private final JavaPlugin plugin;
    /**
     * Left non-final so loadConfig can swap in a freshly parsed file; every open method reads
     * whatever configuration is current at the time it is called.
     */
    private FileConfiguration menuConfig;

    /**
     * Loads menus.yml at once, so an instance can open menus as soon as it is constructed; the
     * leaderboard and quest services may be null, and openStats and openQuests both check for
     * that.
     */
    public ClanMenu(JavaPlugin plugin, ClanManager manager, LanguageService lang, LeaderboardService leaderboardService, QuestService questService, AbilityService abilityService) {
        this.plugin = plugin;
        this.manager = manager;
        this.lang = lang;
        this.leaderboardService = leaderboardService;
        this.questService = questService;
        this.abilityService = abilityService;
        loadConfig();
    }

    /**
     * Leaves all three optional services null, so openStats ranks clans by kills through the
     * manager and openQuests shows no quests.
     */
    public ClanMenu(JavaPlugin plugin, ClanManager manager, LanguageService lang) {
        this(plugin, manager, lang, null, null, null);
    }

    /**
     * Safe to call again later as a reload, because it re-reads the file from disk and replaces
     * the whole configuration object.
     */
    public void loadConfig() {
        File file = new File(plugin.getDataFolder(), "menus.yml");
        // Copies the bundled default only when no file exists yet, so a server owner's edited copy
        // is never overwritten; the false flag also stops saveResource from replacing a file.
        if (!file.exists()) {
            plugin.saveResource("menus.yml", false);
        }
        // Parses the file on disk rather than the bundled resource, so any edits the owner has
        // made take effect.
        this.menuConfig = YamlConfiguration.loadConfiguration(file);
    }

    public void openMain(Player player) {
        String title = menuConfig.getString("menus.main.title", "ClanForge Menu");
        // The size goes straight to Bukkit.createInventory, so a configured value has to be a size
        // that method accepts for chests (a multiple of 9, up to 54).
        int size = menuConfig.getInt("menus.main.size", 54);

        ClanMenuHolder holder = new ClanMenuHolder(MenuType.MAIN);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));

        // May be null for a player without a clan; parsePlaceholders and the 'create' override
        // below both handle that case.
        Clan clan = manager.getClanOf(player.getUniqueId());

        if (menuConfig.contains("menus.main.items")) {
            // One item is placed for each child key under items; a key's 'slot' value decides
            // where it goes, and getInt gives 0 when it is missing, so two items with no slot both
            // land on slot 0.
            for (String key : menuConfig.getConfigurationSection("menus.main.items").getKeys(false)) {
                String path = "menus.main.items." + key;
                int slot = menuConfig.getInt(path + ".slot");
                String matName = menuConfig.getString(path + ".material", "STONE");
                String name = menuConfig.getString(path + ".name", "");
                List<String> lore = menuConfig.getStringList(path + ".lore");
                String action = menuConfig.getString(path + ".action", "NONE");
                int modelData = menuConfig.getInt(path + ".custom_model_data", 0);

                // Contextual override
                if ("create".equalsIgnoreCase(key) && clan != null) {
                    // When a player already has a clan, the 'create' entry is replaced with an
                    // inert notice. Its action becomes NONE, so clicking it cannot start a second
                    // clan.
                    name = "&7Clan Created";
                    lore = Arrays.asList("&7You already have a clan.");
                    action = "NONE";
                }

                // Placeholders are filled in before colorize runs, so a clan name that contains
                // '&' codes is coloured as well.
                name = parsePlaceholders(name, clan);
                List<Component> compLore = new ArrayList<>();
                for (String l : lore) compLore.add(colorize(parsePlaceholders(l, clan)));

                Material mat = com.syvotra.util.MaterialCompat.mat(matName);
                // An unknown material name in the file falls back to stone instead of leaving the
                // slot empty.
                if (mat == null) mat = Material.STONE;

                // Items are placed in key order, so if two keys share a slot, the later one
                // replaces both the earlier item and its action.
                inv.setItem(slot, makeItem(mat, colorize(name), compLore, modelData));
                holder.setAction(slot, action);
            }
        }

        player.openInventory(inv);
    }

    /**
     * Fills the six clan placeholders by plain string replacement. A null clan gives neutral
     * values such as "None" and "0", so menus still render for players without a clan. Example:
     * "{name} Lv{level}" for a level-3 clan named Wolves becomes "Wolves Lv3". Placeholders not in
     * this list stay as literal text.
     */
    private String parsePlaceholders(String text, Clan clan) {
        if (text == null) return "";
        if (clan != null) {
            // A null tag or colour is shown as "none" or "White" instead of being passed to
            // replace as a null value.
            text = text.replace("{name}", clan.getName())
                       .replace("{members}", String.valueOf(clan.getMembers().size()))
                       .replace("{tag}", clan.getTag() != null ? clan.getTag() : "none")
                       .replace("{color}", clan.getColor() != null ? clan.getColor() : "White")
                       .replace("{level}", String.valueOf(clan.getLevel()))
                       .replace("{kills}", String.valueOf(clan.getKills()));
        } else {
            // Keeps the same placeholder set as the clan branch, so a template line reads the same
            // with or without a clan, just with defaults.
            text = text.replace("{name}", "None")
                       .replace("{members}", "0")
                       .replace("{tag}", "none")
                       .replace("{color}", "White")
                       .replace("{level}", "0")
                       .replace("{kills}", "0");
        }
        return text;
    }

    public void openStats(Player player) {
        String path = "menus.stats";
        String title = menuConfig.getString(path + ".title", "Top Clans");
        int size = menuConfig.getInt(path + ".size", 27);
        
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.STATS);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));

        // An unrecognised category falls through to the kills ranking through the default label
        // shared with "kills".
        String category = menuConfig.getString(path + ".category", "kills").toLowerCase();
        List<Clan> topClans;
        
        // The inventory size is passed as the limit, so at most one clan per slot is fetched; with
        // the default size of 27, up to 27 clans are requested.
        if (leaderboardService != null) {
            switch (category) {
                case "level":
                    topClans = leaderboardService.getTopClansByLevel(size);
                    break;
                case "balance":
                    topClans = leaderboardService.getTopClansByBalance(size);
                    break;
                case "deaths":
                    topClans = leaderboardService.getTopClansByDeaths(size);
                    break;
                case "kdr":
                    topClans = leaderboardService.getTopClansByKDR(size);
                    break;
                case "kills":
                default:
                    topClans = leaderboardService.getTopClansByKills(size);
                    break;
            }
        } else {
            // Without a leaderboard service, clans are sorted by kills in descending order; the
            // comparator reverses c1 and c2 to get highest first.
            topClans = manager.getTopClans((c1, c2) -> Integer.compare(c2.getKills(), c1.getKills()), size);
        }

        // Populate from list
        String templatePath = path + ".item_template";
        // When the file has an item_template section, its settings are used for every ranked clan;
        // without one, each clan gets a fixed gold-named diamond sword showing kills and level.
        boolean hasTemplate = menuConfig.contains(templatePath);
        
        int slot = 0;
        // The loop stops at whichever runs out first, the list or the inventory slots. Clans fill
        // slots from 0 in rank order, so slot index equals rank minus one.
        for (int i = 0; i < topClans.size() && slot < size; i++) {
            Clan c = topClans.get(i);
            int rank = i + 1;
            
            if (hasTemplate) {
                String matName = menuConfig.getString(templatePath + ".material", "DIAMOND_SWORD");
                // The name only fills {rank} and {name}. The lore also goes through
                // parsePlaceholders, so {kills}, {level} and the other clan fields work there but
                // not in the name.
                String name = menuConfig.getString(templatePath + ".name", "&6#{rank} {name}")
                        .replace("{rank}", String.valueOf(rank))
                        .replace("{name}", c.getName());
                List<String> lore = menuConfig.getStringList(templatePath + ".lore");
                List<Component> compLore = new ArrayList<>();
                for(String l : lore) {
                    String line = parsePlaceholders(l, c)
                            .replace("{rank}", String.valueOf(rank));
                    compLore.add(colorize(line));
                }
                int modelData = menuConfig.getInt(templatePath + ".custom_model_data", 0);
                // Ranked entries get no click action, so clicking a leaderboard item does nothing
                // unless the holder treats a slot with no action in some way of its own.
                inv.setItem(slot++, makeItem(com.syvotra.util.MaterialCompat.mat(matName), colorize(name), compLore, modelData));
            } else {
                inv.setItem(slot++, makeItem(Material.DIAMOND_SWORD, Component.text("#" + rank + " " + c.getName(), NamedTextColor.GOLD),
                    Arrays.asList(Component.text("Kills: " + c.getKills(), NamedTextColor.RED), Component.text("Level: " + c.getLevel(), NamedTextColor.AQUA))));
            }
        }

        // Back button
        int backSlot = menuConfig.getInt(path + ".back_slot", 26);
        String backMatName = menuConfig.getString(path + ".back_material", "BARRIER");
        String backName = menuConfig.getString(path + ".back_name", "&cBack");
        // OPEN:MAIN is the default target; configuring back_action lets this button open another
        // menu instead.
        String backAction = menuConfig.getString(path + ".back_action", "OPEN:MAIN");
        int backModel = menuConfig.getInt(path + ".back_model_data", 0);
        Material backMat = com.syvotra.util.MaterialCompat.mat(backMatName);
        if (backMat == null) backMat = Material.BARRIER;
        
        inv.setItem(backSlot, makeItem(backMat, colorize(backName), Collections.emptyList(), backModel));
        holder.setAction(backSlot, backAction);

        player.openInventory(inv);
    }

    public void openColor(Player player) {
        String path = "menus.color";
        // The language file only supplies the title when menus.yml has no color title of its own.
        String title = menuConfig.getString(path + ".title", lang.getMessageString("menu_title_color"));
        int size = menuConfig.getInt(path + ".size", 27);
        
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.COLOR);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));

        if (menuConfig.contains(path + ".items")) {
             // Every key under items is placed, including 'back' if the file defines it, so that
             // entry can show up twice: once at its own 'slot' and again at slots.back below.
             for (String key : menuConfig.getConfigurationSection(path + ".items").getKeys(false)) {
                 String itemPath = path + ".items." + key;
                 int slot = menuConfig.getInt(itemPath + ".slot");
                 String matName = menuConfig.getString(itemPath + ".material", "WHITE_WOOL");
                 String name = menuConfig.getString(itemPath + ".name", "&fWhite");
                 // Colour-option lore gets no placeholder replacement, only colour-code parsing.
                 List<String> lore = menuConfig.getStringList(itemPath + ".lore"); // Can be empty
                 String action = menuConfig.getString(itemPath + ".action", "NONE");
                 int modelData = menuConfig.getInt(itemPath + ".custom_model_data", 0);
                 
                 List<Component> compLore = new ArrayList<>();
                 for (String l : lore) compLore.add(colorize(l));
                 
                 inv.setItem(slot, makeItem(com.syvotra.util.MaterialCompat.mat(matName), colorize(name), compLore, modelData));
                 holder.setAction(slot, action);
             }
             
             // Back button
             int backSlot = menuConfig.getInt(path + ".slots.back", 26);
             // The back button is configured only inside the items branch; the built-in layout in
             // the else branch adds none.
             if(menuConfig.contains(path + ".items.back")) {
                 setupConfigItem(inv, holder, path + ".items.back", backSlot);
             } else {
                 // Built-in back button when the items section has no 'back' entry, sending the
                 // player to the main menu.
                 inv.setItem(backSlot, makeItem(Material.BARRIER, Component.text("Back"), Collections.emptyList()));
                 holder.setAction(backSlot, "OPEN:MAIN");
             }

        } else {
            // Fallback hardcoded
            List<NamedTextColor> colors = Arrays.asList(
                    NamedTextColor.WHITE, NamedTextColor.YELLOW, NamedTextColor.GOLD, NamedTextColor.RED,
                    NamedTextColor.LIGHT_PURPLE, NamedTextColor.BLUE, NamedTextColor.AQUA, NamedTextColor.GREEN,
                    NamedTextColor.DARK_GREEN, NamedTextColor.DARK_AQUA, NamedTextColor.DARK_BLUE,
                    NamedTextColor.DARK_PURPLE, NamedTextColor.DARK_RED
            );

            // Built-in palette of 13 named colours placed from slot 9 onward (slots 9 to 21).
            // These icons get no click action on the holder, and their names come from
            // NamedTextColor.toString.
            for (int i = 0; i < colors.size(); i++) {
                NamedTextColor cc = colors.get(i);
                // MaterialCompat chooses the icon for each colour; a null meta leaves the icon
                // without a name or lore.
                ItemStack icon = com.syvotra.util.MaterialCompat.colorIcon(cc);
                ItemMeta meta = icon.getItemMeta();
                if (meta != null) {
                    meta.displayName(Component.text(cc.toString(), cc));
                    meta.lore(Arrays.asList(lang.getMessage("menu_color_click")));
                    icon.setItemMeta(meta);
                }
                inv.setItem(9 + i, icon);
            }
        }

        player.openInventory(inv);
    }

    /**
     * page is zero-based and is shown to players as page + 1. Bases fill slots 0 to 44 of the
     * chosen page, and prev/next buttons appear only when there is a page in that direction.
     * Example: with 50 bases, page 0 shows bases 0 to 44 with a next button, and page 1 shows
     * bases 45 to 49 with a prev button.
     */
    public void openBases(Player player, int page) {
        String path = "menus.bases";
        String title = menuConfig.getString(path + ".title", "Clan Bases");
        int size = menuConfig.getInt(path + ".size", 54);

        ClanMenuHolder holder = new ClanMenuHolder(MenuType.BASES);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title + " (Page " + (page + 1) + ")"));

        Clan clan = manager.getClanOf(player.getUniqueId());

        // Fixed at 45 so that base icons fill the first five rows and the bottom row is left for
        // navigation and action buttons.
        int pageSize = 45; 
        if (clan != null) {
            // The base names are copied into a list so the page can be sliced by index; their
            // order is the order of the clan's map key set.
            List<String> names = new ArrayList<>(clan.getBases().keySet());
            int start = page * pageSize;
            // Clamping to the list size lets the last page be partly filled. A page past the end
            // gives start > end, so the loop runs zero times and the page is empty.
            int end = Math.min(start + pageSize, names.size());
            int i = 0;
            for (int idx = start; idx < end; idx++) {
                String baseName = names.get(idx);
                inv.setItem(i, makeItem(com.syvotra.util.MaterialCompat.basesIconMat(), Component.text(baseName, NamedTextColor.GREEN),
                        Arrays.asList(lang.getMessage("menu_base_teleport"), lang.getMessage("menu_base_delete"))));
                // The base name is part of the action string, so the click handler can find the
                // base without looking up the slot.
                holder.setAction(i, "BASE_ACTION:" + baseName);
                i++;
            }
            int prevSlot = menuConfig.getInt(path + ".slots.prev", 45);
            int nextSlot = menuConfig.getInt(path + ".slots.next", 53);
            // The action is set after setupConfigItem on purpose, so PAGE_PREV replaces any action
            // written in the config for that button.
            if (page > 0) { setupConfigItem(inv, holder, path + ".items.prev", prevSlot); holder.setAction(prevSlot, "PAGE_PREV"); }
            // The next button is shown only when bases remain past the slice on this page.
            if (end < names.size()) { setupConfigItem(inv, holder, path + ".items.next", nextSlot); holder.setAction(nextSlot, "PAGE_NEXT"); }
        }

        int backSlot = menuConfig.getInt(path + ".slots.back", 48);
        // The back button is always placed, even when the player has no clan.
        setupConfigItem(inv, holder, path + ".items.back", backSlot);
        
        int setSlot = menuConfig.getInt(path + ".slots.set_base", 49);
        // The permission decides both the material shown and whether the button gets an action.
        // Without it, the button is only a locked-looking icon with lore explaining the
        // requirement.
        boolean canSet = player.hasPermission("clanforge.base.set");
        String setKey = path + ".items.set_base";
        // Two material keys let the file style the locked and unlocked states differently; COMPASS
        // is the fallback for both.
        String matName = menuConfig.getString(setKey + (canSet ? ".material_unlocked" : ".material_locked"), "COMPASS");
        String name = menuConfig.getString(setKey + ".name", "Set Base");
        String action = menuConfig.getString(setKey + ".action", "BASE_SET");
        Material mat = com.syvotra.util.MaterialCompat.mat(matName);
        if (mat == null) mat = Material.COMPASS;
        
        List<Component> lore = Arrays.asList(canSet ? lang.getMessage("menu_set_base_lore") : lang.getMessage("menu_perm_required_bases"));
        inv.setItem(setSlot, makeItem(mat, colorize(name), lore));
        // Without the permission no action is set, so clicking the locked item does nothing here.
        if (canSet) holder.setAction(setSlot, action);

        player.openInventory(inv);
    }

    /**
     * Same paging as openBases: 45 members per zero-based page in slots 0 to 44, with prev and
     * next shown only when the neighbouring page has entries.
     */
    public void openMembers(Player player, int page) {
        String path = "menus.members";
        String title = menuConfig.getString(path + ".title", "Clan Members");
        int size = menuConfig.getInt(path + ".size", 54);

        ClanMenuHolder holder = new ClanMenuHolder(MenuType.MEMBERS);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title + " (Page " + (page + 1) + ")"));

        Clan clan = manager.getClanOf(player.getUniqueId());
        int pageSize = 45;

        if (clan != null) {
            // Copied into a list so members can be taken by index for the page; the order follows
            // the clan's member collection.
            List<UUID> members = new ArrayList<>(clan.getMembers());
            int start = page * pageSize;
            int end = Math.min(start + pageSize, members.size());
            
            String templatePath = path + ".item_template";
            boolean hasTemplate = menuConfig.contains(templatePath);

            int i = 0;
            for (int idx = start; idx < end; idx++) {
                UUID uid = members.get(idx);
                String pname = Bukkit.getOfflinePlayer(uid).getName();
                // Falls back to the first 8 characters of the UUID when the server has no stored
                // name for that player.
                if (pname == null) pname = uid.toString().substring(0, 8);
                
                if (hasTemplate) {
                    String matName = menuConfig.getString(templatePath + ".material", "PLAYER_HEAD");
                    String name = menuConfig.getString(templatePath + ".name", "&a{player_name}")
                                    .replace("{player_name}", pname);
                    List<String> loreList = menuConfig.getStringList(templatePath + ".lore");
                    List<Component> compLore = new ArrayList<>();
                    for(String l : loreList) {
                        String line = l.replace("{player_name}", pname)
                                       .replace("{uuid}", uid.toString());
                        compLore.add(colorize(line));
                    }
                    int modelData = menuConfig.getInt(templatePath + ".custom_model_data", 0);
                    
                    inv.setItem(i, makeItem(com.syvotra.util.MaterialCompat.mat(matName), colorize(name), compLore, modelData));
                    
                    // Interaction
                    String action = menuConfig.getString(templatePath + ".action", "MEMBER_ACTION:{uuid}")
                                    .replace("{uuid}", uid.toString())
                                    .replace("{player_name}", pname);
                    holder.setAction(i, action);
                    
                } else {
                    List<Component> lore = new ArrayList<>();
                    lore.add(lang.getMessage("menu_member_actions"));
                    // The built-in lore includes the member's UUID in plain text next to the
                    // action stored on the holder.
                    lore.add(Component.text("member:" + uid.toString()));
                    inv.setItem(i, makeItem(com.syvotra.util.MaterialCompat.playerHeadMat(), Component.text(pname, NamedTextColor.GREEN), lore));
                    holder.setAction(i, "MEMBER_ACTION:" + uid.toString());
                }
                i++;
            }
            
            int prevSlot = menuConfig.getInt(path + ".slots.prev", 45);
            int nextSlot = menuConfig.getInt(path + ".slots.next", 53);
            // As in openBases, the PAGE_PREV and PAGE_NEXT actions are set after setupConfigItem
            // so they override any configured action.
            if (page > 0) { setupConfigItem(inv, holder, path + ".items.prev", prevSlot); holder.setAction(prevSlot, "PAGE_PREV"); }
            if (end < members.size()) { setupConfigItem(inv, holder, path + ".items.next", nextSlot); holder.setAction(nextSlot, "PAGE_NEXT"); }
        }

        int backSlot = menuConfig.getInt(path + ".slots.back", 48);
        setupConfigItem(inv, holder, path + ".items.back", backSlot);
        player.openInventory(inv);
    }

    public void openRanks(Player player) {
        String path = "menus.ranks";
        String title = menuConfig.getString(path + ".title", "Clan Ranks");
        int size = menuConfig.getInt(path + ".size", 54);

        ClanMenuHolder holder = new ClanMenuHolder(MenuType.RANKS);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));

        Clan clan = manager.getClanOf(player.getUniqueId());

        if (clan != null) {
            // Ranks are shown highest priority first: the comparator puts b before a, so priority
            // 10 comes before priority 1.
            List<Rank> ranks = new ArrayList<>(clan.getRanks().values());
            ranks.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));

            String templatePath = path + ".item_template";
            boolean hasTemplate = menuConfig.contains(templatePath);

            int i = 0;
            // Ranks fill slots from 0 in that order and get no click actions, so this menu only
            // displays them.
            for (Rank r : ranks) {
                if (hasTemplate) {
                    String matName = menuConfig.getString(templatePath + ".material", "IRON_CHESTPLATE");
                    String name = menuConfig.getString(templatePath + ".name", "&6{rank_name}")
                                    .replace("{rank_name}", r.getName());
                    List<String> lore = menuConfig.getStringList(templatePath + ".lore");
                    List<Component> compLore = new ArrayList<>();
                    
                    // This builder is filled but never read; permissions reach the lore only
                    // through the {permissions} expansion below.
                    StringBuilder perms = new StringBuilder();
                    for(String p : r.getPermissions()) perms.append("\n- ").append(p);

                    // A line containing {permissions} expands to one line per permission
                    for(String l : lore) {
                         // Any line that contains {permissions} is replaced entirely by the
                         // permission lines, so other text on that line is dropped. A rank with no
                         // permissions removes the line completely.
                         if (l.contains("{permissions}")) {
                             for(String p : r.getPermissions()) compLore.add(Component.text("- " + p, NamedTextColor.DARK_GRAY));
                         } else {
                             // Only {priority} is filled in on other lore lines; {rank_name} works
                             // in the name only.
                             String line = l.replace("{priority}", String.valueOf(r.getPriority()));
                             compLore.add(colorize(line));
                         }
                    }
                    int modelData = menuConfig.getInt(templatePath + ".custom_model_data", 0);
                    inv.setItem(i, makeItem(com.syvotra.util.MaterialCompat.mat(matName), colorize(name), compLore, modelData));
                } else {
                    List<Component> lore = new ArrayList<>();
                    // The language message is used as a prefix, and the numeric priority is
                    // appended in white.
                    lore.add(lang.getMessage("menu_rank_priority").append(Component.text(r.getPriority(), NamedTextColor.WHITE)));
                    lore.add(lang.getMessage("menu_rank_permissions"));
                    for (String p : r.getPermissions()) lore.add(Component.text("- " + p, NamedTextColor.DARK_GRAY));
                    inv.setItem(i, makeItem(Material.IRON_CHESTPLATE, Component.text(r.getName(), NamedTextColor.GOLD), lore));
                }
                i++;
            }
        }

        int backSlot = menuConfig.getInt(path + ".slots.back", 48);
        setupConfigItem(inv, holder, path + ".items.back", backSlot);
        player.openInventory(inv);
    }

    public void openBank(Player player) {
        String path = "menus.bank";
        String title = menuConfig.getString(path + ".title", "Clan Bank");
        int size = menuConfig.getInt(path + ".size", 27);

        ClanMenuHolder holder = new ClanMenuHolder(MenuType.BANK);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));

        Clan clan = manager.getClanOf(player.getUniqueId());
        // A player without a clan sees a balance of 0.0 instead of an error.
        double balance = clan != null ? clan.getBalance() : 0.0;

        int balSlot = menuConfig.getInt(path + ".slots.balance", 13);
        String balKey = path + ".items.balance";
        // The balance is formatted with String.valueOf, so 1500 shows as "1500.0", with no
        // rounding or currency symbol.
        String balName = menuConfig.getString(balKey + ".name", "Balance").replace("{amount}", String.valueOf(balance));
        Material balMat = com.syvotra.util.MaterialCompat.mat(menuConfig.getString(balKey + ".material", "GOLD_BLOCK"));
        int balModel = menuConfig.getInt(balKey + ".custom_model_data", 0);
        
        // The balance display gets no click action; deposit and withdraw come from their config
        // entries with whatever actions those entries define.
        inv.setItem(balSlot, makeItem(balMat, colorize(balName), Arrays.asList(lang.getMessage("menu_bank_funds")), balModel));

        int depSlot = menuConfig.getInt(path + ".slots.deposit", 11);
        setupConfigItem(inv, holder, path + ".items.deposit", depSlot);

        int withSlot = menuConfig.getInt(path + ".slots.withdraw", 15);
        setupConfigItem(inv, holder, path + ".items.withdraw", withSlot);

        int backSlot = menuConfig.getInt(path + ".slots.back", 22);
        setupConfigItem(inv, holder, path + ".items.back", backSlot);

        player.openInventory(inv);
    }

    /**
     * Lays out two blocks: allies in columns 0 to 3 and rivals in columns 5 to 8 of each row, with
     * column 4 left empty between them and add/back buttons in the bottom row. Each entry's action
     * names the clan it removes.
     */
    public void openRelations(Player player) {
        String path = "menus.relations";
        String title = menuConfig.getString(path + ".title", "Clan Relations");
        int size = menuConfig.getInt(path + ".size", 54);

        ClanMenuHolder holder = new ClanMenuHolder(MenuType.RELATIONS);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));

        Clan clan = manager.getClanOf(player.getUniqueId());

        if (clan != null) {
            String allyTemplatePath = path + ".ally_template";
            boolean hasAllyTemplate = menuConfig.contains(allyTemplatePath);
            
            String rivalTemplatePath = path + ".rival_template";
            boolean hasRivalTemplate = menuConfig.contains(rivalTemplatePath);

            int i = 0;
            // Example of the jump: after slots 0, 1, 2 and 3 are filled, i becomes 4, and 4 % 9 ==
            // 4 moves it to 9, the next row's first column.
            for (String ally : clan.getAllies()) {
                if (hasAllyTemplate) {
                     String matName = menuConfig.getString(allyTemplatePath + ".material", "EMERALD_BLOCK");
                     String name = menuConfig.getString(allyTemplatePath + ".name", "&aAlly: {clan_name}")
                                     .replace("{clan_name}", ally);
                     List<String> lore = menuConfig.getStringList(allyTemplatePath + ".lore");
                     List<Component> compLore = new ArrayList<>();
                     for(String l : lore) compLore.add(colorize(l));
                     int modelData = menuConfig.getInt(allyTemplatePath + ".custom_model_data", 0);
                     inv.setItem(i, makeItem(com.syvotra.util.MaterialCompat.mat(matName), colorize(name), compLore, modelData));
                } else {
                     // The ally name is passed as the "name" parameter to the language message
                     // instead of being replaced here.
                     inv.setItem(i, makeItem(Material.EMERALD_BLOCK, lang.getMessage("menu_relation_ally", Collections.singletonMap("name", ally)), Arrays.asList(lang.getMessage("menu_relation_remove"))));
                }
                // The action is set in both branches, so removal works the same whether or not a
                // template is configured.
                holder.setAction(i, "RELATION_REMOVE_ALLY:" + ally);
                i++;
                if (i % 9 == 4) i += 5; 
            }

            // Rivals start in column 5. After slot 8, j becomes 9, and 9 % 9 == 0 moves it to 14,
            // the next row's column 5.
            int j = 5; 
            for (String rival : clan.getRivals()) {
                if (hasRivalTemplate) {
                     String matName = menuConfig.getString(rivalTemplatePath + ".material", "REDSTONE_BLOCK");
                     String name = menuConfig.getString(rivalTemplatePath + ".name", "&cRival: {clan_name}")
                                     .replace("{clan_name}", rival);
                     List<String> lore = menuConfig.getStringList(rivalTemplatePath + ".lore");
                     List<Component> compLore = new ArrayList<>();
                     for(String l : lore) compLore.add(colorize(l));
                     int modelData = menuConfig.getInt(rivalTemplatePath + ".custom_model_data", 0);
                     inv.setItem(j, makeItem(com.syvotra.util.MaterialCompat.mat(matName), colorize(name), compLore, modelData));
                } else {
                     inv.setItem(j, makeItem(Material.REDSTONE_BLOCK, lang.getMessage("menu_relation_rival", Collections.singletonMap("name", rival)), Arrays.asList(lang.getMessage("menu_relation_remove"))));
                }
                holder.setAction(j, "RELATION_REMOVE_RIVAL:" + rival);
                j++;
                if (j % 9 == 0) j += 5;
            }
        }

        int addAllySlot = menuConfig.getInt(path + ".slots.add_ally", 47);
        setupConfigItem(inv, holder, path + ".items.add_ally", addAllySlot);

        int addRivalSlot = menuConfig.getInt(path + ".slots.add_rival", 51);
        setupConfigItem(inv, holder, path + ".items.add_rival", addRivalSlot);

        int backSlot = menuConfig.getInt(path + ".slots.back", 49);
        setupConfigItem(inv, holder, path + ".items.back", backSlot);

        player.openInventory(inv);
    }

    public void openMemberActions(Player player, UUID targetId, String targetName) {
        String path = "menus.member_actions";
        // {name} in the title is replaced with the target's name; the language key is only used
        // when the file has no title.
        String title = menuConfig.getString(path + ".title", lang.getMessageString("menu_title_action")).replace("{name}", targetName);
        int size = menuConfig.getInt(path + ".size", 27);

        // The holder is read back from the inventory instead of keeping a local reference; it is
        // the same object passed to createInventory, so the cast matches.
        Inventory inv = Bukkit.createInventory(new ClanMenuHolder(MenuType.ACTION), size, styleTitle(title));
        ClanMenuHolder holder = (ClanMenuHolder) inv.getHolder();

        Clan clan = manager.getClanOf(player.getUniqueId());
        // A target whose rank the clan cannot supply shows "Unknown"; this also happens when the
        // viewing player has no clan.
        String currentRank = clan != null ? clan.getMemberRank(targetId) : "Unknown";

        if (menuConfig.contains(path + ".items")) {
            for (String key : menuConfig.getConfigurationSection(path + ".items").getKeys(false)) {
                String itemPath = path + ".items." + key;
                int slot = menuConfig.getInt(itemPath + ".slot");
                String matName = menuConfig.getString(itemPath + ".material", "STONE");
                String name = menuConfig.getString(itemPath + ".name", "").replace("{name}", targetName);
                List<String> lore = menuConfig.getStringList(itemPath + ".lore");
                // {target} in each action becomes the target's UUID, so a single configured button
                // works for whichever member was clicked.
                String action = menuConfig.getString(itemPath + ".action", "NONE").replace("{target}", targetId.toString());
                int modelData = menuConfig.getInt(itemPath + ".custom_model_data", 0);

                List<Component> compLore = new ArrayList<>();
                for (String l : lore) {
                     // Lore lines can use {rank} and {uuid}. The name line only fills {name}.
                     String line = l.replace("{rank}", currentRank).replace("{uuid}", targetId.toString());
                     compLore.add(colorize(line));
                }

                inv.setItem(slot, makeItem(com.syvotra.util.MaterialCompat.mat(matName), colorize(name), compLore, modelData));
                holder.setAction(slot, action);
            }
        } else {
            // Fallback hardcoded
            inv.setItem(4, makeItem(com.syvotra.util.MaterialCompat.playerHeadMat(), Component.text(targetName, NamedTextColor.GREEN),
                    Arrays.asList(lang.getMessage("menu_action_rank").append(Component.text(currentRank, NamedTextColor.GRAY)), Component.text(targetId.toString(), NamedTextColor.DARK_GRAY))));
            
            // The built-in buttons put the target UUID into each action, matching what a
            // configured {target} action would produce.
            inv.setItem(11, makeItem(Material.DIAMOND_SWORD, lang.getMessage("menu_action_promote"), Arrays.asList(lang.getMessage("menu_action_promote_lore"))));
            holder.setAction(11, "ACTION_PROMOTE:" + targetId);

            inv.setItem(13, makeItem(Material.WOODEN_SWORD, lang.getMessage("menu_action_demote"), Arrays.asList(lang.getMessage("menu_action_demote_lore"))));
            holder.setAction(13, "ACTION_DEMOTE:" + targetId);

            inv.setItem(15, makeItem(Material.BARRIER, lang.getMessage("menu_action_kick"), Arrays.asList(lang.getMessage("menu_action_kick_lore"))));
            holder.setAction(15, "ACTION_KICK:" + targetId);
            
            inv.setItem(22, makeItem(com.syvotra.util.MaterialCompat.backMat(), lang.getMessage("menu_back"), Arrays.asList(lang.getMessage("menu_back_members_lore"))));
            // Back returns to the members list, not to the main menu.
            holder.setAction(22, "OPEN:MEMBERS");
        }

        player.openInventory(inv);
    }

    /**
     * The abilities layout is fixed in code and not read from menus.yml. The menu uses type NONE,
     * so clicks rely on the per-slot actions set here.
     */
    public void openAbilities(Player player) {
        String title = "Clan Abilities";
        int size = 27;
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.NONE);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));

        Clan clan = manager.getClanOf(player.getUniqueId());
        // A player without a clan gets no menu: the method returns before anything is opened, and
        // the built inventory is discarded.
        if (clan == null) return;

        // War Horn
        List<Component> hornLore = new ArrayList<>();
        hornLore.add(Component.text("§7Give nearby members Strength & Speed"));
        hornLore.add(Component.text("§7Cooldown: §f10m"));
        inv.setItem(11, makeItem(Material.GOAT_HORN, Component.text("§6War Horn"), hornLore));
        // The ability id after the colon is what the click handler gets; the cooldowns in the lore
        // are display text only.
        holder.setAction(11, "USE_ABILITY:war_horn");

        // Rally Point
        List<Component> rallyLore = new ArrayList<>();
        rallyLore.add(Component.text("§7Mark a temporary teleport point"));
        rallyLore.add(Component.text("§7Cooldown: §f20m"));
        inv.setItem(15, makeItem(Material.BEACON, Component.text("§bRally Point"), rallyLore));
        holder.setAction(15, "USE_ABILITY:rally_point");

        // Back button
        inv.setItem(22, makeItem(Material.BARRIER, colorize("§cBack"), Collections.emptyList()));
        holder.setAction(22, "OPEN:MAIN");

        player.openInventory(inv);
    }

    public void openQuests(Player player) {
        String title = "Clan Quests";
        int size = 27;
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.NONE);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));

        Clan clan = manager.getClanOf(player.getUniqueId());
        // As with abilities, a player without a clan sees nothing.
        if (clan == null) return;

        // A menu built without a quest service shows no quests rather than failing to open.
        Map<String, QuestService.Quest> allQuests = questService != null ? questService.getQuests() : Collections.emptyMap();
        // Quests fill slots from 10 onward in map iteration order, and none of them gets a click
        // action.
        int slot = 10;
        for (Map.Entry<String, QuestService.Quest> entry : allQuests.entrySet()) {
            QuestService.Quest q = entry.getValue();
            String id = entry.getKey();
            // A quest with no recorded progress counts as 0, so it shows 0 / goal and 0.0%.
            double progress = clan.getQuestProgress().getOrDefault(id, 0.0);
            boolean completed = clan.getCompletedQuests().contains(id);

            Material mat = completed ? Material.ENCHANTED_BOOK : Material.BOOK;
            String name = (completed ? "§a" : "§e") + q.name;
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text("§7" + q.description));
            lore.add(Component.text(""));
            // Progress and goal are cast to int for display, so fractions are dropped: 2.7 of 5.0
            // shows as "2 / 5".
            lore.add(Component.text("§7Progress: §f" + (int)progress + " / " + (int)q.goal));
            lore.add(Component.text("§7Reward: §b" + (int)q.rewardXp + " Clan XP"));
            
            if (completed) {
                lore.add(Component.text("§a§lCOMPLETED", NamedTextColor.GREEN));
            } else {
                // The percentage keeps one decimal: progress 3 and goal 8 give 37.5, shown as
                // "37.5% Complete".
                double percent = (progress / q.goal) * 100;
                lore.add(Component.text("§6" + String.format("%.1f", percent) + "% Complete"));
            }

            inv.setItem(slot++, makeItem(mat, Component.text(name), lore));
        }

        // Back
        inv.setItem(22, makeItem(Material.BARRIER, colorize("§cBack"), Collections.emptyList()));
        holder.setAction(22, "OPEN:MAIN");

        player.openInventory(inv);
    }

    /**
     * Draws a grid of nearby chunks, coloured by owner: lime for your clan, light blue for allies,
     * red for enemies, orange for other clans, and white for unclaimed chunks. The player's own
     * chunk is shown as a head. When the player has a clan, unclaimed chunks can be clicked to
     * claim them.
     */
    public void openMap(Player player) {
        String title = "Territory Map";
        int size = 54; // 6 rows x 9
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.NONE);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));

        Location loc = player.getLocation();
        org.bukkit.Chunk center = loc.getChunk();
        Clan playerClan = manager.getClanOf(player.getUniqueId());

        // The map covers 7 chunks wide (x -3..+3) and 6 chunks tall (z -2..+3) around the player's chunk
        
        ItemStack bg = makeItem(Material.GRAY_STAINED_GLASS_PANE, Component.text(" "), Collections.emptyList());
        // Fills every slot with a blank gray pane first, so the padding columns and any slot not
        // overwritten later still show something.
        for (int i = 0; i < size; i++) inv.setItem(i, bg);

        for (int r = 0; r < 6; r++) {
            for (int c = 1; c < 8; c++) { // Skip first and last column for padding
                // Example: r = 2, c = 4 gives slot 22, with chunk offsets (0, 0), which is the
                // player's own chunk.
                int slot = r * 9 + c;
                int chunkX = center.getX() + (c - 4);
                int chunkZ = center.getZ() + (r - 2);
                // Calling getChunkAt for each of the 42 cells may load those chunks from the
                // world.
                org.bukkit.Chunk targetChunk = center.getWorld().getChunkAt(chunkX, chunkZ);
                
                // Ownership is checked at block (0, 0, 0) of the chunk, so the whole chunk is
                // treated as belonging to whoever owns that corner location.
                Clan clanAt = manager.getClanAt(targetChunk.getBlock(0, 0, 0).getLocation());
                Material mat = Material.WHITE_STAINED_GLASS_PANE;
                String clanName = "§7Wilderness";
                String relation = "§fWilderness";

                if (clanAt != null) {
                    clanName = "§e" + clanAt.getName();
                    relation = manager.getRelation(player, clanAt);
                    // The colour is chosen by looking for words in the relation text, in this
                    // order. A string containing both "Your" and "Ally" counts as your own clan.
                    if (relation.contains("Your")) mat = Material.LIME_STAINED_GLASS_PANE;
                    else if (relation.contains("Ally")) mat = Material.LIGHT_BLUE_STAINED_GLASS_PANE;
                    else if (relation.contains("Enemy")) mat = Material.RED_STAINED_GLASS_PANE;
                    else mat = Material.ORANGE_STAINED_GLASS_PANE;
                }

                if (chunkX == center.getX() && chunkZ == center.getZ()) {
                    // The player's chunk is always shown as a head, whoever owns it; its lore
                    // still lists the real relation.
                    mat = Material.PLAYER_HEAD;
                }

                List<Component> lore = new ArrayList<>();
                lore.add(Component.text("§7Relation: " + relation));
                lore.add(Component.text("§7Coords: " + chunkX + ", " + chunkZ));
                // The claim hint and claim action are only added when both conditions hold: the
                // chunk is unclaimed and the player has a clan.
                if (clanAt == null && playerClan != null) {
                    lore.add(Component.text(""));
                    lore.add(Component.text("§eClick to claim this chunk!"));
                }

                inv.setItem(slot, makeItem(mat, Component.text(clanName), lore));
                if (clanAt == null && playerClan != null) {
                    // The chunk coordinates are carried in the action itself, so a claim does not
                    // depend on where the player is standing at click time.
                    holder.setAction(slot, "CLAIM_MAP:" + chunkX + ":" + chunkZ);
                }
            }
        }

        // Close
        inv.setItem(49, makeItem(Material.BARRIER, colorize("§cClose"), Collections.emptyList()));
        holder.setAction(49, "CLOSE");

        player.openInventory(inv);
    }

    public void openSettings(Player player) {
        String path = "menus.settings";
        String title = menuConfig.getString(path + ".title", "Clan Settings");
        int size = menuConfig.getInt(path + ".size", 27);
        
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.SETTINGS);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));
        Clan clan = manager.getClanOf(player.getUniqueId());
        // Players without a clan get no settings menu.
        if (clan == null) return;
        
        // There is no built-in layout here; if the file has no items section, an empty inventory
        // opens.
        if (menuConfig.contains(path + ".items")) {
             for (String key : menuConfig.getConfigurationSection(path + ".items").getKeys(false)) {
                 String itemPath = path + ".items." + key;
                 int slot = menuConfig.getInt(itemPath + ".slot");
                 String matName = menuConfig.getString(itemPath + ".material", "STONE");
                 String name = menuConfig.getString(itemPath + ".name", "");
                 List<String> lore = menuConfig.getStringList(itemPath + ".lore");
                 String action = menuConfig.getString(itemPath + ".action", "NONE");
                 int modelData = menuConfig.getInt(itemPath + ".custom_model_data", 0);
                 
                 // Contextual updates for toggle items
                 if ("ff".equalsIgnoreCase(key)) {
                     boolean ff = clan.isFriendlyFire();
                     name = name.replace("{state}", ff ? lang.getMessageString("word_on") : lang.getMessageString("word_off"));
                     List<String> newLore = new ArrayList<>();
                     for(String l : lore) newLore.add(l.replace("{state}", ff ? lang.getMessageString("word_on") : lang.getMessageString("word_off")));
                     lore = newLore;
                 }
                 
                 List<Component> compLore = new ArrayList<>();
                 for(String l : lore) compLore.add(colorize(l));
                 inv.setItem(slot, makeItem(com.syvotra.util.MaterialCompat.mat(matName), colorize(name), compLore, modelData));
                 holder.setAction(slot, action);
             }
        }
        player.openInventory(inv);
    }

    public void openDiplomacy(Player player) {
        String title = "Clan Diplomacy";
        int size = 27;
        // Uses the RELATIONS menu type, the same as openRelations, even though it only offers
        // navigation buttons.
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.RELATIONS);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));
        Clan clan = manager.getClanOf(player.getUniqueId());
        if (clan == null) return;

        // Alliances
        inv.setItem(11, makeItem(Material.EMERALD, colorize("§aAlliances"), Collections.singletonList(colorize("§7View and manage your allies"))));
        // The alliance and rivalry buttons open the same relations menu, which shows both lists.
        holder.setAction(11, "OPEN:RELATIONS");

        // Rivalries
        inv.setItem(13, makeItem(Material.REDSTONE, colorize("§cRivalries"), Collections.singletonList(colorize("§7View and manage your enemies"))));
        holder.setAction(13, "OPEN:RELATIONS");

        // Treaties
        inv.setItem(15, makeItem(Material.PAPER, colorize("§bDiplomatic Treaties"), Arrays.asList(colorize("§7Sign formal agreements"), colorize("§8(Pro Edition)"))));
        holder.setAction(15, "OPEN:TREATIES");

        // Back
        inv.setItem(22, makeItem(Material.BARRIER, colorize("§cBack"), Collections.emptyList()));
        holder.setAction(22, "OPEN:MAIN");

        player.openInventory(inv);
    }

    public void openPerks(Player player) {
        String title = "Clan Perks";
        int size = 27;
        // Levels 1 to 10 are checked, and levels with no perks are skipped. Unlocked levels show
        // an enchanted book with a green name; locked levels show a plain book with a red name.
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.PERKS);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));
        Clan clan = manager.getClanOf(player.getUniqueId());
        if (clan == null) return;

        int currentLevel = clan.getLevel();
        for (int lvl = 1; lvl <= 10; lvl++) {
            java.util.List<String> perks = manager.getLevelPerks(lvl);
            if (perks.isEmpty()) continue;

            Material mat = lvl <= currentLevel ? Material.ENCHANTED_BOOK : Material.BOOK;
            String name = (lvl <= currentLevel ? "§a" : "§c") + "Level " + lvl + " Perks";
            java.util.List<Component> lore = new java.util.ArrayList<>();
            for (String perk : perks) {
                // Perk ids are turned into readable text: "PERK_DOUBLE_XP" loses the prefix,
                // underscores become spaces, and the result is lowercased to "double xp".
                lore.add(Component.text("§7- " + perk.replace("PERK_", "").replace("_", " ").toLowerCase()));
            }
            if (lvl > currentLevel) lore.add(Component.text("§8(Unlocked at level " + lvl + ")"));

            // addItem puts each entry in the first empty slot, so levels fill from slot 0. The
            // back button is placed afterwards, at slot 22, so it cannot be taken by a perk entry.
            inv.addItem(makeItem(mat, colorize(name), lore));
        }

        // Back
        int backSlot = 22;
        inv.setItem(backSlot, makeItem(Material.BARRIER, colorize("§cBack"), Collections.emptyList()));
        holder.setAction(backSlot, "OPEN:MAIN");
        player.openInventory(inv);
    }

    public void openHelp(Player player) {
        String path = "menus.help";
        String title = menuConfig.getString(path + ".title", "Clan Help");
        int size = menuConfig.getInt(path + ".size", 27);
        
        // Reuses the MAIN menu type; clicks go through the per-slot actions set below.
        ClanMenuHolder holder = new ClanMenuHolder(MenuType.MAIN);
        Inventory inv = Bukkit.createInventory(holder, size, styleTitle(title));
        
        if (menuConfig.contains(path + ".items")) {
            for (String key : menuConfig.getConfigurationSection(path + ".items").getKeys(false)) {
                // Skipping 'back' here stops it from being placed a second time at its own 'slot'
                // value; it is placed only at slots.back.
                if (key.equals("back")) continue; // Back button is placed separately below
                String itemPath = path + ".items." + key;
                int slot = menuConfig.getInt(itemPath + ".slot");
                String matName = menuConfig.getString(itemPath + ".material", "BOOK");
                String name = menuConfig.getString(itemPath + ".name", "");
                List<String> lore = menuConfig.getStringList(itemPath + ".lore");
                String action = menuConfig.getString(itemPath + ".action", "NONE");
                int modelData = menuConfig.getInt(itemPath + ".custom_model_data", 0);
                
                List<Component> compLore = new ArrayList<>();
                for(String l : lore) compLore.add(colorize(l));
                
                inv.setItem(slot, makeItem(com.syvotra.util.MaterialCompat.mat(matName), colorize(name), compLore, modelData));
                holder.setAction(slot, action);
            }
        }
        
        // Back
        int backSlot = menuConfig.getInt(path + ".slots.back", 22);
        setupConfigItem(inv, holder, path + ".items.back", backSlot);

        player.openInventory(inv);
    }

    /**
     * Builds a single button from a config section and puts it at a slot chosen by the caller, so
     * the section's own 'slot' key is ignored. A missing section produces a nameless stone item
     * with no action. The NONE action is never registered, so callers that set an action
     * afterwards always get the last word.
     */
    private void setupConfigItem(Inventory inv, ClanMenuHolder holder, String path, int slot) {
        String matName = menuConfig.getString(path + ".material", "STONE");
        String name = menuConfig.getString(path + ".name", "");
        List<String> lore = menuConfig.getStringList(path + ".lore");
        String action = menuConfig.getString(path + ".action", "NONE");
        int modelData = menuConfig.getInt(path + ".custom_model_data", 0);

        Material mat = com.syvotra.util.MaterialCompat.mat(matName);
        // Unknown material names become stone, the same fallback used in openMain.
        if (mat == null) mat = Material.STONE;

        List<Component> compLore = new ArrayList<>();
        for(String l : lore) compLore.add(colorize(l));

        inv.setItem(slot, makeItem(mat, colorize(name), compLore, modelData));
        if (!action.equals("NONE")) holder.setAction(slot, action);
    }

    private Component colorize(String text) {
        // A null string is treated as empty, so a missing config value gives a blank component
        // instead of failing.
        if (text == null) text = "";
        // Reads '&' colour codes; italic is turned off because the client otherwise shows custom
        // item names and lore in italics.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text)
                .decoration(TextDecoration.ITALIC, false);
    }

    private Component styleTitle(String text) {
        // Titles get the same colour parsing as item text, with bold added on top.
        return colorize(text).decorate(TextDecoration.BOLD);
    }

    private ItemStack makeItem(Material mat, Component name, List<Component> lore) {
        // Model data 0 means no custom model data is set.
        return makeItem(mat, name, lore, 0);
    }

    private ItemStack makeItem(Material mat, Component name, List<Component> lore, int modelData) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // An item with no meta, such as air, is returned as it is, with no name or lore.
        if (meta != null) {
            meta.displayName(name);
            meta.lore(lore);
            // Only positive values are applied, so 0, which is the default for every config read,
            // leaves the item's model unchanged.
            if (modelData > 0) {
                try {
                    meta.setCustomModelData(modelData);
                } catch (NoSuchMethodError ignored) {
                    // Fallback for older servers
                }
            }
            // The meta has to be written back for the name, lore and model data to take effect on
            // the stack.
            item.setItemMeta(meta);
        }
        return item;
    }

}
