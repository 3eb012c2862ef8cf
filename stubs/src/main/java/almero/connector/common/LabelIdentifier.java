/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.common;

import java.util.List;

public record LabelIdentifier(List<IdentificationProperty> properties) {
    public static LabelIdentifier of(List<IdentificationProperty> properties) {
        return new LabelIdentifier(List.copyOf(properties));
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
