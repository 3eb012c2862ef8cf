package almero.connector.commons.http.client;

/** A REST call that could not be sent or was answered with an error status. */
public class RestClientException extends RestException {
    public RestClientException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, such as an IOException, as the cause.
     */
    public RestClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
