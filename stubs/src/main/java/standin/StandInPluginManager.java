// Stand-in for a Paper server's plugin manager: plug-ins by name, and events dispatched to their
// @EventHandler methods by parameter type, in priority order, honouring ignoreCancelled.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInPluginManager implements PluginManager {
    private record Handler(Listener listener, Method method, Class<?> type, EventHandler info, Plugin plugin) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Method m : listener.getClass().getDeclaredMethods()) methods.add(m);
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, m.getParameterTypes()[0], info, plugin));
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        synchronized (this) {
            for (Handler h : handlers) {
                if (h.type.isInstance(event) && h.plugin.isEnabled()) matching.add(h);
            }
        }
        // Stable sort: same priority keeps registration order.
        matching.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : matching) {
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                StandInServer.get().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + h.plugin.getName(), e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin jp) {
            try {
                JavaPluginLoader.setEnabled(jp, true);
            } catch (Throwable e) {
                StandInServer.get().getLogger().log(Level.SEVERE, "Error occurred while enabling "
                        + jp.getDescription().getFullName() + " (Is it up to date?)", e);
                e.printStackTrace();
                disablePlugin(plugin);
            }
        } else if (plugin instanceof StandInPlugin sp) {
            sp.setEnabled(true);
        }
    }

    /** Switches the plug-in off (onDisable), drops its listeners and cancels its tasks. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        if (plugin instanceof JavaPlugin jp) {
            try {
                JavaPluginLoader.setEnabled(jp, false);
            } catch (Throwable e) {
                StandInServer.get().getLogger().log(Level.SEVERE, "Error occurred while disabling "
                        + jp.getDescription().getFullName(), e);
                e.printStackTrace();
            }
        } else if (plugin instanceof StandInPlugin sp) {
            sp.setEnabled(false);
        }
        synchronized (this) {
            handlers.removeIf(h -> h.plugin == plugin);
        }
        StandInServer.get().getScheduler().cancelTasks(plugin);
    }
}
