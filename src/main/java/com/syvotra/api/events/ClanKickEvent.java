package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Fired before a member is kicked from a clan; listeners may cancel it. Either player is null
 * when offline.
 */
public class ClanKickEvent extends ClanEvent implements Cancellable {

    /**
     * One list shared by every ClanKickEvent; getHandlers and getHandlerList must hand out this
     * same instance, or registered listeners are never called.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player actor;
    private final Player target;
    /**
     * Starts false; a listener setting it true asks the caller to skip the action.
     */
    private boolean cancelled;

    public ClanKickEvent(Clan clan, Player actor, Player target) {
        super(clan);
        this.actor = actor;
        this.target = target;
    }

    public Player getActor() { return actor; }
    public Player getTarget() { return target; }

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
