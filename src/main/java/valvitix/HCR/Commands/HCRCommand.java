/*
 * Handles the /hcr command and its tab completion by switching on the lower-cased first argument:
 * reload re-reads the plugin's state, give revive_totem hands a totem item to a player, and revive
 * asks the death manager to bring back a recorded dead player. Most replies go through the totem
 * manager's parseText before being sent. Every path returns true, so Bukkit never falls back to
 * printing the command's usage line from plugin.yml, and each branch sends its own usage text
 * instead.
 */
package valvitix.HCR.Commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import valvitix.HCR.HardcoreCoOpRespawn;

public class HCRCommand implements CommandExecutor, TabCompleter {

    /**
     * Used to reach the totem manager, the death manager and the configuration on each command.
     */
    private final HardcoreCoOpRespawn plugin;

    public HCRCommand(HardcoreCoOpRespawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /hcr only gets the usage reminder.
        if (args.length == 0) {
            sender.sendMessage(plugin.getTotemManager().parseText("&cUsage : /hcr <give/revive/reload>"));
            return true;
        }

        // Lower-casing makes the sub-command case-insensitive, so /hcr RELOAD and /hcr reload take
        // the same branch.
        String subCommand = args[0].toLowerCase();

        // ==========================================
        // Sous-commande : /hcr reload
        // ==========================================
        if (subCommand.equals("reload")) {
            // The config file is reloaded first, so the recipe and the death data are refreshed
            // only after the new file has been read.
            plugin.reloadConfig();
            plugin.getTotemManager().registerRecipe();
            plugin.getDeathManager().loadData();

            sender.sendMessage(plugin.getTotemManager().parseText("&aLa configuration du plugin a été rechargée avec succès !"));
            return true;
        }

        // ==========================================
        // Sous-commande : /hcr give revive_totem [joueur]
        // ==========================================
        if (subCommand.equals("give")) {
            // The second argument must be revive_totem in any case; anything else, or a missing
            // one, falls through to the usage message in the else branch.
            if (args.length >= 2 && args[1].equalsIgnoreCase("revive_totem")) {
                Player target;
                if (args.length >= 3) {
                    // Bukkit.getPlayer only finds online players, so a totem can't be given to
                    // someone who is offline.
                    target = Bukkit.getPlayer(args[2]);
                    if (target == null) {
                        sender.sendMessage(plugin.getTotemManager().parseText("&cJoueur introuvable."));
                        return true;
                    }
                } else {
                    // With no name given the sender receives the totem, so the console must name a
                    // player; this one message uses a raw § colour code instead of parseText.
                    if (!(sender instanceof Player)) {
                        sender.sendMessage("§cCette commande doit être exécutée par un joueur ou spécifier un pseudo.");
                        return true;
                    }
                    target = (Player) sender;
                }

                ItemStack totem = plugin.getTotemManager().createTotemItem();
                // Whatever addItem cannot fit is returned, and is dropped at the player's feet.
                target.getInventory().addItem(totem).values().forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
                
                target.sendMessage(plugin.getTotemManager().parseText("&aVous avez reçu un Totem de Résurrection !"));
                // Skips the confirmation when players give themselves a totem, since they already
                // got the receipt message.
                if (!target.equals(sender)) {
                    sender.sendMessage(plugin.getTotemManager().parseText("&aTotem donné à " + target.getName() + "."));
                }
                return true;
            } else {
                sender.sendMessage(plugin.getTotemManager().parseText("&cUsage : /hcr give revive_totem [joueur]"));
                return true;
            }
        }

        // ==========================================
        // Sous-commande : /hcr revive <joueur> (réanimation forcée)
        // ==========================================
        if (subCommand.equals("revive")) {
            if (args.length < 2) {
                sender.sendMessage(plugin.getTotemManager().parseText("&cUsage : /hcr revive <joueur>"));
                return true;
            }

            // Looking up by name yields an OfflinePlayer even for a name the server has never
            // seen; such a name then simply fails the isDead check below.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            if (!plugin.getDeathManager().isDead(target.getUniqueId())) {
                sender.sendMessage(plugin.getTotemManager().parseText("&cCe joueur n'est pas mort ou a déjà été réanimé !"));
                return true;
            }

            // The respawn location is null when the player has no bed or anchor set, and then the
            // spawn of the first world in Bukkit's list is used.
            Location spawnLoc = target.getRespawnLocation();
            if (spawnLoc == null) {
                spawnLoc = Bukkit.getWorlds().get(0).getSpawnLocation();
            }

            // Console and command-block revivals are credited to a generic administrator name.
            String reviverName = sender instanceof Player ? ((Player) sender).getName() : "Un Administrateur";
            boolean success = plugin.getDeathManager().revivePlayer(target.getUniqueId(), spawnLoc, reviverName);

            if (success) {
                // getName can be null for a player the server knows only by UUID, so the typed
                // name is shown instead.
                String targetName = target.getName() != null ? target.getName() : args[1];
                sender.sendMessage(plugin.getTotemManager().parseText("&aVous avez réanimé manuellement &e" + targetName + "&a !"));
            } else {
                sender.sendMessage(plugin.getTotemManager().parseText("&cUne erreur est survenue lors de la réanimation."));
            }
            return true;
        }

        // Any other first argument ends here with a hint that lists the three sub-commands.
        sender.sendMessage(plugin.getTotemManager().parseText("&cSous-commande inconnue. Utilisez /hcr give, /hcr revive ou /hcr reload."));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Candidates depend only on how many arguments are typed and on the first one; for example
        // "/hcr give " has two arguments and offers only revive_totem.
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.add("give");
            completions.add("revive");
            completions.add("reload");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            completions.add("revive_totem");
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            // Only online players are offered as names, both for give and for revive.
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("revive")) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
        }

        return completions;
    }
}
