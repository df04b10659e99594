package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.event.HandlerList;

/**
 * Fired after a clan pays for and reaches a new level; it cannot be cancelled.
 */
public class ClanLevelUpEvent extends ClanEvent {

    /**
     * One list shared by every ClanLevelUpEvent; both handler getters must return this same
     * instance for listeners to run.
     */
    private static final HandlerList handlers = new HandlerList();
    private final int newLevel;
    private final double cost;

    public ClanLevelUpEvent(Clan clan, int newLevel, double cost) {
        super(clan);
        this.newLevel = newLevel;
        this.cost = cost;
    }

    public int getNewLevel() { return newLevel; }
    public double getCost() { return cost; }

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
