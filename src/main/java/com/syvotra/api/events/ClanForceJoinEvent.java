package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Fired before an admin forces a player into a clan; listeners may cancel it. The player is null
 * when offline, and the previous clan is null when the player had none.
 */
public class ClanForceJoinEvent extends ClanEvent implements Cancellable {

    /**
     * One list shared by every ClanForceJoinEvent; getHandlers and getHandlerList must hand out
     * this same instance, or listeners registered for the type are never called.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Clan previousClan;
    /**
     * Starts false; a listener setting it true asks the caller to skip the action.
     */
    private boolean cancelled;

    public ClanForceJoinEvent(Clan clan, Player player, Clan previousClan) {
        super(clan);
        this.player = player;
        this.previousClan = previousClan;
    }

    public Player getPlayer() { return player; }
    public Clan getPreviousClan() { return previousClan; }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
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
