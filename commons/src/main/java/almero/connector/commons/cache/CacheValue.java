package almero.connector.commons.cache;

/** A value held in a cache table. */
public final class CacheValue {
    private final byte[] bytes;

    /**
     * The array is kept as passed, not copied, and bytes() returns that same array.
     */
    CacheValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }
}
