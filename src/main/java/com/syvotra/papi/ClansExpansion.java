/*
 * Publishes a player's clan data as PlaceholderAPI placeholders under the identifier "clanforge".
 * onRequest finds the player's clan through the plugin's ClanManager, lowercases the parameter and
 * maps it to a string through one switch. A player without a clan gets "no" for has_clan and an
 * empty string for every other parameter. Parameters the switch does not know, apart from the
 * base_NAME_coords pattern, return null. The expansion version is read from the plugin's metadata.
 */
package com.syvotra.papi;

import com.syvotra.ClansPlugin;
import com.syvotra.model.Clan;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class ClansExpansion extends PlaceholderExpansion {

    private final ClansPlugin plugin;

    public ClansExpansion(ClansPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "clanforge";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ClanForge";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null)
            return "";

        Clan clan = plugin.getClanManager().getClanOf(player.getUniqueId());

        // The no-clan check uses equalsIgnoreCase, so it accepts the same spellings as the
        // lowercased switch below.
        if (clan == null) {
            if (params.equalsIgnoreCase("has_clan"))
                return "no";
            return "";
        }

        // Parsing parameters
        String p = params.toLowerCase();

        switch (p) {
            case "name":
                return clan.getName();
            case "tag":
                return clan.getTag() != null ? clan.getTag() : "";
            // A missing color falls back to "&f" here but to "WHITE" for the color placeholder.
            // The code is put in front of the tag as is, without being translated here.
            case "tag_formatted":
                String tag = clan.getTag() != null ? clan.getTag() : "";
                String color = clan.getColor() != null ? clan.getColor() : "&f";
                return color + tag;
            case "color":
                return clan.getColor() != null ? clan.getColor() : "WHITE";
            case "member_count":
                return String.valueOf(clan.getMembers().size());
            case "has_clan":
                return "yes";
            case "leader":
            case "owner":
                // The name comes from the server's offline-player record for the owner's UUID.
                return Bukkit.getOfflinePlayer(clan.getOwner()).getName();
            case "base_count":
                return String.valueOf(clan.getBases().size());
            case "bases_list":
                // Return list of base names (keys)
                return String.join(", ", clan.getBases().keySet());

            case "bank_balance":
                // Formats to two decimals in the default locale, so 1234.5 becomes "1234.50".
                return String.format("%.2f", clan.getBalance());

            case "allies_count":
                return String.valueOf(clan.getAllies().size());
            case "rivals_count":
                return String.valueOf(clan.getRivals().size());
            case "allies_list":
                return String.join(", ", clan.getAllies());
            case "rivals_list":
                return String.join(", ", clan.getRivals());
            case "friendly_fire":
                return String.valueOf(clan.isFriendlyFire());

            case "level":
                return String.valueOf(clan.getLevel());
            case "kills":
                return String.valueOf(clan.getKills());
            case "deaths":
                return String.valueOf(clan.getDeaths());
            case "rank":
                // Rank of the requested player within the clan
                return clan.getMemberRank(player.getUniqueId());
            case "kdr":
                int kills = clan.getKills();
                int deaths = clan.getDeaths();
                // With zero deaths the ratio is the kill count itself: 7 kills and 0 deaths give
                // "7.00", while 7 and 2 give "3.50".
                if (deaths == 0)
                    return String.format("%.2f", (double) kills);
                return String.format("%.2f", (double) kills / deaths);
            case "verified":
                return clan.isVerified() ? "yes" : "no";
            case "permanent":
                return clan.isPermanent() ? "yes" : "no";

            default:
                if (p.startsWith("base_") && p.endsWith("_coords")) {
                    // Extract base name: base_NAME_coords
                    String baseName = p.substring("base_".length(), p.length() - "_coords".length());
                    Location loc = clan.getBase(baseName);
                    if (loc == null)
                        return "";
                    // A location without a world is reported as "world", so output looks like
                    // "world:10,64,-3".
                    String world = loc.getWorld() != null ? loc.getWorld().getName() : "world";
                    return world + ":" + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
                }
                return null;
        }
    }
}
