/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.exception;

public class InvalidConfigurationException extends RuntimeException {
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
