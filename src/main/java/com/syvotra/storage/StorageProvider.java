/*
 * Picks a storage backend from the lower-cased "database.type" config value, using SQLite for
 * "sqlite", for a missing value and for any unknown value, and calls init on it before returning
 * it. If init throws for a non-YAML backend, a YAML backend is built and initialized instead. The
 * caller gets null when no backend could be initialized, so it must check the result.
 */
package com.syvotra.storage;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class StorageProvider {
    public static Storage create(JavaPlugin plugin) {
        String type = plugin.getConfig().getString("database.type", "sqlite").toLowerCase();
        Storage storage;
        switch (type) {
            case "yaml":
                storage = new YamlStorage(plugin);
                break;
            case "mysql":
                storage = new MysqlStorage(plugin);
                break;
            case "sqlite":
            default:
                storage = new SqliteStorage(plugin);
                break;
        }
        try {
            storage.init();
            return storage;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to initialize " + type + " storage backend.", e);
            if (!"yaml".equals(type)) {
                plugin.getLogger().warning("Falling back to YAML storage to preserve clan data.");
                storage = new YamlStorage(plugin);
                try {
                    storage.init();
                    return storage;
                } catch (Exception fallback) {
                    plugin.getLogger().log(Level.SEVERE, "Fallback YAML storage failed.", fallback);
                    return null;
                }
            }
            // Reached only when YAML was the configured type and its init failed, so no second
            // YAML attempt is made.
            return null;
        }
    }
}
