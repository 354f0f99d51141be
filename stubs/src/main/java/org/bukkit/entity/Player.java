// Stand-in for the Paper API (see README): an online player; what it receives is printed and kept.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.World;

public class Player {
    /** Every message sent to this player, in order. */
    public final List<String> messages = new ArrayList<>();
    private final String name;
    private final Locale locale;
    private final boolean op;
    private Location location;

    /** An operator has every permission; anyone else has none. */
    public Player(String name, Locale locale, boolean op, Location location) {
        this.name = name;
        this.locale = locale;
        this.op = op;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    public Locale locale() {
        return locale;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location to) {
        location = to;
        System.out.println(name + " teleported to " + to.getWorld().getName() + " " + to.getX() + " " + to.getY()
                + " " + to.getZ() + " yaw " + to.getYaw() + " pitch " + to.getPitch());
        return true;
    }
}
