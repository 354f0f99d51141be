// Stand-in for the Paper API (see README): loads and enables plug-ins and passes events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final Set<JavaPlugin> enabled = new HashSet<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Builds the main class that the loader's plugin.yml names and enables it, as a server does at start. */
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws Exception {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        Class<?> main = loader.loadClass(description.getString("main"));
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        enablePlugin(plugin, description.getString("name"), pluginsFolder);
        return plugin;
    }

    /** Gives the plug-in its name and the data folder pluginsFolder/name, then calls its onEnable. */
    public void enablePlugin(JavaPlugin plugin, String name, File pluginsFolder) {
        plugin.init(server, name, new File(pluginsFolder, name));
        plugins.put(name, plugin);
        enabled.add(plugin);
        plugin.getLogger().info("Enabling " + name);
        plugin.onEnable();
    }

    /**
     * Only marks the plug-in disabled; its handlers still get events, unlike Bukkit, which
     * unregisters a disabled plug-in's listeners.
     */
    public void disablePlugin(JavaPlugin plugin) {
        enabled.remove(plugin);
        plugin.getLogger().info("Disabling " + plugin.getName());
    }

    public boolean isPluginEnabled(JavaPlugin plugin) {
        return enabled.contains(plugin);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * The plugin argument is ignored; Bukkit also refuses listeners from a plug-in that is not
     * enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
                handlers.add(Map.entry(listener, method));
    }

    /** Calls each registered handler whose parameter type the event has. */
    public void callEvent(Object event) {
        // Handlers run in registration order, whereas Bukkit orders them by their EventHandler
        // priority.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event))
                continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event to " + handler.getValue(), e);
            }
        }
    }
}
