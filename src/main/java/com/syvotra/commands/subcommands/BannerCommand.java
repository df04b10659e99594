/*
 * Lets a player store the banner item in their main hand as the clan's banner, or give themselves
 * one copy of their own or another clan's stored banner. Upload serializes the held item to a
 * Base64 string with ItemSerializer, sets it on the Clan and saves the clan through ClanManager.
 * View reads that string back and deserializes it into an item. The string on the Clan is the only
 * link between the two actions, and a null or empty string means no banner.
 */
package com.syvotra.commands.subcommands;

import com.syvotra.commands.SubCommand;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;
import com.syvotra.utils.ItemSerializer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BannerCommand implements SubCommand {
    private final ClanManager clanManager;
    private final LanguageService lang;

    public BannerCommand(ClanManager clanManager, LanguageService lang) {
        this.clanManager = clanManager;
        this.lang = lang;
    }

    @Override
    public String getName() {
        return "banner";
    }

    @Override
    public String getDescription() {
        return "Manage clan banner";
    }

    @Override
    public String getSyntax() {
        return "/clan banner <upload|view|get> [tag]";
    }

    @Override
    public String getPermission() {
        return "clanforge.banner";
    }

    @Override
    public void perform(CommandSender sender, String[] args) {
        // Both actions work with the player's inventory, so non-player senders are refused before
        // any argument is read.
        if (!(sender instanceof Player)) {
            lang.sendMessage(sender, "player_only");
            return;
        }
        Player player = (Player) sender;

        if (args.length < 2) {
            lang.sendMessage(sender, Component.text(getSyntax()).color(NamedTextColor.RED));
            return;
        }

        // No locale is given, so the lowercasing follows the server's default locale.
        String sub = args[1].toLowerCase();
        if (sub.equals("upload") || sub.equals("set")) { // "set" is an alias of "upload"
            // Stores the banner held in the main hand; the item stays in the hand
            Clan clan = clanManager.getClanOf(player.getUniqueId());
            if (clan == null) {
                lang.sendMessage(sender, "not_in_clan");
                return;
            }
            // Besides membership, the clan's own "banner" permission for this member is checked;
            // this is separate from the clanforge.banner permission node.
            if (!clanManager.hasPermission(clan, player.getUniqueId(), "banner")) {
                 lang.sendMessage(sender, "no_permission");
                 return;
            }

            ItemStack hand = player.getInventory().getItemInMainHand();
            // AIR is rejected first for an empty hand. After that, any material whose enum name
            // contains BANNER passes, so RED_BANNER is accepted and STICK is not.
            if (hand.getType() == Material.AIR || !hand.getType().name().contains("BANNER")) {
                lang.sendMessage(sender, Component.text("You must be holding a banner!").color(NamedTextColor.RED));
                return;
            }

            // The whole held stack is serialized; the view branch later resets the amount to 1
            // when it hands the banner out.
            String serialized = ItemSerializer.itemStackToBase64(hand);
            clan.setBanner(serialized);
            // Saving right after setBanner persists the new string, so it survives beyond the
            // in-memory Clan object.
            clanManager.saveClan(clan);

            lang.sendMessage(sender, Component.text("Clan banner updated!").color(NamedTextColor.GREEN));
            
        } else if (sub.equals("view") || sub.equals("get")) {
            Clan targetClan;
            // With a third argument, the named clan is looked up, so a player can fetch another
            // clan's banner. Without one, the player's own clan is used.
            if (args.length > 2) {
                targetClan = clanManager.getClanByName(args[2]);
                if (targetClan == null) {
                    lang.sendMessage(sender, "clan_not_found");
                    return;
                }
            } else {
                targetClan = clanManager.getClanOf(player.getUniqueId());
                if (targetClan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return;
                }
            }

            String bannerData = targetClan.getBanner();
            // Null and empty both count as no banner, so deserialization is never attempted on
            // them.
            if (bannerData == null || bannerData.isEmpty()) {
                sender.sendMessage(Component.text("This clan does not have a banner set.").color(NamedTextColor.RED));
                return;
            }

            try {
                ItemStack banner = ItemSerializer.itemStackFromBase64(bannerData);
                // One copy is handed out, whatever the size of the uploaded stack.
                banner.setAmount(1);
                // If the inventory is full, addItem returns the banner as leftover and the player
                // is told so instead of being told they received it.
                if (!player.getInventory().addItem(banner).isEmpty()) {
                    sender.sendMessage(Component.text("Your inventory is full.").color(NamedTextColor.RED));
                    return;
                }
                sender.sendMessage(Component.text("You received the clan banner of " + targetClan.getName()).color(NamedTextColor.GREEN));
            } catch (Exception e) {
                sender.sendMessage(Component.text("Error retrieving banner.").color(NamedTextColor.RED));
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<String> getSubcommandArguments(CommandSender sender, String[] args) {
        if (args.length == 2) {
            // The suggestions list upload, view and get; the set alias is accepted by perform but
            // not suggested.
            return Arrays.asList("upload", "view", "get");
        }
        return Collections.emptyList();
    }
}
