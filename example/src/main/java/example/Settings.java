/*
 * Loads a key = value file with java.util.Properties and copies each property into a TreeMap, so
 * the settings come back sorted by key.
 */
package example;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** Reads a settings file of key = value lines. */
final class Settings {
    private Settings() {
    }

    static Map<String, String> read(Path file) throws IOException {
        Properties properties = new Properties();
        // Files.newBufferedReader reads the file as UTF-8.
        try (Reader in = Files.newBufferedReader(file)) {
            properties.load(in);
        }
        Map<String, String> settings = new TreeMap<>();
        properties.stringPropertyNames().forEach(name -> settings.put(name, properties.getProperty(name)));
        return settings;
    }
}
