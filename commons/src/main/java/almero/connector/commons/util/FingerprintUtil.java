package almero.connector.commons.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.jetbrains.annotations.NotNull;

public class FingerprintUtil {

    public static final long DEFAULT_FINGERPRINT_MAX_ROWS = 10000;

    /**
     * Computes the percentage of rows to use for fingerprint computation (value between 0 and 100)
     *
     * @param fingerprintMaxRows the max number of rows to compute fingerprints on
     * @param totalNbRows        the number of rows in the table
     */
    public static BigDecimal percentageOfRows(@NotNull Long fingerprintMaxRows, @NotNull Long totalNbRows) {
        return new BigDecimal(fingerprintMaxRows)
                .multiply(BigDecimal.valueOf(100)) // Turn the ratio into a percentage
                .divide(BigDecimal.valueOf(totalNbRows).max(BigDecimal.ONE), 5, RoundingMode.UP) // max(#,1) to avoid dividing by zero
                .max(BigDecimal.ZERO) // In case of negative values
                .min(BigDecimal.valueOf(100)) // If fingerprintMaxRows exceeds the number of rows
                .stripTrailingZeros();
    }

    /**
     * Computes the percentage of rows to use for fingerprint computation (value between 0 and 100)
     * using {@link FingerprintUtil#DEFAULT_FINGERPRINT_MAX_ROWS }
     *
     * @param totalNbRows the number of rows in the table
     */
    public static BigDecimal percentageOfRows(@NotNull Long totalNbRows) {
        return percentageOfRows(DEFAULT_FINGERPRINT_MAX_ROWS, totalNbRows);
    }
}
