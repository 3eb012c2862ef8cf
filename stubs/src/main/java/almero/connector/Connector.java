/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector;

import org.pf4j.ExtensionPoint;

import almero.connector.exception.InvalidConfigurationException;
import almero.connector.inventory.InventoryConnection;

/** The entry point of a newer-API connector plug-in. */
public interface Connector extends ExtensionPoint {
    String getConnectorId();

    InventoryConnection newConnection(ConnectionConfiguration configuration) throws InvalidConfigurationException;
}
