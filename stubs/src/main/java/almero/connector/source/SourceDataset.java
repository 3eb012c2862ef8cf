/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.time.Instant;
import java.util.List;

import almero.connector.jdk.PropertyValueMap;

public record SourceDataset(String name, ZeePath nativePath, List<SourceField> fields, String description,
                            PropertyValueMap technicalMetadata, Instant updateTime) implements SourceItem {
}
