/*
 * Handles the alliance subcommand for players. It reads an action word from the arguments and
 * answers "list" from the player's clan and that clan's pending requests. Every other action,
 * together with a target clan name, goes to ClanManager, which returns true or false. Replies for
 * list, add and remove use LanguageService message keys. Accept, deny and unknown actions send
 * fixed English text components. The class holds no state beyond the two services given to its
 * constructor.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Subcommand for alliances; args[0] is the word "ally" itself, so the action sits in args[1] and
 * the target clan name in args[2].
 */
public class AllyCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;
    public AllyCommand(ClanManager clanManager, LanguageService lang) { this.clanManager = clanManager; this.lang = lang; }
    @Override public String getName() { return "ally"; }
    @Override public String getDescription() { return "Manage clan alliances"; }
    @Override public String getSyntax() { return "/clan ally <add|remove|accept|deny|list> [tag]"; }
    @Override public String getPermission() { return "clanforge.ally"; }
    @Override
    public void perform(CommandSender sender, String[] args) {
        // Pattern matching binds the sender as player, whose UUID identifies the acting member in
        // every ClanManager call below.
        if (!(sender instanceof Player player)) { lang.sendMessage(sender, "only_players"); return; }
        if (args.length < 2) { lang.sendMessage(sender, "usage_ally"); return; }
        
        // Locale.ROOT keeps the lowercasing independent of the server's default locale, so "LIST"
        // still matches "list" on locales with special casing rules such as Turkish.
        String sub = args[1].toLowerCase(Locale.ROOT);
        if (sub.equals("list")) {
             Clan clan = clanManager.getClanOf(player.getUniqueId());
             if (clan == null) { lang.sendMessage(sender, "not_in_clan"); return; }
             Set<String> allies = clan.getAllies();
             // An empty ally set is shown as the word None instead of an empty string; otherwise
             // the names are joined with comma and space, so {A, B} becomes "A, B".
             lang.sendMessage(sender, "allies_list", Collections.singletonMap("allies", allies.isEmpty() ? "None" : String.join(", ", allies)));
             // Also show pending
             Set<String> requests = clanManager.getAllyRequests(clan.getName());
             if (!requests.isEmpty()) {
                 lang.sendMessage(sender, "pending_ally_requests", Collections.singletonMap("requests", String.join(", ", requests)));
             }
             return;
        }

        // Every action below needs a target clan name, so fewer than three arguments stops here.
        if (args.length < 3) { lang.sendMessage(sender, "usage_ally"); return; }
        // The target name is used exactly as typed; unlike the action word, it is not lowercased
        // here.
        String targetName = args[2];
        
        switch (sub) {
            case "add" -> {
                // A false result covers every refusal ClanManager makes, so the player sees the
                // single generic relation_fail message without a reason.
                if (clanManager.requestAlly(player.getUniqueId(), targetName)) {
                    lang.sendMessage(sender, "alliance_request_sent", Collections.singletonMap("name", targetName));
                } else {
                    lang.sendMessage(sender, "relation_fail");
                }
            }
            case "remove" -> {
                 if (clanManager.removeAlly(player.getUniqueId(), targetName)) {
                     lang.sendMessage(sender, "alliance_broken", Collections.singletonMap("name", targetName));
                 } else {
                     lang.sendMessage(sender, "relation_fail");
                 }
            }
            case "accept" -> {
                // Accept and deny reply with fixed English text rather than LanguageService keys,
                // and any false result is reported as a missing request from the target.
                if (clanManager.acceptAlly(player.getUniqueId(), targetName)) {
                    sender.sendMessage(Component.text("Alliance accepted with " + targetName).color(NamedTextColor.GREEN));
                } else {
                    sender.sendMessage(Component.text("No pending request from " + targetName).color(NamedTextColor.RED));
                }
            }
            case "deny" -> {
                if (clanManager.denyAlly(player.getUniqueId(), targetName)) {
                    sender.sendMessage(Component.text("Alliance request denied.").color(NamedTextColor.GREEN));
                } else {
                    sender.sendMessage(Component.text("No pending request from " + targetName).color(NamedTextColor.RED));
                }
            }
            // An unknown action only reaches this branch when a target name is present; with fewer
            // arguments it already got usage_ally above.
            default -> sender.sendMessage(Component.text(getSyntax()).color(NamedTextColor.RED));
        }
    }
    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        // Suggestions are offered only while the action word is being typed; target clan names get
        // no completion.
        if (args.length == 2) return Arrays.asList("add", "remove", "accept", "deny", "list");
        return Collections.emptyList();
    }
}
