// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit;

public enum Sound {
    ENTITY_WITHER_SPAWN, PARTICLE_SOUL_ESCAPE, BLOCK_NOTE_BLOCK_PLING, ITEM_TOTEM_USE, UI_TOAST_CHALLENGE_COMPLETE,
    ENTITY_EXPERIENCE_ORB_PICKUP
}
