/*
 * Produces a name for one field of a row or column list that is distinct among same-named fields.
 * A name that occurs exactly once is returned unchanged. Otherwise every holder of that name,
 * including the first, gets a suffix of its 1-based position among them, and a warning is logged.
 */
package almero.connector.commons.util;

import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

/**
 * Contains utility functions for scanning a line item like columns or rows
 */

public class FieldUtil {

    private static final SimpleLogger log = SimpleLogger.of(FieldUtil.class);

    @NotNull
    public static <T> String from(TracingContext ctx, List<T> allFields, T currentField, Function<T, String> getFieldName) {
        String currentColumnName = getFieldName.apply(currentField);
        // The count includes currentField itself, so 1 means unique. If currentField is absent
        // from the list and no other field shares its name, the count is 0 and the result is
        // "name_1".
        if (allFields.stream().filter(f -> getFieldName.apply(f).equals(currentColumnName)).count() == 1) {
            return currentColumnName;
        } else {
            // Rename duplicated column names to "$name_$index" (index starts from 1)
            final long currentIndex = allFields.stream()
                    .filter(f -> getFieldName.apply(f).equals(currentColumnName))
                    .takeWhile(f -> f != currentField)
                    .count() + 1;
            log.entry("field_util_duplicate_column_name")
                    .context(ctx)
                    .with("column_name", currentColumnName)
                    .with("appending_index", currentIndex)
                    .warn();
            // With fields named a, b, a, the first yields "a_1" and the third "a_2". The position
            // is counted up to the first element that is the same instance, as compared by
            // identity.
            return (currentColumnName + "_" + currentIndex);
        }
    }
}
