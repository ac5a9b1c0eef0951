// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Slot 0 is the main hand; the off hand is a slot of its own, shown as 36. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(null, 37, "inventory"); }

    public ItemStack getItemInMainHand() { return hand(0); }
    public ItemStack getItemInOffHand() { return hand(36); }

    /** The live stack in that hand, or a new AIR stack when it is empty. */
    private ItemStack hand(int slot) {
        if (getItem(slot) == null) slots[slot] = new ItemStack(Material.AIR);
        return slots[slot];
    }

    public void swapHands() {
        ItemStack main = slots[0];
        slots[0] = slots[36];
        slots[36] = main;
    }

    /** The off hand takes no stack that addItem hands out. */
    @Override
    protected int storageSize() { return 36; }
}
