package almero.connector.commons.fsclient;

/** A file that could not be listed, read or parsed, or a store that cannot be reached. */
public class FsClientException extends RuntimeException {
    /**
     * Unchecked, so callers do not have to declare it.
     */
    public FsClientException(String message) {
        super(message);
    }

    public FsClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
