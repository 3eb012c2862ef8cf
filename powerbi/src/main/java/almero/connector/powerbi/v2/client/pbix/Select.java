/*
 * Immutable item of a prototype query's "Select" list. "Aggregation" and "Column" are each
 * nullable, so either may be absent. "Name" is declared non-null, while "NativeReferenceName" may
 * be missing.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutableSelect.class)
public interface Select {

    @JsonProperty("Aggregation")
    @Nullable
    Aggregation getAggregation();

    @JsonProperty("Column")
    @Nullable
    Column getColumn();

    @JsonProperty("Name")
    String getName();

    @JsonProperty("NativeReferenceName")
    @Nullable
    String getNativeReferenceName();
}
