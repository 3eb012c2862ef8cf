/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import almero.connector.common.filter.Filter;
import almero.connector.common.filter.FilterAction;
import almero.connector.common.filter.FilterConfiguration;
import almero.connector.common.filter.Rule;
import almero.connector.exception.InvalidConfigurationException;

/**
 * The settings of a connection, as key = value text. Blank values count as absent. Filters are the
 * settings {@code filter.1}, {@code filter.2}, ... in that order, each {@code accept} or
 * {@code reject} followed by comma-separated rules {@code key=pattern} that must all match
 * ({@code *} stands for any text); a filter without rules matches everything.
 */
public final class ConnectionConfiguration {
    private final String connectionName;
    private final Map<String, String> settings;

    private ConnectionConfiguration(String connectionName, Map<String, String> settings) {
        this.connectionName = connectionName;
        this.settings = Map.copyOf(settings);
    }

    public static ConnectionConfiguration of(String connectionName, Map<String, String> settings) {
        return new ConnectionConfiguration(connectionName, settings);
    }

    public String getConnectionName() {
        return connectionName;
    }

    public Optional<String> getStringOptional(String key) {
        return Optional.ofNullable(settings.get(key)).map(String::trim).filter(v -> !v.isEmpty());
    }

    public String getString(String key) {
        return getStringOptional(key).orElse(null);
    }

    public Boolean getBoolean(String key) {
        return getStringOptional(key).map(Boolean::parseBoolean).orElse(null);
    }

    public Path getPath(String key) {
        return getStringOptional(key).map(Path::of).orElse(null);
    }

    public Optional<Long> getLongOptional(String key) throws InvalidConfigurationException {
        Optional<String> value = getStringOptional(key);
        try {
            return value.map(Long::parseLong);
        } catch (NumberFormatException e) {
            throw new InvalidConfigurationException(key + ": not a number: " + value.get(), e);
        }
    }

    public FilterConfiguration getFilters() throws InvalidConfigurationException {
        TreeMap<Integer, String> ordered = new TreeMap<>();
        settings.forEach((key, value) -> {
            if (key.startsWith("filter.")) {
                try {
                    ordered.put(Integer.parseInt(key.substring("filter.".length())), value.trim());
                } catch (NumberFormatException e) {
                    throw new InvalidConfigurationException(key + ": filters are numbered filter.1, filter.2, ...", e);
                }
            }
        });
        List<Filter> filters = new ArrayList<>();
        for (String text : ordered.values()) {
            String[] head = text.split("\\s+", 2);
            FilterAction action;
            try {
                action = FilterAction.valueOf(head[0].toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw new InvalidConfigurationException("A filter starts with accept or reject: " + text, e);
            }
            List<Rule> rules = new ArrayList<>();
            if (head.length > 1) {
                for (String rule : head[1].split(",")) {
                    String[] kv = rule.split("=", 2);
                    if (kv.length != 2 || kv[0].isBlank()) throw new InvalidConfigurationException("A rule reads key=pattern: " + rule);
                    rules.add(new Rule(kv[0].trim(), kv[1].trim()));
                }
            }
            filters.add(new Filter(action, rules));
        }
        return new FilterConfiguration(filters);
    }

    @Override
    public String toString() {
        return connectionName + settings.keySet();
    }
}
