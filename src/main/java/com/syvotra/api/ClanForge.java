package com.syvotra.api;

import com.syvotra.ClansPlugin;
import com.syvotra.model.Clan;
import com.syvotra.service.ClanManager;
import com.syvotra.service.LeaderboardService;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * A public API for other plugins to get clan information.
 */
public class ClanForge {

    /**
     * Set by the last constructor call; null until the plugin has built one.
     */
    private static ClanForge instance;
    private final ClansPlugin plugin;
    private final ClanManager clanManager;

    public ClanForge(ClansPlugin plugin) {
        this.plugin = plugin;
        // Captured once, so the plugin's manager must already be loaded when this is constructed.
        this.clanManager = plugin.getClanManager();
        instance = this;
    }

    /**
     * May return null before enabling reaches ClanForge or if enabling stopped early.
     */
    public static ClanForge getInstance() {
        return instance;
    }

    /** Fetches the {@link ClanManager} instance. */
    public ClanManager getClanManager() {
        return clanManager;
    }

    /**
     * Gets a {@link Clan} by its name.
     * @param name the name of the clan
     * @return the {@link Clan} object, or null if not found
     */
    public Clan getClan(String name) {
        return clanManager.getClanByName(name);
    }

    /**
     * Gets the {@link Clan} a player belongs to.
     * @param player the player
     * @return the {@link Clan} object, or null if the player is not in a clan
     */
    public Clan getClan(Player player) {
        return clanManager.getClanOf(player.getUniqueId());
    }

    /**
     * Gets the {@link Clan} a player belongs to by their UUID.
     * @param uuid the player's UUID
     * @return the {@link Clan} object, or null if the player is not in a clan
     */
    public Clan getClan(UUID uuid) {
        return clanManager.getClanOf(uuid);
    }

    /** Fetches the list of all registered clans. */
    public List<Clan> getAllClans() {
        // The returned list comes straight from the manager.
        return clanManager.getAllClans();
    }

    /**
     * Fetches the clan {@link com.syvotra.service.LeaderboardService}.
     * @return the leaderboard service
     */
    public com.syvotra.service.LeaderboardService getLeaderboardService() {
        // Read from the plugin on each call, so this reflects the current service rather than one
        // captured at construction.
        return plugin.getLeaderboardService();
    }
}
