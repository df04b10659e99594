/*
 * Marks a clan being disbanded. It is not cancellable and carries only the clan held by ClanEvent,
 * with one static HandlerList returned by both handler getters.
 */
package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.event.HandlerList;

public class ClanDisbandEvent extends ClanEvent {

    private static final HandlerList handlers = new HandlerList();

    public ClanDisbandEvent(Clan clan) {
        super(clan);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
