// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(String message);
    void sendMessage(Component message);
}
