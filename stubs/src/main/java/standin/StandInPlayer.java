// Stand-in for a Paper server's player: a name, an offline-mode UUID, a place, inventories, op state
// and flight. What happens to the player (messages, sounds, particles, effects, teleports, opened
// inventories) prints as one short line each.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private Location location;
    private InventoryView openView;
    private boolean online = true;
    private boolean allowFlight;
    private Player killer;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.id = offlineId(name);
        this.location = location;
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void say(String kind, String text) {
        if (online) server.print("[" + name + " " + kind + "] " + text);
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    /**
     * Always survival in this stub, unlike a Paper server, where the player's mode can change.
     */
    @Override public GameMode getGameMode() { return GameMode.SURVIVAL; }
    @Override public Player getKiller() { return killer; }

    /** A copy, as on Bukkit: changing it does not move the player. */
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    void setOnline(boolean online) { this.online = online; }
    void setKiller(Player killer) { this.killer = killer; }
    void moveTo(Location to) { this.location = to.clone(); }

    @Override
    public boolean teleport(Location to) {
        // Unlike a Paper server, no PlayerTeleportEvent fires, so nothing can cancel the move and
        // the result is always true.
        location = to.clone();
        say("teleported", to.getWorld().getName() + " " + StandInServer.coords(to));
        return true;
    }

    @Override
    public void sendMessage(String message) {
        if (online) server.tell(name, message);
    }

    @Override
    public void sendMessage(Component message) {
        if (online) server.tell(name, message);
    }

    @Override
    public void sendActionBar(Component message) {
        say("actionbar", StandInServer.plain(message));
    }

    @Override
    public boolean hasPermission(String permission) { return server.hasPermission(isOp(), permission); }

    @Override
    public boolean isOp() { return server.isOp(name); }

    @Override
    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        say("sound", sound.name());
    }

    @Override
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        say("particle", particle.name() + " " + StandInServer.coords(at));
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX,
            double offsetY, double offsetZ, double extra) {
        say("particle", particle.name() + " " + StandInServer.coords(new Location(getWorld(), x, y, z)));
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        say("effect", effect.getType().getName() + " " + effect.getAmplifier());
        return true;
    }

    @Override public boolean getAllowFlight() { return allowFlight; }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        say("flight", String.valueOf(flight));
    }

    @Override
    public void setFlying(boolean value) {
        // A Paper server throws when flying is asked for while getAllowFlight() is false; this
        // stub only prints the line and keeps no flying state.
        say("flying", String.valueOf(value));
    }

    @Override public PlayerInventory getInventory() { return inventory; }

    /** Opening over an open inventory closes that one first (its close event fires). */
    @Override
    public InventoryView openInventory(Inventory inv) {
        if (openView != null) closeView();
        Component title = inv instanceof StandInInventory s ? s.getTitle() : Component.text("Inventory");
        // No InventoryOpenEvent fires here, unlike a Paper server, so opening can't be cancelled
        // and always returns the new view.
        openView = new InventoryView(this, inv, inventory, title);
        server.printInventory(name, title, inv);
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView == null) return;
        say("closes", StandInServer.plain(openView.title()));
        closeView();
    }

    private void closeView() {
        InventoryView view = openView;
        openView = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    /** The open view, or null when none is open (for the console's click/put/close lines). */
    InventoryView openView() { return openView; }
}
