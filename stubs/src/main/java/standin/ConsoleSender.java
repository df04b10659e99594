// Stand-in for a Paper server's console: holds every permission; what it is sent prints as "[console] text".
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;

public class ConsoleSender implements ConsoleCommandSender {
    @Override
    public void sendMessage(String message) { StandInServer.get().tell("console", message); }

    @Override
    public void sendMessage(Component message) { StandInServer.get().tell("console", message); }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public boolean isOp() { return true; }
}
