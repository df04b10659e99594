package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.event.Event;

/**
 * Base class for all ClanForge events.
 */
public abstract class ClanEvent extends Event {

    /**
     * Every clan event is tied to exactly one clan, fixed at construction.
     */
    protected final Clan clan;

    public ClanEvent(Clan clan) {
        this.clan = clan;
    }

    /**
     * Gets the clan involved in this event.
     *
     * @return The clan.
     */
    public Clan getClan() {
        return clan;
    }
}
