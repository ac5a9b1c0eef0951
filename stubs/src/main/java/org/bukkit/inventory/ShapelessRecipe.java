// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * Paper's ShapelessRecipe has no matches method; this stub adds one to test a crafting grid
 * itself.
 */
public class ShapelessRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final List<RecipeChoice> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public void addIngredient(Material material) { ingredients.add(new RecipeChoice.MaterialChoice(List.of(material))); }
    public void addIngredient(RecipeChoice choice) { ingredients.add(choice); }
    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }

    /** True when the grid's stacks, in any order, are the ingredients one for one. */
    public boolean matches(ItemStack[] grid) {
        List<ItemStack> left = new ArrayList<>();
        for (ItemStack item : grid) {
            if (item != null && item.getAmount() > 0 && item.getType() != Material.AIR) left.add(item);
        }
        for (RecipeChoice choice : ingredients) {
            if (!left.remove(left.stream().filter(choice).findFirst().orElse(null))) return false;
        }
        return left.isEmpty();
    }

    @Override
    public String toString() { return key + " " + ingredients + " -> " + result; }
}
