/*
 * Carries a newly created clan and the player who created it to Bukkit listeners, with one static
 * handler list shared by every instance.
 */
package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after a player creates a clan; it cannot be cancelled.
 */
public class ClanCreateEvent extends ClanEvent {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;

    public ClanCreateEvent(Clan clan, Player player) {
        super(clan);
        this.player = player;
    }

    public Player getPlayer() { return player; }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit looks this static method up when listeners register for the event.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
