/*
 * Builds one chat line listing every clan returned by ClanManager.listClans, after the localized
 * clans_list header. Each name is a gold component whose hover shows member count and level and
 * whose click runs "/clan info <name>", so the list also serves as a menu into the info
 * subcommand. Any sender may use it, and only players also hear a chime.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ListCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public ListCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "list";
    }

    @Override
    public String getDescription() {
        return "List all clans";
    }

    @Override
    public String getSyntax() {
        return "/clan list";
    }

    @Override
    public String getPermission() {
        return "clanforge.list";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // An empty list gets only the no_clans message, with no sound.
        List<Clan> clans = clanManager.listClans();
        if (clans.isEmpty()) {
            lang.sendMessage(sender, "no_clans");
        } else {
            Component list = lang.getMessage("clans_list");

            Component listBody = net.kyori.adventure.text.Component.empty();
            // Adventure components are immutable, so append returns a new component, and the
            // result must be reassigned to listBody on every pass.
            for (int i = 0; i < clans.size(); i++) {
                Clan c = clans.get(i);
                // The hover text uses a newline to put member count and level on two lines, e.g.
                // "Members: 4" above "Level: 2".
                Component clanComp = Component.text(c.getName(), NamedTextColor.GOLD)
                        .hoverEvent(HoverEvent.showText(Component.text("Members: " + c.getMembers().size() + "\nLevel: " + c.getLevel(), NamedTextColor.GRAY)))
                        .clickEvent(ClickEvent.runCommand("/clan info " + c.getName()));

                listBody = listBody.append(clanComp);
                // A separator follows every name except the last, so clans A, B and C render as
                // "A, B, C".
                if (i < clans.size() - 1) {
                    listBody = listBody.append(Component.text(", ", NamedTextColor.GRAY));
                }
            }

            // The header and body are joined into one component, so the sender receives a single
            // message.
            lang.sendMessage(sender, list.append(listBody));
            // Console senders get the list without a sound, since only a Player has a location to
            // play it at.
            if (sender instanceof Player p) {
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1.0f, 1.0f);
            }
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        return null; // No arguments for list
    }
}
