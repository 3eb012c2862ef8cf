package almero.connector.commons.proxy;

import almero.connector.ConnectorConfigurationException;
import almero.connector.source.SourceConnectionConfigurationProperty;

/** A proxy setting that cannot be used, reported against that setting. */
public class ProxyConfigException extends ConnectorConfigurationException {
    public ProxyConfigException(SourceConnectionConfigurationProperty property, String message) {
        // Carries no cause; the message alone explains the setting.
        super(property, message, null);
    }

    /**
     * Always throws: a ProxyConfigException tied to the property when the values came from
     * configuration, else an IllegalArgumentException, since the builder was then misused.
     */
    public static <T> T throwConfigException(boolean configRead, SourceConnectionConfigurationProperty property, String message) {
        // The generic return type lets callers write it as a returned expression; it never returns
        // normally.
        if (configRead) throw new ProxyConfigException(property, message);
        throw new IllegalArgumentException(message);
    }
}
