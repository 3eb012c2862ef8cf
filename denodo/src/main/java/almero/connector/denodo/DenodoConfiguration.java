/*
 * Declares the settings a user can supply for a Denodo connection, each as a constant that pairs a
 * fixed UUID, a dotted configuration key and a display label. Number, string and password
 * properties come from separate factories, so each value's kind is fixed where it is defined.
 * Nothing here reads or checks the values.
 */
package almero.connector.denodo;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public class DenodoConfiguration {
    /**
     * The only numeric property here; the others are strings or a password.
     */
    public static final NumberSourceConnectionConfigurationProperty FINGERPRINT_SAMPLING_MAX_ROWS = SourceConnectionConfigurationProperty.number(
            UUID.fromString("6bdf7e01-cae4-4029-aeba-93884b2647b8"),
            ConfigPropertyKey.of("fingerprint.sampling_max_rows"),
            "Max number of lines sampled from fingerprinting"
    );

    /**
     * The lineage switch is declared as a string property, not a boolean, so its value arrives as
     * text.
     */
    public static final StringSourceConnectionConfigurationProperty LINEAGE_ENABLED = SourceConnectionConfigurationProperty.string(
            UUID.fromString("7aadaea8-362b-4567-a06f-362a0808de34"),
            ConfigPropertyKey.of("lineage.enabled"),
            "Lineage Enabled"
    );

    /**
     * The driver class, URL and username share the connection.jdbc key prefix with the password
     * below.
     */
    public static final StringSourceConnectionConfigurationProperty JDBC_CLASS_NAME = SourceConnectionConfigurationProperty.string(
            UUID.fromString("e3b8d223-d626-47e8-97b3-01fe13adf967"),
            ConfigPropertyKey.of("connection.jdbc.class_name"),
            "JDBC Class name"
    );

    public static final StringSourceConnectionConfigurationProperty JDBC_URL = SourceConnectionConfigurationProperty.string(
            UUID.fromString("7327eb4b-017c-4373-bd04-503ecebf920f"),
            ConfigPropertyKey.of("connection.jdbc.url"),
            "JDBC Url"
    );

    public static final StringSourceConnectionConfigurationProperty JDBC_USERNAME = SourceConnectionConfigurationProperty.string(
            UUID.fromString("e420d43a-17ca-46aa-ab03-d69bfa8fe4ce"),
            ConfigPropertyKey.of("connection.jdbc.username"),
            "JDBC Username"
    );

    /**
     * Built with ConnectorBuilders.passwordConfig instead of
     * SourceConnectionConfigurationProperty, which yields a password-typed property.
     */
    public static final PasswordSourceConnectionConfigurationProperty JDBC_PASSWORD = ConnectorBuilders.passwordConfig(
            UUID.fromString("855aed4b-9455-4700-8742-a6fbff28f6b5"),
            ConfigPropertyKey.of("connection.jdbc.password"),
            "JDBC Password"
    );

    /**
     * Declared as one string, while DenodoConfig holds the servers as a List<String>, so the text
     * has to be converted into a list before it reaches doInventory, where an empty list lets
     * every server through.
     */
    public static final StringSourceConnectionConfigurationProperty VDP_SERVER_LIST = SourceConnectionConfigurationProperty.string(
            UUID.fromString("786ecea0-8923-4aed-91ad-58c81ac3bf10"),
            ConfigPropertyKey.of("vdp_server.list"),
            "VDP Servers"
    );
}
