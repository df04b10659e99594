/*
 * Toggles clan border display for the player who runs it. It hands the player to
 * BorderService.toggleBorders, which keeps whatever per-player state the toggle needs. Console
 * senders get only_players.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.service.BorderService;
import com.syvotra.service.LanguageService;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BordersCommand implements SubCommand {
    private final BorderService borderService;
    private final LanguageService lang;

    public BordersCommand(BorderService borderService, LanguageService lang) {
        this.borderService = borderService;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "borders";
    }

    @Override
    public String getDescription() {
        return "Toggle persistent clan borders";
    }

    @Override
    public String getSyntax() {
        return "/clan borders";
    }

    @Override
    public String getPermission() {
        return "clanforge.borders";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            lang.sendMessage(sender, "only_players");
            return;
        }
        // Any extra arguments are ignored; the player object is the only input passed to the
        // service.
        borderService.toggleBorders((Player) sender);
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        return null;
    }
}
