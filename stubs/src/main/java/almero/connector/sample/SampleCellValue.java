/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.sample;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

/** One cell of a data sample; an empty cell holds null. */
public record SampleCellValue(Object value) {
    private static final SampleCellValue EMPTY = new SampleCellValue(null);

    public static SampleCellValue empty() {
        return EMPTY;
    }

    public static SampleCellValue of(String value) {
        return new SampleCellValue(value);
    }

    public static SampleCellValue of(BigDecimal value) {
        return new SampleCellValue(value);
    }

    public static SampleCellValue of(boolean value) {
        return new SampleCellValue(value);
    }

    public static SampleCellValue of(Instant value) {
        return new SampleCellValue(value);
    }

    public static SampleCellValue of(LocalDate value) {
        return new SampleCellValue(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
