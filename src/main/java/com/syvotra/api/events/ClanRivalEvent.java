package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after a rivalry request is accepted and both clans are rivals; it cannot be cancelled.
 */
public class ClanRivalEvent extends ClanEvent {

    /**
     * One list shared by every ClanRivalEvent; getHandlers and getHandlerList must return this
     * same instance, or registered listeners are never called.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Clan rival;

    public ClanRivalEvent(Clan clan, Player player, Clan rival) {
        super(clan);
        this.player = player;
        this.rival = rival;
    }

    public Player getPlayer() { return player; }
    public Clan getRival() { return rival; }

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
