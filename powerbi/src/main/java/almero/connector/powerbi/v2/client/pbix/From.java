/*
 * Immutable entry of a prototype query's "From" list, binding a "Name" string to an "Entity"
 * string, neither marked nullable.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutableFrom.class)
public interface From {

    @JsonProperty("Name")
    String getName();

    @JsonProperty("Entity")
    String getEntity();
}
