// Stand-in for the Paper API's org.bukkit.event.entity.EntityDeathEvent: a living entity dying. Player
// deaths come through here too (PlayerDeathEvent shares its handlers, as on Bukkit).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityDeathEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final LivingEntity entity;

    public EntityDeathEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() { return entity; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }
}
