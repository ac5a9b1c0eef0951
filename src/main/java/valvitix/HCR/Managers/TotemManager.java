/*
 * Builds the resurrection totem item and marks it with a persistent data tag. It also registers a
 * shapeless crafting recipe for the totem from config, and plays out a revive once DeathManager
 * hands a player over. The revive is a one-second countdown in spectator mode, then a teleport, a
 * return to survival, and ten seconds of effects during which the player is listed as invincible.
 * If the player disconnects during the countdown, the revive goes back to DeathManager as a
 * pending revive. Item and recipe use the config as read when they are built, so registerRecipe
 * must run again for config changes to reach the recipe.
 */
package valvitix.HCR.Managers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

import valvitix.HCR.HardcoreCoOpRespawn;

public class TotemManager {
    private final HardcoreCoOpRespawn plugin;
    private final NamespacedKey totemKey;
    private final NamespacedKey recipeKey;
    /**
     * Players inside the ten-second window after a revive; only startReviveSequence adds and
     * removes entries.
     */
    private final Set<UUID> invinciblePlayers = new HashSet<>();

    public TotemManager(HardcoreCoOpRespawn plugin) {
        this.plugin = plugin;
        this.totemKey = new NamespacedKey(plugin, "totem_resurrection");
        this.recipeKey = new NamespacedKey(plugin, "totem_recipe");
        // Registering in the constructor makes the recipe available as soon as the manager exists.
        registerRecipe();
    }

    public boolean isInvincible(UUID uuid) {
        return invinciblePlayers.contains(uuid);
    }

    /**
     * Only the persistent tag gives the item its identity. Name, lore and custom model data are
     * cosmetic and come from totem.name, totem.lore and totem.custom-model-data (default 100).
     */
    public ItemStack createTotemItem() {
        ItemStack totem = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta meta = totem.getItemMeta();
        if (meta != null) {
            String nameRaw = plugin.getConfig().getString("totem.name", "&6Totem de Résurrection");
            meta.displayName(parseText(nameRaw));
            
            List<String> loreLines = plugin.getConfig().getStringList("totem.lore");
            List<Component> formattedLore = new ArrayList<>();
            for (String line : loreLines) {
                formattedLore.add(parseText(line));
            }
            meta.lore(formattedLore);

            // CustomModelData pour le pack de ressources
            int customModelData = plugin.getConfig().getInt("totem.custom-model-data", 100);
            meta.setCustomModelData(customModelData);

            // Clé persistante
            meta.getPersistentDataContainer().set(totemKey, PersistentDataType.BYTE, (byte) 1);

            totem.setItemMeta(meta);
        }
        return totem;
    }

    /**
     * Rejects a vanilla totem or one without the tag; a renamed tagged totem still passes, because
     * only the tag is tested.
     */
    public boolean isTotem(ItemStack item) {
        if (item == null || item.getType() != Material.TOTEM_OF_UNDYING) return false;
        if (!item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        return meta.getPersistentDataContainer().has(totemKey, PersistentDataType.BYTE);
    }

    public void registerRecipe() {
        // Removing any recipe under the same key first lets this run again, for example after a
        // config reload, without clashing with the recipe already stored under that key.
        Bukkit.removeRecipe(recipeKey);

        // The result is a copy of createTotemItem as configured at this moment.
        ShapelessRecipe recipe = new ShapelessRecipe(recipeKey, createTotemItem());
        List<String> ingredients = plugin.getConfig().getStringList("recipe.ingredients");

        List<Material> copperVariants = List.of(
                Material.COPPER_BLOCK,
                Material.EXPOSED_COPPER,
                Material.WEATHERED_COPPER,
                Material.OXIDIZED_COPPER,
                Material.CUT_COPPER,
                Material.EXPOSED_CUT_COPPER,
                Material.WEATHERED_CUT_COPPER,
                Material.OXIDIZED_CUT_COPPER,
                Material.WAXED_COPPER_BLOCK,
                Material.WAXED_EXPOSED_COPPER,
                Material.WAXED_WEATHERED_COPPER,
                Material.WAXED_OXIDIZED_COPPER,
                Material.WAXED_CUT_COPPER,
                Material.WAXED_EXPOSED_CUT_COPPER,
                Material.WAXED_WEATHERED_CUT_COPPER,
                Material.WAXED_OXIDIZED_CUT_COPPER
        );

        for (String matName : ingredients) {
            matName = matName.toUpperCase();
            try {
                // Any name containing COPPER_BLOCK, such as WAXED_COPPER_BLOCK, becomes one slot
                // that accepts all 16 copper variants above, so oxidation and waxing do not
                // matter.
                if (matName.contains("COPPER_BLOCK")) {
                    recipe.addIngredient(new RecipeChoice.MaterialChoice(copperVariants));
                } else {
                    // An unknown name makes valueOf throw. The entry is logged and left out, and
                    // the recipe is still registered with the remaining ingredients.
                    Material mat = Material.valueOf(matName);
                    recipe.addIngredient(mat);
                }
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Matériau invalide dans la recette : " + matName);
            }
        }
        Bukkit.addRecipe(recipe);
    }

    public void startReviveSequence(Player player, Location targetLoc, String reviverName) {
        // Spectator mode keeps the player out of play until the countdown ends.
        player.setGameMode(GameMode.SPECTATOR);

        new BukkitRunnable() {
            int countdown = 5;

            @Override
            public void run() {
                // Checked first on each run; the revive location and reviver name carry over to
                // DeathManager's pending list.
                if (!player.isOnline()) {
                    this.cancel();
                    plugin.getDeathManager().addPendingRevive(player.getUniqueId(), targetLoc, reviverName);
                    return;
                }

                // The countdown starts at 5, so the runs show 5 down to 1 with pitch rising 1.0,
                // 1.2, 1.4, 1.6, 1.8. The sixth run, about five seconds after the start, completes
                // the revive.
                if (countdown > 0) {
                    String msg = plugin.getConfig().getString("messages.countdown-actionbar", "&eRéanimation dans : &c%seconds%s");
                    msg = msg.replace("%seconds%", String.valueOf(countdown));
                    player.sendActionBar(parseText(msg));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f + ((5 - countdown) * 0.2f));
                    countdown--;
                } else {
                    // Cancelled first so this branch runs only once.
                    this.cancel();

                    // Téléportation selon le coéquipier demandeur
                    player.teleport(targetLoc);
                    player.setGameMode(GameMode.SURVIVAL);

                    // Effets sonores Totem et Challenge
                    player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
                    player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.7f, 1.2f);

                    // Animation de particules autour du joueur
                    startCircleParticleAnimation(player);

                    // Appliquer Résistance et Régénération
                    player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 10 * 20, 4, false, false, true));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 10 * 20, 1, false, false, true));
                    // Invincibilité temporaire, le temps de ces effets
                    invinciblePlayers.add(player.getUniqueId());
                    // Removal is scheduled after 200 ticks to match the effects. A second revive
                    // inside that window does not extend it, because the earlier task still
                    // removes the entry.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> invinciblePlayers.remove(player.getUniqueId()), 10 * 20L);

                    // Message de succès (Broadcast ou privé)
                    boolean broadcast = plugin.getConfig().getBoolean("broadcast-revive", true);
                    if (broadcast) {
                        String bMsg = plugin.getConfig().getString("messages.revived-broadcast", "&a%reviver% a fait respawn %target% !");
                        bMsg = bMsg.replace("%reviver%", reviverName).replace("%target%", player.getName());
                        Bukkit.broadcast(parseText(bMsg));
                    } else {
                        String pMsg = plugin.getConfig().getString("messages.revived-private", "&a%reviver% vous a réanimé !");
                        pMsg = pMsg.replace("%reviver%", reviverName);
                        player.sendMessage(parseText(pMsg));
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Runs every tick for 40 ticks, about two seconds, centred on the player's current position
     * each tick. Three totem points 120 degrees apart turn by 0.35 radians per tick while their
     * radius grows from 0 to 1.755 at step 39. A fourth point spirals at radius 0.8, turning twice
     * as fast, and rises from the feet to 1.95 blocks.
     */
    private void startCircleParticleAnimation(Player player) {
        new BukkitRunnable() {
            int step = 0;
            final int maxSteps = 40; // Durée totale de l'animation (2 secondes)

            @Override
            public void run() {
                if (!player.isOnline() || step >= maxSteps) {
                    this.cancel();
                    return;
                }

                Location center = player.getLocation();
                double currentRadius = (double) step / maxSteps * 1.8;
                double angle = step * 0.35; // Vitesse de rotation

                // Cercle de particules de Totem autour du joueur
                for (int i = 0; i < 3; i++) {
                    // The offset is 2π/3 radians.
                    double currentAngle = angle + (i * 2.0943951023931953); // Décalage de 120° entre les points
                    double x = center.getX() + (currentRadius * Math.cos(currentAngle));
                    double z = center.getZ() + (currentRadius * Math.sin(currentAngle));
                    Location particleLoc = new Location(center.getWorld(), x, center.getY() + 0.1, z);

                    center.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, particleLoc, 2, 0.02, 0.02, 0.02, 0.02);
                    center.getWorld().spawnParticle(Particle.END_ROD, particleLoc, 1, 0, 0.02, 0, 0.01); // Ajout d'une brillance blanche
                }

                // Spirale montante
                double height = (double) step / maxSteps * 2.0;
                double spiralX = center.getX() + (0.8 * Math.cos(angle * 2.0));
                double spiralZ = center.getZ() + (0.8 * Math.sin(angle * 2.0));
                Location spiralLoc = new Location(center.getWorld(), spiralX, center.getY() + height, spiralZ);
                center.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, spiralLoc, 3, 0.05, 0.05, 0.05, 0.05);

                step++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Renders & colour codes into a component for every text this class shows.
     */
    public Component parseText(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    public NamespacedKey getTotemKey() { return totemKey; }
    public NamespacedKey getRecipeKey() { return recipeKey; }
}
