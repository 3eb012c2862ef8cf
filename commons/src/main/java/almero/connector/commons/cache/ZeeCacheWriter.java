package almero.connector.commons.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/** Given to a cache's loader: each table named here exists in the cache, even if left empty. */
public final class ZeeCacheWriter {
    private final Map<String, Map<String, CacheValue>> tables;

    ZeeCacheWriter(Map<String, Map<String, CacheValue>> tables) {
        this.tables = tables;
    }

    public ZeeCacheTableWriter table(String name) {
        // Calls with the same name share one map; LinkedHashMap keeps insertion order, and a key
        // added again keeps its first position.
        return new ZeeCacheTableWriter(tables.computeIfAbsent(name, n -> new LinkedHashMap<>()));
    }
}
