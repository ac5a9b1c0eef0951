// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    /** An amount of 0 or less leaves an empty slot where the stack was. */
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    /** The stack's own meta once one was set; a PLAYER_HEAD's is a SkullMeta. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.amount = amount;
        copy.meta = meta;
        return copy;
    }

    @Override
    public String toString() { return type + " x" + amount + (meta == null ? "" : meta.toString()); }
}
