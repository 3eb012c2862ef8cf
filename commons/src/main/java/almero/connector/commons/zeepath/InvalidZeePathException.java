package almero.connector.commons.zeepath;

/**
 * Thrown by path parsers; the processors map it to the default result instead of propagating it.
 */
public class InvalidZeePathException extends IllegalArgumentException {
    /**
     * Callers catching IllegalArgumentException also catch this.
     */
    public InvalidZeePathException(String s) {
        super(s);
    }
}
