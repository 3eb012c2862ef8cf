/*
 * Turns Power BI workspace metadata into catalogue items in two phases: inventory() lists
 * lightweight item references, and extractItems() turns those references back into full
 * visualizations and datasets. Inventory walks every workspace from the repository and emits, per
 * workspace, its original reports followed by one reference per semantic-model table. Extraction
 * parses each identifier into an ItemRef and branches on its type. A report becomes a
 * Visualization whose fields come from its layout's visual queries and whose source datasets are
 * the tables of its semantic model. A dataset becomes a Dataset built from one table's columns and
 * measures. Workspaces fetched during extraction are cached in a map for the connection's
 * lifetime, and close() releases the repository.
 */
package almero.connector.powerbi.v2;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.Item;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.common.ItemReference;
import almero.connector.commons.http.client.RestException;
import almero.connector.commons.itemidentifier.ItemIdentifierProcessor;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.StringUtil;
import almero.connector.contact.Contact;
import almero.connector.dataset.DataType;
import almero.connector.dataset.Dataset;
import almero.connector.datasource.DataSource;
import almero.connector.field.Field;
import almero.connector.inventory.InventoryConnection;
import almero.connector.libs.time.TimeKeeper;
import almero.connector.powerbi.v2.client.Application;
import almero.connector.powerbi.v2.client.Column;
import almero.connector.powerbi.v2.client.EndorsementDetails;
import almero.connector.powerbi.v2.client.FieldType;
import almero.connector.powerbi.v2.client.Measure;
import almero.connector.powerbi.v2.client.Page;
import almero.connector.powerbi.v2.client.Source;
import almero.connector.powerbi.v2.client.Table;
import almero.connector.powerbi.v2.client.User;
import almero.connector.powerbi.v2.client.WorkspaceInfo;
import almero.connector.powerbi.v2.client.WorkspaceInfoDataset;
import almero.connector.powerbi.v2.client.WorkspaceInfoReport;
import almero.connector.powerbi.v2.client.pbix.Aggregation;
import almero.connector.powerbi.v2.client.pbix.Configuration;
import almero.connector.powerbi.v2.client.pbix.Expression;
import almero.connector.powerbi.v2.client.pbix.From;
import almero.connector.powerbi.v2.client.pbix.Layout;
import almero.connector.powerbi.v2.client.pbix.PrototypeQuery;
import almero.connector.powerbi.v2.client.pbix.Section;
import almero.connector.powerbi.v2.client.pbix.Select;
import almero.connector.powerbi.v2.client.pbix.SingleVisual;
import almero.connector.powerbi.v2.client.pbix.SourceRef;
import almero.connector.powerbi.v2.client.pbix.VisualContainer;
import almero.connector.powerbi.v2.filter.ContactFilter;
import almero.connector.powerbi.v2.repository.PowerBiRepository;
import almero.connector.powerbi.v2.util.ParameterResolver;
import almero.connector.powerbi.v2.util.UrlUtils;
import almero.connector.property.PropertiesBuilder;
import almero.connector.property.PropertyDefinition;
import almero.connector.property.PropertyValue;
import almero.connector.property.UrlPropertyValue;
import almero.connector.visualization.Visualization;

public class PowerBiConnection implements InventoryConnection {
    private static final SimpleLogger log = SimpleLogger.of(PowerBiConnection.class);
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^(.+)@(\\S+)$");

    private final String connectionCode;
    /**
     * When true, inventory emits no dataset references, and each report's semantic-model tables
     * are emitted right after the report during extraction instead.
     */
    private final boolean inventoryOnlyReports;
    private final PowerBiRepository repository;
    private final ContactFilter contactFilter;

    /**
     * Keyed by workspace id and filled lazily by getWorkspace. Entries live as long as this
     * connection, and inventory() never clears them.
     */
    private final Map<String, WorkspaceInfo> workspaceInfos = new HashMap<>();

    /**
     * Only stores its collaborators; no remote call happens until inventory or extraction runs.
     */
    public PowerBiConnection(
            String connectionCode,
            boolean inventoryOnlyReports,
            PowerBiRepository repository,
            ContactFilter contactFilter
    ) {
        this.connectionCode = connectionCode;
        this.inventoryOnlyReports = inventoryOnlyReports;
        this.repository = repository;
        this.contactFilter = contactFilter;
    }

    @Override
    public Optional<DataSource> getDataSource() {
        // No single data source backs this connection, so none is reported.
        return Optional.empty();
    }

    @Override
    public Set<PropertyDefinition> getProperties() {
        // The property definitions come from PowerBiMetadata, the same constants that extraction
        // later fills in.
        return PowerBiMetadata.propertyDefinitionSet();
    }

    @Override
    public Stream<ItemInventory> inventory() {
        // The same tracing context is passed down to every repository call and log entry of this
        // run.
        TracingContext ctx = TracingContext.inventory(connectionCode);

        log.entry("powerbi_inventory_start").context(ctx).info();
        // Captured before any remote call, so the success entry's start time covers the whole run.
        Instant startTime = Instant.now();

        // The repository is reset before the workspace list is fetched, so that listing belongs to
        // this inventory run.
        repository.reset("Inventory");

        // The counters are AtomicIntegers so the lambdas can mutate them. They are only
        // incremented while the returned stream is consumed, so their values at close reflect only
        // the items actually pulled.
        AtomicInteger originalReportCount = new AtomicInteger();
        AtomicInteger appReportCount = new AtomicInteger();
        AtomicInteger semanticModelCount = new AtomicInteger();

        // Close callback printing count of items inventoried
        Runnable onInventoryPrint = () ->
                log.entry("powerbi_inventory_success")
                        .context(ctx)
                        .startTime(startTime)
                        .with("original_report_count", originalReportCount.get())
                        .with("app_report_count", appReportCount.get())
                        .with("dataset_count", semanticModelCount.get())
                        .info();

        // Inventory reports & datasets, one workspace at a time: the reports and semantic models of a workspace
        // are processed before the next workspace.
        return repository.getAllWorkspaces(ctx).stream()
                .flatMap(workspace ->
                        Stream.concat(
                                inventoryReports(ctx, workspace, originalReportCount, appReportCount),
                                inventoryDatasets(ctx, workspace, semanticModelCount)
                        )
                )
                .map(ItemRef::toItemInventory)
                .onClose(onInventoryPrint);
    }

    /**
     * Emits one REPORT reference per original report. App copies are counted but dropped. An
     * original report takes the display name of an app copy that points to it, when one exists.
     * For example, with R1 (id "1", name "Sales") and A1 (app id "x", original id "1", name "Sales
     * App"), A1 is counted as an app report and dropped, and R1 is emitted with the name "Sales
     * App".
     */
    private Stream<ItemRef> inventoryReports(TracingContext ctx,
                                             WorkspaceInfo workspace,
                                             AtomicInteger originalReportCount,
                                             AtomicInteger appReportCount) {
        // A null or empty report list yields an empty stream plus an info log, so one workspace
        // without reports doesn't stop the others.
        if (workspace.getReports() != null && !workspace.getReports().isEmpty()) {
            return workspace.getReports()                          // Extract report from workspace
                    .stream()
                    .filter(Objects::nonNull)
                    .filter(report -> {
                        // Counting happens before the id check, so a report with an empty id still
                        // raises the original count even though it is not emitted.
                        boolean isAppReport = isAppReport(ctx, workspace, report); // Filter out Apps
                        if (isAppReport) {
                            appReportCount.incrementAndGet();
                        } else {
                            originalReportCount.incrementAndGet();
                        }
                        return StringUtil.nonEmpty(report.getId()) && !isAppReport; // Filter out non-persisted elements
                    })
                    .map(report -> {
                        // The lookup searches the full report list, including the app copies that
                        // the filter above dropped from this stream.
                        Optional<WorkspaceInfoReport> appReport = Optional.ofNullable(
                                findAppReport(workspace.getReports(), report));
                        return ItemRef.builder()
                                .id(report.getId())
                                .type(ItemType.REPORT)
                                .workspaceId(workspace.getId())
                                .workspaceName(workspace.getName())
                                .itemName(appReport.map(WorkspaceInfoReport::getName)
                                        .orElse(report.getName()))
                                .buildInventoryRef();
                    });
        } else {
            // The stream returned here is empty.
            log.entry("powerbi_workspace_without_reports")
                    .context(ctx)
                    .with("workspace_id", workspace.getId())
                    .info();
            return Stream.of();
        }
    }

    /**
     * Emits one DATASET reference per table of each semantic model. All references from one model
     * share the model id and differ by itemName, which is the table name.
     */
    private Stream<ItemRef> inventoryDatasets(TracingContext ctx,
                                              WorkspaceInfo workspace,
                                              AtomicInteger semanticModelCount) {
        // Returns before the dataset list is touched, so no dataset reference is emitted and the
        // counter stays at zero.
        if (inventoryOnlyReports) {
            log.entry("powerbi_inventory_only_reports_enabled")
                    .context(ctx)
                    .with("workspace_id", workspace.getId())
                    .debug();

            return Stream.of();
        }

        // A null or empty dataset list yields an empty stream plus an info log.
        if (workspace.getDatasets() != null && !workspace.getDatasets().isEmpty()) {
            return workspace.getDatasets()    // Extract semantic models from workspace
                    .stream()
                    .filter(Objects::nonNull)
                    .flatMap(semanticModel -> Stream.ofNullable(semanticModel.getTables()).flatMap(List::stream) // Extract tables from semantic model
                            .map(table -> {
                                // Incremented once per table, so a model with 3 tables adds 3 to
                                // dataset_count.
                                semanticModelCount.incrementAndGet();
                                return ItemRef.builder()
                                        .workspaceId(workspace.getId())
                                        .type(ItemType.DATASET)
                                        .id(semanticModel.getId())
                                        .workspaceName(workspace.getName())
                                        .itemName(table.getName())
                                        .semanticModelName(semanticModel.getName())
                                        .buildInventoryRef();
                            }));
        } else {
            // The stream returned here is empty.
            log.entry("powerbi_workspace_without_datasets")
                    .context(ctx)
                    .with("workspace_id", workspace.getId())
                    .info();
            return Stream.of();
        }

    }

    @Override
    public Stream<Item> extractItems(Stream<ItemIdentifier> stream) {
        // ItemIdentifierProcessor parses each identifier with ItemRef::parse and passes the parsed
        // ref with a tracing context to extractItem. Stream::empty is the default result. The
        // processor yields one stream per identifier, and flatMap with identity joins them.
        return ItemIdentifierProcessor.builder("powerbi_extract_item")
                .parser(ItemRef::parse)
                .processor(this::extractItem)
                .defaultResult(Stream::empty)
                .build()
                .process(connectionCode, stream)
                .flatMap(Function.identity());
    }

    private Stream<Item> extractItem(TracingContext ctx, ItemRef itemRef) {
        // Only REPORT is checked explicitly; every other type goes down the dataset path.
        if (ItemType.REPORT.equals(itemRef.getType())) {
            return extractVisualization(ctx, itemRef);
        }
        // With only-reports enabled, a dataset reference yields nothing here, because its tables
        // are already produced by extractVisualization.
        if (inventoryOnlyReports) {
            return Stream.of();
        }
        // ofNullable turns a null dataset from a failed lookup into an empty stream.
        return Stream.ofNullable(extractDataset(ctx, itemRef));
    }

    /**
     * Returns null, not an empty stream, when the workspace or the report cannot be found.
     * Otherwise it returns the visualization followed by any datasets that must be extracted
     * together with it.
     */
    @Nullable
    private Stream<Item> extractVisualization(TracingContext ctx, ItemRef itemRef) {
        //Retrieve workspace associated to this report
        WorkspaceInfo workspace = getWorkspace(ctx, itemRef);
        // Lookup failures are logged at warn level, with the ref, and produce null.
        if (workspace == null) {
            log.entry("powerbi_workspace_not_found")
                    .context(ctx)
                    .with("item_ref", itemRef)
                    .warn();
            return null;
        }

        // Report ids are compared null-safely, so a non-persisted report without an id is skipped.
        WorkspaceInfoReport report = workspace.getReports().stream()
                .filter(r -> Objects.equals(r.getId(), itemRef.getId())) // Filter reports on the report of the itemIdentifier
                .findFirst().orElse(null);          // Retrieve the report or provide null

        // No report in the workspace carries the requested id.
        if (report == null) {
            log.entry("powerbi_report_not_found")
                    .context(ctx)
                    .with("item_ref", itemRef)
                    .warn();
            return null;
        }

        // If an app copy of this report exists, it supplies the display name below and the
        // application URL.
        WorkspaceInfoReport appReport = findAppReport(workspace.getReports(), report);
        // Stays null unless the app copy has an app id and the fetched application has a non-empty
        // name; the null is still passed to put for APPLICATION_URL.
        UrlPropertyValue applicationUrl = null;
        if (appReport != null && StringUtil.nonEmpty(appReport.getAppId())) {
            // One repository call per report that has an app copy.
            Application application = repository.getApplication(ctx, appReport.getAppId());

            if (application != null && StringUtil.nonEmpty(application.getName())) {
                applicationUrl = UrlUtils.applicationUrl(ctx, appReport, application);
            }
        }

        // A missing or unparsable creation date falls back to the TimeKeeper's current time. The
        // modified date then falls back to the creation date, so a report with neither date gets
        // "now" for both.
        Instant creationDate = parseDate(ctx, "visualization_creation_date", report.getCreatedDateTime())
                .orElseGet(TimeKeeper::now);

        // Every put runs even when the value, for example CREATED_BY, is null.
        PropertiesBuilder properties = PropertiesBuilder.create()
                .put(PowerBiMetadata.WORKSPACE_URL, UrlUtils.workspaceUrl(ctx, workspace))
                .put(PowerBiMetadata.REPORT_TYPE, PropertyValue.string(ItemType.REPORT.getLabel()))
                .put(PowerBiMetadata.CREATED_BY, report.getCreatedBy())
                .put(PowerBiMetadata.CREATION_DATE,
                        PropertyValue.instant(creationDate))
                .put(PowerBiMetadata.MODIFIED_BY, report.getModifiedBy())
                .put(PowerBiMetadata.MODIFIED_DATE,
                        PropertyValue.instant(
                                parseDate(ctx, "visualization_last_modification_date", report.getModifiedDateTime())
                                        .orElse(creationDate)))
                .put(PowerBiMetadata.REPORT_URL, UrlUtils.reportUrl(ctx, workspace, report))
                .put(PowerBiMetadata.APPLICATION_URL, applicationUrl);
        // Page display names are joined in repository order, so pages "Overview" and "Details"
        // give "Overview, Details". The emptiness check below assumes the repository returns a
        // list, not null.
        List<Page> pages = repository.getReportPages(ctx, workspace.getId(), report.getId());

        if (!pages.isEmpty()) {
            properties.put(PowerBiMetadata.PAGE_LIST, PropertyValue.string(
                    pages.stream()
                            .map(Page::getDisplayName)
                            .collect(Collectors.joining(", "))));
        }

        // CERTIFIED_BY and ENDORSEMENT are each set only when non-empty, so an endorsement without
        // a certifier adds just ENDORSEMENT.
        EndorsementDetails endorsementDetails = report.getEndorsementDetails();
        if (endorsementDetails != null) {
            String endorsement = endorsementDetails.getEndorsement();
            String certifiedBy = endorsementDetails.getCertifiedBy();
            if (StringUtil.nonEmpty(certifiedBy)) {
                properties.put(PowerBiMetadata.CERTIFIED_BY, PropertyValue.string(certifiedBy));
            }
            if (StringUtil.nonEmpty(endorsement)) {
                properties.put(PowerBiMetadata.ENDORSEMENT, PropertyValue.string(endorsement));
            }
        }

        // All tables from semantic model. If the inventory only reports is enabled, semantic models are not inventoried
        // so semantic models and their fields must be extracted now, since they are associated to this report.
        List<ItemReference> sourceDatasets = extractLinkedDatasets(ctx, workspace, report);
        // Stays empty unless only-reports mode is on.
        Stream<Item> associatedDatasets = Stream.of();

        if (inventoryOnlyReports) {
            // Each linked reference is parsed back into an ItemRef and extracted as a dataset, and
            // failed extractions are dropped through the Optional. The mapping is lazy: the
            // extractions run only when the caller consumes the concatenated stream.
            associatedDatasets = sourceDatasets.stream()
                    .map(d -> {
                        // The identifiers came from buildExtractionRef in extractLinkedDatasets,
                        // so they carry the workspace, model id and table name that extractDataset
                        // looks up.
                        ItemRef datasetRef = ItemRef.parse(ctx, d.getItemIdentifier());
                        return Optional.ofNullable(extractDataset(ctx, datasetRef));
                    })
                    .flatMap(Optional::stream);
        }

        // Fields come from the report layout. They are resolved against the report's own dataset
        // id and against the dataset's workspace when that differs from the report's.
        Visualization.Builder visualizationBuilder = Visualization.builder()
                .id(itemRef.toItemIdentifier())
                .name(appReport != null
                        ? appReport.getName()
                        : report.getName())
                .fields(getReportFields(ctx, workspace.getId(), report.getId(),
                        report.getDatasetId(), report.getDatasetWorkspaceId()))
                .sourceDatasets(sourceDatasets)
                .description(report.getDescription())
                .contacts(buildContactsFromUsers(report.getUsers()))
                .properties(properties.build());
        // The visualization always comes first, followed by the datasets it depends on.
        return Stream.concat(Stream.of(visualizationBuilder.build()), associatedDatasets);
    }

    /**
     * Resolves the workspace, then the semantic model by id, then the table by the ref's item
     * name, and returns null with an error log if the model, its tables or the table is missing.
     * Columns and measures share one index counter, so with 2 columns and 1 measure the native
     * indices are 0, 1 and 2.
     */
    @Nullable
    private Dataset extractDataset(TracingContext ctx, ItemRef itemRef) {
        // Retrieve workspace associated to this semantic model
        WorkspaceInfo workspace = getWorkspace(ctx, itemRef);

        // A missing workspace is only a warning here, while missing models and tables below are
        // logged as errors.
        if (workspace == null) {
            log.entry("powerbi_workspace_not_found")
                    .context(ctx)
                    .with("item_ref", itemRef)
                    .warn();
            return null;
        }

        WorkspaceInfoDataset semanticModel = workspace.getDatasets().stream()
                .filter(r -> r.getId().equals(itemRef.getId()))     // Filter semantic models on the semantic model of the itemIdentifier
                .findFirst().orElse(null);                          // Retrieve the semantic model or provide null

        if (semanticModel == null) {
            log.entry("powerbi_semantic_model_not_found")
                    .context(ctx)
                    .with("item_ref", itemRef)
                    .error();
            return null;
        }

        // A model with a null or empty table list cannot hold the requested table.
        if (semanticModel.getTables() == null || semanticModel.getTables().isEmpty()) {
            log.entry("powerbi_semantic_model_empty")
                    .context(ctx)
                    .with("item_ref", itemRef)
                    .error();
            return null;
        } else {
            // The first table whose name equals the ref's item name wins, so tables with the same
            // name resolve to the first one.
            Table table = semanticModel.getTables()
                    .stream()
                    .filter(t -> t.getName().equals(itemRef.getItemName()))   // Filter tables on the table of the itemIdentifier
                    .findFirst().orElse(null);                             // Retrieve the table or provide null
            if (table == null) {
                log.entry("powerbi_semantic_table_not_found")
                        .context(ctx)
                        .with("item_ref", itemRef)
                        .with("semantic_model", semanticModel)
                        .error();
                return null;
            }

            // Shared across both streams. Stream.concat drains columns before measures, so
            // measures always get higher indices than columns.
            AtomicInteger fieldIndex = new AtomicInteger();
            // Null columns are skipped and consume no index.
            Stream<Field> columns = table.getColumns().stream()
                    .filter(Objects::nonNull)
                    .map(c -> this.extractColumnField(ctx, workspace, semanticModel, table, fieldIndex, c));
            Stream<Field> measures = table.getMeasures().stream()
                    .filter(Objects::nonNull)
                    .map(m -> this.extractMeasureField(ctx, workspace, semanticModel, table, fieldIndex, m));

            // Collecting forces both lazy streams, which assigns the indices and runs the field
            // logging.
            List<Field> fields = Stream.concat(columns, measures)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // URL properties are always set; POWER_QUERY is added only when non-empty.
            PropertiesBuilder propertiesBuilder = PropertiesBuilder.create()
                    .put(PowerBiMetadata.WORKSPACE_URL,
                            UrlUtils.workspaceUrl(ctx, workspace))
                    .put(PowerBiMetadata.SEMANTIC_MODEL_URL,
                            UrlUtils.semanticModelUrl(ctx, workspace, semanticModel));

            // Each source expression is resolved against the model's parameters, and the results
            // are joined with ","; sources e1 and e2 give "r1,r2". A null source list gives null,
            // which leaves the property out.
            String powerQuery =
                    Optional.ofNullable(table.getSource())
                            .map(s -> s.stream().map(Source::getExpression)
                                    .map(expression ->
                                            ParameterResolver.resolve(ctx, expression, semanticModel.getParameters()))
                                    .collect(Collectors.joining(","))).orElse(null);

            if (StringUtil.nonEmpty(powerQuery)) {
                propertiesBuilder.put(PowerBiMetadata.POWER_QUERY, powerQuery);
            }
            Map<String, PropertyValue> properties = propertiesBuilder.build();

            // The table, not the semantic model, becomes the dataset: its name and description,
            // and an id taken from the ref.
            return Dataset.builder()
                    .id(itemRef.toItemIdentifier())
                    .name(table.getName())
                    .fields(fields)
                    .description(table.getDescription())
                    .properties(properties)
                    .sourceDatasets()
                    .build();
        }
    }

    /**
     * Builds a dimension field keyed by the column name. The native type is the column's data type
     * string, mapped to a catalogue type by FieldType.of. Taking the next value from the shared
     * counter gives the field its position. Start and success entries are logged at debug level.
     */
    private Field extractColumnField(TracingContext ctx,
                                     WorkspaceInfo workspace,
                                     WorkspaceInfoDataset powerBiDataset,
                                     Table table,
                                     AtomicInteger index,
                                     Column column) {
        log.entry("powerbi_extract_column_field_start")
                .context(ctx)
                .with("name", column.getName())
                .with("type", column.getDataType())
                .with("table", table.getName())
                .with("dataset_name", powerBiDataset.getName())
                .with("dataset_id", powerBiDataset.getId())
                .with("workspace_name", workspace.getName())
                .with("workspace_id", workspace.getId())
                .debug();

        Field field = Field.builder()
                .id(ItemIdentifier.of(IdentificationProperty.of("field_key", column.getName())))
                .name(column.getName())
                .nativeIndex(index.getAndIncrement())
                .nativeType(column.getDataType())
                .dataType(FieldType.of(column.getDataType()))
                .properties(Map.of(PowerBiMetadata.TYPE.getName(),
                        PropertyValue.string("Dimension")))
                .description(column.getDescription())
                .build();

        log.entry("powerbi_extract_column_field_success")
                .context(ctx)
                .with("name", column.getName())
                .with("type", column.getDataType())
                .with("table", table.getName())
                .with("dataset_name", powerBiDataset.getName())
                .with("dataset_id", powerBiDataset.getId())
                .with("workspace_name", workspace.getName())
                .with("workspace_id", workspace.getId())
                .body(field)
                .debug();

        return field;
    }

    /**
     * Builds a measure field keyed by the measure name. The native type is the literal "Measure",
     * and the DAX expression is kept as the EXPRESSION property. It shares the column index
     * counter, so measures follow the table's columns.
     */
    private Field extractMeasureField(TracingContext ctx,
                                      WorkspaceInfo workspace,
                                      WorkspaceInfoDataset powerBiDataset,
                                      Table table,
                                      AtomicInteger index,
                                      Measure measure) {
        log.entry("powerbi_extract_measure_field_start")
                .context(ctx)
                .with("name", measure.getName())
                .with("table", table.getName())
                .with("dataset_name", powerBiDataset.getName())
                .with("dataset_id", powerBiDataset.getId())
                .with("workspace_name", workspace.getName())
                .with("workspace_id", workspace.getId())
                .with("description", measure.getDescription())
                .body(measure.getExpression())
                .debug();

        // Map.of rejects null keys and values with a NullPointerException.
        Field field = Field.builder()
                .id(ItemIdentifier.of(IdentificationProperty.of("field_key", measure.getName())))
                .name(measure.getName())
                .nativeIndex(index.getAndIncrement())
                .nativeType("Measure")
                .dataType(FieldType.of("Measure"))
                .properties(Map.of(
                        PowerBiMetadata.EXPRESSION.getName(), PropertyValue.string(measure.getExpression()),
                        PowerBiMetadata.TYPE.getName(), PropertyValue.string("Measure")
                ))
                .description(measure.getDescription())
                .build();

        log.entry("powerbi_extract_measure_field_success")
                .context(ctx)
                .with("name", measure.getName())
                .with("table", table.getName())
                .with("dataset_name", powerBiDataset.getName())
                .with("dataset_id", powerBiDataset.getId())
                .with("workspace_name", workspace.getName())
                .with("workspace_id", workspace.getId())
                .body(measure)
                .debug();

        return field;
    }

    /**
     * Reads the report layout and walks sections, visual containers, configuration, single visual
     * and prototype query, skipping any null layer. Each query's selects become fields numbered by
     * one counter for the whole report, and duplicates are then removed. A null layout gives an
     * empty list.
     */
    private List<Field> getReportFields(TracingContext ctx,
                                        @NotNull String workspaceId,
                                        @NotNull String reportId,
                                        @NotNull String datasetId,
                                        @Nullable String externalWorkspaceId) {
        Layout layout = repository.getReportLayout(ctx, workspaceId, reportId);
        List<Field> visualizationFields = new ArrayList<>();
        // One counter for all visuals, so indices reflect the order in which selects are met
        // across the layout.
        AtomicInteger fieldIndex = new AtomicInteger();

        // The field source workspace is the external dataset workspace when that is non-empty, and
        // the report's own workspace otherwise.
        if (layout != null) {
            layout.getSections().stream()
                    .map(Section::getVisualContainers)
                    .flatMap(Collection::stream)
                    .map(VisualContainer::getConfiguration)
                    .filter(Objects::nonNull)
                    .map(Configuration::getSingleVisual)
                    .filter(Objects::nonNull)
                    .map(SingleVisual::getPrototypeQuery)
                    .filter(Objects::nonNull)
                    .map(prototypeQuery -> prototypeQueryToField(ctx, prototypeQuery,
                            StringUtil.isEmpty(externalWorkspaceId) ? workspaceId : externalWorkspaceId,
                            datasetId,
                            fieldIndex))
                    .flatMap(Collection::stream)
                    .filter(Objects::nonNull)
                    .forEach(visualizationFields::add);
        }

        // Selects that failed to map were dropped as nulls, so indices can have gaps.
        return removeDuplicateFields(visualizationFields);
    }

    /**
     * Keeps the first field for each id and logs the later ones. The id is built from the field
     * name, so the same name in two visuals collapses. toMap gives no order guarantee, so the
     * result is re-sorted by native index. For example, "Sales"(0), "Region"(1) and "Sales"(2)
     * give "Sales"(0) and "Region"(1).
     */
    private List<Field> removeDuplicateFields(List<Field> fields) {
        return fields.stream()
                .collect(Collectors.toMap(Field::getId,
                        Function.identity(), (field1, field2) -> {
                            log.entry("powerbi_duplicate_field")
                                    .with("field1", field1)
                                    .with("field2", field2)
                                    .warn();
                            return field1;
                        }))
                .values().stream()
                .sorted(Comparator.comparing(Field::getNativeIndex))
                .collect(Collectors.toList());
    }

    /**
     * One entry per select, in select order. Entries may be null, and the caller filters them out.
     */
    private List<Field> prototypeQueryToField(TracingContext ctx,
                                              PrototypeQuery prototypeQuery,
                                              String workspaceId,
                                              String datasetId,
                                              AtomicInteger fieldIndex) {
        return prototypeQuery.getSelects().stream()
                .map(select -> selectToField(ctx, workspaceId, datasetId, select, prototypeQuery.getFroms(), fieldIndex))
                .collect(Collectors.toList());
    }

    /**
     * Takes the column either directly from the select or from inside its aggregation. It matches
     * the column's source alias against the query's from entries by name, and the from entity
     * names the table that the source field points at. It returns null, with an error log, when
     * there is no column or no matching from.
     */
    private Field selectToField(TracingContext ctx,
                                String workspaceId,
                                String datasetId,
                                Select select, List<From> froms,
                                AtomicInteger fieldIndex) {
        Optional<almero.connector.powerbi.v2.client.pbix.Column> optColumn = Optional.ofNullable(select.getColumn())
                .or(() -> Optional.ofNullable(select.getAggregation())
                        .map(Aggregation::getExpression)
                        .map(Expression::getColumn)
                );
        Field field = null;
        if (optColumn.isPresent()) {
            almero.connector.powerbi.v2.client.pbix.Column column = optColumn.get();
            // A missing source reference gives a null target, which no from name equals, so the
            // select ends in the error branch.
            String targetSource = Optional.ofNullable(column.getExpression().getSourceRef()).map(SourceRef::getSource).orElse(null);
            From from = froms.stream().filter(f -> f.getName().equals(targetSource)).findFirst().orElse(null);

            // If the source of this field has been found, create the field with the appropriate informations.
            if (from != null) {
                // The source field reference uses the column property as the field name inside the
                // from entity's table.
                String targetField = column.getProperty();
                String referenceName = select.getNativeReferenceName();
                // Prefers the native reference name. For example, reference name "Total" with
                // select name "Sum(Sales.Amount)" yields "Total", while an empty reference name
                // falls back to the select name.
                String fieldName = StringUtil.isEmpty(referenceName)
                        ? select.getName()
                        : referenceName;
                // The index is taken only when a field is actually built, so failed selects
                // consume no number.
                field = Field.builder()
                        .id(ItemIdentifier.of(IdentificationProperty.of("field_key", fieldName)))
                        .name(fieldName)
                        .nativeIndex(fieldIndex.getAndIncrement())
                        .dataType(select.getColumn() != null
                                ? DataType.String
                                : DataType.Integer)
                        .nativeType(select.getColumn() != null
                                ? "String"
                                : "Int64")
                        .properties(PropertiesBuilder.create()
                                .put(PowerBiMetadata.TYPE,
                                        select.getColumn() != null
                                                ? "Dimension"
                                                : "Measure")
                                .put(PowerBiMetadata.EXPRESSION, select.getName())
                                .build())
                        .sourceFields(List.of(ItemReference.of(ItemRef.builder()
                                .workspaceId(workspaceId)
                                .type(ItemType.DATASET)
                                .id(datasetId)
                                .itemName(from.getEntity())
                                .fieldName(targetField)
                                .buildFieldRef()
                                .toItemIdentifier()))
                        )
                        .build();
            } else {
                // Logged as an error, and null is returned below.
                log.entry("powerbi_layout_without_source_cannot_create_fields")
                        .context(ctx)
                        .with("froms", froms)
                        .with("select", select)
                        .error();
            }
        } else {
            // The select had neither a direct column nor an aggregated one.
            log.entry("powerbi_layout_without_column_or_aggregation")
                    .context(ctx)
                    .with("select", select)
                    .error();
        }
        // Null when either lookup failed.
        return field;
    }

    /**
     * Looks up the report's dataset in its own workspace first. If that fails and the report names
     * a dataset workspace, that workspace is fetched, and its model is accepted only if it has at
     * least one table. Returns one reference per table of the model that was found, or an empty
     * list with a warning.
     */
    private List<ItemReference> extractLinkedDatasets(TracingContext ctx,
                                                      WorkspaceInfo workspace,
                                                      WorkspaceInfoReport report) {

        // A workspace without a dataset list is looked up in the external workspace below.
        WorkspaceInfoDataset infoDataset = report.getDatasetId() == null || workspace.getDatasets() == null ? null :
                workspace.getDatasets().stream()
                        .filter(ds -> report.getDatasetId().equals(ds.getId()))
                        .findFirst().orElse(null);
        // Tracks which workspace the chosen model came from, so the references carry that
        // workspace's id.
        WorkspaceInfo workspaceDataset = workspace;

        // If the semantic model is not found, it can be located in another workspace
        if (infoDataset == null && StringUtil.nonEmpty(report.getDatasetWorkspaceId())) {
            // Fetched straight from the repository, bypassing the workspaceInfos cache.
            WorkspaceInfo externalWsInfo = repository.getWorkspace(ctx, report.getDatasetWorkspaceId());
            if (externalWsInfo != null && externalWsInfo.getDatasets() != null) {
                WorkspaceInfoDataset workspaceInfoDataset = externalWsInfo.getDatasets().stream()
                        .filter(ds -> ds.getId().equals(report.getDatasetId()))
                        .findFirst().orElse(null);

                // An external model without tables is rejected, so such a report gets no linked
                // datasets and the warning below.
                if (workspaceInfoDataset != null && workspaceInfoDataset.getTables() != null &&
                        !workspaceInfoDataset.getTables().isEmpty()) {
                    infoDataset = workspaceInfoDataset;
                    workspaceDataset = externalWsInfo;
                }
            }
        }

        // Stays empty when no model was found.
        List<ItemReference> linkedDatasetReferences = new ArrayList<>();

        if (infoDataset != null) {
            linkedDatasetReferences.addAll(extractLinkedDatasets(workspaceDataset, infoDataset));
        } else {
            log.entry("powerbi_report_without_dataset_and_no_external_workspace_id_reference")
                    .context(ctx)
                    .with("report_name", report.getName())
                    .with("workspace_name", workspace.getName())
                    .with("report_id", report.getId())
                    .with("workspace_id", workspace.getId())
                    .warn();
        }

        return linkedDatasetReferences;
    }

    /**
     * Builds one extraction reference per table of the given model, so a model with 3 tables gives
     * 3 references; a null table list gives an empty list.
     */
    private List<ItemReference> extractLinkedDatasets(WorkspaceInfo workspace, WorkspaceInfoDataset dataset) {
        return Stream.ofNullable(dataset.getTables()).flatMap(List::stream)
                .map(table -> ItemReference.of(ItemRef.builder()
                        .workspaceId(workspace.getId())
                        .type(ItemType.DATASET)
                        .id(dataset.getId())
                        .itemName(table.getName())
                        .buildExtractionRef().toItemIdentifier()))
                .collect(Collectors.toList());
    }

    /**
     * Returns the cached workspace, or fetches and caches it. computeIfAbsent records no mapping
     * when the repository returns null, so a missing workspace is fetched again on every call. A
     * RestException thrown inside it leaves no entry and yields null.
     */
    @Nullable
    private WorkspaceInfo getWorkspace(TracingContext ctx,
                                       ItemRef itemRef) {
        log.entry("powerbi_get_workspace")
                .context(ctx)
                .info();
        try {
            return workspaceInfos.computeIfAbsent(itemRef.getWorkspaceId(), id -> repository.getWorkspace(ctx, id));
        } catch (RestException e) {
            // Only RestException is caught; other failures propagate to the caller.
            log.entry("powerbi_get_workspace_failure")
                    .context(ctx)
                    .error(e);
            return null;
        }
    }

    /**
     * A null user list gives no contacts. A user becomes a contact only if its principal type is
     * exactly "User", its access right passes contactFilter and its email matches EMAIL_PATTERN.
     * The access right also becomes the contact's role.
     */
    private List<Contact> buildContactsFromUsers(List<User> users) {
        return users == null
                ? List.of()
                : users.stream()
                .filter(user -> "User".equals(user.getPrincipalType()))
                .filter(user -> contactFilter.matches(user.getReportUserAccessRight()))
                .map(user -> {
                    // Users with an invalid email are logged and mapped to null, and the following
                    // filter drops them.
                    if (isValidEmail(user.getEmailAddress())) {
                        return Contact.builder().email(user.getEmailAddress())
                                .name(user.getDisplayName())
                                .role(user.getReportUserAccessRight())
                                .build();
                    } else {
                        log.entry("powerbi_invalid_email")
                                .with("user", user)
                                .with("email", user.getEmailAddress())
                                .warn();
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * The whole string must match, not just a part of it.
     */
    private boolean isValidEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Null or empty input gives an empty Optional. Other values are parsed as an ISO local
     * date-time without an offset and read as UTC. A value with a zone suffix such as "Z" fails
     * LocalDateTime.parse, so it is logged as a warning and also gives empty.
     */
    private Optional<Instant> parseDate(TracingContext ctx, String name, String value) {
        log.entry("powerbi_parse_date")
                .context(ctx)
                .with("date_name", name)
                .with("date", value)
                .debug();

        if (value == null || value.isEmpty()) {
            log.entry("powerbi_parse_date_undefined")
                    .context(ctx)
                    .debug();
            return Optional.empty();
        }

        try {
            // DateTimeParseException extends DateTimeException, so a parse failure lands in the
            // catch below.
            return Optional.of(LocalDateTime.parse(value).toInstant(ZoneOffset.UTC));
        } catch (DateTimeException e) {
            log.entry("powerbi_parse_date_failure")
                    .context(ctx)
                    .with("date_name", name)
                    .with("date", value)
                    .warn(e);
            return Optional.empty();
        }
    }

    /**
     * A report counts as an app report exactly when its app id is non-empty; the debug entry
     * records the original report id it points back to.
     */
    private boolean isAppReport(TracingContext ctx, WorkspaceInfo workspaceInfo, WorkspaceInfoReport report) {
        boolean isAppReport = StringUtil.nonEmpty(report.getAppId());
        if (isAppReport) {
            log.entry("powerbi_inventory_app_report")
                    .context(ctx)
                    .with("workspace_id", workspaceInfo.getId())
                    .with("workspace_name", workspaceInfo.getName())
                    .with("report_id", report.getId())
                    .with("report_name", report.getName())
                    .with("app_id", report.getAppId())
                    .with("original_report_id", report.getOriginalReportObjectId())
                    .debug();
        }
        return isAppReport;
    }

    /**
     * Returns the first report whose original report id equals the given report's id, or null when
     * none does. Reports without an original id are skipped before the comparison.
     */
    @Nullable
    private WorkspaceInfoReport findAppReport(List<WorkspaceInfoReport> reports, WorkspaceInfoReport originalReport) {
        return reports.stream()
                .filter(report -> StringUtil.nonEmpty(report.getOriginalReportObjectId()))
                .filter(report -> report.getOriginalReportObjectId().equals(originalReport.getId()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Repository close failures are logged and swallowed, so close() itself never throws.
     */
    @Override
    public void close() {
        log.entry("powerbi_connector_close")
                .with("connection_code", connectionCode)
                .debug();
        try {
            repository.close();
        } catch (Exception e) {
            log.entry("powerbi_connector_close_failed")
                    .with("connection_code", connectionCode)
                    .error(e);
        }
    }
}
