/*
 * Handles the plugin's clan command for players, dispatching on the first argument. A console
 * sender is rejected and an empty argument list gets a usage message. Otherwise the word is first
 * matched against the registered SubCommand objects, and only if none matches does it fall through
 * to a switch of actions handled inline: menu, map, chest, claims, chat, bulletin, votes, regroup,
 * tag and colour, bases, membership ranks, levels, wars and leaderboards. The injected services
 * are kept in final fields and shared by all branches. The subcommand list is filled once in the
 * constructor. Every path returns true, so Bukkit never adds its own usage text.
 */
package com.syvotra.commands;

import com.syvotra.commands.subcommands.AllyCommand;
import com.syvotra.commands.subcommands.BannerCommand;
import com.syvotra.commands.subcommands.BordersCommand;
import com.syvotra.commands.subcommands.CreateCommand;
import com.syvotra.commands.subcommands.DescCommand;
import com.syvotra.commands.subcommands.HelpCommand;
import com.syvotra.commands.subcommands.HomeCommand;
import com.syvotra.commands.subcommands.InfoCommand;
import com.syvotra.commands.subcommands.InviteCommand;
import com.syvotra.commands.subcommands.JoinCommand;
import com.syvotra.commands.subcommands.ListCommand;
import com.syvotra.commands.subcommands.MailCommand;
import com.syvotra.commands.subcommands.ProfileCommand;
import com.syvotra.commands.subcommands.RivalCommand;
import com.syvotra.gui.ClanMenu;
import com.syvotra.model.Clan;
import com.syvotra.model.ClanChestHolder;
import com.syvotra.model.War;
import com.syvotra.service.AbilityService;
import com.syvotra.service.BorderService;
import com.syvotra.service.ChatService;
import com.syvotra.service.ClanManager;
import com.syvotra.service.EffectService;
import com.syvotra.service.LanguageService;
import com.syvotra.service.LeaderboardService;
import com.syvotra.service.QuestService;
import com.syvotra.service.WarService;
import com.syvotra.utils.ItemSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Modular clan command dispatcher.
 */
public class ClanCommand implements CommandExecutor {
    /**
     * Used for config lookups (feature flags, chest size, war settings) and passed to each
     * ClanMenu that is opened.
     */
    private final JavaPlugin plugin;
    private final ClanManager manager;
    private final LanguageService lang;
    private final ChatService chatService;
    private final WarService warService;
    private final EffectService effectService;
    private final LeaderboardService leaderboardService;
    private final QuestService questService;
    private final AbilityService abilityService;
    /**
     * Registration order is lookup order, and the loop in onCommand stops at the first name match.
     * Any subcommand whose name equals one of the switch cases below would therefore take that
     * word over before the switch is reached.
     */
    private final List<SubCommand> subcommands = new ArrayList<>();

    /**
     * The border service is not kept in a field; it is only handed to BordersCommand. Every other
     * service is stored because the inline switch branches need it.
     */
    public ClanCommand(JavaPlugin plugin, ClanManager manager, ChatService chatService, LanguageService lang,
            EffectService effectService, WarService warService, LeaderboardService leaderboardService,
            BorderService borderService, QuestService questService, AbilityService abilityService) {
        this.plugin = plugin;
        this.manager = manager;
        this.lang = lang;
        this.chatService = chatService;
        this.warService = warService;
        this.effectService = effectService;
        this.leaderboardService = leaderboardService;
        this.questService = questService;
        this.abilityService = abilityService;
        // Модульные команды
        subcommands.add(new CreateCommand(manager, lang));
        subcommands.add(new InfoCommand(manager, lang));
        subcommands.add(new HomeCommand(manager, lang, effectService));
        subcommands.add(new DescCommand(manager, lang));
        subcommands.add(new AllyCommand(manager, lang));
        subcommands.add(new RivalCommand(manager, lang));
        subcommands.add(new BannerCommand(manager, lang));
        subcommands.add(new ProfileCommand(manager, lang));
        subcommands.add(new MailCommand(manager, lang));
        subcommands.add(new InviteCommand(manager, lang));
        subcommands.add(new JoinCommand(manager, lang));
        subcommands.add(new ListCommand(manager, lang));
        subcommands.add(new BordersCommand(borderService, lang));
        // Added last, so the list it is given already holds the thirteen other subcommands.
        // HelpCommand is then itself appended to that same list.
        subcommands.add(new HelpCommand(subcommands, lang));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binding gives a Player for all later branches; any other sender, such as the
        // console, gets only_players and nothing else runs.
        if (!(sender instanceof Player player)) {
            lang.sendMessage(sender, "only_players");
            return true;
        }
        // Bare command with no words: only the main usage line is shown, and neither subcommands
        // nor the switch are consulted.
        if (args.length == 0) {
            lang.sendMessage(sender, "usage_main");
            return true;
        }
        // Модульные команды
        for (SubCommand sub : subcommands) {
            // Matching ignores case, so "Create" and "CREATE" both reach the create subcommand.
            if (args[0].equalsIgnoreCase(sub.getName())) {
                // A null permission on a subcommand means no permission is required. Otherwise a
                // missing node stops here and is reported with the node name as the placeholder.
                if (sub.getPermission() != null && !player.hasPermission(sub.getPermission())) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", sub.getPermission()));
                    return true;
                }
                // The full argument array is passed on, so each subcommand sees its own name at
                // index 0 and its parameters from index 1.
                sub.perform(player, args);
                return true;
            }
        }
        // Reached only when no registered subcommand claimed the word. The lower-cased word
        // selects a built-in action, and anything unmatched lands in the default branch that
        // prints help.
        switch (args[0].toLowerCase()) {
            // --- GUI Menu ---
            case "menu" -> {
                if (!player.hasPermission("clanforge.menu")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.menu"));
                    return true;
                }
                // A fresh menu object is built on each call with the services it needs, and the
                // main page is opened for this player.
                new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openMain(player);
                return true;
            }
            // --- Visualization ---
            case "map" -> {
                if (!player.hasPermission("clanforge.map")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.map"));
                    return true;
                }
                // Show border for current chunk
                Clan mapClan = manager.getClanAt(player.getLocation().getChunk());
                // The chunk the player stands in is looked up for an owning clan; unowned land
                // ends the command with not_claimed.
                if (mapClan == null) {
                    lang.sendMessage(sender, "not_claimed");
                    return true;
                }
                Clan playerClan = manager.getClanOf(player.getUniqueId());
                // The claim counts as the player's own only when the player has a clan and its
                // name equals the owner's name ignoring case; a clanless player always sees it as
                // foreign.
                boolean isOwn = playerClan != null && playerClan.getName().equalsIgnoreCase(mapClan.getName());

                // The own-or-foreign flag is passed to the effect so the visual can differ between
                // the two cases.
                effectService.playClaimEffect(player, player.getLocation().getChunk(), isOwn);
                lang.sendMessage(sender, "visualizing_claim");
                return true;
            }
            // --- ClanChest ---
            case "chest" -> {
                if (!player.hasPermission("clanforge.chest")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.chest"));
                    return true;
                }
                Clan chestClan = manager.getClanOf(player.getUniqueId());
                if (chestClan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return true;
                }
                // Open clan chest
                try {
                    // Saved chest contents are kept as a string on the clan; null or empty means
                    // nothing has been saved yet and a blank chest of configured size is made.
                    String data = chestClan.getChestData();
                    // The new inventory gets this holder, tied to this clan, rather than the
                    // temporary inventory built during decoding.
                    ClanChestHolder holder = new ClanChestHolder(chestClan);
                    String title = lang.getMessageString("chest_title");
                    if (title == null)
                        title = "Clan Chest";
                    Inventory inv;
                    if (data != null && !data.isEmpty()) {
                        // Decoded contents come back in a temporary inventory. Its size, not the
                        // config value, sets the size of the chest shown, and the items are copied
                        // into a new inventory that has the clan holder.
                        Inventory temp = ItemSerializer.fromBase64(data, title);
                        inv = Bukkit.createInventory(holder, temp.getSize(), Component.text(title));
                        inv.setContents(temp.getContents());
                    } else {
                        // Config size is normalised in three steps. First a non-multiple of 9
                        // becomes 54, then values under 9 become 9 and over 54 become 54. Example:
                        // 30 becomes 54; 0 passes the modulo test and is raised to 9; 63 is
                        // lowered to 54; 27 stays 27.
                        int size = plugin.getConfig().getInt("clan.chest_size", 54);
                        if (size % 9 != 0)
                            size = 54;
                        if (size < 9)
                            size = 9;
                        if (size > 54)
                            size = 54;

                        inv = Bukkit.createInventory(holder, size, Component.text(title));
                    }
                    player.openInventory(inv);
                } catch (Exception e) {
                    player.sendMessage("§cError opening chest.");
                    e.printStackTrace();
                }
                return true;
            }
            case "claim" -> {
                if (!player.hasPermission("clanforge.claim")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.claim"));
                    return true;
                }
                // The claim is tried for the chunk under the player; the manager decides whether
                // it is allowed.
                boolean claimed = manager.claimChunk(player.getUniqueId(), player.getLocation().getChunk());
                if (claimed) {
                    // The claim effect plays only on success and always as the player's own
                    // territory.
                    effectService.playClaimEffect(player, player.getLocation().getChunk(), true);
                    lang.sendMessage(sender, "claim_success");
                } else {
                    lang.sendMessage(sender, "claim_fail");
                }
                return true;
            }
            case "unclaim" -> {
                if (!player.hasPermission("clanforge.claim")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.claim"));
                    return true;
                }
                // Unlike claim, a successful unclaim plays no effect, only the message.
                boolean unclaimed = manager.unclaimChunk(player.getUniqueId(), player.getLocation().getChunk());
                if (unclaimed) {
                    lang.sendMessage(sender, "unclaim_success");
                } else {
                    lang.sendMessage(sender, "unclaim_fail");
                }
                return true;
            }
            case "chat" -> {
                if (!player.hasPermission("clanforge.chat")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.chat"));
                    return true;
                }
                // Only a second word of "ally" selects alliance chat, gated by
                // features.alliance_chat (default true). No second word, or any other word,
                // toggles clan chat.
                if (args.length > 1 && args[1].equalsIgnoreCase("ally")) {
                    if (!plugin.getConfig().getBoolean("features.alliance_chat", true)) {
                        lang.sendMessage(sender, Component.text("§cAlliance chat is disabled on this server."));
                        return true;
                    }
                    boolean allyOn = chatService.toggleAllyChat(player.getUniqueId());
                    // The toggle's return value is the new state; turning ally chat off reuses the
                    // same chat_disabled message as clan chat.
                    lang.sendMessage(sender, allyOn ? "ally_chat_enabled" : "chat_disabled");
                    return true;
                }
                boolean nowOn = chatService.toggleClanChat(player.getUniqueId());
                lang.sendMessage(sender, nowOn ? "chat_enabled" : "chat_disabled");
                return true;
            }
            // No Bukkit permission is checked here. Reading the bulletin needs only clan
            // membership, and changing it needs ownership.
            case "bulletin" -> {
                Clan bClan = manager.getClanOf(player.getUniqueId());
                if (bClan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return true;
                }
                // With no text after the word any member just sees the bulletin, shown as "none"
                // when it is empty.
                if (args.length < 2) {
                    lang.sendMessage(sender,
                            Component.text("§eClan Bulletin: §f"
                                    + (bClan.getBulletin().isEmpty() ? "none" : bClan.getBulletin())));
                    return true;
                }
                // Only the owner's UUID may change the bulletin; the ownership check comes after
                // the read-only case so members can still view it.
                if (!bClan.getOwner().equals(player.getUniqueId())) {
                    lang.sendMessage(sender, "must_be_owner");
                    return true;
                }
                // Words from index 1 on are joined with single spaces. Example: ["bulletin",
                // "Raid", "at", "8"] gives "Raid at 8".
                StringBuilder bulletinText = new StringBuilder();
                for (int i = 1; i < args.length; i++) {
                    if (bulletinText.length() > 0)
                        bulletinText.append(" ");
                    bulletinText.append(args[i]);
                }
                if (manager.setBulletin(player.getUniqueId(), bulletinText.toString())) {
                    lang.sendMessage(sender, "bulletin_set");
                } else {
                    lang.sendMessage(sender, "error_generic");
                }
                return true;
            }
            case "vote" -> {
                // Voting is gated only by the feature flag (default true); no permission node is
                // checked.
                if (!plugin.getConfig().getBoolean("features.voting", true)) {
                    lang.sendMessage(sender, Component.text("§cVoting is disabled on this server."));
                    return true;
                }
                if (args.length < 2) {
                    lang.sendMessage(sender, Component.text("§eUsage: /clan vote <clan>"));
                    return true;
                }
                // The clan name is passed exactly as typed, and the success message echoes that
                // typed text rather than a stored name.
                if (manager.voteForClan(player.getUniqueId(), args[1])) {
                    lang.sendMessage(sender, "vote_cast", java.util.Collections.singletonMap("clan", args[1]));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1f);
                } else {
                    // After a failed vote, remaining cooldown seconds are turned into whole
                    // minutes rounded up: 1 second shows 1, 60 shows 1, 61 shows 2. A result of 0
                    // or less means the failure was not a cooldown, so vote_fail is sent.
                    long remaining = manager.getVoteRemainingSeconds(player.getUniqueId());
                    if (remaining > 0) {
                        lang.sendMessage(sender, "vote_cooldown",
                            java.util.Collections.singletonMap("time", String.valueOf((remaining + 59) / 60)));
                    } else {
                        lang.sendMessage(sender, "vote_fail");
                    }
                }
                return true;
            }
            case "regroup" -> {
                if (!plugin.getConfig().getBoolean("features.home_regroup", true)) {
                    lang.sendMessage(sender, Component.text("§cHome regroup is disabled on this server."));
                    return true;
                }
                Clan rClan = manager.getClanOf(player.getUniqueId());
                if (rClan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return true;
                }
                // Either the owner or a member granted the clan's own "promote" right through the
                // manager may regroup; this is a clan rank check, not a Bukkit permission node.
                if (!rClan.getOwner().equals(player.getUniqueId()) && !manager.hasPermission(rClan, player.getUniqueId(), "promote")) {
                    lang.sendMessage(sender, "must_be_owner"); 
                    return true;
                }
                // The cooldown is kept per clan name, and the wait is shown with the same round-up
                // to minutes as voting.
                if (!manager.canRegroup(rClan.getName())) {
                    lang.sendMessage(sender, "regroup_cooldown", 
                        java.util.Collections.singletonMap("time", String.valueOf((manager.getRegroupRemainingSeconds(rClan.getName()) + 59) / 60)));
                    return true;
                }
                
                // The base named "home" is preferred. Failing that, the first value from the
                // clan's bases map is used, so which base is picked depends on that map's
                // iteration order.
                Location target = manager.getBase(player.getUniqueId(), "home");
                if (target == null) {
                    // Fallback to any base if home not set
                    if (!rClan.getBases().isEmpty()) {
                        target = rClan.getBases().values().iterator().next();
                    }
                }
                if (target == null) {
                    lang.sendMessage(sender, "no_home_set");
                    return true;
                }
                
                int teleported = 0;
                // Each member who is online is teleported to the target, and only those are
                // counted; offline members are skipped.
                for (UUID member : rClan.getMembers()) {
                    Player memberPlayer = Bukkit.getPlayer(member);
                    if (memberPlayer != null && memberPlayer.isOnline()) {
                        memberPlayer.teleport(target);
                        teleported++;
                    }
                }
                // The cooldown is recorded after the teleports whatever the count was, so the next
                // regroup is blocked for this clan.
                manager.markRegrouped(rClan.getName());
                lang.sendMessage(sender, "regroup_done", java.util.Collections.singletonMap("count", String.valueOf(teleported)));
                effectService.playTeleportEffect(player);
                return true;
            }
            // --- Customization ---
            case "settag" -> {
                // Checks run in order: permission node, argument present, clan membership,
                // ownership, then clan level of at least 3.
                if (!player.hasPermission("clanforge.settag")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.settag"));
                    return true;
                }
                if (args.length < 2) {
                    lang.sendMessage(sender, "usage_settag");
                    return true;
                }
                Clan clan = manager.getClanOf(player.getUniqueId());
                if (clan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return true;
                }
                if (!clan.getOwner().equals(player.getUniqueId())) {
                    lang.sendMessage(sender, "must_be_owner");
                    return true;
                }
                if (clan.getLevel() < 3) {
                    lang.sendMessage(sender, Component.text("§cYour clan must be level 3 to set a tag."));
                    return true;
                }
                // Only the second word is used as the tag; extra words are ignored. Any
                // manager-side rejection is reported as a generic error.
                boolean tagOk = manager.setTag(player.getUniqueId(), args[1]);
                if (tagOk)
                    lang.sendMessage(sender, "tag_set");
                else
                    lang.sendMessage(sender, "error_generic");
                return true;
            }
            case "setcolor" -> {
                // Same order of checks as settag, but the clan only needs level 2 to change
                // colour.
                if (!player.hasPermission("clanforge.setcolor")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.setcolor"));
                    return true;
                }
                if (args.length < 2) {
                    lang.sendMessage(sender, "usage_setcolor");
                    return true;
                }
                Clan clan = manager.getClanOf(player.getUniqueId());
                if (clan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return true;
                }
                if (!clan.getOwner().equals(player.getUniqueId())) {
                    lang.sendMessage(sender, "must_be_owner");
                    return true;
                }
                if (clan.getLevel() < 2) {
                    lang.sendMessage(sender, Component.text("§cYour clan must be level 2 to change color."));
                    return true;
                }
                // Only the second word is passed as the colour; the manager decides whether it is
                // valid and a rejection gives the generic error.
                boolean colorOk = manager.setColor(player.getUniqueId(), args[1]);
                if (colorOk)
                    lang.sendMessage(sender, "color_set");
                else
                    lang.sendMessage(sender, "error_generic");
                return true;
            }
            // --- Clan Bases ---
            case "setbase" -> {
                if (!player.hasPermission("clanforge.base.set")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.base.set"));
                    return true;
                }
                if (args.length < 2) {
                    lang.sendMessage(sender, "usage_setbase");
                    return true;
                }
                Location here = player.getLocation();
                // The base is stored at the player's exact current location under the given name;
                // the manager decides success, such as membership or other limits.
                boolean baseOk = manager.addBase(player.getUniqueId(), args[1], here);
                if (baseOk)
                    lang.sendMessage(sender, "base_set", java.util.Collections.singletonMap("name", args[1]));
                else
                    lang.sendMessage(sender, "base_set_fail");
                return true;
            }
            case "tpbase" -> {
                if (!player.hasPermission("clanforge.base.tp")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.base.tp"));
                    return true;
                }
                if (args.length < 2) {
                    lang.sendMessage(sender, "usage_tpbase");
                    return true;
                }
                // A base is looked up by name for the player's clan; null means no such base, and
                // the player is moved only when one is found.
                Location loc = manager.getBase(player.getUniqueId(), args[1]);
                if (loc != null) {
                    player.teleport(loc);
                    effectService.playTeleportEffect(player);
                    lang.sendMessage(sender, "tp_success", java.util.Collections.singletonMap("name", args[1]));
                } else {
                    lang.sendMessage(sender, "base_not_found");
                }
                return true;
            }
            case "delbase" -> {
                if (!player.hasPermission("clanforge.base.del")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.base.del"));
                    return true;
                }
                if (args.length < 2) {
                    lang.sendMessage(sender, "usage_delbase");
                    return true;
                }
                // Every failure to remove a base is reported as must_be_owner, whatever the
                // manager's reason was.
                boolean delOk = manager.removeBase(player.getUniqueId(), args[1]);
                if (delOk)
                    lang.sendMessage(sender, "base_deleted", java.util.Collections.singletonMap("name", args[1]));
                else
                    lang.sendMessage(sender, "must_be_owner");
                return true;
            }
            case "bases" -> {
                if (!player.hasPermission("clanforge.base.view")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.base.view"));
                    return true;
                }
                // Base names are joined with ", " and appended in white after the localised
                // bases_list prefix; an empty list gets no_bases instead.
                List<String> bases = manager.listBases(player.getUniqueId());
                if (bases.isEmpty()) {
                    lang.sendMessage(sender, "no_bases");
                } else {
                    lang.sendMessage(sender, lang.getMessage("bases_list")
                            .append(Component.text(String.join(", ", bases), NamedTextColor.WHITE)));
                }
                return true;
            }
            case "leave" -> {
                // Leaving needs no permission node; the manager decides whether the player may
                // leave.
                boolean left = manager.leaveClan(player.getUniqueId());
                if (left) {
                    lang.sendMessage(sender, "clan_left");
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                } else {
                    // In a clan but not allowed to leave (the owner, a system clan's member).
                    lang.sendMessage(sender, manager.getClanOf(player.getUniqueId()) == null ? "not_in_clan" : "leave_fail");
                }
                return true;
            }
            case "promote" -> {
                if (!player.hasPermission("clanforge.promote")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.promote"));
                    return true;
                }
                if (args.length < 2) {
                    lang.sendMessage(sender, "usage_promote");
                    return true;
                }
                // The name is resolved with Bukkit.getPlayer, which finds online players only, so
                // an offline member cannot be promoted by name here.
                Player targetP = Bukkit.getPlayer(args[1]);
                if (targetP == null) {
                    lang.sendMessage(sender, "player_not_found");
                    return true;
                }
                // Rank rules, such as who may promote whom, are left entirely to the manager, and
                // any refusal gives promote_fail.
                if (manager.promoteMember(player.getUniqueId(), targetP.getUniqueId())) {
                    lang.sendMessage(sender, "promote_success",
                            java.util.Collections.singletonMap("player", targetP.getName()));
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1f, 1f);
                } else {
                    lang.sendMessage(sender, "promote_fail");
                }
                return true;
            }
            case "demote" -> {
                if (!player.hasPermission("clanforge.demote")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.demote"));
                    return true;
                }
                if (args.length < 2) {
                    lang.sendMessage(sender, "usage_demote");
                    return true;
                }
                // As with promote, the target must be online to be found by name.
                Player targetP = Bukkit.getPlayer(args[1]);
                if (targetP == null) {
                    lang.sendMessage(sender, "player_not_found");
                    return true;
                }
                if (manager.demoteMember(player.getUniqueId(), targetP.getUniqueId())) {
                    lang.sendMessage(sender, "demote_success",
                            java.util.Collections.singletonMap("player", targetP.getName()));
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                } else {
                    lang.sendMessage(sender, "demote_fail");
                }
                return true;
            }
            case "level" -> {
                // Level info needs only clan membership, not a permission node.
                Clan lClan = manager.getClanOf(player.getUniqueId());
                if (lClan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return true;
                }
                lang.sendMessage(sender, "level_info",
                        java.util.Collections.singletonMap("level", String.valueOf(lClan.getLevel())));
                // The cost of the next level decides the second line. A cost above 0 is printed as
                // a raw double, for example 1500.0, while 0 or less is shown as max level reached.
                int nextLvl = lClan.getLevel() + 1;
                double nextCost = manager.getLevelCost(nextLvl);
                if (nextCost > 0) {
                    lang.sendMessage(sender,
                            Component.text("§eNext Level Cost: §f" + nextCost));
                } else {
                    lang.sendMessage(sender,
                            Component.text("§eMax Level Reached"));
                }
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1f);
                return true;
            }
            case "levelup" -> {
                if (!player.hasPermission("clanforge.levelup")) {
                    lang.sendMessage(sender, "no_permission",
                            java.util.Collections.singletonMap("permission", "clanforge.levelup"));
                    return true;
                }
                Clan upClan = manager.getClanOf(player.getUniqueId());
                if (upClan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return true;
                }
                if (!upClan.getOwner().equals(player.getUniqueId())) {
                    lang.sendMessage(sender, "must_be_owner");
                    return true;
                }

                // Target level and its cost are read before levelUp runs, so the failure branch
                // can compare against the cost of the level that was attempted.
                int targetLevel = upClan.getLevel() + 1;
                double lvlCost = manager.getLevelCost(targetLevel);

                if (manager.levelUp(upClan, player)) {
                    lang.sendMessage(sender, "levelup_success",
                            java.util.Collections.singletonMap("level", String.valueOf(targetLevel)));
                    // A successful level-up is announced to the whole server with the clan name
                    // and new level as placeholders.
                    Bukkit.broadcast(lang.getMessage("levelup_broadcast",
                            Map.of("clan", upClan.getName(), "level", String.valueOf(targetLevel))));

                    effectService.playLevelUpEffect(player);
                } else {
                    // A failure is reported as too costly only when the cost is positive and the
                    // balance is below it; every other failure reads as max level. Example: cost
                    // 1000 with balance 600 gives levelup_fail_cost showing 1000.0.
                    if (lvlCost > 0 && upClan.getBalance() < lvlCost) {
                        lang.sendMessage(sender, "levelup_fail_cost",
                                java.util.Collections.singletonMap("cost", String.valueOf(lvlCost)));
                    } else {
                        lang.sendMessage(sender, "levelup_fail_max");
                    }
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                }
                return true;
            }
            // --- Wars ---
            case "war" -> {
                // A second word is required, and the player must be in a clan. The owner or anyone
                // with clanforge.war may then use invite, accept or status.
                if (args.length < 2) {
                    lang.sendMessage(sender, Component.text("§eUsage: /clan war <invite|accept> <clan>"));
                    return true;
                }
                Clan wClan = manager.getClanOf(player.getUniqueId());
                if (wClan == null) {
                    lang.sendMessage(sender, "not_in_clan");
                    return true;
                }
                // Only the owner or holders of clanforge.war can manage wars
                if (!wClan.getOwner().equals(player.getUniqueId()) && !player.hasPermission("clanforge.war")) {
                    lang.sendMessage(sender, "must_be_owner");
                    return true;
                }
                // The action word is lower-cased; anything other than invite, accept or status
                // gets the full usage line.
                String warSub = args[1].toLowerCase();
                if (warSub.equals("invite")) {
                    if (args.length < 3) {
                        lang.sendMessage(sender, Component.text("§cUsage: /clan war invite <clan>"));
                        return true;
                    }
                    String targetName = args[2];
                    Clan targetClan = manager.getClanByName(targetName);
                    if (targetClan == null) {
                        lang.sendMessage(sender, Component.text("§cClan not found."));
                        return true;
                    }
                    // Declaring war on one's own clan is refused by comparing names ignoring case.
                    if (targetClan.getName().equalsIgnoreCase(wClan.getName())) {
                        lang.sendMessage(sender, Component.text("§cCannot declare war on yourself."));
                        return true;
                    }

                    // A clan already in a war cannot invite. The features.wars flag (default true)
                    // is checked only after this and only for invites; accept and status do not
                    // read it.
                    if (warService.getWar(wClan) != null) {
                        lang.sendMessage(sender, Component.text("§cYou are already in a war!"));
                        return true;
                    }

                    if (!plugin.getConfig().getBoolean("features.wars", true)) {
                        lang.sendMessage(sender, Component.text("§cWars are disabled on this server."));
                        return true;
                    }

                    warService.sendInvite(wClan, targetClan);
                    lang.sendMessage(sender, "war_invite_sent",
                            java.util.Collections.singletonMap("clan", targetClan.getName()));

                    // The target clan's owner is told only if online; otherwise the invite is
                    // still sent but nobody is messaged.
                    Player targetOwner = Bukkit.getPlayer(targetClan.getOwner());
                    if (targetOwner != null) {
                        lang.sendMessage(targetOwner, "war_invite_received",
                                java.util.Collections.singletonMap("clan", wClan.getName()));
                    }
                } else if (warSub.equals("accept")) {
                    if (args.length < 3) {
                        lang.sendMessage(sender, Component.text("§cUsage: /clan war accept <clan>"));
                        return true;
                    }
                    String targetName = args[2];
                    Clan targetClan = manager.getClanByName(targetName);
                    if (targetClan == null) {
                        lang.sendMessage(sender, Component.text("§cClan not found."));
                        return true;
                    }



                    // The accepting clan comes first and the named inviter second; false from the
                    // service is reported as war_not_found.
                    if (warService.acceptInvite(wClan, targetClan)) {
                        HashMap<String, String> placeholders = new HashMap<>();
                        placeholders.put("clan1", wClan.getName());
                        placeholders.put("clan2", targetClan.getName());
                        lang.sendMessage(sender, "war_accepted", placeholders);
                        // Broadcast
                        Bukkit.broadcast(Component.text("§c[WAR] " + wClan.getName() + " and " + targetClan.getName()
                                + " are now at WAR!"));
                    } else {
                        lang.sendMessage(sender, "war_not_found");
                    }
                } else if (warSub.equals("status")) {
                    War activeWar = warService.getWar(wClan);
                    if (activeWar == null) {
                        lang.sendMessage(sender, Component.text("§eYour clan is not at war."));
                        return true;
                    }
                    // Remaining minutes are the configured duration (default 30) minus whole
                    // elapsed minutes, with elapsed milliseconds floored by integer division and
                    // the result clamped at 0. Example: 30 minutes and 125000 ms elapsed gives 28;
                    // after 31 minutes it shows 0.
                    long durationMinutes = plugin.getConfig().getInt("war.duration-minutes", 30);
                    long elapsedMs = System.currentTimeMillis() - activeWar.getStartTime();
                    long remainingMinutes = Math.max(0, durationMinutes - (elapsedMs / 60000));

                    // The score limit (default 25) is only read here for display.
                    lang.sendMessage(sender, Component.text("§6§lWar Status")
                            .append(Component.text("\n§f" + activeWar.getScoreSummary()))
                            .append(Component.text("\n§7Time remaining: §e" + remainingMinutes + "m")
                                    .append(Component.text("  §7First to §e"
                                            + plugin.getConfig().getInt("war.score-limit", 25) + "§7 points"))));
                    return true;
                } else {
                    lang.sendMessage(sender,
                            Component.text("§cUsage: /clan war <invite|accept|status> [clan]"));
                }
                return true;
            }
            // --- Leaderboards ---
            case "top" -> {
                // The category defaults to kills when no second word is given and is lower-cased
                // before matching.
                String category = args.length > 1 ? args[1].toLowerCase() : "kills";
                List<Clan> topClans;

                // Each known category fetches the top ten and prints its header. The default
                // returns early, which lets Java accept topClans as always assigned after this
                // switch.
                switch (category) {
                    case "kills" -> {
                        topClans = leaderboardService.getTopClansByKills(10);
                        lang.sendMessage(sender, Component.text("§e=== Top Clans (Kills) ==="));
                    }
                    case "level" -> {
                        topClans = leaderboardService.getTopClansByLevel(10);
                        lang.sendMessage(sender, Component.text("§e=== Top Clans (Level) ==="));
                    }
                    case "balance" -> {
                        topClans = leaderboardService.getTopClansByBalance(10);
                        lang.sendMessage(sender, Component.text("§e=== Top Clans (Balance) ==="));
                    }
                    case "deaths" -> {
                        topClans = leaderboardService.getTopClansByDeaths(10);
                        lang.sendMessage(sender, Component.text("§e=== Top Clans (Deaths) ==="));
                    }
                    case "kdr" -> {
                        topClans = leaderboardService.getTopClansByKDR(10);
                        lang.sendMessage(sender, Component.text("§e=== Top Clans (KDR) ==="));
                    }
                    default -> {
                        lang.sendMessage(sender,
                                Component.text("§cUnknown category. Use: kills, level, balance, deaths, kdr"));
                        return true;
                    }
                }

                int rank = 1;
                for (Clan c : topClans) {
                    // The value shown follows the category again; balance and KDR are formatted to
                    // two decimals, and counts and levels are shown as plain integers.
                    String valStr = "";
                    if (category.equals("kills")) valStr = String.valueOf(c.getKills());
                    else if (category.equals("level")) valStr = String.valueOf(c.getLevel());
                    else if (category.equals("balance"))
                        valStr = String.format("%.2f", c.getBalance());
                    else if (category.equals("deaths")) valStr = String.valueOf(c.getDeaths());
                    else if (category.equals("kdr")) valStr = String.format("%.2f", c.getKDR());

                    // Each row is clickable and runs "/clan info <name>", which comes back through
                    // this executor and is matched by the registered info subcommand.
                    Component entry = Component.text("§6" + rank + ". §f" + c.getName() + " §7- " + valStr)
                            .hoverEvent(HoverEvent.showText(
                                    Component.text("Click to view info for " + c.getName(), NamedTextColor.GRAY)))
                            .clickEvent(ClickEvent.runCommand("/clan info " + c.getName()));
                    player.sendMessage(entry);
                    rank++;
                }
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1f);
                return true;
            }
            // Any unknown word lists the header and each registered subcommand's syntax and
            // description; the built-in actions in this switch are not part of that list.
            default -> {
                lang.sendMessage(sender, "help_header");
                for (SubCommand sub : subcommands) {
                    lang.sendMessage(sender, Component.text("§7" + sub.getSyntax() + " - " + sub.getDescription()));
                }
                return true;
            }
        }
    }
}
