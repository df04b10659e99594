// Stand-in for a Paper server's mob: a living entity of some type at a place, with the player who killed it.
package standin;

import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class StandInEntity implements LivingEntity {
    private final UUID id = UUID.randomUUID();
    private final EntityType type;
    private final Location location;
    private final Player killer;

    public StandInEntity(EntityType type, Location location, Player killer) {
        this.type = type;
        this.location = location.clone();
        this.killer = killer;
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Player getKiller() { return killer; }

    /** Mobs have no chat: messages to them go nowhere, as on a real server. */
    @Override public void sendMessage(String message) { }
    @Override public void sendMessage(Component message) { }

    @Override
    public String getName() {
        // A two-word type gives "Cave_spider" here; a server gives the spaced display name "Cave
        // Spider".
        String n = type.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    @Override public boolean hasPermission(String permission) { return StandInServer.get().hasPermission(false, permission); }
    @Override public boolean isOp() { return false; }
}
