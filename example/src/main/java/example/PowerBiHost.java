/*
 * Runs a connector built on the Connector API outside its host. pf4j finds the first Connector,
 * and a connection opened from the settings file prints its property names sorted. The whole
 * inventory is then collected and every inventoried item is extracted in one call. print handles
 * Visualization items and treats any other item as a Dataset.
 */
package example;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;

import almero.connector.ConnectionConfiguration;
import almero.connector.Connector;
import almero.connector.Item;
import almero.connector.common.ItemInventory;
import almero.connector.dataset.Dataset;
import almero.connector.field.Field;
import almero.connector.inventory.InventoryConnection;
import almero.connector.visualization.Visualization;

/**
 * Plays the host for a newer-API connector such as Power BI's: finds it through pf4j, opens a
 * connection from a settings file, inventories, then extracts every inventoried item.
 * Args: SETTINGS_FILE.
 */
public final class PowerBiHost {
    private PowerBiHost() {
    }

    public static void main(String[] args) throws Exception {
        PluginManager plugins = new DefaultPluginManager();
        // get(0) takes the first connector found and throws if none is.
        Connector connector = plugins.getExtensions(Connector.class).get(0);
        ConnectionConfiguration configuration = ConnectionConfiguration.of("powerbi-example", Settings.read(Path.of(args[0])));
        try (InventoryConnection connection = connector.newConnection(configuration)) {
            System.out.println("Connector " + connector.getConnectorId() + ", properties " + connection.getProperties().stream()
                    .map(p -> p.getName()).sorted().collect(Collectors.toList()));
            List<ItemInventory> inventory;
            // The inventory is collected into a list and its stream closed, because it is used
            // twice, once for printing and once for the identifiers passed to extractItems.
            try (Stream<ItemInventory> items = connection.inventory()) {
                inventory = items.collect(Collectors.toList());
            }
            System.out.println("\nInventory: " + inventory.size() + " items");
            inventory.forEach(i -> System.out.println("  " + i.label() + " " + i.identifier()));
            connection.extractItems(inventory.stream().map(ItemInventory::identifier)).forEach(PowerBiHost::print);
        }
    }

    private static void print(Item item) {
        System.out.println("\n== " + item.getClass().getSimpleName() + " " + item.name() + " " + item.id());
        // Items other than visualizations are cast to Dataset to reach their fields.
        List<Field> fields = item instanceof Visualization ? ((Visualization) item).fields() : ((Dataset) item).fields();
        // Each field prints its index, name, type, native type and properties, and its source
        // fields only when it has any.
        fields.forEach(f -> System.out.println("  field " + f.nativeIndex() + " " + f.name() + " " + f.dataType() + " (" + f.nativeType()
                + ") " + f.properties() + (f.sourceFields().isEmpty() ? "" : " from " + f.sourceFields())));
        if (item instanceof Visualization) {
            Visualization visualization = (Visualization) item;
            System.out.println("  properties " + visualization.properties());
            System.out.println("  contacts " + visualization.contacts());
            System.out.println("  source datasets " + visualization.sourceDatasets());
        } else {
            System.out.println("  properties " + ((Dataset) item).properties());
        }
    }
}
