/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.util.Objects;
import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

/** A connection setting: its fixed id, its key and its label. Its subclass tells the kind of value. */
public abstract class SourceConnectionConfigurationProperty {
    private final UUID uuid;
    private final ConfigPropertyKey key;
    private final String label;
    private final boolean required;

    protected SourceConnectionConfigurationProperty(UUID uuid, ConfigPropertyKey key, String label, boolean required) {
        this.uuid = Objects.requireNonNull(uuid);
        this.key = Objects.requireNonNull(key);
        this.label = label;
        this.required = required;
    }

    public static StringSourceConnectionConfigurationProperty string(UUID uuid, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(uuid, key, label, false);
    }

    public static NumberSourceConnectionConfigurationProperty number(UUID uuid, ConfigPropertyKey key, String label) {
        return new NumberSourceConnectionConfigurationProperty(uuid, key, label);
    }

    public UUID uuid() {
        return uuid;
    }

    public ConfigPropertyKey key() {
        return key;
    }

    public String label() {
        return label;
    }

    public boolean required() {
        return required;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && uuid.equals(((SourceConnectionConfigurationProperty) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + key.name() + "]";
    }
}
