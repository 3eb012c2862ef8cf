/*
 * Immutable query model of one visual: the "From" list declares named entities, and the "Select"
 * list holds the column or aggregation items it reads.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutablePrototypeQuery.class)
public interface PrototypeQuery {

    @JsonProperty("From")
    List<From> getFroms();

    @JsonProperty("Select")
    List<Select> getSelects();
}
