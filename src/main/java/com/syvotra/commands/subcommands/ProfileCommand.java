/*
 * Shows a profile for the sender or a named player, reading clan membership through
 * ClanManager.getClanOf. The target is an OfflinePlayer, so it need not be online. When a clan is
 * found, the clan name, the member's rank and online status are printed between gold header and
 * footer lines; otherwise only "Clan: None" appears. All lines are literal components sent through
 * lang.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ProfileCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public ProfileCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "profile";
    }

    @Override
    public String getDescription() {
        return "View player profile";
    }

    @Override
    public String getSyntax() {
        return "/clan profile [player]";
    }

    @Override
    public String getPermission() {
        return "clanforge.profile";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // OfflinePlayer lets one variable hold either a named, possibly offline player or the
        // sender, since a Player is also an OfflinePlayer.
        OfflinePlayer target;
        // A name argument takes precedence over the sender, so a console can view others'
        // profiles; only a console without a name is refused.
        if (args.length > 1) {
            // Bukkit.getOfflinePlayer by name always returns an object, so there is no not-found
            // branch; a name with no clan simply shows "Clan: None".
            target = Bukkit.getOfflinePlayer(args[1]);
        } else if (sender instanceof Player) {
            target = (Player) sender;
        } else {
            lang.sendMessage(sender, "player_only");
            return;
        }

        UUID targetId = target.getUniqueId();
        Clan clan = clanManager.getClanOf(targetId);
        
        lang.sendMessage(sender, Component.text("----- Profile: " + target.getName() + " -----").color(NamedTextColor.GOLD));
        if (clan != null) {
            lang.sendMessage(sender, Component.text("Clan: ").color(NamedTextColor.YELLOW).append(Component.text(clan.getName()).color(NamedTextColor.WHITE)));
            // The rank is read from the clan for this UUID and printed as given.
            lang.sendMessage(sender, Component.text("Rank: ").color(NamedTextColor.YELLOW).append(Component.text(clan.getMemberRank(targetId)).color(NamedTextColor.WHITE)));
            // Online status is printed only for clan members; a clanless target gets no status
            // line.
            lang.sendMessage(sender, Component.text("Status: ").color(NamedTextColor.YELLOW).append(Component.text(target.isOnline() ? "Online" : "Offline").color(target.isOnline() ? NamedTextColor.GREEN : NamedTextColor.RED)));
        } else {
            lang.sendMessage(sender, Component.text("Clan: None").color(NamedTextColor.GRAY));
        }
        lang.sendMessage(sender, Component.text("-----------------------------").color(NamedTextColor.GOLD));
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        // An empty list means no names are suggested for the optional player argument.
        return Collections.emptyList();
    }
}
