/*
 * Tests ItemIdentifierProcessor and ItemIdentifierParser with TABLE, a parser that reads the
 * "table" property of an identifier. Each identifier ends in one of three states. A valid one
 * passes the filter and goes to the processor. An ignored one fails the filter. An invalid one
 * makes the parser throw. Ignored and invalid items, and a processor failure, are expected to give
 * the default result, unless the builder is set to rethrow.
 */
package almero.connector.commons.itemidentifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

class ItemIdentifierProcessorTest {

    /** Reads the "table" property; an identifier without it is invalid. */
    private static final PathParser<String> TABLE = id -> id.getIdentificationProperties().stream()
            .filter(p -> p.getKey().equals("table")).map(IdentificationProperty::getValue).findFirst()
            .orElseThrow(() -> new InvalidItemIdentifierException("no table"));

    /**
     * Builds an identifier with the single property key=value.
     */
    private static ItemIdentifier id(String key, String value) {
        return ItemIdentifier.of(IdentificationProperty.of(key, value));
    }

    @Test
    void processesSupportedIgnoredAndInvalidItems() {
        // The three inputs cover one of each state: "orders" is processed, "tmp_x" is dropped by
        // the filter, and "v" has no table property, so the parser rejects it.
        List<String> results = ItemIdentifierProcessor.builder("test_extract")
                .parser(TABLE)
                .filter(t -> !t.startsWith("tmp_"))
                .processor(t -> "done:" + t)
                .defaultResult(() -> "default")
                .build()
                .process("conn", Stream.of(id("table", "orders"), id("table", "tmp_x"), id("view", "v")))
                .collect(Collectors.toList());
        // The results come out in input order, one per identifier, with ignored and invalid items
        // both mapped to "default".
        assertEquals(List.of("done:orders", "default", "default"), results);
    }

    @Test
    void processorFailureGivesDefaultOrIsRethrown() {
        // The same builder is built twice. First it uses the default error handling, which gives
        // the default result. Then onError RETHROW is added, which lets the processor's
        // IllegalStateException reach the caller.
        var builder = ItemIdentifierProcessor.builder("test_fail")
                .parser(TABLE)
                .processor((String t) -> {
                    throw new IllegalStateException("boom " + t);
                })
                .defaultResult(() -> "default");
        assertEquals("default", builder.build().process("conn", Stream.of(id("table", "a"))).findFirst().get());
        var rethrowing = builder.onError(ItemIdentifierProcessor.OnError.RETHROW).build();
        assertThrows(IllegalStateException.class, () -> rethrowing.process("conn", Stream.of(id("table", "a"))).findFirst());
    }

    @Test
    void parserSortsIdentifiersWithoutContext() {
        // The parser works alone, with no connection or processor. The filter keeps names longer
        // than one character, so "a" is ignored.
        ItemIdentifierParser<String> parser = ItemIdentifierParser.of(TABLE).filter(t -> t.length() > 1);
        assertEquals("ab", parser.parse(id("table", "ab")).get());
        assertTrue(parser.parse(id("table", "a")).isIgnored());
        ParsedRef<String> invalid = parser.parse(id("x", "y"));
        assertTrue(invalid.isInvalid());
        // The invalid state keeps the parser's own exception. Asking it for a value throws
        // NoSuchElementException.
        assertEquals("no table", invalid.getException().getMessage());
        assertThrows(java.util.NoSuchElementException.class, invalid::get);
    }
}
