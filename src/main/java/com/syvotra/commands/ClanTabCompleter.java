/*
 * Suggests /clan arguments by position: the first word from the fixed sub-command list, the second
 * from a per-sub-command list or live data, and the third only after actions that take a name.
 * Live data comes from the ClanManager (clan names, the sender's bases) and from the online player
 * list. Every candidate list goes through filter, so only options starting with the typed word,
 * ignoring case, come back; a fourth or later word gets no suggestions.
 */
package com.syvotra.commands;

import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /clan: the sub-command names, then what each sub-command takes.
 */
public class ClanTabCompleter implements TabCompleter {

    /**
     * The modular sub-commands ClanCommand registers, then the names its switch handles; a new
     * sub-command there needs its name here too.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList(
            "create", "info", "home", "desc", "ally", "rival", "banner", "profile", "mail", "invite",
            "join", "list", "borders", "help",
            "menu", "map", "chest", "claim", "unclaim", "chat", "bulletin", "vote", "regroup",
            "settag", "setcolor", "setbase", "tpbase", "delbase", "bases", "leave", "promote",
            "demote", "level", "levelup", "war", "top");
    private static final List<String> RELATION_ACTIONS = Arrays.asList("add", "accept", "deny", "remove", "list");

    private final ClanManager manager;

    public ClanTabCompleter(ClanManager manager) {
        this.manager = manager;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }
        // Lower-cased with the root locale, so a typed "ALLY" reaches the same case as "ally".
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 2) {
            // A sub-command without its own case, such as "leave" or "claim", falls to the default
            // and gets no second-word suggestions.
            List<String> options = switch (sub) {
                case "info", "vote" -> clanNames();
                case "ally", "rival" -> RELATION_ACTIONS;
                case "war" -> Arrays.asList("invite", "accept", "status");
                // The categories ClanCommand's "top" switch accepts.
                case "top" -> Arrays.asList("kills", "level", "balance", "deaths", "kdr");
                case "chat" -> Collections.singletonList("ally");
                case "home" -> Arrays.asList("create", "delete", "list", "teleport", "tp", "view");
                case "banner" -> Arrays.asList("upload", "set", "view", "get");
                case "mail" -> Arrays.asList("send", "list", "clear");
                // Bases are looked up for the sender, so each player sees only their own base
                // names.
                case "tpbase", "delbase" -> bases(sender);
                case "invite", "promote", "demote", "profile" -> playerNames();
                // setColor stores Adventure colour names in a normalised form.
                case "setcolor" -> new ArrayList<>(NamedTextColor.NAMES.keys());
                default -> Collections.<String>emptyList();
            };
            return filter(options, args[1]);
        }
        if (args.length == 3) {
            String action = args[1].toLowerCase(Locale.ROOT);
            // Only the actions that read a clan or base name from args[2] get suggestions.
            List<String> options = switch (sub) {
                // For ally, "list" takes no clan name and gets nothing, while rival offers clan
                // names after any of its actions, "list" included.
                case "ally" -> Arrays.asList("add", "accept", "deny", "remove").contains(action)
                        ? clanNames() : Collections.<String>emptyList();
                case "rival" -> RELATION_ACTIONS.contains(action) ? clanNames() : Collections.<String>emptyList();
                case "war" -> Arrays.asList("invite", "accept").contains(action)
                        ? clanNames() : Collections.<String>emptyList();
                case "banner" -> Arrays.asList("view", "get").contains(action)
                        ? clanNames() : Collections.<String>emptyList();
                // These home actions name a base, so they get the sender's bases; "create" and
                // "list" get nothing.
                case "home" -> Arrays.asList("delete", "teleport", "tp", "view").contains(action)
                        ? bases(sender) : Collections.<String>emptyList();
                default -> Collections.<String>emptyList();
            };
            return filter(options, args[2]);
        }
        // A fourth or later word never gets suggestions.
        return Collections.emptyList();
    }

    private List<String> clanNames() {
        List<String> names = new ArrayList<>();
        for (Clan clan : manager.listClans()) {
            names.add(clan.getName());
        }
        return names;
    }

    private List<String> bases(CommandSender sender) {
        // Console and other non-player senders have no bases, so they get an empty list.
        return sender instanceof Player player ? manager.listBases(player.getUniqueId()) : Collections.emptyList();
    }

    private List<String> playerNames() {
        List<String> names = new ArrayList<>();
        // Only players online now are offered; offline names are never suggested.
        for (Player player : Bukkit.getOnlinePlayers()) {
            names.add(player.getName());
        }
        return names;
    }

    /**
     * Keeps the options that start with what has been typed, ignoring case.
     */
    private List<String> filter(List<String> options, String typed) {
        // With typed "Pr" the prefix is "pr", so "promote" and "profile" are kept in their own
        // case; an empty typed word keeps every option.
        String prefix = typed.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
