/*
 * Defines the lookups that a JDBC-backed client offers. Every lookup defaults to an empty Optional
 * and close() defaults to doing nothing, so an implementation overrides only what it supports.
 * Callers cannot tell "not found" from "not supported". Extending Closeable allows use in
 * try-with-resources.
 */
package almero.connector.denodo.client.jdbc;

import java.io.Closeable;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.TracingContext;

public interface JdbcClient extends Closeable {

    default Optional<SourceTable> getSourceTable(
            @NotNull TracingContext ctx,
            @NotNull String database,
            @NotNull String view) {
        return Optional.empty();
    }

    default Optional<ViewDependency> getViewDependency(
            @NotNull TracingContext ctx,
            @NotNull String database,
            @NotNull String view) {
        return Optional.empty();
    }

    default Optional<DataSource> getJdbcDataSource(
            @NotNull TracingContext ctx,
            @NotNull String database,
            @NotNull String dataSourceName) {
        return Optional.empty();
    }

    /**
     * Redeclared without throws IOException, so callers need no checked handling.
     */
    @Override
    default void close() {

    }
}
