// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit;

public enum Particle {
    SOUL, LARGE_SMOKE, DUST, TOTEM_OF_UNDYING, END_ROD;

    public record DustOptions(Color color, float size) {}
}
