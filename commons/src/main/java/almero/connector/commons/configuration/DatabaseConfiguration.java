package almero.connector.commons.configuration;

import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Exposes settings common to database connectors. The key strings and UUIDs identify stored values.
 */
public class DatabaseConfiguration {

    /**
     * "true" when the source database serves several catalogs, so a table's path names its
     * database; read as text with Boolean.parseBoolean.
     */
    public static final StringSourceConnectionConfigurationProperty MULTI_CATALOG_ENABLED =
            stringConfig(
                    UUID.fromString("d7c1e2f3-4a5b-4c6d-8e9f-0a1b2c3d4e5f"),
                    ConfigPropertyKey.of("database.multi_catalog_enabled"),
                    "Multi-catalog Enabled"
            );
}
