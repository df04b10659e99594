/*
 * Manages named homes of the player's clan. Create, delete, teleport and view pass the player's
 * UUID and a home name to ClanManager, while list reads the clan's base map directly. The player's
 * clan is looked up before the action is chosen, so a player with no clan gets not_in_clan for any
 * action, even an unknown one. Create, delete and teleport each also require their own
 * clanforge.home permission node; list and view need none. After teleporting, EffectService plays
 * the teleport effect.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.EffectService;
import com.syvotra.service.LanguageService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HomeCommand implements SubCommand {

    private final ClanManager clanManager;
    private final LanguageService lang;
    private final EffectService effectService;

    public HomeCommand(ClanManager clanManager, LanguageService lang, EffectService effectService) {
        this.clanManager = clanManager;
        this.lang = lang;
        this.effectService = effectService;
    }

    @Override
    public String getName() {
        return "home";
    }

    @Override
    public String getDescription() {
        return "Manage clan homes";
    }

    @Override
    public String getSyntax() {
        return "/clan home <create|delete|list|teleport|view> [name]";
    }

    @Override
    public String getPermission() {
        return "clanforge.home";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            lang.sendMessage(sender, "only_players");
            return;
        }
        Player player = (Player) sender;

        if (args.length < 2) {
            lang.sendMessage(sender, "usage_home");
            return;
        }

        // No locale is given, so the lowercasing follows the server default; "TP" and "tp" both
        // reach the teleport case.
        String sub = args[1].toLowerCase();
        // The clan is fetched before the switch, but only list uses it directly. The other actions
        // identify the clan again through the player's UUID in ClanManager.
        Clan clan = clanManager.getClanOf(player.getUniqueId());

        if (clan == null) {
            lang.sendMessage(sender, "not_in_clan");
            return;
        }

        switch (sub) {
            case "create":
                if (!player.hasPermission("clanforge.home.create")) {
                    lang.sendMessage(sender, "no_permission");
                    return;
                }
                if (args.length < 3) {
                    lang.sendMessage(sender, Component.text("Usage: /clan home create <name>", NamedTextColor.RED));
                    return;
                }
                String homeName = args[2];
                // The player's current location is stored under the given name; any false result
                // from ClanManager maps to base_set_fail.
                boolean added = clanManager.addBase(player.getUniqueId(), homeName, player.getLocation());
                if (added)
                    lang.sendMessage(sender, "base_set", Collections.singletonMap("name", homeName));
                else
                    lang.sendMessage(sender, "base_set_fail");
                break;

            case "delete":
                if (!player.hasPermission("clanforge.home.delete")) {
                    lang.sendMessage(sender, "no_permission");
                    return;
                }
                if (args.length < 3) {
                    lang.sendMessage(sender, Component.text("Usage: /clan home delete <name>", NamedTextColor.RED));
                    return;
                }
                // A false result from removeBase is reported as base_not_found, whatever the
                // reason.
                boolean removed = clanManager.removeBase(player.getUniqueId(), args[2]);
                if (removed)
                    lang.sendMessage(sender, "base_deleted", Collections.singletonMap("name", args[2]));
                else
                    lang.sendMessage(sender, "base_not_found");
                break;

            case "list":
                // The names come from the key set of the clan's base map, so the list shows home
                // names only, not their locations.
                Set<String> bases = clan.getBases().keySet();
                if (bases.isEmpty()) {
                    lang.sendMessage(sender, "no_bases");
                    return;
                }
                // The bases_list message is fetched as a component and the names are appended in
                // white. For homes main and farm, the header is followed by "main, farm", in the
                // order the key set gives.
                lang.sendMessage(sender, lang.getMessage("bases_list")
                        .append(Component.text(String.join(", ", bases), NamedTextColor.WHITE)));
                break;

            case "teleport":
            // tp falls through to the teleport case as a short alias.
            case "tp":
                if (!player.hasPermission("clanforge.home.teleport")) {
                    lang.sendMessage(sender, "no_permission");
                    return;
                }
                if (args.length < 3) {
                    lang.sendMessage(sender, Component.text("Usage: /clan home teleport <name>", NamedTextColor.RED));
                    return;
                }
                // A null location means no home of that name was found for the player's clan.
                Location loc = clanManager.getBase(player.getUniqueId(), args[2]);
                if (loc != null) {
                    player.teleport(loc);
                    effectService.playTeleportEffect(player);
                    lang.sendMessage(sender, "tp_success", Collections.singletonMap("name", args[2]));
                } else {
                    lang.sendMessage(sender, "base_not_found");
                }
                break;

            case "view":
                if (args.length < 3) {
                    lang.sendMessage(sender, Component.text("Usage: /clan home view <name>", NamedTextColor.RED));
                    return;
                }
                Location viewLoc = clanManager.getBase(player.getUniqueId(), args[2]);
                if (viewLoc != null) {
                    // Send details
                    lang.sendMessage(sender, Component.text("Home " + args[2] + ": " + viewLoc.getWorld().getName() + " " + viewLoc.getBlockX() + ", " + viewLoc.getBlockY() + ", " + viewLoc.getBlockZ()).color(NamedTextColor.YELLOW));
                } else {
                    lang.sendMessage(sender, "base_not_found");
                }
                break;

            default:
                // Unknown actions only reach here for clan members; non-members already got
                // not_in_clan above.
                lang.sendMessage(sender, "usage_home");
                break;
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        if (args.length == 2) {
            // The tp alias is accepted by perform but not offered as a suggestion.
            return Arrays.asList("create", "delete", "list", "teleport", "view");
        }
        return null;
    }
}
