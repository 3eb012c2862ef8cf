/*
 * Declares the connection settings shared by REST connectors. Each one pairs a string key, usable
 * for direct lookups, with a typed property that carries a fixed UUID, that key and a display
 * label.
 */
package almero.connector.commons.http.client;

import static java.util.UUID.fromString;
import static almero.connector.jdk.ConnectorBuilders.numberConfig;
import static almero.connector.jdk.ConnectorBuilders.requiredStringConfig;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public class RestClientConfiguration {

    /* API endpoint */

    public static final String API_ENDPOINT_KEY = "connection.url";
    /**
     * This is the only one of the three built with requiredStringConfig; timeout and keep-alive
     * use the plain numberConfig.
     */
    public static final StringSourceConnectionConfigurationProperty API_ENDPOINT = requiredStringConfig(
        fromString("0da468c8-3cb3-40db-b331-4604076be13a"),
        ConfigPropertyKey.of(API_ENDPOINT_KEY),
        "API Base URL"
    );

    /* Timeout for each HTTP call */

    public static final String TIMEOUT_KEY = "connection.timeout";
    /**
     * Holds a number, with no unit fixed here.
     */
    public static final NumberSourceConnectionConfigurationProperty TIMEOUT = numberConfig(
        fromString("aeb135e1-1ede-4326-b1e8-547d32e1d390"),
        ConfigPropertyKey.of(TIMEOUT_KEY),
        "Response Timeout"
    );

    /* Connection keep-alive */

    public static final String KEEP_ALIVE_KEY = "connection.keep_alive";
    /**
     * Also a plain number, with its interpretation left to the code that reads KEEP_ALIVE_KEY.
     */
    public static final NumberSourceConnectionConfigurationProperty KEEP_ALIVE = numberConfig(
        fromString("31f9a3e4-72b4-4f2a-b6db-274aa75a8569"),
        ConfigPropertyKey.of(KEEP_ALIVE_KEY),
        "Connection Keep Alive"
    );

}
