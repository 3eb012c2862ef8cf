package almero.connector.commons.cache;

/** A cache setting that cannot be used, or a cache file that cannot be written. */
public class InvalidCacheConfigException extends RuntimeException {
    public InvalidCacheConfigException(String message) {
        super(message);
    }

    /**
     * ZeeCache uses this form to keep the IOException of a failed write.
     */
    public InvalidCacheConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
