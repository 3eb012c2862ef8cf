/*
 * Tests that ZeeCache.of rebuilds a cache with its loader only when it must, and otherwise reads
 * back the file named in the config. Each run of the loader bumps a counter and writes the load
 * number into entry "a" ("v1", "v2", ...). So the value read back shows which load built the
 * cache, and the counter shows whether the loader ran. A rebuild is expected on a forced reload,
 * on a new version number, or once the stored cache is older than its time to live. A failed load
 * must leave any earlier file in place and must write no file of its own.
 */
package almero.connector.commons.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZeeCacheTest {
    @TempDir
    Path tmp;

    /**
     * Counts loader runs. When the count stays unchanged across a ZeeCache.of call, the cache was
     * read from the file and not rebuilt.
     */
    private final AtomicInteger loads = new AtomicInteger();

    /** Fills table "t" with the entries a=&lt;load number&gt; and b, and an empty table "empty". */
    private final Consumer<ZeeCacheWriter> loader = writer -> {
        // The first load in a test yields 1, so entry "a" reads "v1". The next rebuild yields
        // "v2", and so on.
        int load = loads.incrementAndGet();
        ZeeCacheTableWriter table = writer.table("t");
        table.add("a", ("v" + load).getBytes(StandardCharsets.UTF_8));
        table.add("b", new byte[] {1, 2});
        // The table is opened but given no entries, so the test can tell an empty table (stream
        // count 0) from a table never written (getTable returns null).
        writer.table("empty");
    };

    private ZeeCacheConfig config(Duration ttl) {
        // The file sits in the "sub" folder, which the temp directory does not yet hold, so the
        // first build must succeed without that folder existing beforehand.
        return ZeeCacheConfig.builder().path(tmp.resolve("sub/c.cache")).timeToLive(ttl).build();
    }

    private static String a(ZeeCache cache) {
        return new String(cache.getTable("t").get("a").bytes(), StandardCharsets.UTF_8);
    }

    @Test
    void aStoredCacheIsReusedUntilReloadVersionOrAgeRebuildsIt() throws Exception {
        // With no file stored yet, this call runs the loader, and loads becomes 1.
        ZeeCache first = ZeeCache.of(1, config(Duration.ofHours(1)), CacheReload.noReload(), loader);
        assertEquals("v1", a(first));
        ZeeCacheTable t = first.getTable("t");
        // The test expects the table's stream to yield entry a then entry b, the order the loader
        // added them.
        assertEquals(List.of(t.get("a"), t.get("b")), t.stream().map(CacheEntry::value).collect(Collectors.toList()));
        assertArrayEquals(new byte[] {1, 2}, t.get("b").bytes());
        assertEquals(0, first.getTable("empty").stream().count());
        assertNull(first.getTable("never"));
        assertNull(first.getTable("t").get("missing"));

        // Same version, same time to live and no reload, so the file is reused: still "v1", and
        // the loader ran only once.
        assertEquals("v1", a(ZeeCache.of(1, config(Duration.ofHours(1)), CacheReload.noReload(), loader)));
        assertEquals(1, loads.get());
        // A forced reload rebuilds the cache (v2). Version 2 against a file stored as version 1
        // rebuilds it again (v3).
        assertEquals("v2", a(ZeeCache.of(1, config(Duration.ofHours(1)), CacheReload.reload("test"), loader)));
        assertEquals("v3", a(ZeeCache.of(2, config(Duration.ofHours(1)), CacheReload.noReload(), loader)));
        // Waits longer than the 10 ms time to live used next, so the file stored by the v3 load
        // counts as expired and is rebuilt (v4).
        Thread.sleep(20);
        assertEquals("v4", a(ZeeCache.of(2, config(Duration.ofMillis(10)), CacheReload.noReload(), loader)));
    }

    @Test
    void aFailedLoadLeavesThePreviousFileAndNoHalfWrittenCache() {
        ZeeCache.of(1, config(Duration.ofHours(1)), CacheReload.noReload(), loader);
        // Writes one entry and then throws, so a half-written cache would hold "partial" if the
        // failure were not contained.
        Consumer<ZeeCacheWriter> failing = writer -> {
            writer.table("t").add("a", "partial".getBytes(StandardCharsets.UTF_8));
            throw new IllegalStateException("service down");
        };
        assertThrows(IllegalStateException.class, () -> ZeeCache.of(1, config(Duration.ofHours(1)), CacheReload.reload("test"), failing));
        // The file from the first load survives the failed reload and is reused. The failing
        // loader never touches the counter, so the count stays 1.
        assertEquals("v1", a(ZeeCache.of(1, config(Duration.ofHours(1)), CacheReload.noReload(), loader)));
        assertEquals(1, loads.get());

        Path other = tmp.resolve("other.cache");
        ZeeCacheConfig otherConfig = ZeeCacheConfig.builder().path(other).timeToLive(Duration.ofHours(1)).build();
        assertThrows(IllegalStateException.class, () -> ZeeCache.of(1, otherConfig, CacheReload.noReload(), failing));
        // With no earlier file at this path, the failed load must leave no file at all.
        assertFalse(Files.exists(other));
    }

    @Test
    void configNeedsAPathAndAPositiveTimeToLive() {
        // A config without a path is rejected, and so is a zero time to live.
        assertThrows(InvalidCacheConfigException.class, () -> ZeeCacheConfig.builder().timeToLive(Duration.ofHours(1)).build());
        assertThrows(InvalidCacheConfigException.class, () -> ZeeCacheConfig.builder().path(tmp).timeToLive(Duration.ZERO).build());
    }
}
