// Stand-in for the Paper API's org.bukkit.scheduler.BukkitScheduler: tasks run on server ticks
// (standin.StandInScheduler implements it; time moves only when the server ticks).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** The stand-in runs "async" tasks on the next tick too, on the server thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    void cancelTasks(Plugin plugin);
}
