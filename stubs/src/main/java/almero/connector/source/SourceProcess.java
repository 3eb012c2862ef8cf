/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.time.Instant;
import java.util.List;

public record SourceProcess(String name, String nativePath, List<InternItemReference> itemReferenceIn,
                            List<InternItemReference> itemReferenceOut, Instant updateTime) implements SourceItem {
}
