/*
 * Handles the admin command by choosing a branch from the first argument. "spy" is handled here
 * and flips clan-chat spy mode for the calling player through ChatService. Any other word is
 * matched case-insensitively against the registered subcommands. The sender's permission is
 * checked before perform runs, and perform gets the full argument array. Empty or unknown input
 * prints a help list built from every subcommand's syntax and description.
 */
package com.syvotra.commands;

import com.syvotra.commands.admin.AdminCreateSystemCommand;
import com.syvotra.commands.admin.AdminDeleteCommand;
import com.syvotra.commands.admin.AdminForceJoinCommand;
import com.syvotra.commands.admin.AdminForceLeaveCommand;
import com.syvotra.commands.admin.AdminPermanentCommand;
import com.syvotra.commands.admin.AdminResetKdrCommand;
import com.syvotra.commands.admin.AdminVerifyCommand;
import com.syvotra.commands.admin.AdminWarsCommand;
import com.syvotra.service.ChatService;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;
import com.syvotra.service.WarService;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AdminCommand implements CommandExecutor {
    private final JavaPlugin plugin;
    private final LanguageService lang;
    private final ChatService chatService;
    /**
     * The list order decides both the order of the help lines and which entry wins if two
     * subcommands share a name, because the first match returns.
     */
    private final List<SubCommand> subcommands = new ArrayList<>();

    public AdminCommand(JavaPlugin plugin, ClanManager clanManager, LanguageService lang, WarService warService, ChatService chatService) {
        this.plugin = plugin;
        this.lang = lang;
        this.chatService = chatService;
        
        // Every subcommand gets the same ClanManager and LanguageService instances passed to this
        // constructor, so they all act on one shared clan state.
        subcommands.add(new AdminDeleteCommand(clanManager, lang));
        subcommands.add(new AdminResetKdrCommand(clanManager, lang));
        subcommands.add(new AdminForceJoinCommand(clanManager, lang));
        subcommands.add(new AdminForceLeaveCommand(clanManager, lang));
        subcommands.add(new AdminCreateSystemCommand(clanManager, lang));
        subcommands.add(new AdminVerifyCommand(clanManager, lang));
        subcommands.add(new AdminPermanentCommand(clanManager, lang));
        subcommands.add(new AdminWarsCommand(clanManager, warService, lang));
    }

    /**
     * The method returns true on every path, so the platform never falls back to the command's own
     * usage text; all feedback comes from the messages sent here.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0) {
            // Handle spy separately
            if (args[0].equalsIgnoreCase("spy")) {
                // Spy state is keyed by the player's UUID, so a console or other non-player sender
                // gets a fixed refusal and nothing is toggled.
                if (!(sender instanceof Player)) {
                    sender.sendMessage("§cOnly players can use spy mode.");
                    return true;
                }
                if (!sender.hasPermission("clanforge.admin.spy")) {
                    lang.sendMessage(sender, "no_permission");
                    return true;
                }
                // toggleSpy returns the state after flipping, and the reply is built from it: true
                // gives the enabled wording, false the disabled wording.
                boolean nowOn = chatService.toggleSpy(((Player) sender).getUniqueId());
                sender.sendMessage("§aSpy mode " + (nowOn ? "§aENABLED" : "§cDISABLED") + "§a. You will " + (nowOn ? "see all clan chats." : "no longer see clan chats."));
                return true;
            }

            for (SubCommand subcommand : subcommands) {
                // A subcommand that returns null from getPermission runs for any sender; otherwise
                // a missing permission sends the no_permission message and stops before perform.
                if (args[0].equalsIgnoreCase(subcommand.getName())) {
                    
                    // Permission check
                    if (subcommand.getPermission() != null && !sender.hasPermission(subcommand.getPermission())) {
                        lang.sendMessage(sender, "no_permission");
                        return true;
                    }
                    
                    // args[0] is still the subcommand name here, so each subcommand reads its own
                    // arguments from index 1 onward.
                    subcommand.perform(sender, args);
                    return true;
                }
            }
        }

        // Reached when args is empty or no name matched, for example "/aclan foo".
        lang.sendMessage(sender, "usage_admin_help_header");
        sender.sendMessage("§7/aclan spy - Toggle clan chat spy mode");
        for (SubCommand subcommand : subcommands) {
            sender.sendMessage("§7" + subcommand.getSyntax() + " - " + subcommand.getDescription());
        }
        return true;
    }

    /**
     * Returns the same list the dispatcher iterates, not a copy, so changes to it change dispatch
     * and help output.
     */
    public List<SubCommand> getSubcommands() {
        return subcommands;
    }
}
