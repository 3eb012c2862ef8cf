/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.dataset;

public enum DataType {
    String, Long, Integer, Short, Byte, Float, Double, Binary, Unknown
}
