// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server's calls, the way the plug-in reaches them. */
public final class Bukkit {
    static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }
    public static List<World> getWorlds() { return List.of(server.world); }
    public static Collection<Player> getOnlinePlayers() { return new ArrayList<>(server.online.values()); }
    public static Player getPlayer(UUID uuid) { return server.online.get(uuid); }

    public static Player getPlayer(String name) {
        return server.online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** The player online, else one whose UUID is made from the name as a server in offline mode makes it. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        if (player != null) return player;
        return new OfflinePlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** The player online, else the name this server last saw for that UUID, if any. */
    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        return player != null ? player : new OfflinePlayer(uuid, server.players.getString(uuid + ".name", null));
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(title, color, style); }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, Server.text(title));
    }

    public static void broadcast(Component message) { Server.print("[broadcast] " + Server.text(message)); }

    public static boolean addRecipe(ShapelessRecipe recipe) {
        if (server.recipes.putIfAbsent(recipe.getKey(), recipe) != null) return false;
        Server.print("[recipes] added " + recipe);
        return true;
    }

    public static boolean removeRecipe(NamespacedKey key) { return server.recipes.remove(key) != null; }
}
