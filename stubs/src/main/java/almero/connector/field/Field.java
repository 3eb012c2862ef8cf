/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.field;

import java.util.List;
import java.util.Map;

import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.dataset.DataType;
import almero.connector.property.PropertyValue;

public record Field(ItemIdentifier id, String name, int nativeIndex, String nativeType, DataType dataType,
                    Map<String, PropertyValue> properties, String description, List<ItemReference> sourceFields) {
    public static Builder builder() {
        return new Builder();
    }

    public ItemIdentifier getId() {
        return id;
    }

    public int getNativeIndex() {
        return nativeIndex;
    }

    public static final class Builder {
        private ItemIdentifier id;
        private String name;
        private int nativeIndex;
        private String nativeType;
        private DataType dataType;
        private Map<String, PropertyValue> properties = Map.of();
        private String description;
        private List<ItemReference> sourceFields = List.of();

        public Builder id(ItemIdentifier id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder nativeIndex(int nativeIndex) {
            this.nativeIndex = nativeIndex;
            return this;
        }

        public Builder nativeType(String nativeType) {
            this.nativeType = nativeType;
            return this;
        }

        public Builder dataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder properties(Map<String, PropertyValue> properties) {
            this.properties = properties;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder sourceFields(List<ItemReference> sourceFields) {
            this.sourceFields = List.copyOf(sourceFields);
            return this;
        }

        public Field build() {
            return new Field(id, name, nativeIndex, nativeType, dataType, properties, description, sourceFields);
        }
    }
}
