/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.sample;

import java.util.List;

public record DataSample(List<SampleField> fields, List<List<SampleCellValue>> records) {
}
