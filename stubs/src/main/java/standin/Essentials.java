// Stands in for the Essentials plug-in (see README): only its essentials:tppos X Y Z command.
package standin;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
    /** Registers essentials:tppos, which teleports its sender to exactly X Y Z, keeping the facing. */
    @Override
    public void onEnable() {
        getServer().commands.put("essentials:tppos", (player, args) -> {
            Location from = player.getLocation();
            player.teleport(new Location(from.getWorld(), Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                    Double.parseDouble(args[2]), from.getYaw(), from.getPitch()));
        });
    }
}
