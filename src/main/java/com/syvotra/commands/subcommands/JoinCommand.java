/*
 * Lets a player accept a pending clan invite. ClanManager.getInvite supplies the clan the player
 * was invited to, and joinClan performs the join. The clan is fetched before joining so its name
 * can fill the join_success message. A false result from joinClan is reported as already_in_clan
 * with a bass note, and success plays a level-up sound and spawns heart particles.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.Collections;
import java.util.List;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class JoinCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public JoinCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "join";
    }

    @Override
    public String getDescription() {
        return "Join a clan you were invited to";
    }

    @Override
    public String getSyntax() {
        return "/clan join";
    }

    @Override
    public String getPermission() {
        return "clanforge.join";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // Only players can join, because the pending invite is looked up by the player's UUID.
        if (!(sender instanceof Player player)) {
            lang.sendMessage(sender, "only_players");
            return;
        }

        // No argument is read, because the clan comes from the stored invite rather than a typed
        // name; null here means no invite is pending.
        Clan clan = clanManager.getInvite(player.getUniqueId());
        if (clan == null) {
            lang.sendMessage(sender, "no_invite");
            return;
        }

        // Every false return is shown as already_in_clan, whatever the cause inside joinClan.
        if (clanManager.joinClan(player.getUniqueId())) {
            lang.sendMessage(sender, "join_success", Collections.singletonMap("clan", clan.getName()));
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
            // Ten heart particles appear one block above the player's feet, spread 0.5 on each
            // axis, at speed 0.1.
            player.spawnParticle(Particle.HEART, player.getLocation().add(0, 1, 0), 10, 0.5, 0.5, 0.5, 0.1);
        } else {
            lang.sendMessage(sender, "already_in_clan");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
        }

    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        return null; // No arguments for join
    }
}
