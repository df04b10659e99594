package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.event.HandlerList;

/**
 * Fired after an admin creates a system clan; it cannot be cancelled.
 */
public class ClanSystemCreateEvent extends ClanEvent {

    /**
     * One list shared by every ClanSystemCreateEvent; both handler getters must return it for
     * listeners to run.
     */
    private static final HandlerList handlers = new HandlerList();

    public ClanSystemCreateEvent(Clan clan) {
        super(clan);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit looks up this static method by reflection to register handlers for this event type.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
