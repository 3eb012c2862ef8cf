package almero.connector.commons.itemidentifier;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.common.ItemIdentifier;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.ObjectUtil;

/**
 * A process obtained from a builder, which parses an Item identifier, filters it and converts it to
 * a result.
 *
 * @param <T> parsed ref type, e.g. a file path or a (database, schema, table) combination.
 * @param <R> result type
 */
public class ItemIdentifierProcessor<T, R> {
    /**
     * Each log entry key is built from the action name plus a step suffix, so the action names the
     * whole flow.
     */
    private static final SimpleLogger log = SimpleLogger.of(ItemIdentifierProcessor.class);
    @NotNull private final String action;
    @NotNull private final PathParserWithContext<T> parser;
    @NotNull private final Predicate<? super T> filter;
    @NotNull private final BiFunction<TracingContext, ? super T, R> processor;
    @NotNull private final Supplier<? extends R> defaultResult;
    @NotNull private final OnError onError;

    private ItemIdentifierProcessor(Builder3<T, R> builder) {
        this.action = Objects.requireNonNull(builder.action);
        this.parser = Objects.requireNonNull(builder.parser);
        this.filter = Objects.requireNonNull(builder.filter);
        this.processor = Objects.requireNonNull(builder.processor);
        this.defaultResult = Objects.requireNonNull(builder.defaultResult);
        // Without an explicit choice, processing failures yield the default result instead of
        // propagating.
        this.onError = ObjectUtil.defaultTo(builder.onError, OnError.RETURN_DEFAULT);
    }

    /** Creates a builder for an ItemIdentifier processor */
    public static Builder builder(@NotNull String action) {
        return new Builder(action);
    }

    /**
     * Parses an Item identifier, while handling invalid items (when parsing fails) and ignored
     * Items (when filtered).
     *
     * @param ctx tracing context, item has to be present
     * @param itemIdentifier the identifier of the Item to parse.
     * @return the supported, ignored or invalid parse result
     */
    private ParsedRef<T> parse(TracingContext ctx, ItemIdentifier itemIdentifier) {
        try {
            final var itemRef = parser.parse(ctx, itemIdentifier);
            if (filter.test(itemRef)) {
                return ParsedRef.supported(itemIdentifier, itemRef);
            } else {
                return ParsedRef.ignored(itemIdentifier);
            }
        } catch (InvalidItemIdentifierException e) {
            return ParsedRef.invalid(itemIdentifier, e);
        }
    }

    /**
     * Converts a stream of Item identifiers to a processed stream of results.
     *
     * <p>Each input path is processed with a tracing context extracted from it.
     *
     * <p>Each input path that cannot be parsed or is not included by the filter is mapped to the
     * default result.
     *
     * @param connectionCode code of the connection, used for tracing purposes.
     * @param itemIdentifierStream the stream to parse and apply the processor provided by the
     *     builder.
     * @return the stream of results
     */
    public Stream<R> process(
            @NotNull String connectionCode, @NotNull Stream<ItemIdentifier> itemIdentifierStream) {
        // Lazy: nothing is parsed or processed until the returned stream is consumed, and each
        // item gets its own tracing context.
        return itemIdentifierStream.map(
                itemIdentifier ->
                        process(TracingContext.extractItem(connectionCode, itemIdentifier), itemIdentifier));
    }

    /**
     * Converts an Item identifier to a result, logging each step in the tracing context.
     *
     * @param ctx tracing context with item set
     * @param itemIdentifier the Item identifier to parse and apply the processor provided by the
     *     builder.
     * @return the processor's result, or the default result when the item is ignored, invalid or
     *     its processing failed.
     */
    public R process(TracingContext ctx, ItemIdentifier itemIdentifier) {
        log.entry(action + "_prestart").context(ctx).debug();
        final var parsedRef = parse(ctx, itemIdentifier);
        // Ignored items are logged at debug only and never reach the start log, so filtered-out
        // items stay quiet.
        if (parsedRef.isIgnored()) {
            log.entry(action + "_prestart_not_report").context(ctx).debug();
            return defaultResult.get();
        }
        log.entry(action + "_start").context(ctx).info();
        if (parsedRef.isInvalid()) {
            // Invalid paths are logged as errors in quiet mode and yield the default result; they
            // never reach the processor.
            log.entry(action + "_invalid_path").context(ctx).quiet().error(parsedRef.getException());
            return defaultResult.get();
        }
        try {
            final var result = processor.apply(ctx, parsedRef.get());
            log.entry(action + "_success").context(ctx).info();
            return result;
        } catch (Exception e) {
            log.entry(action + "_failure").context(ctx).error(e);
            if (onError == OnError.RETHROW) {
                throw e;
            } else {
                return defaultResult.get();
            }
        }
    }

    public static class Builder {
        private final String action;

        private Builder(@NotNull String action) {
            this.action = Objects.requireNonNull(action);
        }

        public <T> Builder2<T> parser(@NotNull PathParserWithContext<T> parser) {
            return new Builder2<>(this, Objects.requireNonNull(parser));
        }

        public <T> Builder2<T> parser(@NotNull PathParser<T> parser) {
            Objects.requireNonNull(parser);
            // Adapts a context-free parser by ignoring the tracing context.
            return parser((__, p) -> parser.parse(p));
        }
    }

    public static class Builder2<T> {
        @NotNull private final String action;
        @NotNull private final PathParserWithContext<T> parser;
        @NotNull private Predicate<? super T> filter = __ -> true;

        private Builder2(Builder builder, @NotNull PathParserWithContext<T> parser) {
            this.action = builder.action;
            this.parser = parser;
        }

        public Builder2<T> filter(Predicate<? super T> filter) {
            // A null filter accepts everything, the same as leaving it unset.
            this.filter = filter != null ? filter : __ -> true;
            return this;
        }

        public <R> Builder3<T, R> processor(@NotNull BiFunction<TracingContext, ? super T, R> processor) {
            return new Builder3<>(this, Objects.requireNonNull(processor));
        }

        public <R> Builder3<T, R> processor(@NotNull Function<? super T, R> processor) {
            Objects.requireNonNull(processor);
            return new Builder3<>(this, (__, ref) -> processor.apply(ref));
        }
    }

    public static class Builder3<T, R> {
        @NotNull private final String action;
        @NotNull private final PathParserWithContext<T> parser;
        @Nullable private final Predicate<? super T> filter;
        @NotNull private final BiFunction<TracingContext, ? super T, R> processor;
        /**
         * Defaults to a null result when none is given.
         */
        @NotNull private Supplier<? extends R> defaultResult = () -> null;
        @Nullable private OnError onError;

        private Builder3(Builder2<T> builder, @NotNull BiFunction<TracingContext, ? super T, R> processor) {
            this.action = builder.action;
            this.parser = builder.parser;
            this.filter = builder.filter;
            this.processor = processor;
        }

        public Builder3<T, R> defaultResult(Supplier<? extends R> defaultResult) {
            // Passing null restores the null-returning default instead of storing null.
            this.defaultResult = defaultResult != null ? defaultResult : () -> null;
            return this;
        }

        public Builder3<T, R> onError(@Nullable OnError onError) {
            this.onError = onError;
            return this;
        }

        public ItemIdentifierProcessor<T, R> build() {
            return new ItemIdentifierProcessor<>(this);
        }
    }

    /**
     * What process does when the processor throws.
     */
    public static enum OnError {
        RETURN_DEFAULT,
        RETHROW,
    }
}
