package almero.connector.commons.cache;

import java.nio.file.Path;
import java.time.Duration;

/** Where a cache is kept and how long it stays valid once written. */
public final class ZeeCacheConfig {
    private final Path path;
    private final Duration timeToLive;

    /**
     * Reached only through build, so every instance has a path and a positive time to live.
     */
    private ZeeCacheConfig(Path path, Duration timeToLive) {
        this.path = path;
        this.timeToLive = timeToLive;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Path path() {
        return path;
    }

    public Duration timeToLive() {
        return timeToLive;
    }

    public static final class Builder {
        private Path path;
        private Duration timeToLive;

        private Builder() {
        }

        public Builder path(Path path) {
            this.path = path;
            return this;
        }

        public Builder timeToLive(Duration timeToLive) {
            this.timeToLive = timeToLive;
            return this;
        }

        /** @throws InvalidCacheConfigException without a path, or with a time to live that is not positive */
        public ZeeCacheConfig build() {
            if (path == null) throw new InvalidCacheConfigException("A cache path is required");
            // Duration.isNegative is false for zero, hence the separate isZero check; a null time
            // to live fails with the same message, which then ends in "null".
            if (timeToLive == null || timeToLive.isNegative() || timeToLive.isZero()) {
                throw new InvalidCacheConfigException("The cache time to live must be positive: " + timeToLive);
            }
            return new ZeeCacheConfig(path, timeToLive);
        }
    }
}
