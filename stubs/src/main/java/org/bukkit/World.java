// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/**
 * Sounds, particles and drops only print here, where Paper plays, shows or spawns them; the spawn
 * stays at 0, 64, 0.
 */
public class World {
    private final String name;
    private final boolean hardcore;
    private final Location spawn;

    public World(String name, boolean hardcore) {
        this.name = name;
        this.hardcore = hardcore;
        this.spawn = new Location(this, 0, 64, 0);
    }

    public String getName() { return name; }
    public boolean isHardcore() { return hardcore; }
    public Location getSpawnLocation() { return spawn.clone(); }

    public void dropItemNaturally(Location loc, ItemStack item) {
        Server.print("[" + name + "] item " + item + " dropped at " + loc);
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        Server.print("[" + name + "] sound " + sound + " pitch " + pitch + " at " + loc);
    }

    public void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz, double speed) {
        Server.print("[" + name + "] particle " + particle + " x" + count + " at " + loc);
    }

    public <T> void spawnParticle(Particle particle, Location loc, int count, T data) {
        Server.print("[" + name + "] particle " + particle + " x" + count + " " + data + " at " + loc);
    }
}
