/*
 * Connects Denodo to the connector framework. Inventory lists servers from the REST catalog
 * client, keeps those allowed by config, lists each one's views, filters them and turns each view
 * into a source path. Item extraction parses a path back into a ViewRef and fetches the view, its
 * detail and its lineage tree. It emits a dataset and, when lineage exists, a process that links
 * the view's inputs to the view. Lineage inputs come from view children directly, or for JDBC data
 * sources from JdbcClient lookups mapped to database table references. Sampling, fingerprinting,
 * counting and type resolution hand off to the sampler and fingerprint collaborators, and close
 * releases the reference factory and both clients.
 */
package almero.connector.denodo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import almero.connector.commons.db.DbReferenceFactory;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.ZeePathProcessor;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.denodo.client.jdbc.DataSource;
import almero.connector.denodo.client.jdbc.JdbcClient;
import almero.connector.denodo.client.jdbc.SourceTable;
import almero.connector.denodo.client.rest.Category;
import almero.connector.denodo.client.rest.DenodoCatalogClient;
import almero.connector.denodo.client.rest.Field;
import almero.connector.denodo.client.rest.LineageTree;
import almero.connector.denodo.client.rest.LineageTreeNature;
import almero.connector.denodo.client.rest.LineageTreeType;
import almero.connector.denodo.client.rest.Server;
import almero.connector.denodo.client.rest.Tag;
import almero.connector.denodo.client.rest.View;
import almero.connector.denodo.client.rest.ViewDetail;
import almero.connector.denodo.util.DateUtil;
import almero.connector.denodo.util.DbTableUtil;
import almero.connector.denodo.util.TypeUtil;
import almero.connector.filter.Filter;
import almero.connector.filter.FilterItem;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.IteratorAccumulatorJavaAdaptor;
import almero.connector.jdk.JDataType;
import almero.connector.jdk.JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.jdk.TagValue;
import almero.connector.libs.time.TimeKeeper;
import almero.connector.sample.DataSample;
import almero.connector.source.InternItemReference;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourceItemName;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceProcess;
import almero.connector.source.ZeePath;

public class DenodoConnector extends JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect {
    private static final SimpleLogger log = SimpleLogger.of(DenodoConnector.class);

    private final DenodoConfig config;
    private final DenodoFingerprintCollect fingerprintCollect;
    private final DenodoDataSampler dataSampler;
    private final DenodoCatalogClient restClient;
    private final JdbcClient jdbcClient;
    private final DbReferenceFactory dbReferenceFactory;
    private final Filter filter;

    /**
     * Stores the collaborators as given; nothing is opened or validated here.
     */
    public DenodoConnector(
            DenodoConfig config,
            DenodoFingerprintCollect fingerprintCollect,
            DenodoDataSampler dataSampler,
            DenodoCatalogClient restClient,
            JdbcClient jdbcClient,
            DbReferenceFactory dbReferenceFactory,
            Filter filter
    ) {
        this.config = config;
        this.fingerprintCollect = fingerprintCollect;
        this.dataSampler = dataSampler;
        this.restClient = restClient;
        this.jdbcClient = jdbcClient;
        this.dbReferenceFactory = dbReferenceFactory;
        this.filter = filter;
    }

    /**
     * Servers are fetched when this method is called, but each server's views are requested only
     * when the returned iterator reaches that server, because the stream is consumed lazily
     * through iterator().
     */
    public Iterator<SourcePath> doInventory() {
        TracingContext ctx = TracingContext.inventory(config.getConnectionName());

        log.entry("denodo_inventory_start").context(ctx).info();

        List<String> allowedServers = config.getVdpServerList();
        List<Server> servers = restClient.listServers(ctx);
        // Servers with a null URL are dropped first because the URL feeds the allow check,
        // listViews and every ViewRef built below.
        return servers.stream()
                .filter(s -> s.getUrl() != null)
                // allow all servers if vdp_server_list is empty or if server url or id in vdp_server_list
                .filter(s -> allowServer(ctx, allowedServers, s))
                .flatMap(server ->
                        restClient.listViews(ctx, server.getUrl())
                                .stream()
                                .filter((View view) -> inventoryFilter(server, view))
                                .map(view -> ViewRef.of(server.getUrl(), view))
                                .map(viewRef -> ZeePaths.sourcePath(viewRef.toZeePath()))
                )
                .peek(path -> log.entry("denodo_inventory_item_found")
                        .context(ctx)
                        .with("path", () -> path.path().escapedValue())
                        .with("label", () -> path.label().getOrElse(() -> ""))
                        .debug())
                .iterator();
    }

    /**
     * Matches either the URL or the id converted to text. For example, an allowed list ["3"] keeps
     * a server whose id is 3 whatever its URL, and an empty list keeps every server.
     */
    private static boolean allowServer(TracingContext ctx, List<String> allowedServers, Server server) {
        boolean shouldBeKept =
                allowedServers.isEmpty() ||
                        allowedServers.contains(server.getUrl()) ||
                        allowedServers.contains(String.valueOf(server.getId()));
        log.entry("vdp_servers_list").context(ctx)
                .with("server", server)
                .with("allowedServers", allowedServers)
                .with("shouldBeKept", shouldBeKept)
                .debug();
        return shouldBeKept;
    }

    /**
     * Describes the view in the context of its server as a filter item and keeps the view only if
     * the configured Filter matches it.
     */
    private boolean inventoryFilter(Server server, View view) {
        FilterItem item = DenodoFilter.viewItem(server, view);

        return filter.matches(item);
    }

    /**
     * Parsing the path and extracting the items both run through ZeePathProcessor, with an empty
     * list given as its default result.
     */
    public Iterable<SourceItem> doExtractItems(ZeePath path) {
        TracingContext ctx = TracingContext.extractItem(config.getConnectionName(), path);

        log.entry("denodo_extract_items_start").context(ctx).info();

        return ZeePathProcessor.<ViewRef, List<SourceItem>>builder("denodo_extract_item")
                .parser(ViewRef::parse)
                .processor(ref -> extractItem(ctx, ref))
                .defaultResult(List::of)
                .build()
                .process(ctx, path);
    }

    /**
     * A missing view gives no items and logs a warning. A missing detail gives no items without a
     * log, because the Optional falls back to an empty list.
     */
    private List<SourceItem> extractItem(TracingContext ctx, ViewRef ref) {
        View view = restClient.getView(ctx, ref);
        if (view == null) {
            log.entry("denodo_extract_item_view_not_found")
                    .more(ref.log("view"))
                    .warn();
            return Collections.emptyList();
        }
        return restClient.getViewDetail(ctx, ref)
                .map(viewDetail -> extractItem(ctx, ref, view, viewDetail))
                .orElse(Collections.emptyList());
    }

    /**
     * Lineage is optional. A null tree, or one with no children, gives no process and starts the
     * metadata empty; the view-level entries below are added in every case.
     */
    private List<SourceItem> extractItem(TracingContext ctx, ViewRef ref, View view, ViewDetail viewDetail) {
        LineageTree lineageTree = restClient.getLineageTree(ctx, ref);

        SourceProcess sourceProcess;
        PropertyValueMap technicalMetaDatas;

        if (lineageTree == null || lineageTree.getChildren().isEmpty()) {
            sourceProcess = null;
            technicalMetaDatas = PropertyValueMap.create();
        } else {
            sourceProcess = extractLineage(ctx, ref, lineageTree);
            technicalMetaDatas = childInfos(lineageTree);
        }

        // Each put's returned map is reassigned and chained, so the data-source entries from
        // childInfos are kept and the view-level entries are added on top.
        technicalMetaDatas = technicalMetaDatas
                .put(DenodoMetadata.DATABASE_NAME, view.getDb())
                .put(DenodoMetadata.TYPE_MD, List.of(new TagValue(view.getElementSubtype())))

                .put(DenodoMetadata.MODIFICATION_DATE, DateUtil.parseDateTime(ctx, view.getLastModificationDate()))
                .put(DenodoMetadata.PATH, view.getPath())

                .put(DenodoMetadata.TAGS, formatList(viewDetail.getTags(), Tag::getName))
                .put(DenodoMetadata.CATEGORIES, formatList(viewDetail.getCategories(), Category::getName));

        // The dataset's native path is the view's ZeePath, the same value the process lists as its
        // output, which ties the two items together.
        SourceDataset dataset = ConnectorBuilders.sourceDataset(view.getName())
                .nativePath(ref.toZeePath())

                .fields(getSourceFields(viewDetail.getSchema()))

                .description(view.getDescription())
                .technicalMetadata(technicalMetaDatas)
                .updateTime(TimeKeeper.now())
                .build();

        // List.of rejects null elements, so the process is added only when lineage was built.
        return (sourceProcess != null) ? List.of(dataset, sourceProcess) : List.of(dataset);
    }

    /**
     * Null entries are skipped before numbering, so indexes stay contiguous: fields [a, null, b]
     * get native indexes 0 and 1. The AtomicInteger gives the lambda a counter it can update, and
     * the sequential stream keeps indexes in schema order.
     */
    private List<SourceField> getSourceFields(List<Field> fields) {
        AtomicInteger index = new AtomicInteger();

        return fields.stream()
                .filter(Objects::nonNull)
                .map(field -> ConnectorBuilders.sourceField(field.getName())
                        .key(field.getName())
                        .nativeIndex(index.getAndIncrement())
                        .nativeType(field.getType())
                        .dataType(TypeUtil.toJDataType(field.getType()))
                        .description(field.getDescription())
                        .build()
                ).collect(Collectors.toList());
    }

    /**
     * Each direct child of the tree adds zero or more input references. The process is named
     * "CREATEVIEW " plus the view name, lives at the ViewRef's process path and has the view
     * itself as its only output.
     */
    private SourceProcess extractLineage(TracingContext ctx, ViewRef viewRef, LineageTree lineageTree) {
        List<InternItemReference> inputs = lineageTree.getChildren().stream()
                .flatMap(child -> childReference(ctx, viewRef, child))
                .collect(Collectors.toList());

        return ConnectorBuilders.sourceProcess("CREATEVIEW " + viewRef.getViewName())
                .nativePath(viewRef.processZeePath().escapedValue())
                .itemReferenceIn(inputs)
                .itemReferenceOut(List.of(InternItemReference.apply(viewRef.toZeePath())))
                .updateTime(TimeKeeper.now())
                .build();
    }

    /**
     * Dispatches on the nature of the child's type: views become view references and data sources
     * become database table references; any other nature is logged and contributes nothing.
     */
    private Stream<InternItemReference> childReference(TracingContext ctx, ViewRef viewRef, LineageTree child) {
        switch (child.getType().nature()) {
            case VIEW:
                return viewReferenceStream(ctx, viewRef, child);

            case DATASOURCE:
                return dataSourceReferenceStream(ctx, viewRef, child);

            default:
                log.entry("denodo_unhandled_child_type").context(ctx)
                        .with("child_type", child.getType().nature())
                        .warn();
                return Stream.empty();
        }
    }

    /**
     * A private node is never referenced itself; its children are walked recursively through
     * childReference, so a private view over a public view X yields a reference to X. A public
     * view child is addressed on the parent's server, using its own database and name.
     */
    private Stream<InternItemReference> viewReferenceStream(TracingContext ctx, ViewRef viewRef, LineageTree child) {
        String database = child.getDatabase();
        String name = child.getName();

        if (child.isPrivateNode()) {
            return child.getChildren().stream()
                    // Recursive handling of private node
                    .flatMap(grandChild -> childReference(ctx, viewRef, grandChild));
        } else if (database != null && name != null) {
            ViewRef childRef = ViewRef.builder()
                    .serverUrl(viewRef.getServerUrl())
                    .databaseName(database)
                    .viewName(name)
                    .build();
            return Stream.of(InternItemReference.apply(childRef.toZeePath()));
        } else {
            log.entry("denodo_view_lineage_missing_info").context(ctx)
                    .with("child", child.toString())
                    .warn();
            return Stream.empty();
        }
    }

    private Stream<InternItemReference> dataSourceReferenceStream(TracingContext ctx, ViewRef viewRef, LineageTree child) {
        try {
            // Only JDBC data sources are resolved; other data-source types are logged and skipped.
            if (child.getType() != LineageTreeType.JDBC) {
                log.entry("denodo_unhandled_lineage_tree_type").context(ctx)
                        .with("lineage_tree_type", child.getType())
                        .warn();
                return Stream.empty();
            }
            // Source tables are looked up with the parent view's database and name, not the
            // child's. The stream is collected into a list inside the try, so JDBC failures while
            // building references are caught here and not later, when the caller consumes the
            // stream.
            return jdbcClient.getSourceTable(ctx, viewRef.getDatabaseName(), viewRef.getViewName()).stream()
                    .flatMap(sourceTable -> viewDependencyToInternItemReferenceStream(ctx, viewRef, sourceTable))
                    .collect(Collectors.toList()).stream();
        } catch (Exception exception) {
            log.entry("denodo_jdbc_datasource_lineage_failure").context(ctx)
                    .with("view_ref", viewRef).error(exception);
            return Stream.empty();
        }
    }

    /**
     * For one source table, fetches the parent view's dependency and then that dependency's JDBC
     * data source. Either step can come back empty, and an empty step yields an empty stream.
     */
    private Stream<InternItemReference> viewDependencyToInternItemReferenceStream(TracingContext ctx, ViewRef viewRef, SourceTable sourceTable) {
        return jdbcClient.getViewDependency(ctx, viewRef.getDatabaseName(), viewRef.getViewName())
                .flatMap(viewDependency -> jdbcClient.getJdbcDataSource(ctx, viewDependency.getDatabaseName(), viewDependency.getName()))
                .stream()
                .flatMap(dataSource -> sourceTableToInternRefStream(ctx, sourceTable, dataSource));
    }

    /**
     * Parses the data source's JDBC URL into a table builder. When the source table has a catalog
     * it is applied as the database, then schema and table are set. A URL that does not parse
     * yields an empty stream.
     */
    private Stream<InternItemReference> sourceTableToInternRefStream(TracingContext ctx, SourceTable sourceTable, DataSource dataSource) {
        return DbTableUtil.parseJdbcUrl(ctx, dataSource.getJdbcUrl())
                .map(builder -> {
                    sourceTable.getCatalog().ifPresent(builder::database);
                    return builder.schema(sourceTable.getSchema())
                            .table(sourceTable.getTable())
                            .build();
                })
                .map(dbTable -> dbReferenceFactory.itemReference(dbTable, config.isMultiCatalogEnabled()))
                .stream();
    }

    /**
     * Inspects only a BASE tree and records only its first data-source child: the child's name and
     * the string form of its type, each as a single tag value. Any other tree gives an empty map.
     */
    private PropertyValueMap childInfos(LineageTree lineageTree) {
        PropertyValueMap infos = PropertyValueMap.create();

        if (lineageTree.getType() == LineageTreeType.BASE) {
            for (LineageTree child : lineageTree.getChildren()) {
                if (child.getType().nature() == LineageTreeNature.DATASOURCE) {
                    infos = infos.put(DenodoMetadata.DATASOURCE_NAME, List.of(new TagValue(child.getName())));
                    infos = infos.put(DenodoMetadata.DATASOURCE_TYPE, List.of(new TagValue(child.getType().toString())));
                    break;
                }
            }
        }

        return infos;
    }

    /**
     * A null list gives an empty string and null elements are dropped. The remaining names are
     * joined with comma and space, so tags A and B give "A, B".
     */
    private <T> String formatList(List<T> list, Function<T, String> getName) {
        if (list == null)
            return "";

        return list.stream()
                .filter(Objects::nonNull)
                .map(getName)
                .collect(Collectors.joining(", "));
    }

    /**
     * This method and the three below each build their own kind of TracingContext, parse the path
     * straight into a ViewRef and hand the work to the sampler or fingerprint collaborator.
     */
    public Optional<DataSample> sampleData(ZeePath path, int sampleSize) {
        return dataSampler.processDataSample(TracingContext.dataSampling(config.getConnectionName(), path), ViewRef.parse(path), sampleSize);
    }

    public void doAccumulateIterator(ZeePath path, List<String> technicalNames, IteratorAccumulatorJavaAdaptor resultSetAccumulator) {
        fingerprintCollect.fillAccumulator(TracingContext.fingerprint(config.getConnectionName(), path, technicalNames), ViewRef.parse(path), technicalNames, resultSetAccumulator);
    }

    public long doEstimateCount(ZeePath path) {
        // A missing row count is reported as 0.
        return fingerprintCollect.rowCount(TracingContext.estimateCount(config.getConnectionName(), path), ViewRef.parse(path)).orElse(0L);
    }

    public Map<JDataType, List<SourceItemName>> doResolveExistingFieldAndType(ZeePath path, List<String> technicalNames) {
        return fingerprintCollect.resolveExistingFieldAndType(TracingContext.checkFieldAndType(config.getConnectionName(), path, technicalNames), ViewRef.parse(path), technicalNames);
    }

    /**
     * Closes the reference factory first, then the JDBC client, then the REST client.
     */
    @Override
    public void close() {
        dbReferenceFactory.close();
        jdbcClient.close();
        restClient.close();
    }
}
