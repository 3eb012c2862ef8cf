/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.property;

public class InstantPropertyDefinition extends PropertyDefinition {
    public InstantPropertyDefinition(String name) {
        super(name);
    }
}
