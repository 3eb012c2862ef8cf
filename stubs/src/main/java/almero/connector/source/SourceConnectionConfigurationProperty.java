/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.util.Objects;
import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

/** A connection setting: its fixed id and its key. Its subclass tells the kind of value; labels are for the host's forms. */
public abstract class SourceConnectionConfigurationProperty {
    private final UUID uuid;
    private final ConfigPropertyKey key;

    protected SourceConnectionConfigurationProperty(UUID uuid, ConfigPropertyKey key) {
        this.uuid = Objects.requireNonNull(uuid);
        this.key = Objects.requireNonNull(key);
    }

    public static StringSourceConnectionConfigurationProperty string(UUID uuid, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(uuid, key);
    }

    public static NumberSourceConnectionConfigurationProperty number(UUID uuid, ConfigPropertyKey key, String label) {
        return new NumberSourceConnectionConfigurationProperty(uuid, key);
    }

    public ConfigPropertyKey key() {
        return key;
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
