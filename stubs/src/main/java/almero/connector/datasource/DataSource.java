/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.datasource;

/** Where a connection's items live, when a connector names it. */
public interface DataSource {
}
