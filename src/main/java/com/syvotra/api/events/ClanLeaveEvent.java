/*
 * Reports a player leaving a clan, along with a kicked flag that is fixed when the event is built.
 * It cannot be cancelled, and both handler getters share one static HandlerList for Bukkit
 * listener registration.
 */
package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class ClanLeaveEvent extends ClanEvent {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final boolean kicked;

    public ClanLeaveEvent(Clan clan, Player player, boolean kicked) {
        super(clan);
        this.player = player;
        this.kicked = kicked;
    }

    public Player getPlayer() { return player; }
    public boolean isKicked() { return kicked; }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
