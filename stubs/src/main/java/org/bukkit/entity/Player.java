// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/** One session of a player: a new object at each join, no longer online once they leave. */
public class Player extends OfflinePlayer implements HumanEntity, CommandSender {
    /**
     * Player is a class here, not an interface as in Paper; each action updates this object or
     * prints a line instead of reaching a client.
     */
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final PlayerInventory inventory;
    private Inventory openInventory;

    public Player(UUID uuid, String name, Location location, PlayerInventory inventory) {
        super(uuid, name);
        this.location = location;
        this.inventory = inventory;
    }

    @Override
    public boolean isOnline() { return Bukkit.getPlayer(getUniqueId()) == this; }

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public GameMode getGameMode() { return gameMode; }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * Paper returns an InventoryView, never null; here it is the menu last opened, or null after
     * closeInventory.
     */
    public Inventory getOpenInventory() { return openInventory; }

    @Override
    public void sendMessage(String message) { say("message: " + message.replace('§', '&')); }

    @Override
    public void sendMessage(Component message) { say("message: " + Server.text(message)); }

    public void sendActionBar(Component message) { say("action bar: " + Server.text(message)); }
    public void playSound(Location loc, Sound sound, float volume, float pitch) { say("sound " + sound + " pitch " + pitch); }
    public void addPotionEffect(PotionEffect effect) { say("effect " + effect); }
    public void discoverRecipe(NamespacedKey key) { say("recipe discovered: " + key); }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
        say("game mode " + mode);
    }

    public void teleport(Location loc) {
        location = loc.clone();
        say("at " + loc);
    }

    public void kick(Component reason) {
        say("kicked: " + Server.text(reason));
        Bukkit.getServer().quit(this);
    }

    public void openInventory(Inventory menu) {
        openInventory = menu;
        menu.print("[" + getName() + "] menu");
    }

    public void closeInventory() {
        openInventory = null;
        say("menu closed");
    }

    private void say(String what) { Server.print("[" + getName() + "] " + what); }
}
