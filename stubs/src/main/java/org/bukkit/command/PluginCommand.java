// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** A command that plugin.yml declares. */
public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage, JavaPlugin plugin) {
        this.usage = usage;
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** With no executor, or when it returns false, the sender gets the usage of plugin.yml. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }

    /** With no completer, the names of the players online. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer != null) return completer.onTabComplete(sender, this, alias, args);
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }
}
