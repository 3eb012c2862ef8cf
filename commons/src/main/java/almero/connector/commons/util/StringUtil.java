package almero.connector.commons.util;

import org.jetbrains.annotations.Nullable;

/** Null-safe string checks. */
public final class StringUtil {
    private StringUtil() {
    }

    /** True for null and "". */
    public static boolean isEmpty(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    public static boolean nonEmpty(@Nullable String s) {
        return !isEmpty(s);
    }

    /** True when any of the values is null or "". */
    public static boolean anyEmpty(String... values) {
        // Called with no arguments, this returns false.
        for (String value : values) {
            if (isEmpty(value)) return true;
        }
        return false;
    }

    @Nullable
    public static String emptyToNull(@Nullable String s) {
        // Whitespace-only strings are kept; only null and "" become null.
        return isEmpty(s) ? null : s;
    }
}
