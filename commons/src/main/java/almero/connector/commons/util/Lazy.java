package almero.connector.commons.util;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * A value computed on first use and kept. A failed computation throws to its caller and leaves no
 * value, so the next get() tries again.
 */
public final class Lazy<T> {
    private final Supplier<T> supplier;
    /**
     * This differs from valid only after a failed computation: initialized true, valid false.
     */
    private boolean initialized;
    private boolean valid;
    private T value;

    private Lazy(Supplier<T> supplier) {
        this.supplier = Objects.requireNonNull(supplier);
    }

    public static <T> Lazy<T> of(Supplier<T> supplier) {
        return new Lazy<>(supplier);
    }

    /**
     * Synchronized: concurrent callers wait while the supplier runs, and it runs once per success.
     * A null result still counts as valid and is kept.
     */
    public synchronized T get() {
        if (!valid) {
            // Set before the supplier runs, so it stays true if the supplier throws.
            initialized = true;
            value = supplier.get();
            valid = true;
        }
        return value;
    }

    /** Whether a computation has been started, whatever its outcome. */
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Whether a value is held; never computes it. */
    public synchronized boolean isValid() {
        return valid;
    }
}
