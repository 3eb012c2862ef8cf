/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.common;

import java.util.List;

/** Identifies an item by its ordered properties; two identifiers with equal properties are equal. */
public record ItemIdentifier(List<IdentificationProperty> identificationProperties) {
    public ItemIdentifier {
        identificationProperties = List.copyOf(identificationProperties);
    }

    public static ItemIdentifier of(List<IdentificationProperty> properties) {
        return new ItemIdentifier(properties);
    }

    public static ItemIdentifier of(IdentificationProperty... properties) {
        return new ItemIdentifier(List.of(properties));
    }

    public List<IdentificationProperty> getIdentificationProperties() {
        return identificationProperties;
    }

    @Override
    public String toString() {
        return identificationProperties.toString();
    }
}
