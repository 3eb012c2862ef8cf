/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.common.filter;

public enum FilterAction {
    ACCEPT, REJECT
}
