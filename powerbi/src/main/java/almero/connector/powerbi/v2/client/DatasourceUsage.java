/*
 * Holds a single datasource instance id, and compares, hashes and prints an instance by that id
 * alone. Instances come from the public no-argument constructor, which leaves the id null, or from
 * the builder, which copies whatever id was last set on it.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

public class DatasourceUsage {
    private String datasourceInstanceId;

    public DatasourceUsage() {
    }

    /**
     * Copies the builder's current id, so later calls on the same builder do not change this
     * instance.
     */
    private DatasourceUsage(final Builder builder) {
        this.datasourceInstanceId = builder.datasourceInstanceId;
    }

    public String getDatasourceInstanceId() {
        return datasourceInstanceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, a subclass instance never equals a plain
        // DatasourceUsage, even when the ids match.
        if (o == null || getClass() != o.getClass()) return false;
        DatasourceUsage that = (DatasourceUsage) o;
        return Objects.equals(datasourceInstanceId, that.datasourceInstanceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(datasourceInstanceId);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DatasourceUsage.class.getSimpleName() + "[", "]")
                .add("datasourceInstanceId='" + datasourceInstanceId + "'")
                .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String datasourceInstanceId;

        public Builder() {
        }

        public Builder datasourceInstanceId(String datasourceInstanceId) {
            this.datasourceInstanceId = datasourceInstanceId;
            return this;
        }

        public DatasourceUsage build() {
            return new DatasourceUsage(this);
        }

    }

}
