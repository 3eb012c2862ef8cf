/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.inventory;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import almero.connector.Item;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.datasource.DataSource;
import almero.connector.property.PropertyDefinition;

/** A connection of the newer host API: the host inventories, then extracts what it chose. */
public interface InventoryConnection extends AutoCloseable {
    Optional<DataSource> getDataSource();

    Set<PropertyDefinition> getProperties();

    Stream<ItemInventory> inventory();

    Stream<Item> extractItems(Stream<ItemIdentifier> identifiers);

    @Override
    void close();
}
