/*
 * Unchecked failure raised when a value cannot be written as CSV.
 */
package almero.connector.commons.http.client;

public class CsvSerializationException extends RuntimeException {
    public CsvSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
