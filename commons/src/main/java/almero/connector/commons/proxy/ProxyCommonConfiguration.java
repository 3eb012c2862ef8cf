/*
 * Declares the five standard proxy settings. Each one has a plain string key, read by
 * Proxy.Builder from a ConnectionConfiguration, and a typed property descriptor, read from a
 * PropertyValueMap. Each descriptor is built from a fixed UUID literal, a ConfigPropertyKey
 * wrapping the same string key, and a display label. section() groups the five descriptors into a
 * "Proxy" source section.
 */
package almero.connector.commons.proxy;

import static almero.connector.jdk.ConnectorBuilders.numberConfig;
import static almero.connector.jdk.ConnectorBuilders.passwordConfig;
import static almero.connector.jdk.ConnectorBuilders.sourceSection;
import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Exposes standard proxy configuration
 */
public class ProxyCommonConfiguration {

    /**
     * The key strings and the descriptors' keys must stay identical, because the two
     * Builder.configuration overloads look the same setting up through different routes.
     */
    public static final String PROXY_SCHEME_KEY = "proxy.scheme";

    /**
     * Declared after its key constant, because static initializers run in textual order and
     * PROXY_SCHEME_KEY must already hold its value here.
     */
    public static final StringSourceConnectionConfigurationProperty PROXY_SCHEME =
            stringConfig(
                    UUID.fromString("0edfbc02-a317-4630-8998-5830536741e0"),
                    ConfigPropertyKey.of(PROXY_SCHEME_KEY),
                    "Proxy Scheme"
            );

    public static final String PROXY_HOSTNAME_KEY = "proxy.hostname";

    public static final StringSourceConnectionConfigurationProperty PROXY_HOSTNAME =
            stringConfig(
                    UUID.fromString("1a2895f6-b451-49c3-ba3a-b16d192e0ffe"),
                    ConfigPropertyKey.of(PROXY_HOSTNAME_KEY),
                    "Proxy Hostname"
            );

    public static final String PROXY_PORT_KEY = "proxy.port";

    /**
     * A number property, which the Builder reads as a BigDecimal or Long and narrows to an int
     * port.
     */
    public static final NumberSourceConnectionConfigurationProperty PROXY_PORT =
            numberConfig(
                    UUID.fromString("dae03034-c82d-403b-a11b-6bbbce7333b6"),
                    ConfigPropertyKey.of(PROXY_PORT_KEY),
                    "Proxy Port"
            );

    public static final String PROXY_USERNAME_KEY = "proxy.username";

    public static final StringSourceConnectionConfigurationProperty PROXY_USERNAME =
            stringConfig(
                    UUID.fromString("e6b467f8-d1ef-4679-9b56-f67fbd2c00ff"),
                    ConfigPropertyKey.of(PROXY_USERNAME_KEY),
                    "Proxy Username"
            );

    public static final String PROXY_PASSWORD_KEY = "proxy.password";

    /**
     * Built with passwordConfig, unlike the username, so the secret is declared with its own
     * property type.
     */
    public static final PasswordSourceConnectionConfigurationProperty PROXY_PASSWORD =
            passwordConfig(
                    UUID.fromString("50b2145f-eb6b-4bf3-a812-ed8e8dd1aefd"),
                    ConfigPropertyKey.of(PROXY_PASSWORD_KEY),
                    "Proxy Password"
            );

    /**
     * Creates a fresh section on each call, listing the properties in scheme, hostname, port,
     * username, password order.
     */
    public static SourceSection section() {
        return sourceSection("Proxy")
                .property(PROXY_SCHEME)
                .property(PROXY_HOSTNAME)
                .property(PROXY_PORT)
                .property(PROXY_USERNAME)
                .property(PROXY_PASSWORD)
                .build();
    }
}
