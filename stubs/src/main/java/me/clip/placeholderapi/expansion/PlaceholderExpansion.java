// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion: answers
// %identifier_params% placeholders once registered.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import standin.StandInServer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    /** Null leaves the placeholder as written. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /**
     * Always true, unlike PlaceholderAPI, which may refuse an expansion.
     */
    public boolean register() {
        StandInServer.get().registerExpansion(this);
        return true;
    }
}
