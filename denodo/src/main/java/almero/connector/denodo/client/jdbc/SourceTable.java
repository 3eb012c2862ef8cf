/*
 * Immutable reference to a physical table behind a view. Schema and table are required, while
 * catalog and wrapper name may be absent.
 */
package almero.connector.denodo.client.jdbc;

import java.util.Optional;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Value
@Builder(buildMethodName = "build", builderClassName = "SourceTableBuilder")
public class SourceTable {
    @Nullable String catalog;
    @NotNull String schema;
    @NotNull String table;
    @Nullable String wrapperName;

    /**
     * A hand-written getter stops Lombok from generating its own, so these two return Optional
     * while schema and table keep plain getters.
     */
    public Optional<String> getCatalog() {
        return Optional.ofNullable(catalog);
    }

    public Optional<String> getWrapperName() {
        return Optional.ofNullable(wrapperName);
    }
}
