/*
 * A Bukkit event describing a lowering of a target player's clan rank from oldRank to newRank,
 * performed by an actor. Because it is Cancellable, listeners can set cancelled to true, and the
 * code that fires it can read that flag back. Both getHandlers and the static getHandlerList
 * return one shared HandlerList, which is what Bukkit requires in order to register listeners for
 * this event type.
 */
package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ClanDemoteEvent extends ClanEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private final Player actor;
    private final Player target;
    private final String oldRank;
    private final String newRank;
    /**
     * The flag starts false, and it holds whatever value the last listener set.
     */
    private boolean cancelled;

    public ClanDemoteEvent(Clan clan, Player actor, Player target, String oldRank, String newRank) {
        super(clan);
        this.actor = actor;
        this.target = target;
        this.oldRank = oldRank;
        this.newRank = newRank;
    }

    public Player getActor() { return actor; }
    public Player getTarget() { return target; }
    public String getOldRank() { return oldRank; }
    public String getNewRank() { return newRank; }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
