// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR }
