/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

public record ConnectorType(String name) {
    public static ConnectorType dataset() {
        return new ConnectorType("dataset");
    }
}
