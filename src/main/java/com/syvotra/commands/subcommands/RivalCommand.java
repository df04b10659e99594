/*
 * Manages rivalries between clans through five actions in args[1]. "list" takes an optional clan
 * name, defaulting to the sender's clan, and prints that clan's rival set; it also prints pending
 * incoming requests, but only when the clan shown is the sender's own. add, remove, accept and
 * deny all require a clan name in args[2] and delegate to the matching ClanManager method with the
 * sender's UUID, turning its boolean into a reply. add and remove reply with localized keys, while
 * accept, deny and the fallback use literal English text.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RivalCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public RivalCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "rival";
    }

    @Override
    public String getDescription() {
        return "Manage clan rivalries";
    }

    @Override
    public String getSyntax() {
        return "/clan rival <add|remove|accept|deny|list> [tag]";
    }

    @Override
    public String getPermission() {
        return "clanforge.rival";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // Every action, list included, requires a player, because the code needs the sender's UUID
        // to find their own clan.
        if (!(sender instanceof Player player)) {
            lang.sendMessage(sender, "only_players");
            return;
        }
        if (args.length < 2) {
            lang.sendMessage(sender, "usage_rival");
            return;
        }

        // Locale.ROOT keeps lowercasing independent of the server locale, so "LIST" reliably
        // matches "list".
        String sub = args[1].toLowerCase(Locale.ROOT);

        // list is handled before the three-argument check because its clan name is optional.
        if (sub.equals("list")) {
            Clan targetClan = null;
            if (args.length > 2) {
                // When a name is given and no clan matches, the reply is clan_not_found; there is
                // no fallback to the sender's clan.
                targetClan = clanManager.getClanByName(args[2]);
                if (targetClan == null) {
                    lang.sendMessage(sender, "clan_not_found");
                    return;
                }
            } else {
                targetClan = clanManager.getClanOf(player.getUniqueId());
                if (targetClan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return;
                }
            }

            Set<String> rivals = targetClan.getRivals();
            Map<String, String> ph = new HashMap<>();
            ph.put("name", targetClan.getName());
            // An empty rival set shows as "None"; otherwise names are joined with ", ", so {"Red",
            // "Blue"} gives "Red, Blue" in the set's iteration order.
            ph.put("rivals", rivals.isEmpty() ? "None" : String.join(", ", rivals));
            lang.sendMessage(sender, "rivals_list", ph);

            // Requests are shown only when the listed clan has the same id as the sender's clan,
            // so viewing another clan never shows its requests.
            Clan myClan = clanManager.getClanOf(player.getUniqueId());
            if (myClan != null && myClan.getId().equals(targetClan.getId())) {
                // Pending requests are fetched by the clan's name, not its id.
                Set<String> requests = clanManager.getRivalRequests(myClan.getName());
                if (!requests.isEmpty()) {
                    lang.sendMessage(sender, "pending_rival_requests", Collections.singletonMap("requests", String.join(", ", requests)));
                }
            }
            return;
        }

        // Every remaining action needs a target clan name, so fewer than three arguments gets the
        // usage message.
        if (args.length < 3) {
            lang.sendMessage(sender, "usage_rival");
            return;
        }

        // The name is passed to the manager as typed, and the replies echo it back unchanged.
        String targetName = args[2];
        switch (sub) {
            case "add" -> {
                // Every false result from requestRival, whatever its cause inside ClanManager, is
                // reported with the same relation_fail key; remove works the same way.
                if (clanManager.requestRival(player.getUniqueId(), targetName)) {
                    lang.sendMessage(sender, "rivalry_request_sent", Collections.singletonMap("name", targetName));
                } else {
                    lang.sendMessage(sender, "relation_fail");
                }
            }
            case "remove" -> {
                if (clanManager.removeRival(player.getUniqueId(), targetName)) {
                    lang.sendMessage(sender, "rivalry_broken", Collections.singletonMap("name", targetName));
                } else {
                    lang.sendMessage(sender, "relation_fail");
                }
            }
            case "accept" -> {
                // Any false result from acceptRival or denyRival is reported as no pending request
                // from that name.
                if (clanManager.acceptRival(player.getUniqueId(), targetName)) {
                    lang.sendMessage(sender, Component.text("Rivalry accepted with " + targetName).color(NamedTextColor.GREEN));
                } else {
                    lang.sendMessage(sender, Component.text("No pending request from " + targetName).color(NamedTextColor.RED));
                }
            }
            case "deny" -> {
                if (clanManager.denyRival(player.getUniqueId(), targetName)) {
                    lang.sendMessage(sender, Component.text("Rivalry request denied.").color(NamedTextColor.GREEN));
                } else {
                    lang.sendMessage(sender, Component.text("No pending request from " + targetName).color(NamedTextColor.RED));
                }
            }
            // The fallback is reached only after the argument-count check, so "/clan rival foo"
            // with no name gets usage_rival rather than the syntax line.
            default -> lang.sendMessage(sender, Component.text(getSyntax()).color(NamedTextColor.RED));
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        // Only the action word is completed; clan names are never suggested.
        if (args.length == 2) {
            return Arrays.asList("add", "remove", "accept", "deny", "list");
        }
        return Collections.emptyList();
    }
}
