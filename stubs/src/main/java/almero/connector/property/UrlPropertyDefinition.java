/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.property;

public class UrlPropertyDefinition extends PropertyDefinition {
    public UrlPropertyDefinition(String name) {
        super(name);
    }
}
