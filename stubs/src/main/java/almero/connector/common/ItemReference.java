/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.common;

public record ItemReference(ItemIdentifier itemIdentifier) {
    public static ItemReference of(ItemIdentifier itemIdentifier) {
        return new ItemReference(itemIdentifier);
    }

    public ItemIdentifier getItemIdentifier() {
        return itemIdentifier;
    }

    @Override
    public String toString() {
        return "ref" + itemIdentifier;
    }
}
