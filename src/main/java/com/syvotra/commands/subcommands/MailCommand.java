/*
 * Implements a per-clan mailbox with three actions chosen by args[1]: send appends a ClanMail to
 * the sender's clan, list shows the latest ten entries, and clear empties the inbox. The mailbox
 * lives on the Clan object, so both send and clear call clanManager.saveClan right after changing
 * it. Every action first requires a player sender who belongs to a clan. Most replies are literal
 * components rather than localized keys.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.model.ClanMail;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MailCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;
    /**
     * Formats mail timestamps as abbreviated month, day, hour and minute, e.g. "Mar 05 14:07", in
     * the default locale and time zone; one instance serves every call on this command.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm");

    public MailCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "mail";
    }

    @Override
    public String getDescription() {
        return "Clan mail system";
    }

    @Override
    public String getSyntax() {
        return "/clan mail <send|list|clear> [message]";
    }

    @Override
    public String getPermission() {
        return "clanforge.mail";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            lang.sendMessage(sender, "player_only");
            return;
        }

        // The clan check comes before the argument check, so a clanless player is told not_in_clan
        // even when no action is given.
        Clan clan = clanManager.getClanOf(player.getUniqueId());
        if (clan == null) {
            lang.sendMessage(sender, "not_in_clan");
            return;
        }

        if (args.length < 2) {
            lang.sendMessage(sender, Component.text(getSyntax()).color(NamedTextColor.RED));
            return;
        }

        // The action is matched after lowercasing, so "SEND" and "send" behave alike.
        String sub = args[1].toLowerCase();
        if (sub.equals("send")) {
            if (args.length < 3) {
                lang.sendMessage(sender, Component.text("Usage: /clan mail send <message>").color(NamedTextColor.RED));
                return;
            }
            // Every word after "send" is rejoined with single spaces, so "/clan mail send hi all"
            // stores "hi all".
            String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            ClanMail mail = new ClanMail(player.getUniqueId(), player.getName(), message, System.currentTimeMillis());
            clan.addMail(mail);
            // The clan is saved right after the mail is added, before any member is notified.
            clanManager.saveClan(clan);
            lang.sendMessage(sender, Component.text("Mail sent to clan!").color(NamedTextColor.GREEN));

            // Only online members are notified, since offline ones resolve to null, and the sender
            // is skipped by UUID; the notice gives the sender's name, not the mail text.
            for (UUID memberId : clan.getMembers()) {
                Player p = Bukkit.getPlayer(memberId);
                if (p != null && !p.getUniqueId().equals(player.getUniqueId())) {
                    p.sendMessage(Component.text("New clan mail from " + player.getName()).color(NamedTextColor.AQUA));
                }
            }
        } else if (sub.equals("list")) {
            List<ClanMail> mails = clan.getMails();
            if (mails.isEmpty()) {
                lang.sendMessage(sender, Component.text("No mails in inbox.").color(NamedTextColor.YELLOW));
                return;
            }
            lang.sendMessage(sender, Component.text("----- Clan Mail -----").color(NamedTextColor.GOLD));
            // Only the last ten mails are shown, oldest first. With 25 mails, start is 15 and
            // indexes 15 to 24 print; with 4 mails, start is 0.
            int start = Math.max(0, mails.size() - 10);
            for (int i = start; i < mails.size(); i++) {
                ClanMail m = mails.get(i);
                String dateStr = dateFormat.format(new Date(m.getTimestamp()));
                lang.sendMessage(sender, Component.text("[" + dateStr + "] ").color(NamedTextColor.GRAY)
                        .append(Component.text(m.getSenderName() + ": ").color(NamedTextColor.YELLOW))
                        .append(Component.text(m.getContent()).color(NamedTextColor.WHITE)));
            }
        } else if (sub.equals("clear")) {
            // Clearing the inbox requires the clan's "kick" permission, as judged by
            // clanManager.hasPermission.
            if (!clanManager.hasPermission(clan, player.getUniqueId(), "kick")) {
                lang.sendMessage(sender, "no_permission");
                return;
            }
            clan.clearMails();
            clanManager.saveClan(clan);
            lang.sendMessage(sender, Component.text("Clan mail inbox cleared.").color(NamedTextColor.GREEN));
        } else {
            // Any other action word prints the syntax line.
            lang.sendMessage(sender, Component.text(getSyntax()).color(NamedTextColor.RED));
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        // The three actions are suggested only while the action word itself is being typed; later
        // arguments get an empty list.
        if (args.length == 2) {
            return Arrays.asList("send", "list", "clear");
        }
        return Collections.emptyList();
    }
}
