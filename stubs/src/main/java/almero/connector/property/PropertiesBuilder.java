/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.property;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Collects an item's properties by definition name; a null value leaves the property out. */
public final class PropertiesBuilder {
    private final Map<String, PropertyValue> values = new LinkedHashMap<>();

    private PropertiesBuilder() {
    }

    public static PropertiesBuilder create() {
        return new PropertiesBuilder();
    }

    public PropertiesBuilder put(UrlPropertyDefinition definition, UrlPropertyValue value) {
        return with(definition, value);
    }

    public PropertiesBuilder put(StringPropertyDefinition definition, PropertyValue value) {
        return with(definition, value);
    }

    public PropertiesBuilder put(StringPropertyDefinition definition, String value) {
        return with(definition, value == null ? null : PropertyValue.string(value));
    }

    public PropertiesBuilder put(InstantPropertyDefinition definition, PropertyValue value) {
        return with(definition, value);
    }

    public PropertiesBuilder put(LongTextPropertyDefinition definition, String value) {
        return with(definition, value == null ? null : PropertyValue.string(value));
    }

    private PropertiesBuilder with(PropertyDefinition definition, PropertyValue value) {
        if (value != null) values.put(definition.getName(), value);
        return this;
    }

    public Map<String, PropertyValue> build() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }
}
