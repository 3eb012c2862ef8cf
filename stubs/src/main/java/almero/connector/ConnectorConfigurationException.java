/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector;

import almero.connector.source.SourceConnectionConfigurationProperty;

/** A configuration error, tied to the property at fault when there is one. */
public class ConnectorConfigurationException extends RuntimeException {
    private final SourceConnectionConfigurationProperty property;

    public ConnectorConfigurationException(String message) {
        this(null, message, null);
    }

    public ConnectorConfigurationException(SourceConnectionConfigurationProperty property, String message, Throwable cause) {
        super(property == null ? message : property.key().name() + ": " + message, cause);
        this.property = property;
    }

    public SourceConnectionConfigurationProperty getProperty() {
        return property;
    }
}
