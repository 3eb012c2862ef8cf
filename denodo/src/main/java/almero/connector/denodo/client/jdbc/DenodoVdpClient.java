/*
 * Implements JdbcClient over one JDBC Connection that the client owns. It asks the server for a
 * view's source table, a view's dependency and a JDBC data source's URL. Each lookup opens its own
 * statement and result set in try-with-resources and reads at most the first row into a value
 * object. It logs success with the tracing context and returns empty when no row came back.
 * SQLExceptions are rethrown wrapped in JdbcClientException, including those raised by lookups
 * after close().
 */
package almero.connector.denodo.client.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

public class DenodoVdpClient implements JdbcClient {
    /**
     * JDBC escape syntax for stored procedure calls; both take database then view as positional
     * parameters.
     */
    private static final String GET_SOURCE_TABLE_PROC = "{call get_source_table(?, ?)}";
    private static final String VIEW_DEPENDENCY_PROC = "{call view_dependencies(?, ?)}";
    /**
     * The two %s slots are filled with quoted identifiers rather than bound parameters, because
     * this statement runs through a plain Statement.
     */
    private static final String DESC_JDBC_DATASOURCE = "DESC DATASOURCE jdbc %s.%s";
    private static final SimpleLogger log = SimpleLogger.of(DenodoVdpClient.class);

    @NotNull
    private final Connection connection;

    public DenodoVdpClient(@NotNull Connection connection) {
        // A null connection fails here, at construction, rather than on the first lookup.
        this.connection = Objects.requireNonNull(connection, "connection");
    }

    @Override
    public Optional<SourceTable> getSourceTable(TracingContext ctx, String database, String view) {
        try (CallableStatement getSourceTableCallable = connection.prepareCall(GET_SOURCE_TABLE_PROC)) {
            getSourceTableCallable.setString(1, database);
            getSourceTableCallable.setString(2, view);
            try (ResultSet resultSet = getSourceTableCallable.executeQuery()) {
                @Nullable SourceTable sourceTable = null;
                // Only the first row is used and any further rows are ignored; catalog and wrapper
                // name may come back null.
                if (resultSet.next()) {
                    sourceTable = SourceTable.builder()
                            .catalog(resultSet.getString("source_catalog_name"))
                            .schema(resultSet.getString("source_schema_name"))
                            .table(resultSet.getString("source_table_name"))
                            .wrapperName(resultSet.getString("view_wrapper_name"))
                            .build();
                }
                // Logged as success even when no row matched.
                log.entry("denodo_jdbc_client_get_source_table_success")
                        .context(ctx)
                        .info();
                return Optional.ofNullable(sourceTable);
            }
        } catch (SQLException e) {
            throw new JdbcClientException(e);
        }
    }

    @Override
    public Optional<ViewDependency> getViewDependency(TracingContext ctx, String database, String view) {
        try (CallableStatement getViewDependencyCallable = connection.prepareCall(VIEW_DEPENDENCY_PROC)) {
            getViewDependencyCallable.setString(1, database);
            getViewDependencyCallable.setString(2, view);
            try (ResultSet resultSet = getViewDependencyCallable.executeQuery()) {
                @Nullable ViewDependency viewDependency = null;
                // As with the source table lookup, only the first dependency row is read.
                if (resultSet.next()) {
                    viewDependency = ViewDependency.builder()
                            .databaseName(resultSet.getString("dependency_database_name"))
                            .name(resultSet.getString("dependency_name"))
                            .build();
                }
                log.entry("denodo_jdbc_client_view_dependency_success")
                        .context(ctx)
                        .info();
                return Optional.ofNullable(viewDependency);
            }
        } catch (SQLException e) {
            throw new JdbcClientException(e);
        }
    }

    @Override
    public Optional<DataSource> getJdbcDataSource(TracingContext ctx, String database, String dataSourceName) {
        // Both resources are closed in reverse order, the result set before the statement.
        try (Statement descJdbcDataSourceStatement = connection.createStatement();
             ResultSet resultSet = descJdbcDataSourceStatement.executeQuery(String.format(DESC_JDBC_DATASOURCE,
                     quoteIdentifier(database),
                     quoteIdentifier(dataSourceName)))) {
            @Nullable DataSource dataSource = null;
            if (resultSet.next()) {
                dataSource = DataSource.builder()
                        .jdbcUrl(resultSet.getString("database uri"))
                        .build();
            }
            log.entry("denodo_jdbc_client_desc_jdbc_datasource_success")
                    .context(ctx)
                    .info();
            return Optional.ofNullable(dataSource);
        } catch (SQLException e) {
            throw new JdbcClientException(e);
        }
    }

    /**
     * Wraps the identifier in double quotes and doubles any embedded quote; for example, my"db
     * becomes "my""db". A null identifier throws NullPointerException.
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    @Override
    public void close() {
        // A SQLException from closing is logged rather than rethrown.
        try {
            connection.close();
        } catch (SQLException e) {
            log.entry("denodo_vdp_client_close_connection_failure").error(e);
        }
    }
}
