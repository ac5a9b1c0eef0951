// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Location {
    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() { return new Location(world, x, y, z); }

    /** What a configuration file stores for this location. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("world", world == null ? null : world.getName());
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        return map;
    }

    @Override
    public String toString() {
        // Bukkit's Location prints as Location{world=…,x=…,…}; this stub prints the world name and
        // coordinates to one decimal, or ? for no world.
        return String.format(Locale.ROOT, "%s %.1f %.1f %.1f", world == null ? "?" : world.getName(), x, y, z);
    }
}
