// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit;

public record Color(int rgb) {
    public static final Color RED = new Color(0xFF0000);
}
