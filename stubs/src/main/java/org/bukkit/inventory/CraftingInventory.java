// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.inventory;

public class CraftingInventory {
    private final ItemStack[] matrix;

    public CraftingInventory(ItemStack[] matrix) { this.matrix = matrix; }

    public ItemStack[] getMatrix() { return matrix; }
}
