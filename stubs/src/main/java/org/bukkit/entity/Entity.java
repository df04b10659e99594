// Stand-in for the Paper API's org.bukkit.entity.Entity: something in a world with a type and an id; as
// on Bukkit, every entity is a command sender.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
}
