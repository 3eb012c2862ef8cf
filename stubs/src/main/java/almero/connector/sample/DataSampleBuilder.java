/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.sample;

import java.util.ArrayList;
import java.util.List;

/** Collects cells row by row: {@code newCell} adds to the current record, {@code newRecord} closes it. */
public final class DataSampleBuilder {
    private final List<SampleField> fields;
    private final List<List<SampleCellValue>> records = new ArrayList<>();
    private List<SampleCellValue> current = new ArrayList<>();

    private DataSampleBuilder(List<SampleField> fields) {
        this.fields = List.copyOf(fields);
    }

    public static DataSampleBuilder of(List<SampleField> fields) {
        return new DataSampleBuilder(fields);
    }

    public DataSampleBuilder newCell(SampleCellValue value) {
        current.add(value);
        return this;
    }

    public DataSampleBuilder newRecord() {
        records.add(List.copyOf(current));
        current = new ArrayList<>();
        return this;
    }

    public DataSample build() {
        return new DataSample(fields, List.copyOf(records));
    }
}
