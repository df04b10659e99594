// Stand-in for the Paper API's org.bukkit.command.Command: a command with its plugin.yml usage
// and permission.
package org.bukkit.command;

public abstract class Command {
    private String usage = "";
    private String permission;

    /**
     * Name is dropped, unlike Bukkit's Command, which keeps it.
     */
    protected Command(String name) {
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getUsage() { return usage; }
    public void setUsage(String usage) { this.usage = usage; }
    public void setPermission(String permission) { this.permission = permission; }

    /** True when the sender holds the command's permission (any of a ;-list), else tells them. */
    public boolean testPermission(CommandSender sender) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) {
            if (sender.hasPermission(p)) return true;
        }
        sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
        return false;
    }
}
