package almero.connector.commons.cache;

import org.jetbrains.annotations.Nullable;

/** Whether opening a cache must rebuild it whatever it holds, and why. */
public final class CacheReload {
    /**
     * A single shared instance serves every no-reload request.
     */
    private static final CacheReload NO_RELOAD = new CacheReload(null);

    @Nullable private final String cause;

    private CacheReload(@Nullable String cause) {
        this.cause = cause;
    }

    /** A stored cache of the right version and age is used as it is. */
    public static CacheReload noReload() {
        return NO_RELOAD;
    }

    public static CacheReload reload(String cause) {
        return new CacheReload(cause);
    }

    public boolean isReload() {
        // A null cause means no reload, so reload(null) behaves like noReload().
        return cause != null;
    }

    @Override
    public String toString() {
        return cause == null ? "no reload" : "reload: " + cause;
    }
}
