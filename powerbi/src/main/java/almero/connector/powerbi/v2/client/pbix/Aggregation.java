/*
 * Immutable value bound by Jackson from the JSON key "Expression", giving the expression that an
 * aggregated Select item applies to.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutableAggregation.class)
public interface Aggregation {

    @JsonProperty("Expression")
    Expression getExpression();
}
