/*
 * Sets the description of the player's clan from the remaining words of the command. Only the
 * clan's owner may do this. The clan is then saved through ClanManager, and the player is told the
 * new text with a villager sound.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DescCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public DescCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override public String getName() { return "desc"; }
    @Override public String getDescription() { return "Set clan description"; }
    @Override public String getSyntax() { return "/clan desc <description>"; }
    @Override public String getPermission() { return "clanforge.desc"; }

    @Override
    public void perform(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            lang.sendMessage(sender, "only_players");
            return;
        }
        if (args.length < 2) {
            lang.sendMessage(sender, "usage_desc");
            return;
        }

        Clan clan = clanManager.getClanOf(player.getUniqueId());
        if (clan == null) {
            lang.sendMessage(sender, "not_in_clan");
            return;
        }

        // Ownership is compared by UUID alone; any other member is refused, since no clan-level
        // permission is consulted here.
        if (!clan.getOwner().equals(player.getUniqueId())) {
            lang.sendMessage(sender, "must_be_owner");
            return;
        }

        // All words after the subcommand name are joined with single spaces, so args {desc, Best,
        // clan} give "Best clan".
        String description = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        clan.setDescription(description);
        // The clan is saved right after the change, so the new description persists and not only
        // the in-memory Clan.
        clanManager.saveClan(clan);

        lang.sendMessage(sender, "desc_updated", Collections.singletonMap("description", description));
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1f, 1f);
    }

    @Override public List<String> getSubcommandArguments(CommandSender sender, String[] args) { return null; }
}
