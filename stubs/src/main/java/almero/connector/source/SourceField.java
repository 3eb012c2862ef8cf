/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import almero.connector.jdk.JDataType;

public record SourceField(String name, String key, int nativeIndex, String nativeType, JDataType dataType, String description) {
}
