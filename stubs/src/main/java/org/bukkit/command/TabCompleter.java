// Stand-in for the Paper API's org.bukkit.command.TabCompleter.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** Null lets the server suggest online player names. */
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
