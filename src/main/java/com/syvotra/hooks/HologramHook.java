/*
 * Wraps DecentHolograms so callers can create and delete named holograms without checking for the
 * plugin. hook must run first: until then, and whenever the plugin is absent or features.holograms
 * is false, enabled stays false and both operations return silently.
 */
package com.syvotra.hooks;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class HologramHook {

    private final JavaPlugin plugin;
    private boolean enabled = false;

    public HologramHook(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The config key defaults to true, so holograms are on whenever DecentHolograms is enabled
     * unless the key is set to false.
     */
    public void hook() {
        if (plugin.getServer().getPluginManager().isPluginEnabled("DecentHolograms")
                && plugin.getConfig().getBoolean("features.holograms", true)) {
            this.enabled = true;
            plugin.getLogger().info("DecentHolograms hooked successfully!");
        } else {
            this.enabled = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * API failures are logged with the hologram name and swallowed, so a hologram error does not
     * abort the caller.
     */
    public void createHologram(String name, Location location, List<String> lines) {
        if (!enabled) return;
        try {
            DHAPI.createHologram(name, location, lines);
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to create hologram: " + name, e);
        }
    }

    public void deleteHologram(String name) {
        if (!enabled) return;
        try {
            // A name with no matching hologram is a no-op rather than an error.
            Hologram hologram = DHAPI.getHologram(name);
            if (hologram != null) {
                hologram.delete();
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to delete hologram: " + name, e);
        }
    }
}
