package com.syvotra.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;
import com.syvotra.model.Clan;

class QuestTest extends ServerTestBase {

    @Test
    void breaksAndZombieKillsAdvanceQuestsThatCompleteOnce() {
        run("join alice", "join bob", "alice /clan create Wolves");
        Clan clan = clan("Wolves");
        // Only the quests' own targets count, and only for clan members.
        run("break alice IRON_ORE", "break alice STONE", "break alice STONE", "break alice DIRT",
                "mobkill alice SKELETON", "break bob STONE", "mobkill bob ZOMBIE");
        // DIRT, skeletons and bob's actions from before he had a clan are absent. Progress values
        // are doubles.
        assertEquals(Map.of("mine_iron", 1.0, "mine_stone", 2.0), clan.getQuestProgress());
        // A break that another clan's land refuses counts for nothing.
        run("bob /clan create Bears", "bob /clan claim", "break alice STONE");
        assertEquals(2.0, clan.getQuestProgress().get("mine_stone"));

        // The goals are fixed in the code: 100 zombies complete "Zombie Slayer".
        List<String> out = run(Collections.nCopies(99, "mobkill alice ZOMBIE").toArray(String[]::new));
        assertNotPrinted(out, "completed the quest");
        out = run("mobkill alice ZOMBIE", "mobkill alice ZOMBIE");
        // The 100th kill completes the quest, and the 101st announces nothing more.
        assertEquals(1, out.stream().filter(l -> l.contains("completed the quest")).count(), String.join("\n", out));
        assertPrinted(out, "[all] Clan Wolves has completed the quest: Zombie Slayer!");
        // The reward is given once, and progress stays capped at 100 after the extra kill.
        assertEquals(500.0, clan.getExperience());
        assertEquals(100.0, clan.getQuestProgress().get("kill_zombies"));
    }
}
