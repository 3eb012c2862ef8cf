package almero.connector.commons.itemidentifier;

import almero.connector.common.ItemIdentifier;
import almero.connector.commons.log.TracingContext;

/**
 * A {@code PathParserWithContext} converts a {@link ItemIdentifier} to a parsed reference of type
 * {@code T} while carrying a tracing context.
 */
@FunctionalInterface
public interface PathParserWithContext<T> {
    /**
     * Attempts to parse the itemIdentifier.
     *
     * @param ctx tracing context
     * @param itemIdentifier value to parse.
     * @return if this method successfully processes the itemIdentifier, it should return the parsed
     *     reference.
     * @throws InvalidItemIdentifierException if this method fails to parse the itemIdentifier, it should
     *     throw this exception with an explanation as the error message instead.
     */
    T parse(TracingContext ctx, ItemIdentifier itemIdentifier)
            throws InvalidItemIdentifierException;
}
