/*
 * Declares the connector's settings form and technical metadata, and assembles a DenodoConnector
 * from the values a user filled in. configuration() only describes the schema. newConnector reads
 * the resulting PropertyValueMap, builds a REST client, a compiled filter and a DenodoConfig, and
 * hands them to the catalog, fingerprint and sampling helpers. The JDBC side is optional:
 * buildJdbcClient opens a live connection only when lineage is enabled, calling loadDriverClass
 * and then buildConnection. A missing or failing JDBC setting ends as a
 * ConnectorConfigurationException.
 */
package almero.connector.denodo;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.pf4j.Extension;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.configuration.DatabaseConfiguration;
import almero.connector.commons.db.DbReferenceFactory;
import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.RestClientConfiguration;
import almero.connector.commons.http.client.auth.BasicAuthConfiguration;
import almero.connector.commons.http.client.auth.BasicAuthHandler;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.commons.proxy.ProxyCommonConfiguration;
import almero.connector.commons.util.ClassLoaders;
import almero.connector.commons.util.FingerprintUtil;
import almero.connector.denodo.client.jdbc.DenodoVdpClient;
import almero.connector.denodo.client.jdbc.JdbcClient;
import almero.connector.denodo.client.rest.DenodoCatalogClient;
import almero.connector.denodo.util.VdpUtil;
import almero.connector.filter.Filter;
import almero.connector.filter.FilterConfiguration;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.spi.SourceConnectorConfiguration;

@Extension
public class DenodoConnectorFactory extends JConnectorFactory {

    /**
     * Used when JDBC_CLASS_NAME is not set; this class must be loadable or loadDriverClass throws.
     */
    private static final String DEFAULT_JDBC_CLASS_NAME = "com.denodo.vdp.jdbc.Driver";
    private static final ConnectorId CONNECTOR_ID = new ConnectorId("denodo");
    /**
     * Held as a BigDecimal so it can be the orElse fallback for the FINGERPRINT_SAMPLING_MAX_ROWS
     * value, which is then turned into a long.
     */
    private static final BigDecimal DEFAULT_FINGERPRINT_SAMPLING_MAX_ROWS = BigDecimal.valueOf(FingerprintUtil.DEFAULT_FINGERPRINT_MAX_ROWS);

    private static final SimpleLogger log = SimpleLogger.of(DenodoConnectorFactory.class);

    /**
     * @return the configuration schema of the connector
     */
    @Override
    public SourceConnectorConfiguration configuration() {
        // Sections group properties in the form. The Connection section carries both the REST
        // credentials and the JDBC ones, and the JDBC ones are only read when lineage is enabled.
        // The technicalMetadata entries declare which view attributes the connector can report.
        return ConnectorBuilders
                .sourceConnectorConfiguration(CONNECTOR_ID)
                .connectorType(ConnectorType.dataset())
                .connectorClass(DenodoConnector.class)
                .dataStorageForm(ConnectorBuilders
                        .sourcePropertyForm(UUID.fromString("3d4fbd00-ca70-4439-b07a-2e71a677696b"))
                        .label("Parameters")
                        .section(ConnectorBuilders
                                .sourceSection("Connection")
                                .property(RestClientConfiguration.API_ENDPOINT)
                                .property(BasicAuthConfiguration.USERNAME)
                                .property(BasicAuthConfiguration.PASSWORD)
                                .property(DatabaseConfiguration.MULTI_CATALOG_ENABLED)
                                .property(DenodoConfiguration.LINEAGE_ENABLED)
                                .property(DenodoConfiguration.JDBC_CLASS_NAME)
                                .property(DenodoConfiguration.JDBC_URL)
                                .property(DenodoConfiguration.JDBC_USERNAME)
                                .property(DenodoConfiguration.JDBC_PASSWORD)
                                .property(DenodoConfiguration.VDP_SERVER_LIST)
                                .build())
                        .section(ConnectorBuilders
                                .sourceSection("Inventory")
                                .property(FilterConfiguration.filterConf())
                                .build())
                        .section(ConnectorBuilders
                                .sourceSection("Fingerprint")
                                .property(DenodoConfiguration.FINGERPRINT_SAMPLING_MAX_ROWS)
                                .build())
                        .section(ConnectorBuilders
                                .sourceSection("Truststore")
                                .property(TrustStoreConfig.TLS_TRUSTSTORE_PATH_CONF)
                                .property(TrustStoreConfig.TLS_TRUSTSTORE_PASSWORD_CONF)
                                .property(TrustStoreConfig.TLS_TRUSTSTORE_TYPE_CONF)
                                .property(TrustStoreConfig.TLS_BYPASS_CONF).build())
                        .section(ProxyCommonConfiguration.section())
                        .build())
                .technicalMetadata(DenodoMetadata.DATABASE_NAME)
                .technicalMetadata(DenodoMetadata.TYPE_MD)
                .technicalMetadata(DenodoMetadata.DATASOURCE_NAME)
                .technicalMetadata(DenodoMetadata.DATASOURCE_TYPE)
                .technicalMetadata(DenodoMetadata.MODIFICATION_DATE)
                .technicalMetadata(DenodoMetadata.PATH)
                .technicalMetadata(DenodoMetadata.TAGS)
                .technicalMetadata(DenodoMetadata.CATEGORIES)
                .build();
    }

    /**
     * Creates an instance of the connector.
     *
     * @param configuration the connector configuration
     * @return the connector
     */
    @Override
    public DenodoConnector newConnector(PropertyValueMap configuration, String name) {
        // One tracing context is shared by every client built below, so their log entries can be
        // tied to this connector name.
        final TracingContext ctx = TracingContext.newConnector(name);
        log.entry("denodo_new_connector").context(ctx).info();

        // Endpoint, basic credentials, proxy and truststore settings all come from the same
        // configuration map.
        final RestClient restClient = RestClient
                .builder(ctx, "denodo_catalog")
                .configuration(configuration)
                .authHandler(BasicAuthHandler.of(configuration))
                .proxy(Proxy.builder().configuration(configuration).build())
                .trustStoreConfig(TrustStoreConfig.of(configuration))
                .build();

        final Filter filter = DenodoFilter.compile(ctx, configuration);
        // Built before the clients because DenodoCatalogClient and DenodoFingerprintCollect both
        // take it. An absent multi-catalog flag falls back to false and absent max rows to the
        // library default; longValue truncates, so 1000.9 becomes 1000. A missing server list
        // becomes an empty list, not null.
        final DenodoConfig config = DenodoConfig.builder()
                .connectionName(name)
                .multiCatalogEnabled(configuration
                        .get(DatabaseConfiguration.MULTI_CATALOG_ENABLED)
                        .map(Boolean::parseBoolean)
                        .orElse(false))
                .fingerprintMaxRows(configuration
                        .get(DenodoConfiguration.FINGERPRINT_SAMPLING_MAX_ROWS)
                        .orElse(DEFAULT_FINGERPRINT_SAMPLING_MAX_ROWS)
                        .longValue())
                .vdpServerList(configuration
                        .get(DenodoConfiguration.VDP_SERVER_LIST)
                        .map(VdpUtil::formatServerList)
                        .orElse(List.of()))
                .build();

        final DenodoCatalogClient catalogClient = new DenodoCatalogClient(config, restClient);
        // With lineage enabled this opens a JDBC connection right away, so a wrong JDBC setting
        // makes connector creation fail rather than a later call.
        final JdbcClient jdbcClient = buildJdbcClient(ctx, configuration);
        final DbReferenceFactory dbReferenceFactory = new DbReferenceFactory("denodo", name);

        DenodoFingerprintCollect fingerprintCollect = new DenodoFingerprintCollect(config, catalogClient);
        DenodoDataSampler dataSampler = new DenodoDataSampler(catalogClient);

        log.entry("denodo_new_connector_created").context(ctx).with("config", config).info();
        return new DenodoConnector(config, fingerprintCollect, dataSampler, catalogClient, jdbcClient, dbReferenceFactory, filter);
    }

    @NotNull
    private JdbcClient buildJdbcClient(TracingContext ctx, PropertyValueMap configuration) {
        // Lineage defaults to off, and any value other than a case-insensitive "true" also counts
        // as off, per Boolean.parseBoolean.
        if (configuration.get(DenodoConfiguration.LINEAGE_ENABLED)
                .map(Boolean::parseBoolean).orElse(false)) {
            // Both the connection and the DenodoVdpClient are created inside the lambda passed to
            // ClassLoaders.fixContextClassLoader, which returns the lambda's result.
            return ClassLoaders.fixContextClassLoader(() -> new DenodoVdpClient(buildConnection(ctx, configuration)));
        } else {
            // Without lineage an anonymous JdbcClient that relies only on the interface's default
            // methods is returned, and no JDBC property is read.
            return new JdbcClient() {
            };
        }
    }

    @NotNull
    private Connection buildConnection(TracingContext ctx, PropertyValueMap configuration) {
        try {
            // The driver class is loaded before DriverManager.getConnection so that the driver is
            // registered when the URL is resolved.
            loadDriverClass(ctx, configuration
                    .get(DenodoConfiguration.JDBC_CLASS_NAME)
                    .orElse(DEFAULT_JDBC_CLASS_NAME));
            final String url = configuration.get(DenodoConfiguration.JDBC_URL)
                    .orElseThrow(() -> log.entry("denodo_new_connector_missing_jdbc_url")
                            .context(ctx)
                            .exception(ConnectorConfigurationException::new));
            // Username and password each fall back to the basic-auth value used by the REST
            // client, so one credential pair can serve both clients unless JDBC-specific ones are
            // set. The method throws only when both are absent, and logs that case with veryQuiet.
            String username = configuration.get(DenodoConfiguration.JDBC_USERNAME)
                    .or(() -> configuration.get(BasicAuthConfiguration.USERNAME))
                    .orElseThrow(() -> log.entry("denodo_new_connector_missing_jdbc_username")
                            .context(ctx)
                            .veryQuiet()
                            .exception(ConnectorConfigurationException::new));
            String password = configuration.get(DenodoConfiguration.JDBC_PASSWORD)
                    .or(() -> configuration.get(BasicAuthConfiguration.PASSWORD))
                    .orElseThrow(() -> log.entry("denodo_new_connector_missing_jdbc_password")
                            .context(ctx)
                            .veryQuiet()
                            .exception(ConnectorConfigurationException::new));
            return DriverManager.getConnection(url, username, password);
        } catch (SQLException sqlException) {
            // Only the SQLException message is logged and carried into the configuration
            // exception.
            throw log
                    .entry("denodo_new_connector_cannot_create_jdbc_connection")
                    .context(ctx)
                    .with("exception_message", sqlException.getMessage())
                    .exception(ConnectorConfigurationException::new);
        }
    }

    private void loadDriverClass(TracingContext ctx, String className) {
        try {
            // Class.forName runs the driver's static initialiser, which is where JDBC drivers
            // register themselves with DriverManager.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw log.entry("denodo_new_connector_jdbc_client_driver_not_found")
                    .context(ctx)
                    .with("driver_name", className)
                    .exception(ConnectorConfigurationException::new);
        }
    }

}
