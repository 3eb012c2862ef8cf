package almero.connector.commons.zeepath;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.source.ZeePath;

/**
 * A process obtained from a builder, which parses a ZeePath and converts it to a result; the
 * ZeePath twin of {@link almero.connector.commons.itemidentifier.ItemIdentifierProcessor}.
 *
 * @param <T> parsed ref type
 * @param <R> result type
 */
public class ZeePathProcessor<T, R> {
    private static final SimpleLogger log = SimpleLogger.of(ZeePathProcessor.class);
    @NotNull private final String action;
    @NotNull private final Function<ZeePath, T> parser;
    @NotNull private final Function<? super T, R> processor;
    @NotNull private final Supplier<? extends R> defaultResult;

    private ZeePathProcessor(Builder<T, R> builder) {
        this.action = builder.action;
        // Parser and processor must be set before build(), which otherwise throws
        // NullPointerException here.
        this.parser = Objects.requireNonNull(builder.parser);
        this.processor = Objects.requireNonNull(builder.processor);
        // Never null: the builder replaces a null supplier with one returning null.
        this.defaultResult = builder.defaultResult;
    }

    public static <T, R> Builder<T, R> builder(@NotNull String action) {
        return new Builder<>(action);
    }

    /**
     * Parses the path and applies the processor, logging each step in the tracing context.
     *
     * @return the processor's result, or the default result when the path is invalid (an
     *     {@link InvalidZeePathException} from the parser) or its processing failed
     */
    public R process(TracingContext ctx, ZeePath path) {
        // For action "scan" the keys are scan_start, then scan_invalid_path, scan_success or
        // scan_failure.
        log.entry(action + "_start").context(ctx).info();
        final T ref;
        try {
            // Only InvalidZeePathException is caught here; any other parser exception reaches the
            // caller.
            ref = parser.apply(path);
        } catch (InvalidZeePathException e) {
            // Quiet: logged at error level with the message only, no stack trace.
            log.entry(action + "_invalid_path").context(ctx).quiet().error(e);
            // The supplier is called on each failure, so it can give a fresh value every time.
            return defaultResult.get();
        }
        try {
            // Exceptions thrown by the processor turn into the default result; Errors still
            // propagate.
            final R result = processor.apply(ref);
            log.entry(action + "_success").context(ctx).info();
            return result;
        } catch (Exception e) {
            log.entry(action + "_failure").context(ctx).error(e);
            return defaultResult.get();
        }
    }

    public static class Builder<T, R> {
        private final String action;
        private Function<ZeePath, T> parser;
        private Function<? super T, R> processor;
        /** Defaults to a null result when none is given. */
        private Supplier<? extends R> defaultResult = () -> null;

        private Builder(@NotNull String action) {
            this.action = Objects.requireNonNull(action);
        }

        public Builder<T, R> parser(@NotNull Function<ZeePath, T> parser) {
            this.parser = Objects.requireNonNull(parser);
            return this;
        }

        public Builder<T, R> processor(@NotNull Function<? super T, R> processor) {
            this.processor = Objects.requireNonNull(processor);
            return this;
        }

        public Builder<T, R> defaultResult(Supplier<? extends R> defaultResult) {
            this.defaultResult = defaultResult != null ? defaultResult : () -> null;
            return this;
        }

        public ZeePathProcessor<T, R> build() {
            return new ZeePathProcessor<>(this);
        }
    }
}
