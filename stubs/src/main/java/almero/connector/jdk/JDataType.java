/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.jdk;

public enum JDataType {
    Boolean, Integer, Long, Double, BigDecimal, Map, String, Date, Unknown
}
