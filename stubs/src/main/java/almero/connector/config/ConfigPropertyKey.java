/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.config;

public record ConfigPropertyKey(String name) {
    public static ConfigPropertyKey of(String name) {
        return new ConfigPropertyKey(name);
    }
}
