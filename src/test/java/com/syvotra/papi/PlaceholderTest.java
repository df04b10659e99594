package com.syvotra.papi;

import com.syvotra.ServerTestBase;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTestBase {

    /** Job 33: %clanforge_<key>% answers from the player's clan through PlaceholderAPI. */
    @Test
    void placeholdersAnswerFromThePlayersClan() {
        // alice becomes an operator only to run the admin commands on her own clan.
        run("join alice", "join bob", "alice /clan create Wolves", "alice /clan setbase camp",
                "op alice", "alice /aclan verify Wolves", "alice /aclan permanent Wolves");
        assertPrinted(run("papi alice %clanforge_name% %clanforge_level% %clanforge_member_count% %clanforge_owner%"),
                "[papi] Wolves 1 1 alice");
        assertPrinted(run("papi alice %clanforge_verified% %clanforge_permanent% %clanforge_base_camp_coords%"),
                "[papi] yes yes world:0,64,0");
        // An unknown key stays as written; a player without a clan has only has_clan.
        assertPrinted(run("papi alice %clanforge_has_clan% %clanforge_nope%"), "[papi] yes %clanforge_nope%");
        // bob has no clan. has_clan answers no, and name gives an empty string, seen between the
        // brackets.
        assertPrinted(run("papi bob [%clanforge_has_clan%|%clanforge_name%]"), "[papi] [no|]");
    }
}
