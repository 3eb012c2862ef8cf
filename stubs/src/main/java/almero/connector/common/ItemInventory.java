/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.common;

public record ItemInventory(ItemIdentifier identifier, LabelIdentifier label) {
    public static ItemInventory of(ItemIdentifier identifier, LabelIdentifier label) {
        return new ItemInventory(identifier, label);
    }
}
