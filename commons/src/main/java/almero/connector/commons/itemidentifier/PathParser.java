package almero.connector.commons.itemidentifier;

import almero.connector.common.ItemIdentifier;

/**
 * A {@code PathParser} converts a {@link ItemIdentifier} to a parsed reference of type {@code T}.
 */
@FunctionalInterface
public interface PathParser<T> {
    /**
     * Attempts to parse the itemIdentifier.
     *
     * @param itemIdentifier value to parse.
     * @return if this method successfully processes the itemIdentifier, it should return the parsed
     *     reference.
     * @throws InvalidItemIdentifierException if this method fails to parse the itemIdentifier, it should
     *     throw this exception with an explanation as the error message instead.
     */
    T parse(ItemIdentifier itemIdentifier) throws InvalidItemIdentifierException;
}
