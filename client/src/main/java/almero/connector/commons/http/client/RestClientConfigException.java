package almero.connector.commons.http.client;

import almero.connector.ConnectorConfigurationException;
import almero.connector.source.SourceConnectionConfigurationProperty;

/** A REST client or auth handler setting that cannot be used, reported against that setting. */
public class RestClientConfigException extends ConnectorConfigurationException {
    /**
     * No cause is ever attached; only the property and the message are kept, so callers can report
     * against that setting.
     */
    public RestClientConfigException(SourceConnectionConfigurationProperty property, String message) {
        super(property, message, null);
    }

    /**
     * Always throws: a RestClientConfigException tied to the property when the values came from
     * configuration, else an IllegalArgumentException, since the builder was then misused.
     */
    public static <T> T throwConfigException(boolean configRead, SourceConnectionConfigurationProperty property, String message) {
        // Never returns normally, so callers may use it where a value is expected.
        if (configRead) throw new RestClientConfigException(property, message);
        throw new IllegalArgumentException(message);
    }
}
