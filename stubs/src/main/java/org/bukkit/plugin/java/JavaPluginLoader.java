// Stand-in for the Paper API's org.bukkit.plugin.java.JavaPluginLoader: creates a plug-in's main class
// and switches it on and off.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    record Init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
    }

    private JavaPluginLoader() {
    }

    public static <T extends JavaPlugin> T create(Class<T> main, PluginDescriptionFile description, File dataFolder,
            Server server) throws ReflectiveOperationException {
        JavaPlugin.PENDING.set(new Init(server, description, dataFolder, main.getClassLoader()));
        try {
            return main.getDeclaredConstructor().newInstance();
        } finally {
            JavaPlugin.PENDING.remove();
        }
    }

    /**
     * Unlike Bukkit's enablePlugin and disablePlugin, this logs nothing, fires no plug-in enable
     * or disable event and lets exceptions from onEnable or onDisable propagate.
     */
    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }
}
