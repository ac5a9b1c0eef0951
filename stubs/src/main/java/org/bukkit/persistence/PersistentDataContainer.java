// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

    public boolean has(NamespacedKey key, PersistentDataType<?, ?> type) { return type.complexType.isInstance(values.get(key)); }

    @Override
    public String toString() { return values.toString(); }
}
