// Stand-in for the Paper API's org.bukkit.event.EventPriority: handlers run from NORMAL to MONITOR.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit also has LOWEST, LOW and HIGHEST.
     */
    NORMAL, HIGH, MONITOR
}
