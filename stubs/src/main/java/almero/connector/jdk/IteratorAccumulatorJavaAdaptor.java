/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.jdk;

import java.util.Map;

/** Receives the rows a connector reads for fingerprints; the host supplies it. */
public interface IteratorAccumulatorJavaAdaptor {
    void init();

    void readRow(Map<String, Object> row);

    void end();
}
