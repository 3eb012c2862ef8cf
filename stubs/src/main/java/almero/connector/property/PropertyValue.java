/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.property;

import java.time.Instant;
import java.util.Objects;

public class PropertyValue {
    private final Object value;

    protected PropertyValue(Object value) {
        this.value = value;
    }

    public static PropertyValue string(String value) {
        return new PropertyValue(value);
    }

    public static PropertyValue instant(Instant value) {
        return new PropertyValue(value);
    }

    public Object value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(value, ((PropertyValue) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
