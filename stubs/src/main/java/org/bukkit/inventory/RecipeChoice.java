// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {
    /** Takes a stack of any of the listed materials. */
    record MaterialChoice(List<Material> choices) implements RecipeChoice {
        @Override
        public boolean test(ItemStack item) { return choices.contains(item.getType()); }

        @Override
        public String toString() { return choices.size() == 1 ? choices.get(0).name() : "any of " + choices.size() + " from " + choices.get(0); }
    }
}
