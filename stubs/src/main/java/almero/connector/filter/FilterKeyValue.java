/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.filter;

public record FilterKeyValue(FilterKey key, FilterValue value) {
    public static FilterKeyValue of(FilterKey key, FilterValue value) {
        return new FilterKeyValue(key, value);
    }
}
