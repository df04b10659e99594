// Stand-in for a Paper server's offline player: a UUID and, when the server knows it, a name.
package standin;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandInOfflinePlayer implements OfflinePlayer {
    private final UUID id;
    private final String name;

    public StandInOfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() { return id; }

    /** Null for a UUID the server has never seen. */
    @Override
    public String getName() { return name; }

    @Override
    public Player getPlayer() { return Bukkit.getPlayer(id); }

    @Override
    public boolean isOnline() { return getPlayer() != null; }
}
