package almero.connector.commons.cache;

import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/** A table of a cache, read: values by key, in the order they were added. */
public final class ZeeCacheTable {
    private final Map<String, CacheValue> values;

    ZeeCacheTable(Map<String, CacheValue> values) {
        this.values = values;
    }

    @Nullable
    public CacheValue get(String key) {
        // Null for a key that was never added.
        return values.get(key);
    }

    public Stream<CacheEntry> stream() {
        // Follows the map's iteration order; each entry is made from a value alone, without its
        // key.
        return values.values().stream().map(CacheEntry::new);
    }
}
