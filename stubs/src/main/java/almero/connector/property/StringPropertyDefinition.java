/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.property;

public class StringPropertyDefinition extends PropertyDefinition {
    public StringPropertyDefinition(String name) {
        super(name);
    }
}
