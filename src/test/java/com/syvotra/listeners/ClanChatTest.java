/*
 * Drives clan and alliance chat through console lines and checks who receives each message:
 * clanmates, allied members, a player in admin spy mode, or everyone. The chat mode set by /clan
 * chat carries over between run calls, so each assertion depends on the toggles sent before it.
 */
package com.syvotra.listeners;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;

class ClanChatTest extends ServerTestBase {

    @Test
    void clanAndAllyChatReachTheirMembersAndSpies() {
        found("alice", "Wolves", "bob");
        run("join carol", "join dave", "op dave", "carol /clan create Bears", "alice /clan ally add Bears", "carol /clan ally accept Wolves");

        assertPrinted(run("alice /clan chat"), "Clan chat on.");
        List<String> out = run("chat alice hi clan");
        assertPrinted(out, "[bob] [Clan] alice: hi clan");
        // Clan chat reaches neither carol, who is in the allied clan, nor dave before he turns spy
        // mode on, nor the public channel.
        assertNotPrinted(out, "[carol]");
        assertNotPrinted(out, "[dave]");
        assertNotPrinted(out, "[all]");

        assertPrinted(run("dave /aclan spy"), "Spy mode ENABLED");
        assertPrinted(run("chat alice hi again"), "[dave] [Spy] Wolves alice: hi again");

        assertPrinted(run("alice /clan chat ally"), "Alliance chat on.");
        out = run("chat alice hi allies");
        assertPrinted(out, "[bob] [Ally] Wolves alice: hi allies");
        assertPrinted(out, "[carol] [Ally] Wolves alice: hi allies");
        assertPrinted(out, "[dave] [Spy] Wolves alice: hi allies");

        // Sending the ally toggle while alliance chat is on turns clan chat off entirely, so the
        // next message goes to everyone as plain chat.
        assertPrinted(run("alice /clan chat ally"), "Clan chat off.");
        assertPrinted(run("chat alice hi all"), "[all] <alice> hi all");
    }
}
