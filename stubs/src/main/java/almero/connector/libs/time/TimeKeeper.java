/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.libs.time;

import java.time.Instant;

public final class TimeKeeper {
    private TimeKeeper() {
    }

    public static Instant now() {
        return Instant.now();
    }
}
