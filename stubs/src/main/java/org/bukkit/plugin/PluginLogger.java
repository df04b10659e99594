// Stand-in for the Paper API's org.bukkit.plugin.PluginLogger: a plug-in's logger, printing
// "[Name] message" lines (WARNING/SEVERE named, and an exception's first line) on the server output.
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import standin.StandInServer;

public class PluginLogger extends Logger {
    private static final SimpleFormatter FORMAT = new SimpleFormatter();
    private final String prefix;

    public PluginLogger(String name) {
        super(name, null);
        this.prefix = "[" + name + "] ";
        setUseParentHandlers(false);
        setLevel(Level.ALL);
    }

    @Override
    public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) return;
        String level = record.getLevel().intValue() >= Level.WARNING.intValue() ? record.getLevel().getName() + " " : "";
        StandInServer server = StandInServer.get();
        server.print(prefix + level + FORMAT.formatMessage(record));
        if (record.getThrown() != null) {
            // Only the exception's first line prints; Bukkit's logger prints the full stack trace.
            server.print(prefix + level + record.getThrown().toString().lines().findFirst().orElse(""));
        }
    }
}
