// Stands in for a Paper server (see README): loads one plug-in jar, enables it, and passes it one player's commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginManager;

/** java -jar server.jar PLUGIN.jar [--player NAME] [--locale de_DE] [--op] [--essentials]; reads chat lines from stdin. */
public class StandInServer {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        List<String> options = List.of(args);
        String[] locale = option(options, "--locale", "en_US").split("_");
        Location spawn = new Location(new World("world"), 0.5, 64, 0.5, 90, 15);
        Player player = new Player(option(options, "--player", "Steve"),
                new Locale(locale[0], locale.length > 1 ? locale[1] : ""), options.contains("--op"), spawn);

        PluginManager plugins = new Server().getPluginManager();
        File pluginsFolder = new File("plugins");
        if (options.contains("--essentials"))
            plugins.enablePlugin(new Essentials(), "Essentials", pluginsFolder);
        URL jar = new File(args[0]).toURI().toURL();
        plugins.loadPlugin(new URLClassLoader(new URL[] { jar }, StandInServer.class.getClassLoader()), pluginsFolder);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            // Lines without a leading slash are skipped; a Paper server would send them as chat
            // instead.
            if (!line.startsWith("/"))
                continue;
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
            plugins.callEvent(event);
            // A command nobody cancelled is only printed here; a Paper server would go on to run
            // it.
            if (!event.isCancelled())
                System.out.println("passed on: " + line);
        }
    }

    private static String option(List<String> options, String name, String otherwise) {
        int at = options.indexOf(name);
        return at < 0 ? otherwise : options.get(at + 1);
    }
}
