/*
 * Checks that enabling writes the data folder's files, and that a clan created before a restart is
 * still found after it, so stopping saves clans and the next enable loads them.
 */
package com.syvotra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTestBase {

    @Test
    void enablesWritesItsFilesAndSavesOnStop() {
        assertPrinted(server.output(), "Clans plugin enabled.");
        File data = new File(serverDir, "plugins/ClanForge");
        for (String name : List.of("config.yml", "levels.yml", "ranks.yml", "menus.yml", "lang/en.yml", "data.db")) {
            assertTrue(new File(data, name).isFile(), name);
        }
        run("join alice", "alice /clan create Wolves");
        // Stops and starts again on the same folder, so Wolves can only come back from what was
        // saved on disk.
        restart();
        assertPrinted(run("join alice", "alice /clan info"), "Clan: ");
        assertPrinted(server.output(), "Clans plugin enabled.");
    }
}
