// Stand-in for the Paper API's org.bukkit.command.CommandSender: anyone who can run commands and be
// sent messages (an Adventure audience, as on Paper).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    @Override
    void sendMessage(Component message);

    String getName();
    boolean hasPermission(String permission);
    boolean isOp();
}
