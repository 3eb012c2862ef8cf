/*
 * Records the result of parsing one item identifier as one of three states: supported with the
 * parsed value, ignored by a filter, or invalid with the parse exception. Instances come only from
 * the package-private factories, each of which sets the status and leaves the unused slots null.
 * The get and getException methods check the status before returning their slot.
 */
package almero.connector.commons.itemidentifier;

import java.util.Locale;
import java.util.NoSuchElementException;

import almero.connector.common.ItemIdentifier;

/**
 * Contains the parsed itemIdentifier (File, Table) if not filtered out, otherwise the itemIdentifier
 * is ignored. In the case the itemIdentifier cannot be parsed, an exception explaining why is
 * stored.
 *
 * @param <T> parsed ref type
 */
public class ParsedRef<T> {
    private final ParseStatus status;
    private final ItemIdentifier itemIdentifier;
    /**
     * Non-null only for SUPPORTED results.
     */
    private final T result;
    /**
     * Set only for INVALID results.
     */
    private final InvalidItemIdentifierException exception;

    private ParsedRef(
            ParseStatus status,
            ItemIdentifier itemIdentifier,
            T result,
            InvalidItemIdentifierException exception) {
        this.status = status;
        this.itemIdentifier = itemIdentifier;
        this.result = result;
        this.exception = exception;
    }

    static <U> ParsedRef<U> supported(ItemIdentifier itemIdentifier, U itemRef) {
        return new ParsedRef<>(ParseStatus.SUPPORTED, itemIdentifier, itemRef, null);
    }

    static <U> ParsedRef<U> ignored(ItemIdentifier itemIdentifier) {
        return new ParsedRef<>(ParseStatus.IGNORED, itemIdentifier, null, null);
    }

    static <U> ParsedRef<U> invalid(
            ItemIdentifier itemIdentifier, InvalidItemIdentifierException exception) {
        return new ParsedRef<>(ParseStatus.INVALID, itemIdentifier, null, exception);
    }

    public boolean isSupported() {
        return status == ParseStatus.SUPPORTED;
    }

    public boolean isIgnored() {
        return status == ParseStatus.IGNORED;
    }

    public boolean isInvalid() {
        return status == ParseStatus.INVALID;
    }

    public ItemIdentifier getItemIdentifier() {
        return itemIdentifier;
    }

    public T get() {
        // The message is "Path " followed by the lowercase status name, for example "Path ignored"
        // or "Path invalid".
        if (status != ParseStatus.SUPPORTED)
            throw new NoSuchElementException("Path " + status.toString().toLowerCase(Locale.ROOT));
        return result;
    }

    public InvalidItemIdentifierException getException() {
        // For example, calling this on a supported result throws with the message "Path
        // supported".
        if (status != ParseStatus.INVALID)
            throw new NoSuchElementException("Path " + status.toString().toLowerCase(Locale.ROOT));
        return exception;
    }
}
