package almero.connector.commons.db;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.source.InternItemReference;

/**
 * Turns the tables a connector's items read from into references to those tables' items, as the
 * database connectors inventory them: the location ({@code host:port}) when the table has a host,
 * then the database when the source serves several catalogs, then the schema and the table.
 */
public class DbReferenceFactory {
    public DbReferenceFactory(@NotNull String technology, @NotNull String connectionName) {
    }

    public InternItemReference itemReference(@NotNull DbTable table, boolean multiCatalogEnabled) {
        List<String> segments = new ArrayList<>();
        // port() falls back to the engine default, so a POSTGRESQL table with host db1 and no port
        // gives the segment db1:5432.
        if (table.host() != null) segments.add(table.host() + ":" + table.port());
        // With database sales, schema public and table t this gives db1:5432, sales, public, t;
        // with multi-catalog off the database is dropped.
        if (multiCatalogEnabled && table.database() != null) segments.add(table.database());
        if (table.schema() != null) segments.add(table.schema());
        if (table.table() != null) segments.add(table.table());
        return InternItemReference.apply(ZeePaths.zeePath(segments));
    }

    /** Holds nothing to release. */
    public void close() {
    }
}
