/*
 * Lists active wars, or ends the war of one named clan. "end" as the second argument selects
 * ending. The clan is resolved by name, WarService.getWar finds its war, and WarService.endWar
 * ends it. Any other input falls through to the list, which prints a count header and one line per
 * war with both clan names and scores.
 */
package com.syvotra.commands.admin;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.model.War;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;
import com.syvotra.service.WarService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class AdminWarsCommand implements SubCommand {
    private final ClanManager clanManager;
    private final WarService warService;
    private final LanguageService lang;

    public AdminWarsCommand(ClanManager clanManager, WarService warService, LanguageService lang) {
        this.clanManager = clanManager;
        this.warService = warService;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "wars";
    }

    @Override
    public String getDescription() {
        return "List active wars or end one: /aclan wars end <clan1>|<clan2>";
    }

    @Override
    public String getSyntax() {
        return "/aclan wars [end <clan>]";
    }

    @Override
    public String getPermission() {
        return "clanforge.admin.wars";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // "end" is matched in any case. Any other second word, such as "list", falls through to
        // the listing below.
        if (args.length >= 2 && args[1].equalsIgnoreCase("end")) {
            if (args.length < 3) {
                lang.sendMessage(sender, "usage_admin_wars_end");
                return;
            }
            // Only one clan name, at index 2, is read. The war is found from that clan alone.
            Clan clan = clanManager.getClanByName(args[2]);
            if (clan == null) {
                lang.sendMessage(sender, "clan_not_found", Collections.singletonMap("name", args[2]));
                return;
            }
            // A null result means the clan has no war, which is reported separately from an
            // unknown clan.
            War war = warService.getWar(clan);
            if (war == null) {
                lang.sendMessage(sender, "clan_not_at_war", Collections.singletonMap("name", args[2]));
                return;
            }
            warService.endWar(war);
            // The confirmation echoes the name as typed, not the clan's stored name.
            lang.sendMessage(sender, "admin_war_ended", Collections.singletonMap("name", args[2]));
            return;
        }

        // Default: list active wars
        List<War> wars = warService.getActiveWars();
        sender.sendMessage("§6=== Active Wars (" + wars.size() + ") ===");
        if (wars.isEmpty()) {
            sender.sendMessage("§7No active wars.");
            return;
        }
        // Each line reads "name1 vs name2 - Score: a:b", for example "Knights vs Raiders - Score:
        // 3:1".
        for (War war : wars) {
            sender.sendMessage("§f" + war.getClan1Name() + " §7vs §f" + war.getClan2Name()
                    + " §7- Score: §e" + war.getClan1Score() + ":" + war.getClan2Score());
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        // When the second word is being typed, "end" is the only suggestion.
        if (args.length == 2) {
            return Arrays.asList("end");
        }
        // Clan names are suggested only after "end". Any other second word gives no suggestions.
        if (args.length == 3 && args[1].equalsIgnoreCase("end")) {
            List<String> names = new ArrayList<>();
            clanManager.getAllClans().forEach(c -> names.add(c.getName()));
            return names;
        }
        return Collections.emptyList();
    }
}
