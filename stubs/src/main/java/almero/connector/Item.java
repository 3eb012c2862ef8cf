/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector;

import almero.connector.common.ItemIdentifier;

/** An extracted item: a dataset or a visualization. */
public interface Item {
    ItemIdentifier id();

    String name();
}
