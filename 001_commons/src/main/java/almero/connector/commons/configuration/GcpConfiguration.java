package almero.connector.commons.configuration;

import static almero.connector.jdk.ConnectorBuilders.passwordConfig;
import static almero.connector.jdk.ConnectorBuilders.sourceSection;
import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Exposes the Google Cloud settings of GCS storage. The key strings and UUIDs identify stored
 * values.
 */
public class GcpConfiguration {

    public static final String GCP_PROJECT_ID_KEY = "gcp.project_id";
    public static final StringSourceConnectionConfigurationProperty GCP_PROJECT_ID =
            stringConfig(
                    UUID.fromString("b52d9e07-6c4a-4b1f-a3e8-9f0d2c7e6a21"),
                    ConfigPropertyKey.of(GCP_PROJECT_ID_KEY),
                    "GCP Project ID"
            );

    /** A service-account key: its JSON text, or a file: URI of the JSON file. */
    public static final String GCP_JSON_KEY_KEY = "gcp.json_key";
    public static final PasswordSourceConnectionConfigurationProperty GCP_JSON_KEY =
            passwordConfig(
                    UUID.fromString("b52d9e07-6c4a-4b1f-a3e8-9f0d2c7e6a22"),
                    ConfigPropertyKey.of(GCP_JSON_KEY_KEY),
                    "GCP Service Account JSON Key"
            );

    public static SourceSection section() {
        return sourceSection("Google Cloud")
                .property(GCP_PROJECT_ID)
                .property(GCP_JSON_KEY)
                .build();
    }
}
