/*
 * Immutable, Jackson-bound column reference that pairs the "Expression" it is read through with a
 * "Property" string; neither is marked nullable.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutableColumn.class)
public interface Column {

    @JsonProperty("Expression")
    Expression getExpression();

    @JsonProperty("Property")
    String getProperty();
}
