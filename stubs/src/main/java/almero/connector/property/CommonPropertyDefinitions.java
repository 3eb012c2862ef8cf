/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.property;

public final class CommonPropertyDefinitions {
    public static final UrlPropertyDefinition ACCESS_URL = new UrlPropertyDefinition("Access URL");

    private CommonPropertyDefinitions() {
    }
}
