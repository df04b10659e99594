/*
 * Checks the text printed by /clan help, by an unknown sub-command and by bare /aclan, and tab
 * completion of sub-command names and then of their arguments.
 */
package com.syvotra.commands;

import com.syvotra.ServerTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;

class HelpAndTabTest extends ServerTestBase {

    /** Job 22: /clan help, /clan alone, an unknown sub-command and /aclan. */
    @Test
    void helpListings() {
        run("join alice");
        List<String> help = run("alice /clan help");
        assertPrinted(help, "[alice] --- Clan commands ---");
        assertPrinted(help, "/clan mail <send|list|clear> [message] - Clan mail system");
        assertPrinted(help, "/clan help - Show help menu");
        // Bare /clan gives one usage line, while an unknown sub-command prints the full help list.
        assertPrinted(run("alice /clan"), "[alice] Usage: /clan <subcommand>. Type /clan help for the list.");
        List<String> unknown = run("alice /clan fly");
        assertPrinted(unknown, "[alice] --- Clan commands ---");
        assertPrinted(unknown, "[alice] /clan create <tag> - Create a new Clan");
        List<String> admin = run("alice /aclan");
        assertPrinted(admin, "[alice] --- Clan admin commands ---");
        assertPrinted(admin, "[alice] /aclan spy - Toggle clan chat spy mode");
        assertPrinted(admin, "[alice] /aclan wars [end <clan>]");
        // The console is refused even for help, which only players may use.
        assertPrinted(run("console /clan help"), "[console] Only players can use this command.");
    }

    /** Job 23: sub-command names, then what each takes. */
    @Test
    void tabCompletion() {
        run("join alice", "join bob", "alice /clan create Wolves", "bob /clan create Bears", "alice /clan setbase camp");
        assertPrinted(run("tab alice /clan t"), "[tab] tpbase, top");
        // Completion after TOP matches despite the upper case and lists the top categories.
        assertPrinted(run("tab alice /clan TOP "), "[tab] kills, level, balance, deaths, kdr");
        // Argument completion filters by prefix regardless of case, so b matches Bears here and w
        // matches Wolves below.
        assertPrinted(run("tab alice /clan info b"), "[tab] Bears");
        // tpbase completes the names of the player's own clan bases.
        assertPrinted(run("tab alice /clan tpbase "), "[tab] camp");
        assertPrinted(run("tab alice /clan war "), "[tab] invite, accept, status");
        assertPrinted(run("tab alice /clan war accept w"), "[tab] Wolves");
        assertPrinted(run("tab alice /clan chat "), "[tab] ally");
        assertPrinted(run("tab alice /clan invite b"), "[tab] bob");
    }
}
