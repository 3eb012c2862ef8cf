/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.util.UUID;

/** A technical metadata key that a dataset may carry; the implementing record tells its kind. */
public interface SourceTechnicalMetadata {
    UUID uuid();

    String label();
}
