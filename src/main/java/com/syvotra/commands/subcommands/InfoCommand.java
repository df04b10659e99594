/*
 * Shows a clan's details to a player. With a first argument, the clan is matched by name or tag;
 * otherwise it is the player's own clan. Each line is a LanguageService message component with the
 * value appended in white, and the tag and bases lines get hover text. The owner's name comes from
 * the server's offline player record. The description line is sent only when it is not empty.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;

import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InfoCommand implements SubCommand {

    private final ClanManager clanManager;
    private final LanguageService lang;

    public InfoCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override public String getName() { return "info"; }
    @Override public String getDescription() { return "View clan info"; }
    @Override public String getSyntax() { return "/clan info [tag]"; }
    @Override public String getPermission() { return "clanforge.info"; }

    @Override
    public void perform(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            lang.sendMessage(sender, "only_players");
            return;
        }

        Clan clan;
        if (args.length > 1) {
            String target = args[1];
             // Every clan from listClans is scanned, comparing the argument against both name and
             // tag without case, and the first match in stream order wins. For example, "abc"
             // finds a clan named ABC or tagged Abc, and a clan with a null tag can only match by
             // name.
             clan = clanManager.listClans().stream()
                 .filter(c -> c.getName().equalsIgnoreCase(target) || (c.getTag() != null && c.getTag().equalsIgnoreCase(target)))
                 .findFirst().orElse(null);
        } else {
            clan = clanManager.getClanOf(player.getUniqueId());
        }

        // The same key covers both an unknown name or tag and a player who has no clan.
        if (clan == null) {
            lang.sendMessage(sender, "clan_not_found");
            return;
        }

        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1f);
        
        lang.sendMessage(sender, lang.getMessage("info_clan").append(Component.text(clan.getName(), NamedTextColor.WHITE)));
        
        // getName returns null for a UUID the server has no record of, and in that case Unknown is
        // shown.
        String ownerName = Bukkit.getOfflinePlayer(clan.getOwner()).getName();
        if (ownerName == null) ownerName = "Unknown";
        
        lang.sendMessage(sender, lang.getMessage("info_owner").append(Component.text(ownerName, NamedTextColor.WHITE)));
        // Only the member count is shown, not the member names.
        lang.sendMessage(sender, lang.getMessage("info_members").append(Component.text(clan.getMembers().size(), NamedTextColor.WHITE)));
        
        Component tagComp = Component.text(clan.getTag() == null ? "none" : clan.getTag(), NamedTextColor.WHITE);
        // Hover text is added only when a tag exists; a missing tag is shown as the word none.
        if (clan.getTag() != null) tagComp = tagComp.hoverEvent(HoverEvent.showText(Component.text("Clan Tag: " + clan.getTag(), NamedTextColor.GRAY)));
        lang.sendMessage(sender, lang.getMessage("info_tag").append(tagComp));

        // A null color shows as WHITE, and the value is always drawn in white text rather than in
        // the clan's color.
        lang.sendMessage(sender, lang.getMessage("info_color").append(Component.text(clan.getColor() == null ? "WHITE" : clan.getColor(), NamedTextColor.WHITE)));
        
        Component basesComp = Component.text(clan.getBases().size(), NamedTextColor.WHITE);
        // With at least one base, the count gets a hover listing the base names, such as 2 with
        // the hover "Bases: main, farm".
        if (clan.getBases().size() > 0) basesComp = basesComp.hoverEvent(HoverEvent.showText(Component.text("Bases: " + String.join(", ", clan.getBases().keySet()), NamedTextColor.GRAY)));
        lang.sendMessage(sender, lang.getMessage("info_bases").append(basesComp));
        
        lang.sendMessage(sender, lang.getMessage("info_kills").append(Component.text(clan.getKills(), NamedTextColor.WHITE)));

        // getDescription is called without a null check, so this expects an empty string when no
        // description is set; an empty description skips the line.
        if (!clan.getDescription().isEmpty()) {
             lang.sendMessage(sender, "info_description", Collections.singletonMap("description", clan.getDescription()));
        }
    }
    @Override public List<String> getSubcommandArguments(CommandSender sender, String[] args) { return null; }
}
