/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.visualization;

import java.util.List;
import java.util.Map;

import almero.connector.Item;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.contact.Contact;
import almero.connector.field.Field;
import almero.connector.property.PropertyValue;

public record Visualization(ItemIdentifier id, String name, List<Field> fields, List<ItemReference> sourceDatasets,
                            String description, List<Contact> contacts, Map<String, PropertyValue> properties) implements Item {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ItemIdentifier id;
        private String name;
        private List<Field> fields = List.of();
        private List<ItemReference> sourceDatasets = List.of();
        private String description;
        private List<Contact> contacts = List.of();
        private Map<String, PropertyValue> properties = Map.of();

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

        public Builder sourceDatasets(List<ItemReference> sourceDatasets) {
            this.sourceDatasets = List.copyOf(sourceDatasets);
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder contacts(List<Contact> contacts) {
            this.contacts = List.copyOf(contacts);
            return this;
        }

        public Builder properties(Map<String, PropertyValue> properties) {
            this.properties = properties;
            return this;
        }

        public Visualization build() {
            return new Visualization(id, name, fields, sourceDatasets, description, contacts, properties);
        }
    }
}
