/*
 * Unchecked exception that path parsers throw for an identifier they cannot parse.
 */
package almero.connector.commons.itemidentifier;

public class InvalidItemIdentifierException extends IllegalArgumentException {
    public InvalidItemIdentifierException(String s) {
        super(s);
    }

    public InvalidItemIdentifierException(String message, Throwable cause) {
        super(message, cause);
    }
}
