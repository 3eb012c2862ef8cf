package almero.connector.commons.cache;

import java.util.Map;

/** A table of a cache being loaded; a key added again keeps its last value. */
public final class ZeeCacheTableWriter {
    private final Map<String, CacheValue> values;

    ZeeCacheTableWriter(Map<String, CacheValue> values) {
        this.values = values;
    }

    public void add(String key, byte[] value) {
        // Writes straight into the map given at construction; nothing is buffered here.
        values.put(key, new CacheValue(value));
    }
}
