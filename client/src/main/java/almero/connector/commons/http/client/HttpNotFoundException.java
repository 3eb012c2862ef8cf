package almero.connector.commons.http.client;

/** A REST call answered with 404, or whose expected answer is missing. */
public class HttpNotFoundException extends RestException {
    /**
     * Takes only a message; no cause is kept.
     */
    public HttpNotFoundException(String message) {
        super(message);
    }
}
