/*
 * Produces a data sample for one view through the catalog REST client. The public
 * processDataSample fetches the view's schema and turns each field into an output-field request.
 * It then runs a search limited to sampleSize rows and converts each returned string into a typed
 * SampleCellValue according to the field's declared type. The sample schema is built from the
 * requested fields even when the search returns no rows, so an empty result still yields a
 * DataSample with columns.
 */
package almero.connector.denodo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.StringUtil;
import almero.connector.denodo.client.rest.DenodoCatalogClient;
import almero.connector.denodo.client.rest.Field;
import almero.connector.denodo.client.rest.RequestOutputFields;
import almero.connector.denodo.client.rest.Search;
import almero.connector.denodo.client.rest.SearchResponse;
import almero.connector.denodo.client.rest.SearchRow;
import almero.connector.denodo.client.rest.ViewDetail;
import almero.connector.denodo.util.DateUtil;
import almero.connector.denodo.util.TypeUtil;
import almero.connector.sample.DataSample;
import almero.connector.sample.DataSampleBuilder;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleField;

public class DenodoDataSampler {
    private static final SimpleLogger log = SimpleLogger.of(DenodoDataSampler.class);
    /**
     * Field type whose values are requested through a FORMATDATE expression instead of as raw
     * values.
     */
    private static final String formatDateType = "localdate";

    private final DenodoCatalogClient client;

    public DenodoDataSampler(DenodoCatalogClient client) {
        this.client = client;
    }

    /**
     * @param ctx        tracing context
     * @param viewRef    reference of the view to sample
     * @param sampleSize the maximum number of records of the data sample
     * @return nothing if the view has no schema, otherwise the data sample
     */
    public Optional<DataSample> processDataSample(TracingContext ctx, ViewRef viewRef, int sampleSize) {
        log.entry("denodo_sample_data_start").context(ctx).more(viewRef.log("view_ref")).info();
        // A missing view detail and an empty schema both give Optional.empty, so callers cannot
        // tell them apart; a non-empty schema always yields a sample.
        return client.getViewDetail(ctx, viewRef)
                .map(ViewDetail::getSchema)
                .filter(fields -> !fields.isEmpty())
                .map(this::toSearchFields)
                .map(fields -> processDataSample(ctx, viewRef, sampleSize, fields));
    }

    /**
     * Each schema field becomes an output field with its name and type, and only localdate fields
     * get an expression. For example, a field birth yields FORMATDATE('dd/MM/yyyy', "birth"), so
     * its dates come back in one fixed text form that readValue hands to DateUtil.parseDate.
     */
    private List<RequestOutputFields> toSearchFields(List<Field> fields) {
        return fields.stream().map(field -> RequestOutputFields.builder()
                .field(field.getName())
                .type(field.getType())
                .expression(formatDateType.equals(field.getType()) ? String.format("FORMATDATE('dd/MM/yyyy', \"%s\")", field.getName()) : null)
                .build()).collect(Collectors.toList());
    }

    private DataSample processDataSample(TracingContext ctx, ViewRef viewRef, int sampleSize, List<RequestOutputFields> fields) {
        var request = Search.builder()
                .name("data_sampling_extract")
                .database(viewRef.getDatabaseName())
                .view(viewRef.getViewName())
                .outputFields(fields)
                .type("VIEW")
                .build();

        // sampleSize is passed to the client as the row limit.
        var searchResponse = client.executeQuery(ctx, viewRef, sampleSize, request);

        var builder = DataSampleBuilder.of(readSchema(fields));
        // An absent response or an empty row list leaves the builder holding the schema only.
        searchResponse.map(SearchResponse::getRows)
                .filter(rows -> !rows.isEmpty())
                .ifPresent(values -> buildDataSamplerFromValues(ctx, fields, values, builder));
        return builder.build();
    }

    private void buildDataSamplerFromValues(TracingContext ctx, List<RequestOutputFields> fields, List<SearchRow> values, DataSampleBuilder builder) {
        // Maps each column name to its declared type for readValue. Fields with an empty type are
        // left out, so their cells become empty. Collectors.toMap throws if two fields share a
        // name.
        final Map<String, String> map = fields.stream().filter(field -> StringUtil.nonEmpty(field.getType())).collect(Collectors.toMap(RequestOutputFields::getField, RequestOutputFields::getType));
        values.stream()
                .map(SearchRow::getValues)
                .forEach(cols -> {
                    // Cells are added in the order the response lists them, and newRecord closes
                    // each row after its cells. A column missing from the map gets a null type and
                    // so an empty cell.
                    cols.forEach(col -> builder.newCell(readValue(ctx, col.getValue(), map.get(col.getColumn()))));
                    builder.newRecord();
                });
    }

    private List<SampleField> readSchema(List<RequestOutputFields> fields) {
        return fields.stream().map(f -> SampleField.of(f.getField(), TypeUtil.toSampleFieldType(f.getType()))).collect(Collectors.toList());
    }


    private SampleCellValue readValue(TracingContext ctx, @Nullable String value, String type) {
        // An empty value or type gives an empty cell before any parsing.
        if (StringUtil.anyEmpty(value, type)) return SampleCellValue.empty();
        // Type names are compared in lower case with the ROOT locale, so VARCHAR and varchar match
        // alike.
        switch (type.toLowerCase(Locale.ROOT)) {
            case "string":
            case "text":
            case "varchar":
                return SampleCellValue.of(value);
            case "int":
            case "long":
            case "float":
            case "double":
            case "decimal":
                // All numeric types become BigDecimal, so "12.50" keeps its scale; a non-numeric
                // string throws NumberFormatException.
                return SampleCellValue.of(new BigDecimal(value));
            case "boolean":
                // Anything other than a case-insensitive "true" reads as false.
                return SampleCellValue.of(Boolean.parseBoolean(value));
            case "date":
                return SampleCellValue.of(DateUtil.parseDateTime(ctx, value));
            case "localdate":
                return SampleCellValue.of(DateUtil.parseDate(ctx, value));
            // An unlisted type yields an empty cell instead of failing.
            default:
                return SampleCellValue.empty();
        }
    }
}
