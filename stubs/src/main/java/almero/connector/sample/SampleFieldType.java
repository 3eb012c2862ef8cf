/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.sample;

public enum SampleFieldType {
    BOOLEAN, NUMBER, STRUCT, STRING, DATE, UNKNOWN
}
