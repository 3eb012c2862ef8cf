package almero.connector.commons.configuration;

import static almero.connector.jdk.ConnectorBuilders.passwordConfig;
import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Exposes the Google Cloud settings of GCS storage. The key strings and UUIDs identify stored
 * values.
 */
public class GcpConfiguration {

    /**
     * Both UUIDs differ only in their last digit, and neither they nor the gcp. keys may change
     * once values are stored under them.
     */
    public static final StringSourceConnectionConfigurationProperty GCP_PROJECT_ID =
            stringConfig(
                    UUID.fromString("b52d9e07-6c4a-4b1f-a3e8-9f0d2c7e6a21"),
                    ConfigPropertyKey.of("gcp.project_id"),
                    "GCP Project ID"
            );

    /** A service-account key: its JSON text, or a file: URI of the JSON file. */
    public static final PasswordSourceConnectionConfigurationProperty GCP_JSON_KEY =
            passwordConfig(
                    UUID.fromString("b52d9e07-6c4a-4b1f-a3e8-9f0d2c7e6a22"),
                    ConfigPropertyKey.of("gcp.json_key"),
                    "GCP Service Account JSON Key"
            );
}
