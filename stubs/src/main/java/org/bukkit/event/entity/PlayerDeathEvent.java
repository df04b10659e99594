// Stand-in for the Paper API's org.bukkit.event.entity.PlayerDeathEvent: a player dying; the killer is
// the victim's getKiller().
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() { return (Player) super.getEntity(); }
}
