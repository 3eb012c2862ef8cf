/*
 * Immutable reference held by an Expression, carrying one "Source" string read from JSON and
 * declared non-null.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutableSourceRef.class)
public interface SourceRef {

    @JsonProperty("Source")
    String getSource();
}
