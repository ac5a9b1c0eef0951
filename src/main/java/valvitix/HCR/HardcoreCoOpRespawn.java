/*
 * Plugin entry point: on enable it stores a static instance, writes the default config if none
 * exists, and builds the death and totem managers before registering the totem recipe, the event
 * listener and the /hcr command, all of which reach those managers through the getters. On disable
 * it saves the death data.
 */
package valvitix.HCR;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

import valvitix.HCR.Commands.HCRCommand;
import valvitix.HCR.Listeners.TotemListener;
import valvitix.HCR.Managers.DeathManager;
import valvitix.HCR.Managers.TotemManager;

public class HardcoreCoOpRespawn extends JavaPlugin {

    private static HardcoreCoOpRespawn instance;
    private DeathManager deathManager;
    private TotemManager totemManager;

    @Override
    public void onEnable() {
        instance = this;

        // ==========================================
        // Initialisation
        // ==========================================
        saveDefaultConfig();
        
        // Création des Managers
        deathManager = new DeathManager(this);
        // Created before registerRecipe runs on the next line, which needs this manager.
        totemManager = new TotemManager(this);
        
        totemManager.registerRecipe();

        // Enregistrement des Listeners
        getServer().getPluginManager().registerEvents(new TotemListener(this), this);

        // Enregistrement de la commande /hcr
        PluginCommand hcrCmd = getCommand("hcr");
        // getCommand returns null when hcr is not declared in plugin.yml, and the command is then
        // simply not wired.
        if (hcrCmd != null) {
            // One object serves as both executor and tab completer.
            HCRCommand executor = new HCRCommand(this);
            hcrCmd.setExecutor(executor);
            hcrCmd.setTabCompleter(executor);
        }

        getLogger().info("HardcoreCoOpRespawn activé avec succès !");
    }

    @Override
    public void onDisable() {
        // Sauvegarde finale des données
        if (deathManager != null) {
            // The null check covers a shutdown after an enable that failed before deathManager was
            // assigned.
            deathManager.saveData();
        }
        getLogger().info("HardcoreCoOpRespawn désactivé.");
    }

    /**
     * Null until onEnable has run.
     */
    public static HardcoreCoOpRespawn getInstance() {
        return instance;
    }

    public DeathManager getDeathManager() {
        return deathManager;
    }

    public TotemManager getTotemManager() {
        return totemManager;
    }
}
