/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.filter;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public final class FilterConfiguration {
    private static final StringSourceConnectionConfigurationProperty FILTER = ConnectorBuilders.stringConfig(
            UUID.fromString("4c3d2f3e-8f0b-4a57-9d55-2f4a1f0c6b10"), ConfigPropertyKey.of("filter"), "Filter");

    private FilterConfiguration() {
    }

    /** The setting holding the filter expression of an inventory. */
    public static StringSourceConnectionConfigurationProperty filterConf() {
        return FILTER;
    }
}
