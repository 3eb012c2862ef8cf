package almero.connector.denodo.client.jdbc;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable holder for an element a Denodo view depends on, such as its JDBC data source.
 */
@Value
@Builder(buildMethodName = "build", builderClassName = "ViewDependencyBuilder")
public class ViewDependency {
    @NotNull String databaseName;
    @NotNull String name;
}
