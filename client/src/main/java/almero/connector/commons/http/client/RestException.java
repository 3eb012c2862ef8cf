/*
 * Unchecked base for failed REST calls; the 404 and client-error exceptions extend it.
 */
package almero.connector.commons.http.client;

/** A REST call that failed. */
public class RestException extends RuntimeException {
    public RestException(String message) {
        super(message);
    }

    public RestException(String message, Throwable cause) {
        super(message, cause);
    }
}
