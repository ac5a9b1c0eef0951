// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    /** The stand-in shows no colour or style; the title is printed when set. */
    public BossBar(String title, BarColor color, BarStyle style) {}

    public void setTitle(String title) { print("title '" + title.replace('§', '&') + "'"); }
    public void setProgress(double progress) { print(String.format(java.util.Locale.ROOT, "progress %.3f", progress)); }

    public void addPlayer(Player player) {
        players.add(player);
        print("shown to " + player.getName());
    }

    public void removeAll() {
        print("hidden");
        players.clear();
    }

    private void print(String what) {
        Server.print("[bossbar " + players.stream().filter(Player::isOnline).map(Player::getName).toList() + "] " + what);
    }
}
