// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public void setOwningPlayer(OfflinePlayer owner) { this.owner = owner; }
    public OfflinePlayer getOwningPlayer() { return owner; }

    @Override
    public String toString() { return super.toString() + (owner == null ? "" : " owner " + owner.getName()); }
}
