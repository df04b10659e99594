/*
 * Drives the clan GUI the way a player would. "/clan menu" opens the main screen, "click <player>
 * <slot>" presses a slot on the screen that player has open, and "chat" followed by "tick 1"
 * answers a prompt. Screens come back as printed item lines of the form "  <slot> <MATERIAL>
 * "<name>"", which the assertions and slotOf read. Each click depends on which screen the previous
 * step left open, so the order of steps inside a test matters. One test ages a prompt through
 * reflection on ClanManager's private pendingInputTimes map.
 */
package com.syvotra.gui;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;
import com.syvotra.service.ClanManager;

/** Job 24: /clan menu and the screens and actions reached from it, clicked on the stand-in. */
class ClanMenuTest extends ServerTestBase {

    /**
     * Founds Wolves with alice as owner and the given players as members.
     */
    private void wolves(String... members) {
        found("alice", "Wolves", members);
    }

    /** The slot a printed inventory shows an item named so in. */
    private static int slotOf(List<String> out, String name) {
        // Item lines start with two spaces; the first one whose quoted name matches is used, and a
        // missing item fails with the whole output.
        String line = out.stream().filter(l -> l.startsWith("  ") && l.contains("\"" + name + "\"")).findFirst()
                .orElseThrow(() -> new AssertionError("no item " + name + " in:\n" + String.join("\n", out)));
        // For "  3 PLAYER_HEAD "bob"", trimming and splitting on spaces gives "3" as the slot.
        return Integer.parseInt(line.trim().split(" ")[0]);
    }

    @Test
    void mainMenuReachesEveryScreenAndBack() {
        wolves();
        // The main menu is a 54-slot inventory.
        assertPrinted(run("alice /clan menu"), "[alice opens] Clan Menu (54)");
        // main slot, title, a line of the screen, its back button
        String[][] screens = {
            {"10", "Clan Members (Page 1)", "PLAYER_HEAD \"alice\"", "49"},
            {"11", "Clan Ranks", "\"Leader\" | Priority: 100", "49"},
            {"12", "Clan Bank", "\"Balance: 0.0\"", "22"},
            {"13", "Clan Relations", "\"Add Ally\"", "49"},
            {"14", "Clan Diplomacy", "\"Diplomatic Treaties\"", "22"},
            {"15", "Clan Bases (Page 1)", "\"Set Base Here\"", "48"},
            {"16", "Clan Settings", "\"Friendly Fire: OFF\"", "22"},
            {"19", "Top Clans", "\"#1 Wolves\"", "26"},
            {"21", "Clan Quests", "\"Iron Miner\"", "22"},
            {"22", "Clan Abilities", "\"War Horn\"", "22"},
            {"23", "Clan Perks", "\"Level 1 Perks\"", "22"},
            {"24", "Clan Colour", "\"Dark Red\"", "26"},
            {"25", "Clan Help", "\"Getting Started\"", "22"},
        };
        // Each screen must return to the main menu through its back slot, because the next row
        // clicks a main-menu slot.
        for (String[] s : screens) {
            List<String> out = run("click alice " + s[0]);
            assertPrinted(out, "[alice opens] " + s[1] + " (");
            assertPrinted(out, s[2]);
            assertPrinted(run("click alice " + s[3]), "[alice opens] Clan Menu");
        }
        // Diplomacy's Alliances and Rivalries lead to the relations screen.
        for (String slot : new String[] {"11", "13"}) {
            // Slot 14 opens Diplomacy, and slots 11 and 13 there both lead to Relations, whose
            // slot 49 goes back to the main menu.
            run("click alice 14");
            assertPrinted(run("click alice " + slot), "[alice opens] Clan Relations");
            run("click alice 49");
        }
        // On the main menu itself, slot 49 closes the inventory.
        assertPrinted(run("click alice 49"), "[alice closes] Clan Menu");
    }

    @Test
    void createInviteInfoAndTagFromTheMenu() {
        // bob has no clan yet, so slot 38 on his menu starts creation through a chat prompt.
        run("join bob", "join carol", "bob /clan menu");
        // The prompt shows plain, without a stray mis-encoded character.
        assertPrinted(run("click bob 38"), "[bob] Enter clan name in chat:");
        // The chat answer takes effect only once a tick has run.
        assertPrinted(run("chat bob Bears", "tick 1"), "[bob] Clan Bears created.");

        List<String> out = run("bob /clan menu");
        // Once bob has a clan, the same slot 38 shows that the clan was created.
        assertPrinted(out, "38 EMERALD \"Clan Created\"");
        assertPrinted(run("click bob 4"), "[bob] Clan: Bears");
        assertPrinted(run("click bob 40"), "[bob] Type the name of the player to invite in chat.");
        out = run("chat bob carol", "tick 1");
        assertPrinted(out, "[bob] Invited carol to your clan.");
        assertPrinted(out, "[carol] You were invited to join Bears.");

        run("bob /clan menu");
        // Setting a tag needs level 3; setLevel raises the clan directly, without going through
        // any command.
        assertPrinted(run("click bob 42"), "[bob] Your clan must be level 3 to set a tag.");
        clan("Bears").setLevel(3);
        assertPrinted(run("click bob 42"), "[bob] Enter new clan tag in chat:");
        out = run("chat bob BRS", "tick 1");
        assertPrinted(out, "[bob] Clan tag set.");
        assertPrinted(out, "Tag: BRS");
    }

    @Test
    void membersPromoteDemoteAndKickWithConfirm() {
        wolves("bob");
        run("alice /clan menu");
        // bob's head slot is read from the members page instead of being hard-coded.
        int bob = slotOf(run("click alice 10"), "bob");
        // The manage screen for a member has 27 slots.
        assertPrinted(run("click alice " + bob), "[alice opens] Manage bob (27)");
        assertPrinted(run("click alice 11"), "[alice] Member promoted.");
        // Clicking bob's slot again shows the new rank after each action.
        assertPrinted(run("click alice " + bob), "Rank: Officer");
        assertPrinted(run("click alice 13"), "[alice] Member demoted.");
        assertPrinted(run("click alice " + bob), "Rank: Member");

        // On the manage screen, slot 15 opens the kick confirmation.
        assertPrinted(run("click alice 15"), "[alice opens] Kick bob? (27)");
        // On the confirmation, slot 15 cancels and leads back to a screen that still shows bob.
        assertPrinted(run("click alice 15"), "PLAYER_HEAD \"bob\"");
        run("click alice " + bob, "click alice 15");
        // Slot 11 confirms, and the refreshed screen no longer shows bob's head.
        List<String> out = run("click alice 11");
        assertPrinted(out, "[alice] Member kicked.");
        assertNotPrinted(out, "\"bob\"");
    }

    @Test
    void basesSetTeleportAndDeleteWithConfirm() {
        wolves();
        // Slot 15 opens the bases screen, where slot 49 sets a base at the player's position.
        run("alice /clan menu", "click alice 15");
        List<String> out = run("click alice 49");
        assertPrinted(out, "[alice] Base base1 set.");
        assertPrinted(out, "0 CAMPFIRE \"base1\"");
        // Level 1 holds one base.
        assertPrinted(run("click alice 49"), "[alice] Could not set the base");

        // A left-click on the base returns alice to 0 64 0, where she set it.
        out = run("tp alice 100 64 100", "click alice 0");
        assertPrinted(out, "[alice teleported] world 0 64 0");
        assertPrinted(out, "[alice] Teleported to base base1.");

        run("alice /clan menu", "click alice 15");
        // A right-click on a base opens the delete confirmation.
        assertPrinted(run("click alice 0 right"), "[alice opens] Delete base base1? (27)");
        // Slot 15 cancels, and base1 is still listed.
        assertPrinted(run("click alice 15"), "0 CAMPFIRE \"base1\"");
        run("click alice 0 right");
        // Slot 11 confirms the delete, and the entry leaves the list.
        out = run("click alice 11");
        assertPrinted(out, "[alice] Base base1 deleted.");
        assertNotPrinted(out, "\"base1\"");

        // The menu's next name, base2, is taken: it doesn't replace that base at the limit.
        assertPrinted(run("alice /clan setbase base2", "alice /clan menu", "click alice 15", "click alice 49"),
                "[alice] Could not set the base");
    }

    @Test
    void theQuestScreenOpensOnAMenuBuiltWithoutServices() {
        wolves();
        // A ClanMenu made from only the plugin, ClanManager and LanguageService must still open
        // the 27-slot quest screen.
        new ClanMenu(plugin, plugin.getClanManager(), plugin.getLanguageService()).openQuests(Bukkit.getPlayerExact("alice"));
        assertPrinted(server.output(), "[alice opens] Clan Quests (27)");
    }

    @Test
    void relationsAddByPromptAndRemove() {
        wolves("bob");
        // Slot 13 opens Relations; slot 47 there prompts for a clan to ally with.
        run("join carol", "carol /clan create Bears", "alice /clan menu", "click alice 13");
        assertPrinted(run("click alice 47"), "[alice] Type the name of the clan to ally with in chat.");
        assertPrinted(run("chat alice Bears", "tick 1"), "[alice] Alliance request sent to Bears.");
        // carol accepts by command, and alice reopens the menu to see the alliance.
        run("carol /clan ally accept Wolves", "alice /clan menu");
        assertPrinted(run("click alice 13"), "0 EMERALD_BLOCK \"Ally: Bears\"");
        // Only the owner removes a relation.
        List<String> out = run("bob /clan menu", "click bob 13", "click bob 0");
        assertPrinted(out, "[bob] Could not do that with this clan.");
        assertPrinted(out, "0 EMERALD_BLOCK \"Ally: Bears\"");
        // alice's Relations screen is still open from before, so slot 0 is the Bears alliance.
        out = run("click alice 0");
        assertPrinted(out, "[alice] Relation with Bears removed.");
        assertNotPrinted(out, "Ally: Bears");

        // Slot 51 prompts for a clan to declare a rival.
        assertPrinted(run("click alice 51"), "[alice] Type the name of the clan to declare a rival in chat.");
        assertPrinted(run("chat alice Bears", "tick 1"), "[alice] Rivalry request sent to Bears.");
        run("alice /clan menu", "click alice 13", "click alice 47");
        // No clan is named Nobody, so the ally request fails.
        assertPrinted(run("chat alice Nobody", "tick 1"), "[alice] Could not do that with this clan.");
    }

    @Test
    void settingsFriendlyFireLeaveAndDisbandWithConfirm() {
        wolves("bob");
        // Slot 16 opens settings; slot 11 toggles friendly fire and redraws the screen.
        run("alice /clan menu", "click alice 16");
        List<String> out = run("click alice 11");
        assertPrinted(out, "[alice] Setting changed.");
        assertPrinted(out, "\"Friendly Fire: ON\"");

        run("bob /clan menu", "click bob 16");
        // Only the owner may toggle the setting.
        assertPrinted(run("click bob 11"), "[bob] Only the clan owner can do that.");
        // Slot 13 opens the leave confirmation, and slot 11 confirms it.
        assertPrinted(run("click bob 13"), "[bob opens] Leave your clan? (27)");
        assertPrinted(run("click bob 11"), "[bob] You left your clan.");

        // The owner cannot leave and goes back to the settings.
        run("click alice 13");
        out = run("click alice 11");
        assertPrinted(out, "[alice] Could not leave the clan.");
        assertPrinted(out, "[alice opens] Clan Settings");

        // Slot 15 opens the disband confirmation.
        assertPrinted(run("click alice 15"), "[alice opens] Disband your clan? (27)");
        // A click in the player's own inventory, on the slot the confirm button has above, does nothing.
        run("put alice 29 STONE");
        // The click on slot 29 falls in alice's own inventory, so nothing is disbanded.
        assertNotPrinted(run("click alice 29"), "disbanded");
        assertPrinted(run("click alice 11"), "[alice] Your clan has been disbanded.");
    }

    @Test
    void colourAndMapClaim() {
        wolves();
        run("alice /clan menu", "click alice 24");
        // Slot 24 opens the colour screen; choosing a colour needs level 2.
        assertPrinted(run("click alice 21"), "[alice] Your clan must be level 2 to change colour.");
        clan("Wolves").setLevel(2);
        assertPrinted(run("click alice 21"), "[alice] Clan colour set.");
        // The main menu's colour item shows the colour just chosen.
        assertPrinted(run("alice /clan menu"), "\"Clan Colour\" | Current: DARK_RED");

        // Slot 20 opens the map, and clicking a cell claims that chunk.
        run("click alice 20");
        List<String> out = run("click alice 23");
        assertPrinted(out, "[alice] Chunk claimed.");
        // The claimed cell redraws as a lime pane marking the clan's own territory.
        assertPrinted(out, "23 LIME_STAINED_GLASS_PANE \"Wolves\" | Relation: Your Territory | Coords: 1, 0");
        // A claimed chunk carries no claim action any more.
        assertNotPrinted(run("click alice 23"), "[alice]");
    }

    @Test
    @SuppressWarnings("unchecked")
    void chatPromptsExpire() throws ReflectiveOperationException {
        wolves();
        run("money alice 1000", "alice /clan menu", "click alice 12", "click alice 11");
        // Prompts expire after a minute of wall-clock time; age this one past that.
        Field times = ClanManager.class.getDeclaredField("pendingInputTimes");
        times.setAccessible(true);
        ((Map<UUID, Long>) times.get(plugin.getClanManager())).replaceAll((id, t) -> t - 61_000);
        List<String> out = run("chat alice 250", "tick 1");
        // Once expired, the chat line goes out as ordinary chat to everyone.
        assertPrinted(out, "[all] <alice> 250");
        assertNotPrinted(out, "Deposited");
        // No deposit happened, so alice still has 1000.
        assertPrinted(run("money alice"), "[money] alice 1000.00");
    }
}
