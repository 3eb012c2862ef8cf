/*
 * Defines the username and password properties for HTTP Basic authentication, each with a fixed
 * UUID, key and label. section groups them into one configuration section.
 */
package almero.connector.commons.http.client.auth;

import static java.util.UUID.fromString;
import static almero.connector.jdk.ConnectorBuilders.passwordConfig;
import static almero.connector.jdk.ConnectorBuilders.sourceSection;
import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public class BasicAuthConfiguration {
    /* Basic Auth */

    public static final String USERNAME_KEY = "connection.username";
    public static final StringSourceConnectionConfigurationProperty USERNAME = stringConfig(
        fromString("6ed08fb0-571c-4705-8b46-7413e990a801"),
        ConfigPropertyKey.of(USERNAME_KEY),
        "Basic Authentication Username"
    );

    public static final String PASSWORD_KEY = "connection.password";
    /**
     * The password is built with passwordConfig and not stringConfig, unlike the username, so it
     * is typed as a password property.
     */
    public static final PasswordSourceConnectionConfigurationProperty PASSWORD = passwordConfig(
        fromString("99ab45e8-ee80-4e32-8332-f593a7227517"),
        ConfigPropertyKey.of(PASSWORD_KEY),
        "Basic Authentication Password"
    );

    /**
     * Properties are added in username, then password order.
     */
    public static SourceSection section() {
        return sourceSection("Basic Authentication")
            .property(USERNAME)
            .property(PASSWORD)
            .build();
    }
}
