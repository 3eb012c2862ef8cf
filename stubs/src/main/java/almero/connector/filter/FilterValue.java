/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.filter;

/** The value of a key on an item; an unset value holds null. */
public record FilterValue(String text) {
    public static FilterValue text(String text) {
        return new FilterValue(text);
    }

    public static FilterValue unset() {
        return new FilterValue(null);
    }
}
