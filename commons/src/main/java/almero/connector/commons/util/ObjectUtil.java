package almero.connector.commons.util;

import org.jetbrains.annotations.Nullable;

public final class ObjectUtil {
    private ObjectUtil() {
    }

    /** The value, or the fallback when the value is null. */
    public static <T> T defaultTo(@Nullable T value, T fallback) {
        // The fallback is already evaluated by the caller even when the value is set.
        return value != null ? value : fallback;
    }
}
