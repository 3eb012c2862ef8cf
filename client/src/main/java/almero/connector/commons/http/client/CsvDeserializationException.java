/*
 * Unchecked failure raised when a body cannot be read as CSV.
 */
package almero.connector.commons.http.client;

public class CsvDeserializationException extends RuntimeException {
    public CsvDeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
