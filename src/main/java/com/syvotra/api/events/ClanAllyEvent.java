package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after an alliance request is accepted and both clans are allies; it cannot be cancelled.
 */
public class ClanAllyEvent extends ClanEvent {

    /**
     * One list shared by every ClanAllyEvent; getHandlers and getHandlerList must return this same
     * instance, or registered listeners are never called.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Clan ally;

    public ClanAllyEvent(Clan clan, Player player, Clan ally) {
        super(clan);
        this.player = player;
        this.ally = ally;
    }

    public Player getPlayer() { return player; }
    public Clan getAlly() { return ally; }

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
