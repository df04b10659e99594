/*
 * Writes its own levels.yml so that level 1 allows 60 members and 60 bases. The test then fills
 * one clan with 46 members and 46 bases. That is one more than a 45-entry page, so page 2 holds a
 * single entry in slot 0. For both the members and the bases screen, the test walks forward to
 * page 2, back to page 1, and then returns to the main menu.
 */
package com.syvotra.gui;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.syvotra.ServerTestBase;

/** Job 24: the members and bases screens page past 45 entries. */
class MenuPagesTest extends ServerTestBase {

    @Override
    protected void configure(YamlConfiguration config) {
        // Room for 46 members and 46 bases at level 1.
        YamlConfiguration levels = new YamlConfiguration();
        // Level 1 costs nothing and allows 60 members and 60 bases, more than the 46 the test
        // creates.
        levels.set("levels.1.cost", 0);
        levels.set("levels.1.max_members", 60);
        levels.set("levels.1.max_bases", 60);
        try {
            // The file goes under serverDir in the plugin's folder, and an IOException is rethrown
            // unchecked so that setup fails.
            levels.save(new File(serverDir, "plugins/ClanForge/levels.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void membersAndBasesPageForwardAndBack() {
        List<String> lines = new ArrayList<>(List.of("join alice", "alice /clan create Wolves", "alice /clan setbase b0"));
        // p1 to p45 plus alice make 46 members, and b0 to b45 make 46 bases.
        for (int i = 1; i <= 45; i++) {
            lines.addAll(List.of("join p" + i, "alice /clan invite p" + i, "p" + i + " /clan join", "alice /clan setbase b" + i));
        }
        run(lines.toArray(String[]::new));

        run("alice /clan menu");
        // Each entry gives the main-menu slot, the screen title and the slot that returns to the
        // main menu.
        for (String[] screen : new String[][] {{"10", "Clan Members", "49"}, {"15", "Clan Bases", "48"}}) {
            List<String> out = run("click alice " + screen[0]);
            // Page 1 is full, so it has a next arrow in slot 53 and no previous arrow.
            assertPrinted(out, "53 ARROW \"Next Page\"");
            assertNotPrinted(out, "\"Previous Page\"");
            out = run("click alice 53");
            assertPrinted(out, "[alice opens] " + screen[1] + " (Page 2)");
            // The 46th entry is alone on page 2, in slot 0.
            assertPrinted(out, "  0 ");
            assertNotPrinted(out, "  1 ");
            assertNotPrinted(out, "\"Next Page\"");
            // Slot 45 goes back to page 1.
            assertPrinted(run("click alice 45"), "[alice opens] " + screen[1] + " (Page 1)");
            run("click alice " + screen[2]);
        }
    }
}
