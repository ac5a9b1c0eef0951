// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.event;

/** Every event of the stand-in carries the cancel flag that the real API keeps in Cancellable. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
