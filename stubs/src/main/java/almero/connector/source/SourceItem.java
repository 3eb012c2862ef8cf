/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

/** An item a connector extracts: a dataset or a process. */
public interface SourceItem {
    String name();
}
