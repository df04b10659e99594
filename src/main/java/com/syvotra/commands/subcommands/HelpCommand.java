/*
 * Prints a help line for every subcommand in the list given to the constructor, after a
 * help_header message from LanguageService. Players get clickable lines that suggest the syntax
 * into chat and show it on hover. Other senders get plain text with a legacy color code. The list
 * is held by reference, so subcommands added to it after construction also appear.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.service.LanguageService;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HelpCommand implements SubCommand {

    private final List<SubCommand> subcommands;
    private final LanguageService lang;

    public HelpCommand(List<SubCommand> subcommands, LanguageService lang) {
        this.subcommands = subcommands;
        this.lang = lang;
    }

    @Override public String getName() { return "help"; }
    @Override public String getDescription() { return "Show help menu"; }
    @Override public String getSyntax() { return "/clan help"; }
    @Override public String getPermission() { return "clanforge.help"; }

    @Override
    public void perform(CommandSender sender, String[] args) {
        lang.sendMessage(sender, "help_header");
        
        for (SubCommand sub : subcommands) {
            // Clicking puts the raw syntax, placeholders included, into the chat box without
            // running it; the description follows as a white child component.
            Component msg = Component.text(" §7" + sub.getSyntax())
                    .color(NamedTextColor.GRAY)
                    .clickEvent(ClickEvent.suggestCommand(sub.getSyntax()))
                    .hoverEvent(HoverEvent.showText(Component.text("Click to suggest: " + sub.getSyntax())))
                    .append(Component.text(" - " + sub.getDescription()).color(NamedTextColor.WHITE));
            
            // The sender check is made for each line, so a console receives exactly one plain line
            // per subcommand.
            if (sender instanceof Player) {
                sender.sendMessage(msg);
            } else {
                // Plain legacy text for non-player senders
                sender.sendMessage("§7" + sub.getSyntax() + " - " + sub.getDescription());
            }
        }
        
        if (sender instanceof Player p) {
             // The pickup sound plays once after the whole list, and only for players.
             p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
        }
    }

    @Override public List<String> getSubcommandArguments(CommandSender sender, String[] args) { return null; }
}
