// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.command;

public abstract class Command {}
