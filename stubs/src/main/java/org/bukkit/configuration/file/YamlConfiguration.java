// Stand-in for the Paper API (see README): a YAML file's top-level keys, read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {
    private final Map<?, ?> values;

    public YamlConfiguration() {
        this(Map.of());
    }

    private YamlConfiguration(Map<?, ?> values) {
        this.values = values;
    }

    /** The file's keys; a file that cannot be read or parsed is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException | YAMLException e) {
            Logger.getLogger("YamlConfiguration").severe("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        Object document = new Yaml().load(reader);
        return new YamlConfiguration(document instanceof Map<?, ?> map ? map : Map.of());
    }

    public boolean contains(String key) {
        return values.get(key) != null;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String otherwise) {
        Object value = values.get(key);
        return value == null ? otherwise : value.toString();
    }

    /** The key's list, each item as text; empty when the key holds no list. */
    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        if (values.get(key) instanceof List<?> items)
            for (Object item : items)
                list.add(String.valueOf(item));
        return list;
    }
}
