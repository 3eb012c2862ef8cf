package almero.connector.commons.http.client;

/** How a request is sent. */
public enum RestOptions {
    /** No authentication headers, as for the request that fetches a token. */
    NO_AUTH,
    /** The body, a Map, is sent as application/x-www-form-urlencoded. */
    FORM_ENCODED
}
