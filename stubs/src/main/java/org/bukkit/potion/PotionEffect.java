// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles,
        boolean icon) {}
