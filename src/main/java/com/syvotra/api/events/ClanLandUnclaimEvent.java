package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Fired before a clan gives up a chunk; listeners may cancel it.
 */
public class ClanLandUnclaimEvent extends ClanEvent implements Cancellable {

    /**
     * One list shared by every ClanLandUnclaimEvent; both handler getters must return this same
     * instance, or listeners registered for the type never run.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Chunk chunk;
    /**
     * Starts false; a listener setting it true asks the caller to skip the action.
     */
    private boolean cancelled;

    public ClanLandUnclaimEvent(Clan clan, Player player, Chunk chunk) {
        super(clan);
        this.player = player;
        this.chunk = chunk;
    }

    public Player getPlayer() { return player; }
    public Chunk getChunk() { return chunk; }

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
