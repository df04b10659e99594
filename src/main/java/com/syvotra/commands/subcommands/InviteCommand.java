/*
 * Handles the invite subcommand. A player names an online target, and once the sender is confirmed
 * to be in a clan, the invite is passed to ClanManager.invitePlayer. Its boolean result picks the
 * replies: on success both sides get a localized message with a placeholder and a sound, and on
 * failure only the sender gets a fail message and a bass note. Checks run in a fixed order, and
 * each one returns early with its own message key.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InviteCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public InviteCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "invite";
    }

    @Override
    public String getDescription() {
        return "Invite a player to your clan";
    }

    @Override
    public String getSyntax() {
        return "/clan invite <player>";
    }

    @Override
    public String getPermission() {
        return "clanforge.invite";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // Non-player senders are refused first, because every later step needs the sender's UUID
        // and location.
        if (!(sender instanceof Player player)) {
            lang.sendMessage(sender, "only_players");
            return;
        }

        // args[0] holds the subcommand word itself, so the target name sits at args[1]; "/clan
        // invite Steve" arrives as {"invite", "Steve"}.
        if (args.length < 2) {
            lang.sendMessage(sender, "usage_invite");
            return;
        }

        // Bukkit.getPlayer matches only online players, so an offline name yields null and the
        // player_not_found reply.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            lang.sendMessage(sender, "player_not_found");
            return;
        }

        // The clan is looked up only to put its name in the target's message; invitePlayer itself
        // receives just the two UUIDs.
        Clan clan = clanManager.getClanOf(player.getUniqueId());
        if (clan == null) {
            lang.sendMessage(sender, "not_in_clan");
            return;
        }

        // Whatever makes invitePlayer return false is decided inside ClanManager, and every false
        // result gets the same invite_fail key here.
        if (clanManager.invitePlayer(player.getUniqueId(), target.getUniqueId())) {
            Map<String, String> inviterPlaceholders = new java.util.HashMap<>();
            // The sender's message names the invited player and the target's names the clan, so
            // each side gets its own placeholder map.
            inviterPlaceholders.put("player", target.getName());
            lang.sendMessage(sender, "invite_sent", inviterPlaceholders);

            Map<String, String> targetPlaceholders = new java.util.HashMap<>();
            targetPlaceholders.put("clan", clan.getName());
            lang.sendMessage(target, "invite_received", targetPlaceholders);
            
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
            target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
        } else {
            lang.sendMessage(sender, "invite_fail");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        return null;
    }
}
