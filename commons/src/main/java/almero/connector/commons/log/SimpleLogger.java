package almero.connector.commons.log;

import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Structured logging on slf4j: each event is an entry named by a key, with fields, an optional
 * tracing context and body, written on one line as {@code key field=value ...}.
 */
public final class SimpleLogger {
    private final Logger logger;

    private SimpleLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Named after the owner class, so per-class level settings apply.
     */
    public static SimpleLogger of(Class<?> owner) {
        return new SimpleLogger(LoggerFactory.getLogger(owner));
    }

    /** A new entry; nothing is written until one of its terminal methods is called. */
    public Entry entry(String key) {
        return new Entry(logger, key);
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    /** How much of a failure an entry writes. */
    private enum Verbosity {
        /** The level asked for, with the stack trace of a throwable. */
        NORMAL,
        /** The level asked for, with only the message of a throwable. */
        QUIET,
        /** Debug level whatever was asked for, with only the message of a throwable. */
        VERY_QUIET
    }

    public static final class Entry {
        private final Logger logger;
        private final String key;
        /**
         * Insertion order fixes output order. Repeating a name replaces its value but keeps its
         * first position.
         */
        private final Map<String, Object> fields = new LinkedHashMap<>();
        @Nullable private TracingContext ctx;
        @Nullable private Object body;
        @Nullable private Instant startTime;
        private Verbosity verbosity = Verbosity.NORMAL;

        private Entry(Logger logger, String key) {
            this.logger = logger;
            this.key = key;
        }

        public Entry context(TracingContext ctx) {
            this.ctx = ctx;
            return this;
        }

        /**
         * A null value is written as name=null.
         */
        public Entry with(String name, @Nullable Object value) {
            fields.put(name, value);
            return this;
        }

        /** The value is computed only when the entry is written. */
        public Entry with(String name, Supplier<?> lazyValue) {
            fields.put(name, lazyValue);
            return this;
        }

        public Entry more(Consumer<Entry> extraFields) {
            extraFields.accept(this);
            return this;
        }

        public Entry body(@Nullable Object body) {
            this.body = body;
            return this;
        }

        public Entry quiet() {
            verbosity = Verbosity.QUIET;
            return this;
        }

        public Entry veryQuiet() {
            verbosity = Verbosity.VERY_QUIET;
            return this;
        }

        /** Adds the time elapsed since start, in milliseconds, as the field duration_ms. */
        public Entry startTime(Instant start) {
            // Measured when the entry is written, not when this is called. A start 1.5 s before
            // writing gives duration_ms=1500.
            this.startTime = start;
            return this;
        }

        public void debug() {
            write(Level.DEBUG, null);
        }

        public void info() {
            write(Level.INFO, null);
        }

        public void warn() {
            write(Level.WARN, null);
        }

        public void warn(Throwable t) {
            write(Level.WARN, t);
        }

        public void error() {
            write(Level.ERROR, null);
        }

        public void error(Throwable t) {
            write(Level.ERROR, t);
        }

        /** Logs the entry as an error and returns the exception built from its message. */
        public <X extends Throwable> X exception(Function<String, X> factory) {
            // The exception message is built separately, without context or body, so lazy fields
            // and the duration are evaluated once more.
            write(Level.ERROR, null);
            return factory.apply(message(false));
        }

        /** Logs the entry as an error with its cause and returns the exception built from its message and cause. */
        public <X extends Throwable> X exception(Throwable cause, BiFunction<String, Throwable, X> factory) {
            write(Level.ERROR, cause);
            return factory.apply(message(false), cause);
        }

        private void write(Level level, @Nullable Throwable t) {
            // VERY_QUIET is demoted before the enabled check, so such an entry disappears when
            // debug is off.
            Level effective = verbosity == Verbosity.VERY_QUIET ? Level.DEBUG : level;
            // Returning before the message is built means lazy values are never computed for a
            // disabled level.
            if (!logger.isEnabledForLevel(effective)) return;
            String text = message(true);
            if (t != null && verbosity != Verbosity.NORMAL) {
                // Only the throwable's toString is appended, e.g. " error=java.io.IOException:
                // timeout", with no stack trace.
                logger.atLevel(effective).log(text + " error=" + t);
            } else if (t != null) {
                logger.atLevel(effective).setCause(t).log(text);
            } else {
                logger.atLevel(effective).log(text);
            }
        }

        private String message(boolean withContextAndBody) {
            StringBuilder out = new StringBuilder(key);
            // An explicit context wins. bound() rather than get() is used, so an entry outside any
            // with() gets no root phase=none.
            TracingContext context = ctx != null ? ctx : TracingContext.bound();
            if (withContextAndBody && context != null) context.fields().forEach((k, v) -> append(out, k, v));
            // Any Supplier stored as a field is called here, whichever overload stored it.
            fields.forEach((k, v) -> append(out, k, v instanceof Supplier ? ((Supplier<?>) v).get() : v));
            if (startTime != null) append(out, "duration_ms", Duration.between(startTime, Instant.now()).toMillis());
            // The body goes on its own line, after all fields and the duration.
            if (withContextAndBody && body != null) out.append(System.lineSeparator()).append(body);
            return out.toString();
        }

        private static void append(StringBuilder out, String name, @Nullable Object value) {
            // Values are written through toString as they are, without quoting.
            out.append(' ').append(name).append('=').append(value);
        }
    }
}
