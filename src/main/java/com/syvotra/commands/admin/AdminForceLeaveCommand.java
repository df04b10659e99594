/*
 * Removes a named player from the clan they belong to. It resolves the player online or from the
 * offline cache, finds their clan, and calls ClanManager.forceLeave. It then messages the player,
 * the old clan's online members and owner, and the sender. A player with no clan and a failed
 * removal both give the same force_leave_fail reply.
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

public class AdminForceLeaveCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public AdminForceLeaveCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "forceleave";
    }

    @Override
    public String getDescription() {
        return "Force remove a player from their clan";
    }

    @Override
    public String getSyntax() {
        return "/aclan forceleave <player>";
    }

    @Override
    public String getPermission() {
        return "clanforge.admin.forceleave";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // The edition check runs before argument validation.
        if (!Edition.isPro()) {
            lang.sendMessage(sender, "feature_pro_only");
            return;
        }
        // The only argument is the player name at index 1; anything after it is ignored.
        if (args.length < 2) {
            lang.sendMessage(sender, "usage_forceleave");
            return;
        }
        String playerName = args[1];
        Player online = Bukkit.getPlayerExact(playerName);
        // The online exact-name match comes first, then the cached offline lookup, which is null
        // for a name that never joined this server.
        var target = online != null ? online : Bukkit.getOfflinePlayerIfCached(playerName);
        if (target == null || target.getUniqueId() == null) {
            lang.sendMessage(sender, "player_not_found");
            return;
        }
        // Every later lookup and the removal itself use this UUID, not the name.
        UUID pid = target.getUniqueId();
        // The clan is read before removal so that its members and owner can still be notified
        // afterwards.
        Clan current = clanManager.getClanOf(pid);
        if (current == null) {
            lang.sendMessage(sender, "force_leave_fail");
            return;
        }
        // A false result gives the same reply as having no clan, so the sender cannot tell the two
        // cases apart.
        boolean ok = clanManager.forceLeave(pid);
        if (!ok) {
            lang.sendMessage(sender, "force_leave_fail");
            return;
        }
        // Notify player if online
        if (online != null) {
            // An empty placeholder map is passed, so this message has nothing to fill in.
            lang.sendMessage(online, "force_leave_player", new HashMap<>());
        }
        // Notify old clan owner/members
        Map<String,String> ph = new HashMap<>();
        // The placeholder holds the name as typed by the sender.
        ph.put("player", playerName);
        // current.getMembers() is read after forceLeave, on the object captured earlier; offline
        // members are skipped.
        for (UUID m : current.getMembers()) {
            var p = Bukkit.getPlayer(m);
            if (p != null) lang.sendMessage(p, "force_leave_clan", ph);
        }
        // The owner is looked up separately from the members and is only messaged when online.
        var owner = Bukkit.getPlayer(current.getOwner());
        if (owner != null) lang.sendMessage(owner, "force_leave_clan", ph);
        // The sender's confirmation is sent last, after everyone else has been told.
        lang.sendMessage(sender, "force_leave_success", ph);
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        return null;
    }
}
