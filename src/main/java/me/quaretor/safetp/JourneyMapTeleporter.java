package me.quaretor.safetp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import me.quaretor.safetp.i18n.Lang;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * SafeTP Main Plugin Class
 * 
 * A Bukkit plugin that restricts player teleportation commands to coordinate-only teleports
 * and provides multi-language message support based on player client locales.
 * 
 * Features:
 * - Restricts teleport commands to coordinate-only teleports
 * - Multi-language support with player client locale detection
 * - Essentials plugin integration for enhanced teleportation
 * - Permission-based bypass system
 */
public class JourneyMapTeleporter extends JavaPlugin {

    private Lang lang;

    @Override
    public void onEnable() {
        // Save default config if not exists
        saveDefaultConfig();

        // Ensure lang directory exists
        File langDir = ensureLangDirectory();
        // Without a lang folder no bundle can be exported or loaded, so the plugin disables itself
        // instead of showing raw keys.
        if (langDir == null) {
            getLogger().severe("Cannot create lang directory. Plugin will be disabled.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Export language files from JAR to data folder
        exportLanguages(langDir);

        // Initialize language system
        String fallback = getConfig().getString("default-locale", "en_us");
        // Lang reads the lang folder once in its constructor, so files must be exported above
        // first. It must also exist before the listener below is registered, because the listener
        // calls lang() for every message it sends.
        this.lang = new Lang(this, fallback);

        // Register event listeners
        getServer().getPluginManager().registerEvents(new TpRewriteListener(this), this);

        getLogger().info("JourneyMapTeleporter enabled. Fallback locale: " + fallback);
    }

    /**
     * Ensures the language directory exists in the plugin's data folder
     * 
     * @return the lang directory File object, or null if creation failed
     */
    private File ensureLangDirectory() {
        // Returns null if the data folder or its lang subfolder is missing and cannot be created.
        if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
            getLogger().warning("Failed to create plugin data folder: " + getDataFolder().getAbsolutePath());
            return null;
        }

        File langDir = new File(getDataFolder(), "lang");
        if (!langDir.exists() && !langDir.mkdirs()) {
            getLogger().warning("Failed to create lang directory: " + langDir.getAbsolutePath());
            return null;
        }

        return langDir;
    }

    /**
     * Exports all configured language files from the JAR to the data folder
     * 
     * @param langDir the target directory for language files
     */
    private void exportLanguages(File langDir) {
        List<String> languages = getConfig().getStringList("languages");

        if (languages.isEmpty()) {
            getLogger().warning("No languages configured in config.yml");
            return;
        }

        for (String code : languages) {
            String resPath = "lang/" + code + ".yml";
            File outFile = new File(langDir, code + ".yml");

            // An existing file is never overwritten, so edits made in the data folder survive
            // restarts. Only codes with no file yet are copied.
            if (outFile.exists())
                continue;

            try (InputStream resource = getResource(resPath)) {
                // A code listed in config.yml with no matching file in the JAR is logged and
                // skipped. The remaining codes still export.
                if (resource == null) {
                    getLogger().warning("Language file not found in JAR: " + resPath);
                    continue;
                }
                Files.copy(resource, outFile.toPath());
                getLogger().fine("Exported language: " + code);
            } catch (IOException e) {
                getLogger().warning("Failed to export language file: " + code);
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the language system instance
     * 
     * @return the Lang instance for translation support
     */
    public Lang lang() {
        return lang;
    }
}
