/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

public record ConnectorId(String value) {
}
