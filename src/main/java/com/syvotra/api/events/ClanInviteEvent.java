/*
 * Carries the clan, the inviting player and the invited target, and it has no cancel flag.
 * getHandlers and the static getHandlerList return the same list, which Bukkit needs to register
 * listeners for this type.
 */
package com.syvotra.api.events;

import com.syvotra.model.Clan;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class ClanInviteEvent extends ClanEvent {

    private static final HandlerList handlers = new HandlerList();
    private final Player inviter;
    private final Player target;

    public ClanInviteEvent(Clan clan, Player inviter, Player target) {
        super(clan);
        this.inviter = inviter;
        this.target = target;
    }

    public Player getInviter() { return inviter; }
    public Player getTarget() { return target; }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
