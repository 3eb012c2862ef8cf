/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.jdk;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import almero.connector.ConnectorConfigurationException;
import almero.connector.source.InstantSourceTechnicalMetadata;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.SourceTechnicalMetadata;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;

/**
 * Immutable values of settings or technical metadata: {@code put} returns a new map. Values are
 * typed by the kind of their key: text for string and password settings, BigDecimal for numbers.
 */
public final class PropertyValueMap {
    private final Map<Object, Object> values;

    private PropertyValueMap(Map<Object, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public static PropertyValueMap create() {
        return new PropertyValueMap(new LinkedHashMap<>());
    }

    public Optional<String> get(StringSourceConnectionConfigurationProperty property) {
        return Optional.ofNullable((String) values.get(property));
    }

    public Optional<String> get(PasswordSourceConnectionConfigurationProperty property) {
        return Optional.ofNullable((String) values.get(property));
    }

    public Optional<BigDecimal> get(NumberSourceConnectionConfigurationProperty property) {
        return Optional.ofNullable((BigDecimal) values.get(property));
    }

    public String getRequired(StringSourceConnectionConfigurationProperty property) {
        return get(property).orElseThrow(() -> missing(property));
    }

    public String getRequired(PasswordSourceConnectionConfigurationProperty property) {
        return get(property).orElseThrow(() -> missing(property));
    }

    private static ConnectorConfigurationException missing(SourceConnectionConfigurationProperty property) {
        return new ConnectorConfigurationException(property, "a value is required", null);
    }

    public PropertyValueMap put(StringSourceConnectionConfigurationProperty property, String value) {
        return with(property, value);
    }

    public PropertyValueMap put(PasswordSourceConnectionConfigurationProperty property, String value) {
        return with(property, value);
    }

    public PropertyValueMap put(NumberSourceConnectionConfigurationProperty property, BigDecimal value) {
        return with(property, value);
    }

    public PropertyValueMap put(StringSourceTechnicalMetadata key, String value) {
        return with(key, value);
    }

    public PropertyValueMap put(TagsSourceTechnicalMetadata key, List<TagValue> value) {
        return with(key, value == null ? null : List.copyOf(value));
    }

    public PropertyValueMap put(InstantSourceTechnicalMetadata key, Instant value) {
        return with(key, value);
    }

    /** The technical metadata values by label, in the order they were put. */
    public Map<String, Object> technicalMetadata() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> {
            if (k instanceof SourceTechnicalMetadata) out.put(((SourceTechnicalMetadata) k).label(), v);
        });
        return out;
    }

    private PropertyValueMap with(Object key, Object value) {
        Map<Object, Object> copy = new LinkedHashMap<>(values);
        if (value == null) copy.remove(key);
        else copy.put(key, value);
        return new PropertyValueMap(copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PropertyValueMap && values.equals(((PropertyValueMap) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (out.length() > 1) out.append(", ");
            if (k instanceof SourceTechnicalMetadata) out.append(((SourceTechnicalMetadata) k).label()).append('=').append(v);
            else if (k instanceof PasswordSourceConnectionConfigurationProperty) out.append(((SourceConnectionConfigurationProperty) k).key().name()).append("=****");
            else out.append(((SourceConnectionConfigurationProperty) k).key().name()).append('=').append(v);
        });
        return out.append('}').toString();
    }
}
