// Stand-in for the Paper API (see README): static access to the one running server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static boolean dispatchCommand(Player sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }
}
