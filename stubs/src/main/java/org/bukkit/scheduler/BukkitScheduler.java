// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the ticks that the stand-in server advances, 20 a second. */
public class BukkitScheduler {
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        schedule(new BukkitRunnable() {
            @Override
            public void run() { task.run(); }
        }, delay);
    }

    void schedule(BukkitRunnable task, long delay) {
        task.nextTick = currentTick + Math.max(1, delay);
        tasks.add(task);
    }

    /** Runs one tick: every task due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) continue;
            if (task.period > 0) task.nextTick += task.period;
            else task.cancel();
            task.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
