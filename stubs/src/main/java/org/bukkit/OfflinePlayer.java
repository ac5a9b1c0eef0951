// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit;

import java.time.Duration;
import java.util.UUID;

public class OfflinePlayer {
    private final UUID uuid;
    private final String name;

    /** The name is null for a player this server has never seen. */
    public OfflinePlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public boolean isOnline() { return Bukkit.getPlayer(uuid) != null; }

    /** The stand-in world has no beds or respawn anchors, so none is ever set. */
    public Location getRespawnLocation() { return null; }

    /** The stand-in only bans for good: a null duration. */
    public void ban(String reason, Duration duration, String source) { Bukkit.getServer().ban(this, reason, source); }
}
