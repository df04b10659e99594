package com.syvotra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.syvotra.api.ClanForge;
import com.syvotra.model.Clan;

import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder and enables ClanForge in it as the server would, so
 * a test types console lines and reads what players were sent.
 */
public abstract class ServerTestBase {

    /**
     * JUnit gives each test a new empty folder, so no config or clan data carries from one test to
     * the next.
     */
    @TempDir
    protected File serverDir;
    protected StandInServer server;
    protected ClansPlugin plugin;

    /** Settings a test needs in config.yml before the plug-in enables; the jar's config fills the rest. */
    protected void configure(YamlConfiguration config) {
    }

    @BeforeEach
    void startServer() throws IOException {
        File dataFolder = new File(serverDir, "plugins/ClanForge");
        dataFolder.mkdirs();
        YamlConfiguration config = new YamlConfiguration();
        // The storage paths default to the process's working folder; each test keeps its own.
        config.set("database.sqlite.file", new File(dataFolder, "data.db").getPath());
        config.set("database.yaml.file", new File(dataFolder, "clans.yml").getPath());
        // Runs after the storage paths are set, so a subclass can override them too.
        configure(config);
        config.save(new File(dataFolder, "config.yml"));
        start();
    }

    @AfterEach
    void stopServer() {
        // server is null when startup failed in setup, and there is then nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    protected void start() {
        server = StandInServer.start(serverDir);
        // plugin is replaced on every start, so after restart a test must read it again rather
        // than keep the old instance.
        plugin = server.loadPlugin(ClansPlugin.class);
    }

    /** Stops the server, saving as `stop` does, and starts it again on the same folder. */
    protected void restart() {
        server.stop();
        start();
    }

    protected List<String> run(String... lines) {
        return server.run(lines);
    }

    /** The owner joins and creates the clan; each member joins the server, is invited and joins it. */
    protected List<String> found(String owner, String clan, String... members) {
        // Each member's lines run in order: join the server, be invited by the owner, then accept.
        List<String> lines = new ArrayList<>(List.of("join " + owner, owner + " /clan create " + clan));
        for (String m : members) {
            lines.addAll(List.of("join " + m, owner + " /clan invite " + m, m + " /clan join"));
        }
        return run(lines.toArray(new String[0]));
    }

    protected static Clan clan(String name) {
        // Matching follows getClan; ApiTest finds Wolves by the lower-case name.
        return ClanForge.getInstance().getClan(name);
    }

    /**
     * Substring match on any line, so the text may follow a prefix such as [alice].
     */
    protected static void assertPrinted(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)),
                () -> "expected a line with '" + text + "' in:\n" + String.join("\n", out));
    }

    /**
     * Passes on empty output and checks only the lines it is given.
     */
    protected static void assertNotPrinted(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(l -> l.contains(text)),
                () -> "expected no line with '" + text + "' in:\n" + String.join("\n", out));
    }
}
