/*
 * Routes clicks in the plugin's clan menus to named actions. Each menu slot records an action
 * string of the form "TYPE" or "TYPE:arg" on its ClanMenuHolder. onInventoryClick cancels every
 * click in such a menu, looks up the clicked raw slot's string, splits it at the first colon and
 * calls the handler stored under TYPE in actionHandlers, which the constructor fills once.
 * Handlers act through ClanManager, report through LanguageService, and most then open a fresh
 * ClanMenu or a ConfirmMenu. Actions that need typed text close the inventory and hand ClanManager
 * a callback through registerPendingInput, which receives the player's input string.
 */
package com.syvotra.listeners;

import com.syvotra.gui.ClanMenu;
import com.syvotra.gui.ClanMenuHolder;
import com.syvotra.gui.ConfirmMenu;
import com.syvotra.gui.MenuType;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LanguageService;
import com.syvotra.service.LeaderboardService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Listens for inventory clicks and reacts only when the clicked inventory's holder is a
 * ClanMenuHolder; clicks in other inventories pass through untouched.
 */
public class ClanGUIListener implements Listener {

    private final JavaPlugin plugin;
    private final ClanManager manager;
    private final LanguageService lang;
    private final LeaderboardService leaderboardService;
    private final com.syvotra.service.QuestService questService;
    private final com.syvotra.service.AbilityService abilityService;

    /**
     * Keyed by the part of an action string before the first colon, and matched case-sensitively.
     * It is filled only by registerActions during construction and only read after that, so a put
     * with a key already present replaces the earlier handler.
     */
    private final Map<String, ActionHandler> actionHandlers = new HashMap<>();

    @FunctionalInterface
    private interface ActionHandler {
        void handle(Player p, String arg, ClanMenuHolder holder, InventoryClickEvent e);
    }

    /**
     * Keeps the six services that the handlers use and then fills the handler table. Every
     * ClanMenu a handler opens is built from these same six references.
     */
    public ClanGUIListener(JavaPlugin plugin, ClanManager manager, LanguageService lang,
            LeaderboardService leaderboardService, com.syvotra.service.QuestService questService,
            com.syvotra.service.AbilityService abilityService) {
        this.plugin = plugin;
        this.manager = manager;
        this.lang = lang;
        this.leaderboardService = leaderboardService;
        this.questService = questService;
        this.abilityService = abilityService;

        registerActions();
    }

    /**
     * Each lambda reads the fields when it runs, not when it is stored. Handlers that reopen a
     * menu build a new ClanMenu each time instead of reusing one.
     */
    private void registerActions() {
        actionHandlers.put("CLOSE", (p, a, h, e) -> p.closeInventory());
        actionHandlers.put("NONE", (p, a, h, e) -> {
        });
        actionHandlers.put("CLOSE", (p, a, h, e) -> p.closeInventory());
        actionHandlers.put("MAP", (p, a, h, e) -> new ClanMenu(plugin, manager, lang, leaderboardService, questService,
                abilityService).openMap(p));
        actionHandlers.put("QUESTS", (p, a, h, e) -> new ClanMenu(plugin, manager, lang, leaderboardService,
                questService, abilityService).openQuests(p));
        actionHandlers.put("ABILITIES", (p, a, h, e) -> new ClanMenu(plugin, manager, lang, leaderboardService,
                questService, abilityService).openAbilities(p));

        // The argument names the ability and is compared without regard to case. An unknown name
        // leaves success false, so nothing is used and the menu stays open. The menu closes only
        // when the service reports that the ability was used.
        actionHandlers.put("USE_ABILITY", (p, a, h, e) -> {
            boolean success = false;
            if (a.equalsIgnoreCase("war_horn"))
                success = abilityService.useWarHorn(p);
            else if (a.equalsIgnoreCase("rally_point"))
                success = abilityService.useRallyPoint(p);

            if (success)
                p.closeInventory();
        });
        actionHandlers.put("CLAIM_MAP", (p, a, h, e) -> {
            // Arg: "cx:cz" chunk coordinates of the clicked slot

            String[] parts = a.split(":");
            // An empty argument or one without a colon splits into fewer than two parts and is
            // ignored. With "1:2:3" only the first two parts are used.
            if (parts.length < 2)
                return;
            // A part that is not an integer throws NumberFormatException, which the empty catch
            // below swallows, so the player sees no message.
            try {
                int cx = Integer.parseInt(parts[0]);
                int cz = Integer.parseInt(parts[1]);
                // The numbers are chunk coordinates, not block coordinates, and they are looked up
                // in the world the player currently stands in. For example, "3:-5" selects chunk x
                // 3, z -5.
                org.bukkit.Chunk chunk = p.getWorld().getChunkAt(cx, cz);

                // Only a successful claim reopens the map so the new claim shows. On failure the
                // player hears a bass note and the current map stays open.
                if (manager.claimChunk(p.getUniqueId(), chunk)) {
                    lang.sendMessage(p, "chunk_claimed");
                    p.playSound(p.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                    // Refresh map
                    new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openMap(p);
                } else {
                    lang.sendMessage(p, "claim_fail");
                    p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                }
            } catch (Exception ex) {
            }
        });
        actionHandlers.put("OPEN", (p, a, h, e) -> handleOpen(p, a));
        actionHandlers.put("PERKS", (p, a, h, e) -> new ClanMenu(plugin, manager, lang, leaderboardService,
                questService, abilityService).openPerks(p));
        actionHandlers.put("DIPLOMACY", (p, a, h, e) -> new ClanMenu(plugin, manager, lang, leaderboardService,
                questService, abilityService).openDiplomacy(p));
        // The argument runs as a command issued by the player, so the player's own permissions
        // apply. The menu closes afterwards whatever the command's result.
        actionHandlers.put("CMD", (p, a, h, e) -> {
            p.performCommand(a);
            p.closeInventory();
        });
        actionHandlers.put("CONSOLE", (p, a, h, e) -> {
            // Every "{player}" in the argument is replaced with the clicker's name before the
            // command is dispatched as the console sender.
            org.bukkit.Bukkit.dispatchCommand(org.bukkit.Bukkit.getConsoleSender(), a.replace("{player}", p.getName()));
            p.closeInventory();
        });
        // The argument is read as legacy text with ampersand color codes, turned into a Component
        // and sent to the player. The menu stays open.
        actionHandlers.put("MESSAGE",
                (p, a, h, e) -> lang.sendMessage(p, net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
                        .legacyAmpersand().deserialize(a)));

        // The checks run in order: permission, clan membership, ownership, then level 2 or higher.
        // The first one that fails sends its own message and stops the handler. The argument is
        // the color value passed unchanged to setColor.
        actionHandlers.put("COLOR_SET", (p, a, h, e) -> {
            if (!checkPerm(p, "clanforge.setcolor"))
                return;
            Clan clan = manager.getClanOf(p.getUniqueId());
            if (clan == null) {
                lang.sendMessage(p, "not_in_clan");
                return;
            }
            if (!clan.getOwner().equals(p.getUniqueId())) {
                lang.sendMessage(p, "must_be_owner");
                return;
            }
            if (clan.getLevel() < 2) {
                lang.sendMessage(p, "setcolor_level_error");
                return;
            }

            if (manager.setColor(p.getUniqueId(), a)) {
                lang.sendMessage(p, "color_set");
                p.closeInventory();
            } else {
                lang.sendMessage(p, "error_generic");
            }
        });

        actionHandlers.put("BASE_ACTION", (p, a, h, e) -> {
            // Only a plain right click leads toward deleting a base. Left, shift, middle and every
            // other click type go to the teleport branch.
            if (e.getClick() == org.bukkit.event.inventory.ClickType.RIGHT) {
                if (!checkPerm(p, "clanforge.base.del"))
                    return;
                // Deletion is not done here. It waits for the player's answer in the confirmation
                // menu.
                new ConfirmMenu(lang).openDeleteBase(p, a);
            } else {
                if (!checkPerm(p, "clanforge.base.tp"))
                    return;
                // The argument is the base name. A null location means the player has no base by
                // that name, and the menu then stays open.
                org.bukkit.Location loc = manager.getBase(p.getUniqueId(), a);
                if (loc != null) {
                    p.teleport(loc);
                    lang.sendMessage(p, "teleport_success", Collections.singletonMap("name", a));
                    p.closeInventory();
                } else {
                    lang.sendMessage(p, "base_not_found");
                }
            }
        });

        actionHandlers.put("BASE_SET", (p, a, h, e) -> {
            if (!checkPerm(p, "clanforge.base.set"))
                return;
            // New base names follow the current count. With two bases the new one is "base3". If a
            // lower-numbered base was deleted, the generated name can match an existing base, so
            // the number goes up until the name is free and no base is overwritten.
            List<String> bases = manager.listBases(p.getUniqueId());
            int count = bases.size();
            String baseName = "base" + (count + 1);
            while (bases.contains(baseName)) baseName = "base" + (++count + 1);
            // On success the bases menu reopens at its first page. On failure the current menu
            // stays open.
            if (manager.addBase(p.getUniqueId(), baseName, p.getLocation())) {
                lang.sendMessage(p, "base_set", Collections.singletonMap("name", baseName));
                p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_ANVIL_USE, 1f, 1f);
                new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openBases(p, 0);
            } else {
                lang.sendMessage(p, "base_set_fail");
                p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
            }
        });

        actionHandlers.put("BANK_DEPOSIT", (p, a, h, e) -> {
            // The inventory closes first so the player can type the amount. Zero, negative and
            // non-numeric input all reach the same invalid_amount branch, because the code throws
            // NumberFormatException itself for amounts that are not positive.
            p.closeInventory();
            lang.sendMessage(p, "bank_deposit_prompt");
            p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1f);

            manager.registerPendingInput(p.getUniqueId(), val -> {
                try {
                    double amount = Double.parseDouble(val);
                    if (amount <= 0)
                        throw new NumberFormatException();

                    if (manager.deposit(p.getUniqueId(), amount)) {
                        // The amount is shown as a double, so typing "50" reports "50.0".
                        lang.sendMessage(p, "bank_deposit_success", Collections.singletonMap("amount", amount + ""));
                        p.playSound(p.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                    } else {
                        lang.sendMessage(p, "bank_transaction_fail");
                        p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                    }
                } catch (NumberFormatException ex) {
                    lang.sendMessage(p, "invalid_amount");
                    p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                }
            });
        });

        // Mirrors the deposit flow. The only difference is that the parsed positive amount goes to
        // withdraw.
        actionHandlers.put("BANK_WITHDRAW", (p, a, h, e) -> {
            p.closeInventory();
            lang.sendMessage(p, "bank_withdraw_prompt");
            p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1f);

            manager.registerPendingInput(p.getUniqueId(), val -> {
                try {
                    double amount = Double.parseDouble(val);
                    if (amount <= 0)
                        throw new NumberFormatException();

                    if (manager.withdraw(p.getUniqueId(), amount)) {
                        lang.sendMessage(p, "bank_withdraw_success", Collections.singletonMap("amount", amount + ""));
                        p.playSound(p.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                    } else {
                        lang.sendMessage(p, "bank_transaction_fail");
                        p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                    }
                } catch (NumberFormatException ex) {
                    lang.sendMessage(p, "invalid_amount");
                    p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
                }
            });
        });

        // The typed text is passed untrimmed to requestAlly as the target name and echoed
        // unchanged in the confirmation message.
        actionHandlers.put("RELATION_ADD_ALLY", (p, a, h, e) -> {
            p.closeInventory();
            lang.sendMessage(p, "relation_add_ally_prompt");
            manager.registerPendingInput(p.getUniqueId(), val -> {
                if (manager.requestAlly(p.getUniqueId(), val)) {
                    lang.sendMessage(p, "alliance_request_sent", Collections.singletonMap("name", val));
                } else {
                    lang.sendMessage(p, "relation_fail");
                }
            });
        });

        actionHandlers.put("RELATION_ADD_RIVAL", (p, a, h, e) -> {
            p.closeInventory();
            lang.sendMessage(p, "relation_add_rival_prompt");
            manager.registerPendingInput(p.getUniqueId(), val -> {
                if (manager.requestRival(p.getUniqueId(), val)) {
                    lang.sendMessage(p, "rivalry_request_sent", Collections.singletonMap("name", val));
                } else {
                    lang.sendMessage(p, "relation_fail");
                }
            });
        });

        // The argument is the related clan's name from the button. The relations menu is reopened
        // whether or not the removal worked, so the list always reflects the current state.
        actionHandlers.put("RELATION_REMOVE_ALLY", (p, a, h, e) -> {
            if (manager.removeAlly(p.getUniqueId(), a))
                lang.sendMessage(p, "relation_removed", Collections.singletonMap("name", a));
            else
                lang.sendMessage(p, "relation_fail");
            new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openRelations(p);
        });

        actionHandlers.put("RELATION_REMOVE_RIVAL", (p, a, h, e) -> {
            if (manager.removeRival(p.getUniqueId(), a))
                lang.sendMessage(p, "relation_removed", Collections.singletonMap("name", a));
            else
                lang.sendMessage(p, "relation_fail");
            new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openRelations(p);
        });

        // With no clan, currentFF counts as false, so the request is to turn friendly fire on. Any
        // false result from setFriendlyFire is reported as must_be_owner.
        actionHandlers.put("TOGGLE_FF", (p, a, h, e) -> {
            if (!checkPerm(p, "clanforge.settings.toggle_friendly_fire"))
                return;
            Clan clan = manager.getClanOf(p.getUniqueId());
            boolean currentFF = clan != null && clan.isFriendlyFire();
            if (manager.setFriendlyFire(p.getUniqueId(), !currentFF)) {
                lang.sendMessage(p, "setting_toggled");
                new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openSettings(p);
            } else {
                lang.sendMessage(p, "must_be_owner");
            }
        });

        // Management Actions
        actionHandlers.put("MEMBER_ACTION", (p, a, h, e) -> {
            // A malformed UUID, a missing item meta or any other exception is swallowed, and no
            // menu opens.
            try {
                java.util.UUID target = java.util.UUID.fromString(a);
                // The member's name comes from the clicked item's display name as plain text. An
                // item without a display name yields an empty string.
                String name = plain(e.getCurrentItem().getItemMeta().displayName());
                // Open the actions menu for this member
                new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService)
                        .openMemberActions(p, target, name);
            } catch (Exception ignored) {
            }
        });

        actionHandlers.put("ACTION_PROMOTE", (p, a, h, e) -> {
            try {
                java.util.UUID target = java.util.UUID.fromString(a);
                // On success the members list reopens at its first page. On failure the current
                // menu stays open with only the message.
                if (manager.promoteMember(p.getUniqueId(), target)) {
                    lang.sendMessage(p, "member_promoted");
                    new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openMembers(p,
                            0); // Reset page
                } else {
                    lang.sendMessage(p, "promote_fail");
                }
            } catch (Exception ignored) {
            }
        });
        actionHandlers.put("ACTION_DEMOTE", (p, a, h, e) -> {
            try {
                java.util.UUID target = java.util.UUID.fromString(a);
                // Same flow as promotion but through demoteMember. An unparsable argument is
                // ignored silently.
                if (manager.demoteMember(p.getUniqueId(), target)) {
                    lang.sendMessage(p, "member_demoted");
                    new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openMembers(p,
                            0);
                } else {
                    lang.sendMessage(p, "demote_fail");
                }
            } catch (Exception ignored) {
            }
        });
        actionHandlers.put("ACTION_KICK", (p, a, h, e) -> {
            // Open Confirm Menu for Kick
            try {
                java.util.UUID target = java.util.UUID.fromString(a);
                // Lookup name
                String memName = org.bukkit.Bukkit.getOfflinePlayer(target).getName();
                // getName returns null for a UUID the server has no name for, so a generic label
                // is shown instead.
                if (memName == null)
                    memName = "Member";
                new ConfirmMenu(lang).openKickMember(p, target, memName);
            } catch (Exception ignored) {
            }
        });

        // Confirm Actions
        actionHandlers.put("CONFIRM_DELETE", (p, a, h, e) -> {
            // The argument is the base name chosen earlier. The bases list reopens at its first
            // page whatever the outcome.
            if (manager.removeBase(p.getUniqueId(), a)) {
                lang.sendMessage(p, "base_deleted", Collections.singletonMap("name", a));
            } else {
                lang.sendMessage(p, "base_delete_fail");
            }
            new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openBases(p, 0);
        });
        actionHandlers.put("CANCEL_DELETE", (p, a, h, e) -> new ClanMenu(plugin, manager, lang, leaderboardService,
                questService, abilityService).openBases(p, 0));

        // Unlike the other UUID handlers, a parse failure here sends error_generic. The members
        // list reopens at its first page in every case.
        actionHandlers.put("CONFIRM_KICK", (p, a, h, e) -> {
            try {
                java.util.UUID target = java.util.UUID.fromString(a);
                if (manager.kickMember(p.getUniqueId(), target)) {
                    lang.sendMessage(p, "member_kicked");
                } else {
                    lang.sendMessage(p, "kick_fail");
                }
            } catch (Exception ex) {
                lang.sendMessage(p, "error_generic");
            }
            new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openMembers(p, 0);
        });
        actionHandlers.put("CANCEL_KICK", (p, a, h, e) -> new ClanMenu(plugin, manager, lang, leaderboardService,
                questService, abilityService).openMembers(p, 0));

        actionHandlers.put("CLAN_INVITE", (p, a, h, e) -> {
            p.closeInventory();
            lang.sendMessage(p, "invite_prompt");
            manager.registerPendingInput(p.getUniqueId(), name -> {
                // Only a player currently online is found this way. Anyone else gets
                // player_not_found.
                org.bukkit.entity.Player t = org.bukkit.Bukkit.getPlayer(name);
                if (t != null) {
                    if (manager.invitePlayer(p.getUniqueId(), t.getUniqueId())) {
                        lang.sendMessage(p, "invite_sent", Collections.singletonMap("player", t.getName()));
                        // Notify target
                        lang.sendMessage(t, "invite_received", Collections.singletonMap("clan",
                                manager.getClanOf(p.getUniqueId()).getName()));
                    } else {
                        lang.sendMessage(p, "invite_fail");
                    }
                } else {
                    lang.sendMessage(p, "player_not_found");
                }
            });
        });

        actionHandlers.put("CLAN_CREATE", (p, a, h, e) -> {
            // The inventory closes before the membership check, so a player who is already in a
            // clan is left with only the message.
            p.closeInventory();
            // Already in a clan
            if (manager.getClanOf(p.getUniqueId()) != null) {
                lang.sendMessage(p, "already_in_clan");
                return;
            }
            // prompt
            lang.sendMessage(p, net.kyori.adventure.text.Component.text("§eEnter clan name in chat:"));
            manager.registerPendingInput(p.getUniqueId(), name -> {
                // Surrounding spaces are removed before use. Input that is blank after trimming
                // cancels the action instead of creating a clan.
                String cleanName = name.trim();
                if (cleanName.isEmpty()) {
                    lang.sendMessage(p, "action_cancelled");
                    return;
                }
                if (manager.createClan(cleanName, p)) {
                    lang.sendMessage(p, "clan_created", Collections.singletonMap("name", cleanName));
                } else {
                    lang.sendMessage(p, "clan_create_fail");
                }
            });
        });

        // Disbanding goes through a confirmation menu. The clan is removed only when the matching
        // confirm action runs.
        actionHandlers.put("CLAN_DISBAND",
                (p, a, h, e) -> new ConfirmMenu(lang).openDisbandClan(p));
        actionHandlers.put("CONFIRM_DISBAND", (p, a, h, e) -> {
            // On success the menu closes because the clan no longer exists. On failure the player
            // returns to the settings menu.
            if (manager.disbandClan(p.getUniqueId())) {
                lang.sendMessage(p, "clan_disbanded");
                p.closeInventory();
            } else {
                lang.sendMessage(p, "disband_fail");
                new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openSettings(p);
            }
        });
        actionHandlers.put("CANCEL_DISBAND", (p, a, h, e) -> new ClanMenu(plugin, manager, lang, leaderboardService,
                questService, abilityService).openSettings(p));

        // Leaving also waits for a confirmation before leaveClan is called.
        actionHandlers.put("CLAN_LEAVE",
                (p, a, h, e) -> new ConfirmMenu(lang).openLeaveClan(p));
        actionHandlers.put("CONFIRM_LEAVE", (p, a, h, e) -> {
            // Same pattern as disband: close on success, return to settings on failure.
            if (manager.leaveClan(p.getUniqueId())) {
                lang.sendMessage(p, "clan_left");
                p.closeInventory();
            } else {
                lang.sendMessage(p, "leave_fail");
                new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openSettings(p);
            }
        });
        actionHandlers.put("CANCEL_LEAVE", (p, a, h, e) -> new ClanMenu(plugin, manager, lang, leaderboardService,
                questService, abilityService).openSettings(p));

        actionHandlers.put("PAGE_PREV", (p, a, h, e) -> handlePagination(p, a, h, e));
        actionHandlers.put("PAGE_NEXT", (p, a, h, e) -> handlePagination(p, "PAGE_NEXT", h, e));

        actionHandlers.put("CLAN_SETTAG", (p, a, h, e) -> {
            // Membership, ownership and level 3 are checked before the inventory closes, so a
            // refused player keeps the menu open.
            Clan clan = manager.getClanOf(p.getUniqueId());
            if (clan == null) {
                lang.sendMessage(p, "not_in_clan");
                return;
            }
            if (!clan.getOwner().equals(p.getUniqueId())) {
                lang.sendMessage(p, "must_be_owner");
                return;
            }
            // Tag requires level 3
            if (clan.getLevel() < 3) {
                lang.sendMessage(p, net.kyori.adventure.text.Component.text("§cYour clan must be level 3 to set a tag."));
                return;
            }

            p.closeInventory();
            lang.sendMessage(p, net.kyori.adventure.text.Component.text("§eEnter new clan tag in chat:"));
            manager.registerPendingInput(p.getUniqueId(), tag -> {
                // The tag is trimmed, and blank input cancels. A successful setTag reopens the
                // main menu.
                String cleanTag = tag.trim();
                if (cleanTag.isEmpty()) {
                    lang.sendMessage(p, "action_cancelled");
                    return;
                }
                if (manager.setTag(p.getUniqueId(), cleanTag)) {
                    lang.sendMessage(p, "tag_set");
                    new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService).openMain(p);
                } else {
                    lang.sendMessage(p, "error_generic");
                }
            });
        });

        actionHandlers.put("CLAN_INFO", (p, a, h, e) -> {
            // Sends six lines. Each one is a localized label with the value appended as plain
            // text.
            Clan clan = manager.getClanOf(p.getUniqueId());
            if (clan == null) {
                lang.sendMessage(p, "not_in_clan");
                return;
            }

            // clan.getOwner() in this model is a UUID
            String ownerName = null;
            try {
                ownerName = org.bukkit.Bukkit.getOfflinePlayer(clan.getOwner()).getName();
            } catch (Exception ignored) {
            }
            // When no name is known, the owner's UUID string is shown instead.
            if (ownerName == null)
                ownerName = clan.getOwner().toString();

            lang.sendMessage(p, lang.getMessage("info_clan")
                    .append(net.kyori.adventure.text.Component.text(clan.getName())));
            lang.sendMessage(p, lang.getMessage("info_owner")
                    .append(net.kyori.adventure.text.Component.text(ownerName)));
            lang.sendMessage(p, lang.getMessage("info_members")
                    .append(net.kyori.adventure.text.Component.text(String.valueOf(clan.getMembers().size()))));
            // A missing tag shows "none" and a missing color shows "White".
            lang.sendMessage(p, lang.getMessage("info_tag").append(
                    net.kyori.adventure.text.Component.text(clan.getTag() != null ? clan.getTag() : "none")));
            lang.sendMessage(p, lang.getMessage("info_color").append(
                    net.kyori.adventure.text.Component.text(clan.getColor() != null ? clan.getColor() : "White")));
            lang.sendMessage(p, lang.getMessage("info_kills")
                    .append(net.kyori.adventure.text.Component.text(String.valueOf(clan.getKills()))));
        });
    }

    /**
     * Returns an empty string for a null component, so callers never have to check for null.
     */
    private String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }

    /**
     * On refusal the player is told which permission node is missing, and false tells the caller
     * to stop.
     */
    private boolean checkPerm(Player p, String perm) {
        if (!p.hasPermission(perm)) {
            lang.sendMessage(p, "no_permission", Collections.singletonMap("permission", perm));
            return false;
        }
        return true;
    }

    /**
     * Reacts only to players. Other entities that can click are ignored.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player))
            return;
        Player p = (Player) e.getWhoClicked();
        // getInventory is the top inventory of the view, so this checks whether the open menu is a
        // clan menu even when the click lands in the player's own inventory.
        InventoryHolder holder = e.getInventory().getHolder();

        if (holder instanceof ClanMenuHolder) {
            ClanMenuHolder cHolder = (ClanMenuHolder) holder;
            // The click is cancelled before the empty-slot check, so no item can be moved anywhere
            // while a clan menu is open, including through clicks on empty slots.
            e.setCancelled(true);
            if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR)
                return;

            // Action format: "TYPE" or "TYPE:arg"
            // The raw slot is the menu's own slot. Clicks in the player's inventory below have raw
            // slots past the menu's size, where no action is recorded, so they do nothing.
            String act = cHolder.getAction(e.getRawSlot());
            if (act != null) {
                String key = act;
                String arg = "";
                // Only the first colon splits, so "CLAIM_MAP:3:-5" gives the key CLAIM_MAP and the
                // argument "3:-5".
                int idx = act.indexOf(':');
                if (idx != -1) {
                    key = act.substring(0, idx);
                    arg = act.substring(idx + 1);
                }

                // An unknown key or a slot with no action does nothing beyond the cancelled click.
                ActionHandler handler = actionHandlers.get(key);
                if (handler != null) {
                    handler.handle(p, arg, cHolder, e);
                }
            }
        }
    }

    /**
     * The argument is matched exactly and is case-sensitive. An empty or unknown type opens
     * nothing. The color and bases menus need a permission first, and the paged menus open at
     * their first page.
     */
    private void handleOpen(Player p, String type) {
        ClanMenu menu = new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService);
        switch (type) {
            case "MAIN":
                menu.openMain(p);
                break;
            case "MEMBERS":
                menu.openMembers(p, 0);
                break;
            case "RANKS":
                menu.openRanks(p);
                break;
            case "BANK":
                menu.openBank(p);
                break;
            case "RELATIONS":
                menu.openRelations(p);
                break;
            case "SETTINGS":
                menu.openSettings(p);
                break;
            case "HELP":
                menu.openHelp(p);
                break;
            case "COLOR":
                if (checkPerm(p, "clanforge.setcolor"))
                    menu.openColor(p);
                break;
            case "BASES":
                if (checkPerm(p, "clanforge.base.view"))
                    menu.openBases(p, 0);
                break;
            case "STATS":
                menu.openStats(p);
                break;
            case "PERKS":
                menu.openPerks(p);
                break;
        }
    }

    /**
     * Trace: a title of "Members (Page 3)" gives "3" between "Page " and the last ")", so
     * currentPage is 2. Next then opens index 3, and previous opens index 1.
     */
    private void handlePagination(Player p, String action, ClanMenuHolder holder, InventoryClickEvent e) {
        // Parse current page from title
        String title = plain(e.getView().title());
        // "Title (Page X)"
        int currentPage = 0;
        // A title without the marker, or with text that does not parse, leaves currentPage at 0.
        // Previous then stays on 0.
        if (title.contains("(Page ")) {
            try {
                String pageStr = title.substring(title.lastIndexOf("Page ") + 5, title.lastIndexOf(")"));
                currentPage = Integer.parseInt(pageStr) - 1; // 0-indexed
            } catch (Exception ignored) {
            }
        }

        // The direction comes from the string passed in. The page buttons carry bare actions, so
        // PAGE_NEXT passes its own name and PAGE_PREV its empty argument. Any value ending in
        // "NEXT" moves forward, and anything else moves back.
        boolean next = action.equals("PAGE_NEXT") || action.endsWith("NEXT");
        // Going back is clamped at 0. Going forward passes currentPage + 1 on to the menu.
        int newPage = next ? currentPage + 1 : Math.max(0, currentPage - 1);

        ClanMenu menu = new ClanMenu(plugin, manager, lang, leaderboardService, questService, abilityService);
        // Only the members and bases menus are paged. For a holder of any other type the click
        // does nothing.
        if (holder.getType() == MenuType.MEMBERS) {
            menu.openMembers(p, newPage);
        } else if (holder.getType() == MenuType.BASES) {
            menu.openBases(p, newPage);
        }
    }
}
