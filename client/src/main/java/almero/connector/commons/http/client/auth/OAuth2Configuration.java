/*
 * Defines the configuration properties for OAuth2 client-credentials authentication: endpoint,
 * client id, client secret, scope and resource, each with a fixed UUID, string key and label. The
 * string keys serve lookups on a ConnectionConfiguration and the typed properties serve lookups on
 * a PropertyValueMap. Two section factories group them, one with the resource property and one
 * without.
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

public class OAuth2Configuration {
    /* OAuth2 */

    public static final String OAUTH_ENDPOINT_KEY = "connection.oauth.endpoint";
    /**
     * Built with the optional stringConfig, so leaving it empty only fails later, when the
     * handler's build checks for it.
     */
    public static final StringSourceConnectionConfigurationProperty OAUTH_ENDPOINT = stringConfig(
        fromString("a3eb85d8-2407-4096-8342-6aef6717d180"),
        ConfigPropertyKey.of(OAUTH_ENDPOINT_KEY),
        "OAuth2 endpoint URI"
    );

    public static final String CLIENT_ID_KEY = "connection.oauth.client_id";
    public static final StringSourceConnectionConfigurationProperty CLIENT_ID = stringConfig(
        fromString("948db93a-d365-445d-828f-229b4ffac61a"),
        ConfigPropertyKey.of(CLIENT_ID_KEY),
        "OAuth2 Client ID"
    );

    public static final String CLIENT_SECRET_KEY = "connection.oauth.client_secret";
    /**
     * Typed as a password property, unlike the client id next to it.
     */
    public static final PasswordSourceConnectionConfigurationProperty CLIENT_SECRET = passwordConfig(
        fromString("bdcdc3ca-cfc8-4f56-8c80-ca53fb75506b"),
        ConfigPropertyKey.of(CLIENT_SECRET_KEY),
        "OAuth2 Client Secret"
    );

    public static final String SCOPE_KEY = "connection.oauth.scope";
    /**
     * A single string that the handler splits on spaces into separate scope values.
     */
    public static final StringSourceConnectionConfigurationProperty SCOPE = stringConfig(
        fromString("81c0f119-760b-4cca-903a-6dca5d84f9fe"),
        ConfigPropertyKey.of(SCOPE_KEY),
        "OAuth2 Scope"
    );

    public static final String RESOURCE_KEY = "connection.oauth.resource";
    /**
     * This property only appears in sectionWithResource.
     */
    public static final StringSourceConnectionConfigurationProperty RESOURCE = stringConfig(
        fromString("10e88366-a221-4d30-99e1-2c8659b3603d"),
        ConfigPropertyKey.of(RESOURCE_KEY),
        "OAuth2 Resource"
    );

    /**
     * Lists endpoint, client id, secret and scope, in that order, without the resource.
     */
    public static SourceSection section() {
        return sourceSection("OAuth2 Authentication")
            .property(OAUTH_ENDPOINT)
            .property(CLIENT_ID)
            .property(CLIENT_SECRET)
            .property(SCOPE)
            .build();
    }

    /**
     * Uses the same title and order as section, with resource added last.
     */
    public static SourceSection sectionWithResource() {
        return sourceSection("OAuth2 Authentication")
            .property(OAUTH_ENDPOINT)
            .property(CLIENT_ID)
            .property(CLIENT_SECRET)
            .property(SCOPE)
            .property(RESOURCE)
            .build();
    }
}
