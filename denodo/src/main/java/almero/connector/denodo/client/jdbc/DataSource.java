/*
 * Immutable holder for the JDBC URL a described data source reports.
 */
package almero.connector.denodo.client.jdbc;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.NotNull;

@Value
@Builder(buildMethodName = "build", builderClassName = "DataSourceBuilder")
public class DataSource {
    @NotNull String jdbcUrl;
}
