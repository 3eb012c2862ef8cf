/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

public record SourceItemName(String value) {
    public static SourceItemName apply(String value) {
        return new SourceItemName(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
