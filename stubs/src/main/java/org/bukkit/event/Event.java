package org.bukkit.event;

/**
 * Stand-in for the Bukkit server API: something that happened on the server; a listener may
 * cancel it so that the server does not carry it out.
 */
public abstract class Event {

    /**
     * Any event cancels here; in Bukkit only Cancellable ones.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
