package almero.connector.commons.cache;

/** A key of a cache table with its value. */
public final class CacheEntry {
    private final String key;
    private final CacheValue value;

    CacheEntry(String key, CacheValue value) {
        this.key = key;
        this.value = value;
    }

    public String key() {
        return key;
    }

    public CacheValue value() {
        return value;
    }
}
