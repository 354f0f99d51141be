// Stand-in for the Paper API (see README): the server's plug-ins and its commands by label.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
    /** Commands by label, such as essentials:tppos; each gets its sender and arguments. */
    public final Map<String, BiConsumer<Player, String[]>> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);

    public Server() {
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Runs "label args…" as the sender; false for an unknown label. The command's exceptions reach the caller. */
    public boolean dispatchCommand(Player sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        BiConsumer<Player, String[]> command = commands.get(parts[0]);
        if (command == null)
            return false;
        command.accept(sender, Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}
