package almero.connector.commons.http.client.auth;

import java.util.List;

import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;

/** Gives the headers that authenticate a request. */
public interface AuthHandler {
    /** @return the headers to add, or null for none */
    List<Pair<String, String>> authenticationHeaders(TracingContext ctx, RestClient client);

    /** Whether a 401 answer should reset this handler and send the request once more. */
    default boolean retryOnUnauthorized() {
        // By default a 401 goes back to the caller as an error, with no retry.
        return false;
    }

    /** Forgets what the handler holds, such as a token. */
    default void reset() {
    }
}
