/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.property;

public class LongTextPropertyDefinition extends PropertyDefinition {
    public LongTextPropertyDefinition(String name) {
        super(name);
    }
}
