/*
 * Sets a clan's kill and death counters to zero, finding the clan by name. It saves through
 * ClanManager and confirms with a fixed green message. There are no edition checks and no
 * confirmation step, so a reset takes effect at once.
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

public class AdminResetKdrCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public AdminResetKdrCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "resetkdr";
    }

    @Override
    public String getDescription() {
        return "Reset clan KDR";
    }

    @Override
    public String getSyntax() {
        return "/aclan resetkdr <tag>";
    }

    @Override
    public String getPermission() {
        return "clanforge.admin.resetkdr";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // Without a name, the syntax string is sent as a red component rather than through a
        // message key.
        if (args.length < 2) {
            lang.sendMessage(sender, Component.text(getSyntax()).color(NamedTextColor.RED));
            return;
        }

        String name = args[1];
        // The syntax calls the argument a tag, but it is looked up as a clan name.
        Clan clan = clanManager.getClanByName(name);

        if (clan == null) {
            lang.sendMessage(sender, "clan_not_found");
            return;
        }

        // Both counters are reset in memory before one save, so the stored clan gets both zeros
        // together.
        clan.setKills(0);
        clan.setDeaths(0);
        clanManager.saveClan(clan); // Ensure persistence
        
        // The confirmation uses the stored clan name, not the typed argument.
        lang.sendMessage(sender, Component.text("Reset KDR for clan " + clan.getName())
                .color(NamedTextColor.GREEN));
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        // No completions are offered.
        return Collections.emptyList();
    }
}
