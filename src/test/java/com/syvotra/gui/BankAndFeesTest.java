package com.syvotra.gui;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Job 25: the clan bank through the menu's chat prompts and the Vault stand-in; upkeep and member fees. */
class BankAndFeesTest extends com.syvotra.ServerTestBase {

    @Override
    protected void configure(YamlConfiguration config) {
        config.set("features.upkeep_fee", true);
        config.set("features.member_fee", true);
        config.set("economy.upkeep.amount", 100);
        config.set("economy.upkeep.interval-hours", 1);
        // No grace: a clan that cannot pay is disbanded at the first charge.
        config.set("economy.upkeep.grace-days", 0);
        config.set("economy.member-fee.amount", 500);
        // 180 ms: not yet due again when upkeep has just charged in the same check.
        config.set("economy.member-fee.interval-hours", 0.00005);
    }

    /** Opens the bank from the menu, clicks deposit (11) or withdraw (15) and types the amount. */
    private List<String> bank(String who, int slot, String amount) {
        // Slot 12 opens the bank; the typed amount is acted on only after a tick runs.
        return run(who + " /clan menu", "click " + who + " 12", "click " + who + " " + slot,
                "chat " + who + " " + amount, "tick 1");
    }

    @Test
    void depositAndWithdrawMoveMoneyThroughThePrompt() {
        found("alice", "Wolves", "bob");
        run("money alice 1000");
        List<String> out = bank("alice", 11, "250");
        assertPrinted(out, "[alice] Type the amount to deposit in chat.");
        assertPrinted(out, "[alice] Deposited 250.0 into the clan bank.");
        assertPrinted(run("money alice"), "[money] alice 750.00");

        out = bank("alice", 15, "100");
        // The withdraw screen shows the balance left by the deposit.
        assertPrinted(out, "\"Balance: 250.0\"");
        assertPrinted(out, "[alice] Type the amount to withdraw in chat.");
        assertPrinted(out, "[alice] Withdrew 100.0 from the clan bank.");
        assertPrinted(run("money alice"), "[money] alice 850.00");

        // More than the clan holds, more than the player holds, a member without the withdraw right.
        assertPrinted(bank("alice", 15, "151"), "[alice] The transaction failed.");
        assertPrinted(bank("alice", 11, "851"), "[alice] The transaction failed.");
        assertPrinted(bank("bob", 15, "10"), "[bob] The transaction failed.");
        assertPrinted(bank("alice", 11, "abc"), "[alice] That is not a valid amount.");
        // None of the failed attempts moved money.
        assertPrinted(run("money alice"), "[money] alice 850.00");
        assertPrinted(run("alice /clan menu", "click alice 12"), "\"Balance: 150.0\"");
    }

    @Test
    void upkeepAndMemberFeesChargeOnTheirInterval() throws InterruptedException {
        found("alice", "Wolves", "bob", "carol");
        run("join dave", "dave /clan create Bears");
        // Bob can pay the 500 fee once and carol cannot; alice owns the clan and is charged none.
        run("money alice 0", "money bob 600", "money carol 100");
        // Wolves can cover the 100 upkeep; Bears holds nothing.
        clan("Wolves").deposit(150);

        // The check first runs at tick 1200, so nothing is charged a tick earlier.
        assertNotPrinted(run("tick 1199"), "[Clan]");
        List<String> out = run("tick 1");
        assertPrinted(out, "[alice] [Clan] Upkeep of 100.0 was charged from the clan bank.");
        assertPrinted(out, "[dave] [Clan] Your clan bank cannot cover the 100.0 upkeep.");
        assertPrinted(out, "[all] [Clan] Clan Bears was disbanded for failing to pay upkeep.");
        assertPrinted(out, "[bob] [Clan] Member fee of 500.0 was charged from your balance.");
        assertPrinted(out, "[carol] [Clan] You could not pay the 500.0 member fee and were kicked from the clan.");
        assertNotPrinted(out, "[alice] [Clan] Member fee");
        // 600 - 500 = 100.
        assertPrinted(run("money bob"), "[money] bob 100.00");

        // At the next check upkeep is not due again; the member fee is, and bob cannot pay it.
        Thread.sleep(200);
        out = run("tick 1200");
        assertNotPrinted(out, "Upkeep");
        assertPrinted(out, "[bob] [Clan] You could not pay the 500.0 member fee");
        // Carol and bob were kicked, leaving alice.
        assertPrinted(run("alice /clan info"), "Members: 1");
        // 150 - 100 upkeep = 50; the member fees did not go into the bank.
        assertPrinted(run("alice /clan menu", "click alice 12"), "\"Balance: 50.0\"");
    }
}
