package me.quaretor.safetp.i18n;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Multi-language translation system for SafeTP plugin
 * Supports loading language bundles from data folder .yml files.
 */
public class Lang {

    private final JavaPlugin plugin;
    private final Map<String, YamlConfiguration> bundles = new HashMap<>();
    private final String fallbackCode;
    private final YamlConfiguration fallbackBundle;

    /**
     * Initialize language system with fallback locale,
     * then loads all .yml files from plugin/lang/
     * 
     * @param plugin       JavaPlugin instance
     * @param fallbackCode default fallback like "en_us"
     */
    public Lang(JavaPlugin plugin, String fallbackCode) {
        this.plugin = plugin;
        this.fallbackCode = sanitize(fallbackCode);
        loadAllFromDataFolder();
        // Runs after loading, so a real file for the fallback code wins. If none matches, an empty
        // bundle is stored under that code, and lookups then end at the key itself.
        this.fallbackBundle = bundles.computeIfAbsent(this.fallbackCode, c -> {
            plugin.getLogger().warning("[Lang] Fallback '" + this.fallbackCode + "' not found. Using empty bundle.");
            return new YamlConfiguration();
        });
    }

    /**
     * Loads all .yml files from <plugin-data>/lang
     * A file "en_US.yml" is stored under the lowercased code "en_us"
     */
    private void loadAllFromDataFolder() {
        File dir = new File(plugin.getDataFolder(), "lang");
        if (!dir.exists() || !dir.isDirectory()) {
            plugin.getLogger().warning("[Lang] Directory not found: " + dir.getAbsolutePath());
            return;
        }

        File[] files = dir.listFiles((d, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null || files.length == 0) {
            plugin.getLogger().warning("[Lang] No language files found in: " + dir.getAbsolutePath());
            return;
        }

        for (File f : files) {
            String name = f.getName();
            // Strips the four-character .yml suffix in any letter case. The code is lowercased, so
            // en_US.yml and en_us.yml share a key and whichever loads last wins.
            String code = sanitize(name.substring(0, name.length() - 4)); // remove .yml
            try {
                YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
                bundles.put(code, yml);
                plugin.getLogger().info("[Lang] Loaded: " + code);
            } catch (Exception ex) {
                plugin.getLogger().warning("[Lang] Failed to load " + name + ": " + ex.getMessage());
            }
        }
    }

    private String sanitize(String loc) {
        // A null or blank code becomes en_us.
        return (loc == null || loc.isBlank()) ? "en_us" : loc.toLowerCase(Locale.ROOT);
    }

    /**
     * Translate key according to Player's client locale.
     * Fallback order: client locale -> fallback locale -> key.
     *
     * @param p            player (nullable -> uses fallback)
     * @param key          message key
     * @param placeholders e.g., Map.of("x", "1", "y", "2")
     */
    public String tr(Player p, String key, Map<String, String> placeholders) {
        if (key == null || key.isBlank())
            return "";
        String code = fallbackCode;
        if (p != null) {
            Locale loc = p.locale();
            // Locale.toString gives forms like en_US, which are lowercased here to match the file
            // codes.
            if (loc != null)
                code = sanitize(loc.toString());
        }
        YamlConfiguration bundle = bundles.getOrDefault(code, fallbackBundle);
        String msg = bundle.getString(key);
        if (msg == null)
            msg = fallbackBundle.getString(key);
        if (msg == null)
            msg = key;
        if (placeholders != null && !placeholders.isEmpty()) {
            for (Map.Entry<String, String> e : placeholders.entrySet()) {
                String ph = "{" + e.getKey() + "}";
                String val = e.getValue();
                // Placeholders are literal {name} tokens: {x} with "10" turns "at {x}" into "at
                // 10". A null value leaves its token in place.
                if (val != null)
                    msg = msg.replace(ph, val);
            }
        }
        return msg;
    }

    public String tr(Player p, String key) {
        return tr(p, key, null);
    }

    public boolean has(String key) {
        if (key == null || key.isBlank())
            return false;
        // Returns true when any loaded bundle defines the key, not only the fallback bundle.
        for (YamlConfiguration yml : bundles.values()) {
            if (yml.contains(key))
                return true;
        }
        return false;
    }

    public String fallback() {
        return fallbackCode;
    }
}
