/*
 * Contract for admin subcommands: a match name, help text, a permission node, an action, and
 * completion suggestions.
 */
package com.syvotra.commands;

import java.util.List;

import org.bukkit.command.CommandSender;

public interface SubCommand {
    String getName();
    String getDescription();
    String getSyntax();
    String getPermission();
    void perform(CommandSender sender, String[] args);
    List<String> getSubcommandArguments(CommandSender sender, String[] args);
}
