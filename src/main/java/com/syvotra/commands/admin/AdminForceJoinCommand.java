/*
 * Moves a named player into a named clan. It resolves the clan first and then the player, online
 * or cached offline. After ClanManager.forceJoin succeeds it sends messages to the moved player,
 * the clan's online members, the online owner and the sender. A failed lookup or a failed join
 * stops the process with one message to the sender, and nobody else is told.
 */
package com.syvotra.commands.admin;

import com.syvotra.Edition;
import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminForceJoinCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public AdminForceJoinCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "forcejoin";
    }

    @Override
    public String getDescription() {
        return "Force move a player into a clan";
    }

    @Override
    public String getSyntax() {
        return "/aclan forcejoin <player> <clan>";
    }

    @Override
    public String getPermission() {
        return "clanforge.admin.forcejoin";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // This check runs before the argument count, so a non-Pro server never reaches the usage
        // message.
        if (!Edition.isPro()) {
            lang.sendMessage(sender, "feature_pro_only");
            return;
        }
        // args[0] is "forcejoin", so the player is at index 1 and the clan at index 2. Extra
        // arguments are ignored.
        if (args.length < 3) {
            lang.sendMessage(sender, "usage_forcejoin");
            return;
        }
        String playerName = args[1];
        String clanName = args[2];
        // The clan is resolved before the player, so a bad clan name is reported even if the
        // player name is also wrong.
        Clan targetClan = clanManager.getClanByName(clanName);
        if (targetClan == null) {
            lang.sendMessage(sender, "clan_not_found");
            return;
        }
        // An exact online match is preferred; otherwise the cached offline lookup by name is used,
        // which is null for a name that never joined this server.
        Player online = Bukkit.getPlayerExact(playerName);
        var target = online != null ? online : Bukkit.getOfflinePlayerIfCached(playerName);
        // Both null checks must pass; getUniqueId is the key that forceJoin needs.
        if (target == null || target.getUniqueId() == null) {
            lang.sendMessage(sender, "player_not_found");
            return;
        }
        // The clan name is taken from the resolved Clan, so its stored spelling is passed on, not
        // the typed text.
        boolean ok = clanManager.forceJoin(target.getUniqueId(), targetClan.getName());
        if (!ok) {
            lang.sendMessage(sender, "force_join_fail");
            return;
        }
        // Notify the moved player if online
        Map<String,String> ph = new HashMap<>();
        // Only the moved player's message uses the clan placeholder; every other message uses the
        // player placeholder.
        ph.put("clan", targetClan.getName());
        if (online != null) {
            // The moved player is only told when found online; an offline target gets no message.
            lang.sendMessage(online, "force_join_player", ph);
        }
        Map<String,String> playerPh = new HashMap<>();
        playerPh.put("player", playerName);
        // Notify clan members and owner if online
        for (UUID m : targetClan.getMembers()) {
            // Members who are offline are skipped, because Bukkit.getPlayer returns null for them.
            var p = Bukkit.getPlayer(m);
            if (p != null) lang.sendMessage(p, "force_join_clan", playerPh);
        }
        // The owner is looked up apart from the member set and is told if online.
        var owner = Bukkit.getPlayer(targetClan.getOwner());
        if (owner != null) lang.sendMessage(owner, "force_join_clan", playerPh);
        // The sender's confirmation echoes the player name as typed, not the name the platform
        // resolved.
        lang.sendMessage(sender, "force_join_success", playerPh);
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        return null;
    }
}
