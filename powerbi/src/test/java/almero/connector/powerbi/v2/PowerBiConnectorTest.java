/*
 * Drives PowerBiConnector end to end against a PowerBiServer loaded from the file named by the
 * tenant.file property. It covers settings checks, inventory labels and filtering, report and
 * dataset extraction, the reports-only mode and the inventory cache. One server serves every test;
 * base holds the URL, token endpoint and client credentials, and connect overlays per-test
 * settings on it. The cache test reads server.calls counts before and after a step to show which
 * steps reach the API. These counts keep growing across tests, so only their differences mean
 * anything.
 */
package almero.connector.powerbi.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almero.connector.ConnectionConfiguration;
import almero.connector.Item;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.contact.Contact;
import almero.connector.dataset.DataType;
import almero.connector.dataset.Dataset;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.field.Field;
import almero.connector.property.PropertyValue;
import almero.connector.property.UrlPropertyValue;
import almero.connector.visualization.Visualization;
import standin.powerbi.PowerBiServer;

/** Every job of the connector, through PowerBiConnector, against the Power BI stand-in and the sample tenant. */
class PowerBiConnectorTest {
    private static PowerBiServer server;
    private static Map<String, String> base;

    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server pick a free port, whose real number then builds the connection
        // URL; the token endpoint lives on the same server.
        server = PowerBiServer.start(0, Path.of(System.getProperty("tenant.file")));
        String url = "http://127.0.0.1:" + server.port();
        base = Map.of("connection.url", url,
                "connection.oauth.endpoint", url + "/contoso/oauth2/v2.0/token",
                "connection.oauth.client_id", "scanner-app",
                "connection.oauth.client_secret", "s3cret");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Settings come as key and value pairs overlaid on a copy of base, and a null value removes
     * the key. For example, ("connection.oauth.client_secret", null) drops the secret. An odd
     * count of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static PowerBiConnection connect(String... settings) {
        Map<String, String> all = new HashMap<>(base);
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] == null) all.remove(settings[i]);
            else all.put(settings[i], settings[i + 1]);
        }
        return new PowerBiConnector().newConnection(ConnectionConfiguration.of("Café Ventes", all));
    }

    /**
     * Joins the values of each item's label properties with slashes, such as
     * workspace/reports/report name. The inventory stream is closed before returning.
     */
    private static List<String> labels(PowerBiConnection connection) {
        try (Stream<ItemInventory> items = connection.inventory()) {
            return items.map(i -> i.label().properties().stream().map(IdentificationProperty::getValue)
                    .collect(Collectors.joining("/"))).collect(Collectors.toList());
        }
    }

    /**
     * Pairs alternate key and value and keep their order. The limit of length/2 means an odd
     * trailing key is ignored.
     */
    private static ItemIdentifier id(String... keyValues) {
        return ItemIdentifier.of(Stream.iterate(0, i -> i + 2).limit(keyValues.length / 2)
                .map(i -> IdentificationProperty.of(keyValues[i], keyValues[i + 1])).collect(Collectors.toList()));
    }

    private static final ItemIdentifier REVENUE = id("workspace_id", "ws-sales", "type", "report", "id", "r-revenue");
    /**
     * Adds dataset_name to the dataset key, so it selects one table of the model rather than the
     * whole model.
     */
    private static final ItemIdentifier SALES_TABLE = id("workspace_id", "ws-sales", "type", "dataset", "id", "ds-sales", "dataset_name", "Sales");

    private static List<Item> extract(PowerBiConnection connection, ItemIdentifier... ids) {
        return connection.extractItems(Stream.of(ids)).collect(Collectors.toList());
    }

    @Test
    void newConnectionRejectsBadSettings() {
        // Rejected in turn: a role filter that does not parse, caching without a path once
        // almero.scanner.home is cleared, and a missing client secret.
        assertThrows(InvalidConfigurationException.class, () -> connect("contact.role_filter", "role =="));
        // Cleared so that the cache check does not depend on the environment the test runs in.
        System.clearProperty("almero.scanner.home");
        assertThrows(InvalidConfigurationException.class, () -> connect("cache.enabled", "true"));
        assertThrows(InvalidConfigurationException.class, () -> connect("connection.oauth.client_secret", null));
    }

    @Test
    void inventoryDropsAppCopiesAndListsEachTableAndPreFiltersWorkspaces() {
        try (PowerBiConnection connection = connect()) {
            // Only one Revenue report appears, carrying the app name, so app copies are dropped.
            // Each dataset table is its own item labelled with model and table, and Operations has
            // only a report.
            assertEquals(List.of("Sales/reports/Revenue (Sales App)", "Sales/datasets/Sales Model/Sales",
                    "Sales/datasets/Sales Model/Customers", "Finance/reports/Budget vs Sales", "Finance/datasets/Budget/Budget",
                    "Operations/reports/Stock"),
                    labels(connection));
        }
        // The filter accepts workspaces whose name starts with Fin, so only Finance items remain.
        try (PowerBiConnection connection = connect("filter.1", "accept workspace_name=Fin*")) {
            assertEquals(List.of("Finance/reports/Budget vs Sales", "Finance/datasets/Budget/Budget"), labels(connection));
        }
    }

    @Test
    void extractsAReportFromItsLayoutWithPropertiesPagesAppUrlAndContacts() {
        // The role filter drops contacts with Read, leaving the Owner and ReadWrite users in the
        // contacts check.
        try (PowerBiConnection connection = connect("contact.role_filter", "role != 'Read'")) {
            Visualization report = (Visualization) extract(connection, REVENUE).get(0);
            assertEquals("Revenue (Sales App)", report.name());
            // Each field is shown as name, data type, its Type property and the value at index 4
            // of its first source field's identifier, which here is the source column name.
            assertEquals(List.of("Region:String:Dimension:Region", "Sum of Amount:Integer:Measure:Amount", "Customers.Segment:String:Dimension:Segment"),
                    report.fields().stream().map(f -> f.name() + ":" + f.dataType() + ":" + f.properties().get("Type") + ":"
                            + f.sourceFields().get(0).getItemIdentifier().getIdentificationProperties().get(4).getValue()).collect(Collectors.toList()));
            Map<String, PropertyValue> properties = report.properties();
            assertEquals("Overview, Details", properties.get("Pages").value());
            assertEquals("Certified", properties.get("Endorsement").value());
            assertEquals("carol@contoso.com", properties.get("Certified By").value());
            // The app link is expected to combine the app id with the report id.
            assertEquals(URI.create("https://app.powerbi.com/groups/me/apps/app-sales/reports/r-revenue"),
                    ((UrlPropertyValue) properties.get("Application Model")).url());
            assertEquals(List.of(new Contact("ann@contoso.com", "Ann", "Owner"), new Contact("bob@contoso.com", "Bob", "ReadWrite")),
                    report.contacts());
            // The Stock report lives in ws-ops, yet both its source datasets are in ws-sales, so
            // lineage crosses workspaces.
            assertEquals(2, report.sourceDatasets().size());
            Visualization stock = (Visualization) extract(connection, id("workspace_id", "ws-ops", "type", "report", "id", "r-stock")).get(0);
            assertEquals(List.of("ws-sales", "ws-sales"), stock.sourceDatasets().stream()
                    .map(r -> r.getItemIdentifier().getIdentificationProperties().get(0).getValue()).collect(Collectors.toList()));
        }
    }

    @Test
    void extractsADatasetTableWithColumnsMeasuresAndItsResolvedPowerQuery() {
        try (PowerBiConnection connection = connect()) {
            Dataset sales = (Dataset) extract(connection, SALES_TABLE).get(0);
            // Columns come first and the measure last, with Total Sales carrying its DAX as the
            // Expression property. Native indexes run 0 to 3 across columns and measures together.
            assertEquals(List.of("Region:String", "Amount:Double", "Quantity:Long", "Total Sales:Double"),
                    sales.fields().stream().map(f -> f.name() + ":" + f.dataType()).collect(Collectors.toList()));
            assertEquals("SUM(Sales[Amount])", sales.fields().get(3).properties().get("Expression").value());
            assertEquals(List.of(0, 1, 2, 3), sales.fields().stream().map(Field::getNativeIndex).collect(Collectors.toList()));
            // The message argument prints the whole Power Query text when the prefix check fails.
            String powerQuery = (String) sales.properties().get("Power Query").value();
            assertTrue(powerQuery.startsWith("let Source = Sql.Database(\"sql-prod.contoso.com\", \"sales\")"), powerQuery);
            // An unknown dataset_name yields no item rather than an error.
            assertEquals(List.of(), extract(connection, id("workspace_id", "ws-sales", "type", "dataset", "id", "ds-sales", "dataset_name", "Nope")));
        }
    }

    @Test
    void reportsOnlyModeExtractsTheReportsTablesWithTheReport() {
        // In this mode the inventory lists only reports.
        try (PowerBiConnection connection = connect("experimental.inventory_reports_only", "true")) {
            assertEquals(List.of("Sales/reports/Revenue (Sales App)", "Finance/reports/Budget vs Sales", "Operations/reports/Stock"), labels(connection));
            // Two identifiers give three items: the report, then the Sales and Customers tables.
            // The report's first field has type Integer.
            List<Item> items = extract(connection, id("workspace_id", "ws-finance", "type", "report", "id", "r-budget"), SALES_TABLE);
            assertEquals(List.of("Budget vs Sales", "Sales", "Customers"), items.stream().map(Item::name).collect(Collectors.toList()));
            assertEquals(DataType.Integer, ((Visualization) items.get(0)).fields().get(0).dataType());
        }
    }

    @Test
    void theInventoryBuildsTheCacheThatTheNextConnectionReads() throws Exception {
        // The steps are: extract without a cache, then run an inventory with the cache on, which
        // writes the file with all 6 items. Next, record the call counts and extract from a fresh
        // cached connection, which must match the direct result without any new groups, scan or
        // export calls. A final inventory calls groups exactly once more. The PT1H lifetime of one
        // hour keeps the cache fresh for the whole test.
        Path cache = tmp.resolve("cache/pbi.cache");
        String[] settings = {"cache.enabled", "true", "cache.path", cache.toString(), "cache.ttl", "PT1H"};
        List<Item> direct;
        try (PowerBiConnection connection = connect()) {
            direct = extract(connection, REVENUE, SALES_TABLE);
        }
        try (PowerBiConnection connection = connect(settings)) {
            assertEquals(6, labels(connection).size());
        }
        assertTrue(Files.exists(cache));
        int groups = server.calls("/v1.0/myorg/admin/groups");
        int scans = server.calls("/v1.0/myorg/admin/workspaces/getInfo");
        int exports = server.calls("/v1.0/myorg/groups/ws-sales/reports/r-revenue/export");
        try (PowerBiConnection connection = connect(settings)) {
            assertEquals(direct, extract(connection, REVENUE, SALES_TABLE));
        }
        assertEquals(List.of(groups, scans, exports), List.of(server.calls("/v1.0/myorg/admin/groups"),
                server.calls("/v1.0/myorg/admin/workspaces/getInfo"), server.calls("/v1.0/myorg/groups/ws-sales/reports/r-revenue/export")));
        try (PowerBiConnection connection = connect(settings)) {
            labels(connection);
        }
        assertEquals(groups + 1, server.calls("/v1.0/myorg/admin/groups"));
    }

    @Test
    void closesWithoutBuildingAnUnusedCache() {
        // Closing a cached connection that ran neither an inventory nor an extraction must leave
        // no cache file behind.
        Path cache = tmp.resolve("unused.cache");
        PowerBiConnection connection = connect("cache.enabled", "true", "cache.path", cache.toString());
        connection.close();
        assertFalse(Files.exists(cache));
    }
}
