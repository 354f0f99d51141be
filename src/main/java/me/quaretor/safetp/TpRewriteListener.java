/*
 * Intercepts commands whose first word is "tp" (any case) before the server runs them. For players
 * without the bypass permission, it only lets a player send themselves to three numeric
 * coordinates: three numbers, "@s" then three numbers, or the sender's own name then three
 * numbers. Any other form is cancelled with a translated refusal. An accepted command is also
 * cancelled and run again through Essentials tppos if that plugin was loaded when the listener was
 * built, or otherwise by a direct teleport, followed by a translated confirmation.
 */
package me.quaretor.safetp;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class TpRewriteListener implements Listener {
    private static final String PERMISSION_BYPASS = "safetp.bypass";
    private static final String ESSENTIALS_PLUGIN = "Essentials";
    private static final double BLOCK_CENTER_OFFSET = 0.5;
    private static final double SAFE_COORDINATE_LIMIT = 30_000_000.0;

    private final JourneyMapTeleporter plugin;
    /**
     * Checked once at construction, so loading or unloading Essentials later is not noticed.
     */
    private boolean essentialsPresent;

    public TpRewriteListener(JourneyMapTeleporter plugin) {
        this.plugin = plugin;
        this.essentialsPresent = Bukkit.getPluginManager().getPlugin(ESSENTIALS_PLUGIN) != null;
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        String raw = e.getMessage();
        if (raw == null || raw.isBlank() || raw.charAt(0) != '/')
            return;

        // Splits on runs of whitespace after dropping the slash, so "/TP  10 64 -5" gives ["TP",
        // "10", "64", "-5"].
        String[] parts = raw.substring(1).trim().split("\\s+");
        if (parts.length == 0 || !parts[0].equalsIgnoreCase("tp"))
            return;

        Player p = e.getPlayer();
        if (p.hasPermission(PERMISSION_BYPASS))
            return;

        handleRestrictedTp(e, p, parts);
    }

    private void handleRestrictedTp(PlayerCommandPreprocessEvent e, Player p, String[] parts) {
        int coordStartIndex = 1;

        // Only the exact lowercase "@s" is treated as self-targeting.
        if (parts.length > 1 && parts[1].equals("@s")) {
            coordStartIndex = 2;
        } else if (parts.length > 1 && !isCoordinate(parts[1])) {
            String targetName = parts[1];
            if (!targetName.equalsIgnoreCase(p.getName())) {
                e.setCancelled(true);
                p.sendMessage(plugin.lang().tr(p, "only_coords"));
                return;
            }
            coordStartIndex = 2;
        }

        // Exactly three coordinate words must follow, so "/tp 1 2 3" needs 4 parts and "/tp @s 1 2
        // 3" needs 5. Relative forms like "~" pass this count but fail parsing and get
        // invalid_coords.
        int expectedLength = coordStartIndex + 3;
        if (parts.length != expectedLength) {
            e.setCancelled(true);
            p.sendMessage(plugin.lang().tr(p, "only_coords"));
            return;
        }

        Double[] coords = parseCoordinates(parts[coordStartIndex], parts[coordStartIndex + 1],
                parts[coordStartIndex + 2]);
        if (coords == null) {
            e.setCancelled(true);
            p.sendMessage(plugin.lang().tr(p, "invalid_coords"));
            return;
        }

        // The original command is cancelled even when accepted, so it never runs; the teleport is
        // issued again below.
        e.setCancelled(true);

        performTeleport(p, coords[0], coords[1], coords[2],
                parts[coordStartIndex], parts[coordStartIndex + 1], parts[coordStartIndex + 2]);
    }

    private boolean isCoordinate(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private Double[] parseCoordinates(String x, String y, String z) {
        try {
            double xd = Double.parseDouble(x);
            double yd = Double.parseDouble(y);
            double zd = Double.parseDouble(z);

            if (!isValidCoordinate(xd) || !isValidCoordinate(yd) || !isValidCoordinate(zd)) {
                return null;
            }

            return new Double[] { xd, yd, zd };
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * NaN fails this comparison and infinities exceed the limit, so both are rejected even though
     * parseDouble accepts them.
     */
    private boolean isValidCoordinate(double coord) {
        return Math.abs(coord) <= SAFE_COORDINATE_LIMIT;
    }

    /**
     * The typed strings, not the parsed doubles, go to Essentials and into the message, so "1e3"
     * stays as typed. The confirmation is skipped only when the direct teleport fails, and an
     * Essentials dispatch that does not throw counts as success.
     */
    private void performTeleport(Player p, double x, double y, double z, String xStr, String yStr, String zStr) {
        if (essentialsPresent) {
            try {
                Bukkit.dispatchCommand(p, "essentials:tppos " + xStr + " " + yStr + " " + zStr);
            } catch (Exception ex) {
                plugin.getLogger().warning(
                        "Failed to execute Essentials tppos for player " + p.getName() + ": " + ex.getMessage());
                if (!fallbackTeleport(p, x, y, z))
                    return;
            }
        } else {
            if (!fallbackTeleport(p, x, y, z))
                return;
        }

        p.sendMessage(plugin.lang().tr(p, "teleported", Map.of(
                "x", xStr,
                "y", yStr,
                "z", zStr)));
    }

    private boolean fallbackTeleport(Player p, double x, double y, double z) {
        try {
            World world = p.getWorld();
            if (world == null) {
                plugin.getLogger().warning("Player " + p.getName() + " has no world assigned");
                return false;
            }

            // Centers the player in the block: x=10, z=-5 becomes 10.5, -4.5, with y unchanged.
            // The current yaw and pitch are copied so the player keeps facing the same way.
            Location loc = new Location(world, x + BLOCK_CENTER_OFFSET, y, z + BLOCK_CENTER_OFFSET);
            loc.setYaw(p.getLocation().getYaw());
            loc.setPitch(p.getLocation().getPitch());
            return p.teleport(loc);
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to teleport player " + p.getName() + ": " + ex.getMessage());
            p.sendMessage(plugin.lang().tr(p, "teleport_failed"));
            return false;
        }
    }
}
