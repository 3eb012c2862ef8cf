/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.filter;

public record FilterKey(String name) {
    public static FilterKey of(String name) {
        return new FilterKey(name);
    }
}
