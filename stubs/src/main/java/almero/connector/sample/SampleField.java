/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.sample;

public record SampleField(String name, SampleFieldType type) {
    public static SampleField of(String name, SampleFieldType type) {
        return new SampleField(name, type);
    }
}
