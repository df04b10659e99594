/*
 * Force-disbands a clan that is looked up by its name. The disband is requested through
 * ClanManager.disbandClan with the clan owner's UUID, not with the clan object. The boolean it
 * returns picks a fixed green or red reply.
 */
package com.syvotra.commands.admin;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;

public class AdminDeleteCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public AdminDeleteCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "delete";
    }

    @Override
    public String getDescription() {
        return "Force delete a clan";
    }

    @Override
    public String getSyntax() {
        return "/aclan delete <tag>";
    }

    @Override
    public String getPermission() {
        return "clanforge.admin.delete";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // The missing-argument reply is the fixed syntax string as a red component, not a message
        // key, unlike the not-found case below.
        if (args.length < 2) {
            lang.sendMessage(sender, Component.text(getSyntax()).color(NamedTextColor.RED));
            return;
        }

        String name = args[1];
        // The syntax calls the argument a tag, but it is looked up as a clan name.
        Clan clan = clanManager.getClanByName(name);

        // An unknown name stops here, before any disband is attempted.
        if (clan == null) {
            lang.sendMessage(sender, "clan_not_found");
            return;
        }

        // Disband
        if (clanManager.disbandClan(clan.getOwner())) {
             // The name comes from the Clan object fetched before disbanding, so it still shows
             // the stored spelling after the clan is gone.
             lang.sendMessage(sender, Component.text("Clan " + clan.getName() + " has been disbanded.")
                .color(NamedTextColor.GREEN));
        } else {
             lang.sendMessage(sender, Component.text("Failed to disband clan.")
                .color(NamedTextColor.RED));
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        // No completions are offered.
        return Collections.emptyList();
    }
}
