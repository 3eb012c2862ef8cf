/*
 * Combines a PathParser with a filter predicate and sorts each identifier into a supported,
 * ignored or invalid ParsedRef.
 */
package almero.connector.commons.itemidentifier;

import java.util.function.Predicate;

import almero.connector.common.ItemIdentifier;

public final class ItemIdentifierParser<T> {
    private final PathParser<T> parser;
    private final Predicate<T> filter;

    private ItemIdentifierParser(PathParser<T> parser, Predicate<T> filter) {
        this.parser = parser;
        this.filter = filter;
    }

    public static <U> ItemIdentifierParser<U> of(PathParser<U> parser) {
        // The starting filter accepts every parsed reference.
        return new ItemIdentifierParser<>(parser, __ -> true);
    }

    /**
     * Returns a new parser that replaces the current filter rather than combining with it, and
     * leaves this instance unchanged.
     */
    public ItemIdentifierParser<T> filter(Predicate<T> filter) {
        return new ItemIdentifierParser<>(parser, filter);
    }

    public ParsedRef<T> parse(ItemIdentifier itemIdentifier) {
        try {
            final var itemRef = parser.parse(itemIdentifier);
            if (filter.test(itemRef)) {
                return ParsedRef.supported(itemIdentifier, itemRef);
            } else {
                return ParsedRef.ignored(itemIdentifier);
            }
        } catch (InvalidItemIdentifierException e) {
            return ParsedRef.invalid(itemIdentifier, e);
        }
    }
}
