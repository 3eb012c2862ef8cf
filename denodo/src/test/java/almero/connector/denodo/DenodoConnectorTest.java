/*
 * Drives every job of the Denodo connector through DenodoConnectorFactory against a local
 * DenodoServer and the VdpDriver JDBC driver, both reading the same denodo-catalog.json. start
 * runs once before all tests and builds the shared settings with lineage switched on. Each test
 * passes those settings, or the settings with one more key put, to newConnector, and closes its
 * own connector in try-with-resources. The expected paths, field types and values all come from
 * that catalog file, so changing the catalog means changing these assertions with it.
 */
package almero.connector.denodo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.configuration.DatabaseConfiguration;
import almero.connector.commons.http.client.RestClientConfiguration;
import almero.connector.commons.http.client.auth.BasicAuthConfiguration;
import almero.connector.filter.FilterConfiguration;
import almero.connector.jdk.IteratorAccumulatorJavaAdaptor;
import almero.connector.jdk.JDataType;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.jdk.TagValue;
import almero.connector.sample.DataSample;
import almero.connector.sample.SampleCellValue;
import almero.connector.source.InternItemReference;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourceItemName;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceProcess;
import almero.connector.source.ZeePath;
import standin.denodo.DenodoServer;

/** Every job of the connector, through its factory, against the REST and JDBC stand-ins. */
class DenodoConnectorTest {
    /**
     * One factory serves every test, since each connector is built from it with its own settings.
     */
    private static final DenodoConnectorFactory FACTORY = new DenodoConnectorFactory();
    private static DenodoServer server;
    private static PropertyValueMap settings;

    @BeforeAll
    static void start() throws Exception {
        Path catalog = Path.of(DenodoConnectorTest.class.getResource("/denodo-catalog.json").toURI());
        // Port 0 is passed and the port actually used is read back through port() for the API
        // endpoint below.
        server = DenodoServer.start(0, catalog);
        // The REST endpoint and the JDBC URL both lead to the same catalog file, so REST listings
        // and JDBC lineage describe one set of views.
        settings = PropertyValueMap.create()
                .put(RestClientConfiguration.API_ENDPOINT, "http://127.0.0.1:" + server.port())
                .put(BasicAuthConfiguration.USERNAME, "u")
                .put(BasicAuthConfiguration.PASSWORD, "p")
                .put(DenodoConfiguration.LINEAGE_ENABLED, "true")
                .put(DenodoConfiguration.JDBC_CLASS_NAME, "standin.denodo.VdpDriver")
                .put(DenodoConfiguration.JDBC_URL, "jdbc:standin-vdp:" + catalog);
    }

    @AfterAll
    static void stop() {
        // Closes the shared server once, after every test has run.
        server.close();
    }

    /**
     * Builds the three-part shape doInventory gives, server URL, database and view; get() unwraps
     * the result of ZeePath.from.
     */
    private static ZeePath path(String server, String db, String view) {
        return ZeePath.from(List.of(server, db, view)).get();
    }

    /**
     * Drains the Iterable from doExtractItems into a list so tests can index it, and order
     * matters: tests read the dataset at index 0 and its process at index 1.
     */
    private static List<SourceItem> extract(DenodoConnector connector, ZeePath path) {
        List<SourceItem> items = new ArrayList<>();
        connector.doExtractItems(path).forEach(items::add);
        return items;
    }

    @Test
    void configurationDeclaresTheSettingsAndTheTechnicalMetadata() {
        // The declaration must list eight technical-metadata entries and exactly these five form
        // sections in this order, with the JDBC URL among the properties of the first, Connection.
        var declared = FACTORY.configuration();
        assertEquals("denodo", declared.connectorId().value());
        assertEquals(8, declared.technicalMetadata().size());
        assertEquals(List.of("Connection", "Inventory", "Fingerprint", "Truststore", "Proxy"),
                declared.dataStorageForm().sections().stream().map(s -> s.name()).collect(Collectors.toList()));
        assertTrue(declared.dataStorageForm().sections().get(0).properties().contains(DenodoConfiguration.JDBC_URL));
        // The JDBC password must show as four asterisks in the map's string form, never as its
        // value.
        assertTrue(settings.put(DenodoConfiguration.JDBC_PASSWORD, "pw").toString().contains("connection.jdbc.password=****"));
    }

    @Test
    void newConnectorRejectsBadSettings() {
        // A filter expression on schema makes newConnector throw, and the exception carries the
        // filter property itself as the property at fault.
        ConnectorConfigurationException filter = assertThrows(ConnectorConfigurationException.class,
                () -> FACTORY.newConnector(settings.put(FilterConfiguration.filterConf(), "schema = 'x'"), "c"));
        assertSame(FilterConfiguration.filterConf(), filter.getProperty());
        // A missing JDBC URL, an unknown driver class and a wrong REST password all throw from
        // newConnector, so bad settings surface when the connector is built rather than during a
        // later job.
        assertThrows(ConnectorConfigurationException.class,
                () -> FACTORY.newConnector(settings.put(DenodoConfiguration.JDBC_URL, null), "c"));
        assertThrows(ConnectorConfigurationException.class,
                () -> FACTORY.newConnector(settings.put(DenodoConfiguration.JDBC_CLASS_NAME, "no.such.Driver"), "c"));
        assertThrows(ConnectorConfigurationException.class,
                () -> FACTORY.newConnector(settings.put(BasicAuthConfiguration.PASSWORD, "wrong"), "c"));
    }

    @Test
    void inventoryKeepsTheListedServersAndTheFilteredViews() {
        // With no server list and no filter, every view of both servers comes out, in exactly this
        // order, all of vdp1 before vdp2.
        try (DenodoConnector all = FACTORY.newConnector(settings, "c")) {
            List<String> paths = new ArrayList<>();
            all.doInventory().forEachRemaining(p -> paths.add(p.path().partsAsStringJavaList().toString()));
            assertEquals(List.of("[//vdp1:9999/admin, db, bv_t]", "[//vdp1:9999/admin, db, bv_u]",
                    "[//vdp1:9999/admin, db, dv_x]", "[//vdp1:9999/admin, db, bv_bq]", "[//vdp1:9999/admin, db, dv_bad]",
                    "[//vdp2:9999/admin, db2, bv_z]"), paths);
        }
        // The setting " 1 , " leaves only server id 1, so only vdp1 views remain; the filter then
        // keeps base views other than bv_u, so of bv_t, bv_u, dv_x, bv_bq and dv_bad only bv_t and
        // bv_bq are left.
        try (DenodoConnector some = FACTORY.newConnector(settings
                .put(DenodoConfiguration.VDP_SERVER_LIST, " 1 , ")
                .put(FilterConfiguration.filterConf(), "type = 'base' and view != 'bv_u'"), "c")) {
            List<SourcePath> paths = new ArrayList<>();
            some.doInventory().forEachRemaining(paths::add);
            assertEquals(List.of(path("//vdp1:9999/admin", "db", "bv_t"), path("//vdp1:9999/admin", "db", "bv_bq")), paths.stream().map(SourcePath::path).collect(Collectors.toList()));
        }
    }

    @Test
    void extractsABaseViewWithItsMetadataAndJdbcLineage() {
        // Multi-catalog mode is on here, and the expected input reference for the JDBC source has
        // four parts: host and port, database, schema and table.
        try (DenodoConnector connector = FACTORY.newConnector(settings.put(DatabaseConfiguration.MULTI_CATALOG_ENABLED, "true"), "c")) {
            ZeePath path = path("//vdp1:9999/admin", "db", "bv_t");
            List<SourceItem> items = extract(connector, path);
            SourceDataset dataset = (SourceDataset) items.get(0);
            assertEquals(path, dataset.nativePath());
            // Five fields, and the last two are both Date, although the sample test shows the
            // fourth holding an Instant and the fifth a LocalDate.
            assertEquals(List.of(JDataType.String, JDataType.BigDecimal, JDataType.Boolean, JDataType.Date, JDataType.Date),
                    dataset.fields().stream().map(SourceField::dataType).collect(Collectors.toList()));
            // Field descriptions come through too, here "day" on the fifth field.
            assertEquals("day", dataset.fields().get(4).description());
            // Technical metadata mixes value kinds: tag lists for the datasource name, datasource
            // type and view type, an Instant for the modification date, and plain strings
            // elsewhere, with tags and categories joined by comma and space.
            assertEquals(Map.of("Datasource Name", List.of(new TagValue("ds_pg")), "Datasource Type", List.of(new TagValue("JDBC")),
                    "Database", "db", "Type", List.of(new TagValue("base")), "Modification Date", Instant.parse("2025-01-02T02:04:05.678Z"),
                    "Path", "/base", "Tags", "a, b", "Categories", "c"), dataset.technicalMetadata().technicalMetadata());
            // The process that follows the dataset reads from the source table found over JDBC and
            // writes to the view's own path.
            SourceProcess process = (SourceProcess) items.get(1);
            assertEquals(List.of(InternItemReference.apply(ZeePath.from(List.of("pg.local:5432", "shop", "public", "t")).get())),
                    process.itemReferenceIn());
            assertEquals(List.of(InternItemReference.apply(path)), process.itemReferenceOut());

            // A BigQuery source has no host, so its reference starts with the project.
            SourceProcess bigQuery = (SourceProcess) extract(connector, path("//vdp1:9999/admin", "db", "bv_bq")).get(1);
            assertEquals(List.of(InternItemReference.apply(ZeePath.from(List.of("p1", "sales", "orders")).get())),
                    bigQuery.itemReferenceIn());
        }
    }

    @Test
    void extractsADerivedViewThroughItsPrivateNodeAndKeepsAViewWhoseSourceFails() {
        try (DenodoConnector connector = FACTORY.newConnector(settings, "c")) {
            // A derived view takes as inputs the views it is built from, bv_t then bv_u, reached
            // through its private lineage node.
            List<SourceItem> derived = extract(connector, path("//vdp1:9999/admin", "db", "dv_x"));
            assertEquals(List.of(InternItemReference.apply(path("//vdp1:9999/admin", "db", "bv_t")),
                    InternItemReference.apply(path("//vdp1:9999/admin", "db", "bv_u"))), ((SourceProcess) derived.get(1)).itemReferenceIn());
            // The process is named CREATEVIEW followed by the view name.
            assertEquals("CREATEVIEW dv_x", derived.get(1).name());

            // DESC DATASOURCE fails for bv_u's source, which does not exist: the view still comes out, without inputs.
            List<SourceItem> broken = extract(connector, path("//vdp1:9999/admin", "db", "bv_u"));
            assertEquals("bv_u", broken.get(0).name());
            assertEquals(List.of(), ((SourceProcess) broken.get(1)).itemReferenceIn());
        }
    }

    @Test
    void malformedOrUnknownPathsGiveNoItems() {
        // A two-part path has no view and an unknown view is not in the catalog; both give an
        // empty list rather than an exception.
        try (DenodoConnector connector = FACTORY.newConnector(settings, "c")) {
            assertEquals(List.of(), extract(connector, ZeePath.from(List.of("//vdp1:9999/admin", "db")).get()));
            assertEquals(List.of(), extract(connector, path("//vdp1:9999/admin", "db", "missing")));
            // A lineage node without a type makes the extraction fail.
            assertEquals(List.of(), extract(connector, path("//vdp1:9999/admin", "db", "dv_bad")));
        }
    }

    @Test
    void sampleHasTypedCells() {
        try (DenodoConnector connector = FACTORY.newConnector(settings, "c")) {
            // Asks for five rows; bv_t holds two, so the expected sample has two records.
            DataSample sample = connector.sampleData(path("//vdp1:9999/admin", "db", "bv_t"), 5).get();
            // Cells are typed per column: the fourth gives an Instant and the fifth a LocalDate
            // though both fields are Date, and the value missing from row y becomes an empty cell.
            assertEquals(List.of(
                    List.of(SampleCellValue.of("x"), SampleCellValue.of(new BigDecimal("1.5")), SampleCellValue.of(true),
                            SampleCellValue.of(Instant.parse("2024-05-06T07:08:09.010Z")), SampleCellValue.of(LocalDate.of(2024, 5, 6))),
                    List.of(SampleCellValue.of("y"), SampleCellValue.of(new BigDecimal("20")), SampleCellValue.of(false),
                            SampleCellValue.empty(), SampleCellValue.of(LocalDate.of(2023, 12, 31)))), sample.records());
            // A limit of one caps the sample at one record.
            assertEquals(1, connector.sampleData(path("//vdp1:9999/admin", "db", "bv_t"), 1).get().records().size());
        }
    }

    @Test
    void countsFingerprintRowsAndFieldTypes() {
        try (DenodoConnector connector = FACTORY.newConnector(settings, "c")) {
            ZeePath path = path("//vdp1:9999/admin", "db", "bv_t");
            // bv_t counts two rows, and bv_u counts zero rather than throwing.
            assertEquals(2L, connector.doEstimateCount(path));
            assertEquals(0L, connector.doEstimateCount(path("//vdp1:9999/admin", "db", "bv_u")));

            List<Map<String, Object>> rows = new ArrayList<>();
            // A one-element array lets the anonymous class below increment a counter declared in
            // this method.
            int[] ends = {0};
            // Only the three named fields s, n and d are read.
            connector.doAccumulateIterator(path, List.of("s", "n", "d"), new IteratorAccumulatorJavaAdaptor() {
                @Override
                public void init() {
                    // init empties the list, so rows read before an init would be lost.
                    rows.clear();
                }

                @Override
                public void readRow(Map<String, Object> row) {
                    rows.add(row);
                }

                @Override
                public void end() {
                    ends[0]++;
                }
            });
            // end must run exactly once per accumulation.
            assertEquals(1, ends[0]);
            // Rows are sorted by s before comparing, so their arrival order does not matter. Row y
            // has no d key at all, and d arrives as a formatted string rather than a date object.
            assertEquals(List.of(Map.of("s", "x", "n", new BigDecimal("1.5"), "d", "2024-05-06T07:08:09.010+0000"), Map.of("s", "y", "n", new BigDecimal("20"))),
                    rows.stream().sorted((a, b) -> String.valueOf(a.get("s")).compareTo(String.valueOf(b.get("s")))).collect(Collectors.toList()));

            // Existing fields are grouped by type and the unknown name is dropped; d and ld both
            // resolve to Date, matching the dataset's field types.
            assertEquals(Map.of(JDataType.String, List.of(SourceItemName.apply("s")), JDataType.Date,
                    List.of(SourceItemName.apply("d"), SourceItemName.apply("ld"))),
                    connector.doResolveExistingFieldAndType(path, List.of("s", "d", "ld", "unknown")));
        }
    }
}
