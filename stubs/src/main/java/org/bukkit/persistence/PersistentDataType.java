// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);

    final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) { this.complexType = complexType; }
}
