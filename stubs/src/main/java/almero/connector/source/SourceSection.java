/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.util.List;

public record SourceSection(String name, List<SourceConnectionConfigurationProperty> properties) {
}
