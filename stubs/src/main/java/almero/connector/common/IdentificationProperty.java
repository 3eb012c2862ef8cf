/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.common;

public record IdentificationProperty(String key, String value) {
    public static IdentificationProperty of(String key, String value) {
        return new IdentificationProperty(key, value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
