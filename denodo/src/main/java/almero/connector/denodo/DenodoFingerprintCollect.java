/*
 * Gathers fingerprint input for one view and reports column types, all through the catalog REST
 * client and the shared DenodoConfig. fillAccumulator fetches the schema and keeps only the
 * requested technical names. It uses rowCount to check that the view has rows. processFingerprint
 * then runs a randomly ordered search capped at the configured maximum and feeds each row,
 * converted to Java values, to the accumulator. Each public method catches its own exceptions,
 * logs them and returns an empty result or nothing instead of propagating them.
 */
package almero.connector.denodo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.StringUtil;
import almero.connector.denodo.client.rest.DenodoCatalogClient;
import almero.connector.denodo.client.rest.Field;
import almero.connector.denodo.client.rest.RequestOutputFields;
import almero.connector.denodo.client.rest.Search;
import almero.connector.denodo.client.rest.SearchField;
import almero.connector.denodo.client.rest.SearchResponse;
import almero.connector.denodo.client.rest.SearchRow;
import almero.connector.denodo.client.rest.SearchValue;
import almero.connector.denodo.client.rest.ViewDetail;
import almero.connector.denodo.util.TypeUtil;
import almero.connector.jdk.IteratorAccumulatorJavaAdaptor;
import almero.connector.jdk.JDataType;
import almero.connector.source.SourceItemName;

public class DenodoFingerprintCollect {

    private static final SimpleLogger log = SimpleLogger.of(DenodoFingerprintCollect.class);
    /**
     * Only the fingerprint row cap is read from it.
     */
    private final DenodoConfig config;
    private final DenodoCatalogClient client;

    public DenodoFingerprintCollect(DenodoConfig config, DenodoCatalogClient client) {
        this.config = config;
        this.client = client;
    }

    public void fillAccumulator(TracingContext ctx, ViewRef viewRef, List<String> technicalNames, IteratorAccumulatorJavaAdaptor resultSetAccumulator) {
        try {
            log.entry("denodo_fingerprint_start").context(ctx).more(viewRef.log("view_ref")).info();
            // init and end must bracket all rows; end runs once, in finally.
            resultSetAccumulator.init();

            // Each stage can stop the chain: no view detail, an empty schema, or a count that is
            // absent or not positive leaves the accumulator with no rows. Requested names missing
            // from the schema are dropped without notice. The count itself serves only as a gate
            // and is not passed on.
            client.getViewDetail(ctx, viewRef)
                    .map(ViewDetail::getSchema)
                    .filter(fields -> !fields.isEmpty())
                    .map(viewFields -> viewFields.stream()
                            .filter(field -> technicalNames.contains(field.getName()))
                            .collect(Collectors.toMap(Field::getName, f -> TypeUtil.toJDataType(f.getType()))))
                    .ifPresent(fieldTypeMap -> rowCount(ctx, viewRef).ifPresent(
                            rowCount -> processFingerprint(ctx, viewRef, fieldTypeMap, resultSetAccumulator)));

            log.entry("denodo_fingerprint_success").context(ctx).info();
        } catch (Exception e) {
            // Any failure, including number-parsing errors raised while rows are converted, is
            // logged here and not rethrown.
            log.entry("denodo_fingerprint_failure").context(ctx).error(e);
        } finally {
            resultSetAccumulator.end();
        }
    }

    public Optional<Long> rowCount(TracingContext ctx, ViewRef viewRef) {
        try {
            log.entry("denodo_row_count_start").context(ctx).more(viewRef.log("view_ref")).info();

            // A count of zero or below is filtered out with a warning, so callers see it the same
            // way as a failed count.
            var countedRows = client.countRows(ctx, viewRef)
                    .filter(rowCount -> isRowCountGreaterThanZero(ctx, viewRef, rowCount));

            log.entry("denodo_row_count_success").context(ctx)
                    .more(viewRef.log("view_ref"))
                    .with("counted_rows", countedRows)
                    .info();

            return countedRows;
        } catch (Exception e) {
            log.entry("denodo_row_count_failure").context(ctx)
                    .more(viewRef.log("view_ref"))
                    .error(e);
            // An error gives an empty result, which fillAccumulator treats as having no rows.
            return Optional.empty();
        }
    }

    public Map<JDataType, List<SourceItemName>> resolveExistingFieldAndType(
            TracingContext ctx,
            ViewRef viewRef,
            List<String> technicalNames) {
        try {
            log.entry("denodo_resolve_existing_field_and_type_start").context(ctx).more(viewRef.log("view_ref")).info();
            // Groups the requested columns by their mapped JDataType, and the merge function joins
            // lists when types collide. For example, text columns a and b give one entry holding
            // [a, b]. A missing view detail gives an empty map.
            var columnsByTypeMap = client.getViewDetail(ctx, viewRef)
                    .map(ViewDetail::getSchema)
                    .map(fields -> fields.stream()
                            .filter(field -> technicalNames.contains(field.getName()))
                            .collect(
                                    Collectors.toMap(
                                            field -> TypeUtil.toJDataType(field.getType()),
                                            field -> List.of(SourceItemName.apply(field.getName())),
                                            (l1, l2) -> Stream.concat(l1.stream(), l2.stream()).collect(Collectors.toList())
                                    )
                            )
                    ).orElse(Map.of());

            // The full map is logged only at debug level; the info entry omits it.
            if (log.isDebugEnabled()) {
                log.entry("denodo_resolve_existing_field_and_type_success").context(ctx)
                        .more(viewRef.log("view_ref"))
                        .with("columns_by_type_map", columnsByTypeMap)
                        .debug();
            } else {
                log.entry("denodo_resolve_existing_field_and_type_success").context(ctx)
                        .more(viewRef.log("view_ref"))
                        .info();
            }
            return columnsByTypeMap;
        } catch (Exception e) {
            log.entry("denodo_resolve_existing_field_and_type_failure").context(ctx).more(viewRef.log("view_ref")).error(e);
            return Map.of();
        }
    }

    private boolean isRowCountGreaterThanZero(TracingContext ctx, ViewRef viewRef, Long rowCount) {
        boolean validRowCount = rowCount > 0;
        if (!validRowCount) {
            log.entry("denodo_fingerprint_invalid_row_count").context(ctx)
                    .more(viewRef.log("view_ref"))
                    .with("row_count", rowCount)
                    .warn();
        }
        return validRowCount;
    }

    private void processFingerprint(TracingContext ctx, ViewRef viewRef, Map<String, JDataType> fieldTypeMap, IteratorAccumulatorJavaAdaptor resultSetAccumulator) {
        // Ordering by RAND() makes the capped search return a random subset instead of the first
        // rows.
        var sampleRequest = Search.builder()
                .name("select_columns")
                .database(viewRef.getDatabaseName())
                .view(viewRef.getViewName())
                .orderByFields(List.of(
                        SearchField.builder()
                                .field("RAND()")
                                .build()
                ))
                .outputFields(buildOutputFields(fieldTypeMap.keySet()))
                .type("VIEW")
                .build();

        // The Optional response is streamed, so an absent response or an empty row list simply
        // produces no rows. The peek logs the row count once per response.
        client.executeQuery(ctx, viewRef, config.getFingerprintMaxRows(), sampleRequest)
                .stream()
                .map(SearchResponse::getRows)
                .filter(rows -> !rows.isEmpty())
                .peek(list -> log.entry("denodo_fingerprint_sample_rows_count")
                        .context(ctx)
                        .with("collected_sample_rows", list.size())
                        .info())
                .flatMap(e -> e.stream().map(SearchRow::getValues))
                .filter(values -> !values.isEmpty())
                .map(values -> prepareValues(fieldTypeMap, values))
                .forEach(resultSetAccumulator::readRow);
    }

    private Map<String, Object> prepareValues(Map<String, JDataType> fieldTypeMap, List<SearchValue> values) {
        // Empty values are dropped, so each row map holds only columns with content, and each
        // value is converted by its column's mapped type.
        return values.stream().filter(searchValue -> StringUtil.nonEmpty(searchValue.getValue()))
                .collect(Collectors.toMap(SearchValue::getColumn, searchValue -> convert(fieldTypeMap.get(searchValue.getColumn()), searchValue.getValue())));
    }

    private Object convert(JDataType type, String fieldValue) {
        // Only Long, Integer, Double and BigDecimal are parsed, and every other type passes the
        // string through unchanged. A malformed number throws, and fillAccumulator catches it.
        switch (type) {
            case Long:
                return Long.parseLong(fieldValue);
            case Integer:
                return Integer.parseInt(fieldValue);
            case Double:
                return Double.parseDouble(fieldValue);
            case BigDecimal:
                return new BigDecimal(fieldValue);
            default:
                return fieldValue;
        }
    }

    /**
     * Output fields carry names only, with no type or expression, unlike the sampler's requests.
     */
    private List<RequestOutputFields> buildOutputFields(Set<String> fieldNames) {
        return fieldNames.stream()
                .map(name -> RequestOutputFields.builder().field(name).build())
                .collect(Collectors.toList());
    }
}
