/*
 * Tests FieldUtil's naming of repeated columns and FingerprintUtil's row percentage. The tests
 * cover its bounds and its rounding.
 */
package almero.connector.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import almero.connector.commons.log.TracingContext;

class FieldAndFingerprintUtilTest {

    @Test
    void duplicateFieldNamesGetTheirPositionAmongDuplicates() {
        // The two "a" entries are equal but separate String objects. The test expects each to be
        // named by its position among the duplicates (a_1, a_2), while unique names stay
        // unchanged.
        List<String> columns = List.of(new String("a"), "b", new String("a"), "c");
        List<String> names = columns.stream()
                .map(c -> FieldUtil.from(TracingContext.inventory("c"), columns, c, Function.identity()))
                .collect(Collectors.toList());
        assertEquals(List.of("a_1", "b", "a_2", "c"), names);
    }

    @Test
    void percentageOfRowsIsBoundedBetweenZeroAndHundred() {
        // 10,000 of 100,000 rows gives 10. A zero total gives 100, not a division error. 1 of 3
        // gives 33.33334, rounded up at the fifth decimal, with the scale checked exactly through
        // BigDecimal equals.
        assertEquals("10", FingerprintUtil.percentageOfRows(10_000L, 100_000L).toPlainString());
        assertEquals("100", FingerprintUtil.percentageOfRows(500L).toPlainString());
        assertEquals("100", FingerprintUtil.percentageOfRows(5L, 0L).toPlainString());
        assertEquals(new BigDecimal("33.33334"), FingerprintUtil.percentageOfRows(1L, 3L));
    }
}
