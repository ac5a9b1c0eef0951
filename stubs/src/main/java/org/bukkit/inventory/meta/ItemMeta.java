// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class here, where Paper's ItemMeta is an interface.
 */
public class ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public void displayName(Component name) { displayName = name; }
    public void lore(List<Component> lines) { lore = lines; }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public String toString() {
        return (displayName == null ? "" : " name '" + Server.text(displayName) + "'")
                + (lore == null ? "" : " lore " + lore.stream().map(Server::text).toList())
                + (customModelData == null ? "" : " model " + customModelData) + " tags " + data;
    }
}
