package almero.connector.commons.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;

/**
 * Named tables of byte values kept in one file: its version, its creation time, then its tables.
 * Opening it reuses the file unless a reload is asked, the file is missing or unreadable, was
 * written under another version, or is older than its time to live; then the loader fills the
 * tables again and the file is written whole, to a temporary file moved into place, so a failed
 * load leaves the previous file as it was and no half-written cache.
 */
public final class ZeeCache implements AutoCloseable {
    private static final SimpleLogger log = SimpleLogger.of(ZeeCache.class);
    private static final String MAGIC = "ZEECACHE";

    private final Map<String, Map<String, CacheValue>> tables;

    private ZeeCache(Map<String, Map<String, CacheValue>> tables) {
        this.tables = tables;
    }

    public static ZeeCache of(int version, ZeeCacheConfig config, CacheReload reload, Consumer<ZeeCacheWriter> loader) {
        Path path = config.path();
        // A reload skips reading entirely, even when the stored file is valid.
        if (!reload.isReload()) {
            Map<String, Map<String, CacheValue>> stored = read(path, version, config);
            if (stored != null) {
                log.entry("zee_cache_reused").with("path", path).debug();
                return new ZeeCache(stored);
            }
        }
        log.entry("zee_cache_load").with("path", path).with("reload", reload).info();
        Map<String, Map<String, CacheValue>> tables = new LinkedHashMap<>();
        // The loader runs before any writing, so if it throws, write is never reached and the old
        // file stays.
        loader.accept(new ZeeCacheWriter(tables));
        // A write failure throws, so the caller gets no cache even though the tables were loaded.
        write(path, version, tables);
        return new ZeeCache(tables);
    }

    /** @return the table, or null when the loader never named it */
    @Nullable
    public ZeeCacheTable getTable(String name) {
        Map<String, CacheValue> table = tables.get(name);
        // Each call wraps the same live map in a new table object.
        return table == null ? null : new ZeeCacheTable(table);
    }

    @Override
    public void close() {
        // Only the outer map is cleared. getTable then returns null, but tables handed out earlier
        // keep their entries.
        tables.clear();
    }

    /** The stored tables, or null when the file is missing, unreadable, of another version or expired. */
    @Nullable
    private static Map<String, Map<String, CacheValue>> read(Path path, int version, ZeeCacheConfig config) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            // The read order must match write: magic, version, creation millis, table count, then
            // each table's name and entry count, then each entry's key, length and bytes.
            if (!MAGIC.equals(in.readUTF())) return stale(path, "not a cache file");
            int storedVersion = in.readInt();
            if (storedVersion != version) return stale(path, "version " + storedVersion + " instead of " + version);
            Instant created = Instant.ofEpochMilli(in.readLong());
            // For example, with a time to live of 500 ms, a file created 1000 ms ago is stale.
            if (created.plus(config.timeToLive()).isBefore(Instant.now())) return stale(path, "created " + created);
            Map<String, Map<String, CacheValue>> tables = new LinkedHashMap<>();
            // A zero count gives an empty map; a repeated name or key replaces the earlier one.
            for (int t = in.readInt(); t > 0; t--) {
                Map<String, CacheValue> table = new LinkedHashMap<>();
                tables.put(in.readUTF(), table);
                for (int e = in.readInt(); e > 0; e--) {
                    String key = in.readUTF();
                    table.put(key, new CacheValue(in.readNBytes(in.readInt())));
                }
            }
            return tables;
        } catch (NoSuchFileException e) {
            return stale(path, "missing");
        } catch (IOException e) {
            // Any other read error, such as end of file or bad UTF data, also means reload rather
            // than failure.
            return stale(path, "unreadable: " + e);
        }
    }

    /**
     * The type parameter lets the null be returned from a method of any return type.
     */
    private static <T> T stale(Path path, String why) {
        log.entry("zee_cache_stale").with("path", path).with("why", why).info();
        return null;
    }

    private static void write(Path path, int version, Map<String, Map<String, CacheValue>> tables) {
        try {
            Path folder = path.toAbsolutePath().getParent();
            Files.createDirectories(folder);
            // The temporary file is created in the target's folder so the move stays on one file
            // system, as ATOMIC_MOVE needs.
            Path temporary = Files.createTempFile(folder, path.getFileName().toString(), ".tmp");
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temporary)))) {
                out.writeUTF(MAGIC);
                out.writeInt(version);
                // The creation time is the time of writing, so the time to live counts from the
                // write.
                out.writeLong(Instant.now().toEpochMilli());
                out.writeInt(tables.size());
                for (Map.Entry<String, Map<String, CacheValue>> table : tables.entrySet()) {
                    out.writeUTF(table.getKey());
                    out.writeInt(table.getValue().size());
                    for (Map.Entry<String, CacheValue> entry : table.getValue().entrySet()) {
                        byte[] bytes = entry.getValue().bytes();
                        // writeUTF takes at most 65535 encoded bytes; a longer key or name fails
                        // the write with InvalidCacheConfigException.
                        out.writeUTF(entry.getKey());
                        out.writeInt(bytes.length);
                        out.write(bytes);
                    }
                }
            }
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new InvalidCacheConfigException("Cannot write the cache file " + path, e);
        }
    }
}
