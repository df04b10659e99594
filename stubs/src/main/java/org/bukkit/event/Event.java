// Stand-in for the Paper API's org.bukkit.event.Event: the base of every event the server fires.
package org.bukkit.event;

public abstract class Event {
    public Event() {
        this(false);
    }

    /**
     * isAsync is dropped; Bukkit keeps it for isAsynchronous().
     */
    public Event(boolean isAsync) {
    }

    public String getEventName() { return getClass().getSimpleName(); }

    public abstract HandlerList getHandlers();
}
