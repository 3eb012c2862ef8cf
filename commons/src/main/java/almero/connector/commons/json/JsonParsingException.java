package almero.connector.commons.json;

/** A body that could not be read as JSON; the body is kept so it can be inspected. */
public class JsonParsingException extends RuntimeException {
    private final String body;

    /**
     * The body is held exactly as given, for getBody to return.
     */
    public JsonParsingException(String message, String body, Throwable cause) {
        super(message, cause);
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
