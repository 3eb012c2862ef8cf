/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.jdk;

public record TagValue(String value) {
    @Override
    public String toString() {
        return value;
    }
}
