package almero.connector.commons.cache;

/** An entry of a cache table, giving its value. */
public final class CacheEntry {
    private final CacheValue value;

    /**
     * Package-private, so only cache package classes create entries.
     */
    CacheEntry(CacheValue value) {
        this.value = value;
    }

    public CacheValue value() {
        return value;
    }
}
