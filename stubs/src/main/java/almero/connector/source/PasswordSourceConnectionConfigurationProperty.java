/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

public final class PasswordSourceConnectionConfigurationProperty extends SourceConnectionConfigurationProperty {
    public PasswordSourceConnectionConfigurationProperty(UUID uuid, ConfigPropertyKey key) {
        super(uuid, key);
    }
}
