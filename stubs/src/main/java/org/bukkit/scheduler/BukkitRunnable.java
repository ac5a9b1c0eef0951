// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    long nextTick;
    long period;
    boolean cancelled;

    /** A delay of 0 runs on the next tick; then every period ticks until cancelled. */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        Bukkit.getScheduler().schedule(this, delay);
    }

    public void cancel() { cancelled = true; }
}
