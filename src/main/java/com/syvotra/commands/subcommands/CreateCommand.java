/*
 * Creates a clan named by the first argument, with the running player as its creator. All checks
 * are left to ClanManager.createClan, and this class reacts only to its true or false result.
 * Success sends clan_created with the name, plays a toast sound and spawns particles around the
 * player. Failure sends clan_create_fail with a bass note.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.Collections;
import java.util.List;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CreateCommand implements SubCommand {

    private final ClanManager clanManager;
    private final LanguageService lang;

    public CreateCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "create";
    }

    @Override
    public String getDescription() {
        return "Create a new Clan";
    }

    @Override
    public String getSyntax() {
        return "/clan create <tag>";
    }

    @Override
    public String getPermission() {
        return "clanforge.create";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            lang.sendMessage(sender, "only_players");
            return;
        }

        if (args.length < 2) {
            lang.sendMessage(sender, "usage_create");
            return;
        }

        // Only args[1] is used, so a name typed with spaces is cut at the first word.
        String name = args[1];
        boolean created = clanManager.createClan(name, player);

        if (created) {
            lang.sendMessage(sender, "clan_created", Collections.singletonMap("name", name));
            
            // Visuals
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            // Twenty particles are spawned one block above the player's feet, spread 0.5 blocks on
            // each axis with a speed of 0.1.
            player.spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation().add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0.1);
        } else {
            // The failure message gives no reason, because createClan reports only a boolean.
            lang.sendMessage(sender, "clan_create_fail");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        return null;
    }
}
