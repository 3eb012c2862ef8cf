/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.util.List;
import java.util.UUID;

public record SourcePropertyForm(UUID uuid, String label, List<SourceSection> sections) {
}
