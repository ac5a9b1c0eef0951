// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;

public class CraftItemEvent extends Event {
    private final CraftingInventory inventory;

    public CraftItemEvent(CraftingInventory inventory) { this.inventory = inventory; }

    public CraftingInventory getInventory() { return inventory; }
}
