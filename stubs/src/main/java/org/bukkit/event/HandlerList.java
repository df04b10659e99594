// Stand-in for the Paper API's org.bukkit.event.HandlerList. Events declare one as Bukkit requires;
// the stand-in's PluginManager dispatches by each listener method's parameter type instead.
package org.bukkit.event;

public class HandlerList {
}
