// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.Server;

import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    /** Null for an empty slot, a stack used up to 0 included. */
    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        return item == null || item.getAmount() <= 0 || item.getType() == Material.AIR ? null : item;
    }

    /** Each stack goes to the first empty slot; what finds none is returned, by its argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            left.put(n, items[n]);
            for (int i = 0; i < storageSize(); i++) {
                if (getItem(i) == null) {
                    slots[i] = left.remove(n);
                    break;
                }
            }
        }
        return left;
    }

    protected int storageSize() { return slots.length; }

    /** Prints the title, then one line per stack. */
    public void print(String who) {
        Server.print(who + " '" + title + "' (" + slots.length + " slots)");
        for (int i = 0; i < slots.length; i++) {
            if (getItem(i) != null) Server.print("  " + i + ": " + slots[i]);
        }
    }
}
