/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

/** A reference to an item of this or another connection, by its path. */
public record InternItemReference(ZeePath path) {
    public static InternItemReference apply(ZeePath path) {
        return new InternItemReference(path);
    }

    @Override
    public String toString() {
        return "ref:" + path;
    }
}
