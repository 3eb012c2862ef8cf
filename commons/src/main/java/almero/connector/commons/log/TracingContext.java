package almero.connector.commons.log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import almero.connector.common.ItemIdentifier;
import almero.connector.source.ZeePath;

/**
 * Says what a connector is doing (its phase), for which connection and, when there is one, on which
 * item; every log entry given this context carries these fields. A context can be bound to the
 * current thread while a piece of work runs, so code deeper in that work finds it through get().
 */
public final class TracingContext {
    /**
     * Plain ThreadLocal: work handed to other threads does not see the bound context.
     */
    private static final ThreadLocal<TracingContext> CURRENT = new ThreadLocal<>();
    /**
     * Returned by get() when nothing is bound; it carries only phase=none.
     */
    private static final TracingContext ROOT = new TracingContext("none", null, null, null);

    private final String phase;
    @Nullable private final String connectionCode;
    @Nullable private final String item;
    @Nullable private final List<String> technicalNames;

    private TracingContext(String phase, @Nullable String connectionCode, @Nullable String item, @Nullable List<String> technicalNames) {
        this.phase = phase;
        this.connectionCode = connectionCode;
        this.item = item;
        // Copied so later changes to the caller's list do not show. List.copyOf throws on null
        // elements.
        this.technicalNames = technicalNames == null ? null : List.copyOf(technicalNames);
    }

    public static TracingContext newConnector(String connectionName) {
        return new TracingContext("new_connector", connectionName, null, null);
    }

    public static TracingContext inventory(String connectionCode) {
        return new TracingContext("inventory", connectionCode, null, null);
    }

    public static TracingContext extractItem(String connectionCode, ItemIdentifier item) {
        // A null item is logged as "null" instead of failing.
        return new TracingContext("extract_item", connectionCode, String.valueOf(item), null);
    }

    public static TracingContext extractItem(String connectionCode, ZeePath path) {
        return new TracingContext("extract_item", connectionCode, path.escapedValue(), null);
    }

    public static TracingContext dataSampling(String connectionCode, ZeePath path) {
        return new TracingContext("data_sampling", connectionCode, path.escapedValue(), null);
    }

    public static TracingContext fingerprint(String connectionCode, ZeePath path, List<String> technicalNames) {
        return new TracingContext("fingerprint", connectionCode, path.escapedValue(), technicalNames);
    }

    public static TracingContext estimateCount(String connectionCode, ZeePath path) {
        return new TracingContext("estimate_count", connectionCode, path.escapedValue(), null);
    }

    public static TracingContext checkFieldAndType(String connectionCode, ZeePath path, List<String> technicalNames) {
        return new TracingContext("check_field_and_type", connectionCode, path.escapedValue(), technicalNames);
    }

    /**
     * @return the context bound to the current thread by the innermost {@link #with}, or a root
     *     context when none is bound; never null
     */
    public static TracingContext get() {
        TracingContext current = CURRENT.get();
        return current != null ? current : ROOT;
    }

    /** Runs the body with this context bound to the current thread, then restores the previous one. */
    public <T> T with(Supplier<T> body) {
        // The previous context is saved so nested with() calls unwind to the outer one.
        TracingContext previous = CURRENT.get();
        CURRENT.set(this);
        try {
            return body.get();
        } finally {
            // Removed rather than set to null, so no entry lingers on the thread once the
            // outermost call ends.
            if (previous == null) CURRENT.remove();
            else CURRENT.set(previous);
        }
    }

    /**
     * Unlike get(), this gives null when nothing is bound.
     */
    static TracingContext bound() {
        return CURRENT.get();
    }

    /** The fields an entry logged with this context carries, unset ones left out. */
    Map<String, Object> fields() {
        // Output order is always phase, connection, item, technical_names, e.g. "phase=inventory
        // connection=c1".
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("phase", phase);
        if (connectionCode != null) fields.put("connection", connectionCode);
        if (item != null) fields.put("item", item);
        if (technicalNames != null) fields.put("technical_names", technicalNames);
        return fields;
    }
}
