/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.filter;

/** A compiled filter expression. */
@FunctionalInterface
public interface Filter {
    boolean matches(FilterItem item);

    static Filter always() {
        return item -> true;
    }
}
