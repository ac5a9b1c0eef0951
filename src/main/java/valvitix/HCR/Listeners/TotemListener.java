/*
 * Ties hardcore deaths to revive totems. A death in hardcore marks the player dead in the death
 * manager, and dead players are put in spectator one tick after they respawn or join.
 * Right-clicking a totem opens a menu of dead players' heads, and clicking a head asks the death
 * manager to revive that player at the clicker's position, then takes one totem from the clicker's
 * hand. The menu is recognised by its ReviveGUIHolder. Totems are also kept out of crafting grids
 * and block vanilla resurrection while held. A pending revive stored for a player starts the totem
 * manager's revive sequence when they join.
 */
package valvitix.HCR.Listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

import valvitix.HCR.HardcoreCoOpRespawn;
import valvitix.HCR.Managers.DeathManager;

public class TotemListener implements Listener {

    private final HardcoreCoOpRespawn plugin;

    public TotemListener(HardcoreCoOpRespawn plugin) {
        this.plugin = plugin;
    }

    // ==========================================
    // 1. Gestion de l'Invincibilité Temporaire
    // ==========================================

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        // Every kind of damage is cancelled for a player the totem manager reports as invincible.
        if (event.getEntity() instanceof Player player) {
            if (plugin.getTotemManager().isInvincible(player.getUniqueId())) {
                event.setCancelled(true);
            }
        }
    }

    // ==========================================
    // 2. Gestion de la mort en Hardcore
    // ==========================================

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();

        // Either the world's or the server's hardcore flag counts; deaths outside hardcore are
        // never recorded.
        if (player.getWorld().isHardcore() || plugin.getServer().isHardcore()) {
            plugin.getDeathManager().addDeadPlayer(player.getUniqueId());
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();

        // The game-mode change waits one tick, until the respawn has completed; the check is
        // repeated then, so a player who logged off or was revived in that tick is left alone.
        if (plugin.getDeathManager().isDead(player.getUniqueId())) {
            // Passage en spectateur décalé d'un tick après la réapparition
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline() && plugin.getDeathManager().isDead(player.getUniqueId())) {
                    player.setGameMode(GameMode.SPECTATOR);
                }
            }, 1L);
        }
    }

    // ==========================================
    // 3. Blocage de la résurrection native
    // ==========================================

    @EventHandler
    public void onEntityResurrect(EntityResurrectEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player player) {
            ItemStack main = player.getInventory().getItemInMainHand();
            ItemStack offHand = player.getInventory().getItemInOffHand();
            
            // Si le joueur tient un Totem de Résurrection en main, on bloque la résurrection native
            if (plugin.getTotemManager().isTotem(main) || plugin.getTotemManager().isTotem(offHand)) {
                event.setCancelled(true);
            }
        }
    }

    // ==========================================
    // 4. Ouverture de l'Inventaire Graphique
    // ==========================================

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Matches both RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK, but not left clicks or physical
        // actions.
        if (plugin.getTotemManager().isTotem(item) && (event.getAction().name().contains("RIGHT"))) {
            // Cancelled before anything else, so the item's normal use and any block interaction
            // never happen, even when nobody is dead.
            event.setCancelled(true);                  
            Set<UUID> deadPlayers = plugin.getDeathManager().getDeadPlayers();
            if (deadPlayers.isEmpty()) {
                String msg = plugin.getConfig().getString("messages.nobody-to-revive", "&cIl n'y a personne à réanimer.");
                player.sendMessage(plugin.getTotemManager().parseText(msg));
                return;
            }

            openReviveGUI(player);
        }
    }

    private void openReviveGUI(Player player) {
        Set<UUID> deadPlayers = plugin.getDeathManager().getDeadPlayers();
        // Rows are the dead count divided by 9, plus one, capped at six rows: 0 or 8 dead give 9
        // slots, 9 dead give 18, and 60 dead give 54, where addItem leaves the heads that don't
        // fit out of the menu.
        int size = Math.min(54, ((deadPlayers.size() / 9) + 1) * 9);
        
        Component guiTitle = Component.text("Réanimer un joueur", NamedTextColor.DARK_RED);
        // A fresh ReviveGUIHolder marks this inventory so onInventoryClick can tell it apart from
        // any other.
        Inventory gui = Bukkit.createInventory(new ReviveGUIHolder(), size, guiTitle);

        for (UUID uuid : deadPlayers) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                // The owning player stored on the skull is what the click handler later reads to
                // find whom to revive.
                meta.setOwningPlayer(offlinePlayer);
                
                String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Joueur Inconnu";
                meta.displayName(Component.text(name, NamedTextColor.GOLD));

                List<Component> lore = new ArrayList<>();
                Component status = offlinePlayer.isOnline() ? Component.text("En ligne", NamedTextColor.GREEN) : Component.text("Hors ligne", NamedTextColor.RED);
                lore.add(Component.text("Statut : ", NamedTextColor.GRAY).append(status));
                lore.add(Component.text("Cliquez pour réanimer", NamedTextColor.YELLOW));
                meta.lore(lore);

                head.setItemMeta(meta);
            }
            gui.addItem(head);
        }
        player.openInventory(gui);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory is the top inventory of the open view, so every click made while this menu
        // is open is cancelled, including clicks in the player's own inventory.
        if (event.getInventory().getHolder() instanceof ReviveGUIHolder) {
            event.setCancelled(true);                                    
            if (event.getWhoClicked() instanceof Player reviver) {
                ItemStack clickedItem = event.getCurrentItem();
                // Empty slots and items other than heads do nothing.
                if (clickedItem == null || clickedItem.getType() != Material.PLAYER_HEAD) return;
                
                SkullMeta meta = (SkullMeta) clickedItem.getItemMeta();
                if (meta == null || meta.getOwningPlayer() == null) return;
                
                reviver.playSound(reviver.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
                OfflinePlayer target = meta.getOwningPlayer();
                UUID targetUUID = target.getUniqueId();
                // The target is revived at the reviver's current location; a false result is
                // reported as the player having already been revived.
                boolean success = plugin.getDeathManager().revivePlayer(targetUUID, reviver.getLocation(), reviver.getName());
                // The menu is closed whether or not the revive succeeded.
                reviver.closeInventory();
                if (success) {
                    // The totem is spent only after a successful revive.
                    consumeTotem(reviver);
                    String successMsg = plugin.getConfig().getString("messages.revive-success", "&aVous avez réanimé %player% !");
                    String targetName = target.getName() != null ? target.getName() : "le joueur";
                    // %player% in the configured message is replaced by the target's name, or by a
                    // generic wording when the name is unknown.
                    successMsg = successMsg.replace("%player%", targetName);
                    reviver.sendActionBar(plugin.getTotemManager().parseText(successMsg));
                } else {
                    String msg = plugin.getConfig().getString("messages.already-revived", "&cCe joueur a déjà été réanimé par quelqu'un d'autre !");
                    reviver.sendMessage(plugin.getTotemManager().parseText(msg));
                }
            }
        }
    }

    /**
     * Takes one totem from the main hand if it holds one, otherwise from the off-hand; lowering a
     * stack of 1 to 0 empties that hand.
     */
    private void consumeTotem(Player player) {
        ItemStack main = player.getInventory().getItemInMainHand();
        ItemStack off = player.getInventory().getItemInOffHand();

        if (plugin.getTotemManager().isTotem(main)) {
            main.setAmount(main.getAmount() - 1);
        } else if (plugin.getTotemManager().isTotem(off)) {
            off.setAmount(off.getAmount() - 1);
        }
    }

    // ==========================================
    // 5. Interdiction d'utiliser le Totem dans un craft
    // ==========================================

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        for (ItemStack item : event.getInventory().getMatrix()) {
            if (plugin.getTotemManager().isTotem(item)) {
                // One totem anywhere in the grid cancels the craft, so the rest of the grid need
                // not be checked.
                event.setCancelled(true);
                break;
            }
        }
    }

    // ==========================================
    // 6. Connexion des joueurs
    // ==========================================

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // 1. Déverrouillage du Totem dans le carnet de recettes
        player.discoverRecipe(plugin.getTotemManager().getRecipeKey());

        // 2. Un joueur mort repasse en spectateur
        if (plugin.getDeathManager().isDead(uuid)) {
            // Same one-tick delay and re-check as on respawn, using the UUID captured before
            // scheduling.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline() && plugin.getDeathManager().isDead(uuid)) {
                    player.setGameMode(GameMode.SPECTATOR);
                }
            }, 1L);
            
            // Called only for players still recorded as dead.
            plugin.getDeathManager().handlePlayerJoin(player);
        }

        // 3. Lancement de la séquence de réanimation pour les joueurs réanimés hors ligne
        if (plugin.getDeathManager().hasPendingRevive(uuid)) {
            // Checked separately from the dead branch above; the stored location and reviver name
            // are passed to the totem manager's revive sequence.
            DeathManager.PendingReviveData data = plugin.getDeathManager().consumePendingRevive(uuid);
            if (data != null) {
                plugin.getTotemManager().startReviveSequence(player, data.getLocation(), data.getReviverName());
            }
        }
    }

    // ==========================================
    // 7. Marqueur de l'Interface Graphique
    // ==========================================
    public static class ReviveGUIHolder implements InventoryHolder {
        /**
         * Returns null because the holder only serves as a marker checked with instanceof.
         */
        @Override
        public Inventory getInventory() { return null; }
    }
}
