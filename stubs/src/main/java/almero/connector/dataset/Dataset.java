/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.dataset;

import java.util.List;
import java.util.Map;

import almero.connector.Item;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.field.Field;
import almero.connector.property.PropertyValue;

public record Dataset(ItemIdentifier id, String name, List<Field> fields, String description,
                      Map<String, PropertyValue> properties, List<ItemReference> sourceDatasets) implements Item {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ItemIdentifier id;
        private String name;
        private List<Field> fields = List.of();
        private String description;
        private Map<String, PropertyValue> properties = Map.of();
        private List<ItemReference> sourceDatasets = List.of();

        public Builder id(ItemIdentifier id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder fields(List<Field> fields) {
            this.fields = List.copyOf(fields);
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder properties(Map<String, PropertyValue> properties) {
            this.properties = properties;
            return this;
        }

        public Builder sourceDatasets(ItemReference... sourceDatasets) {
            this.sourceDatasets = List.of(sourceDatasets);
            return this;
        }

        public Dataset build() {
            return new Dataset(id, name, fields, description, properties, sourceDatasets);
        }
    }
}
