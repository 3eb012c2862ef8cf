/*
 * Immutable, Jackson-bound expression node that may hold a nested "Column", a "SourceRef", both or
 * neither; each is nullable, so callers must null-check before descending.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutableExpression.class)
public interface Expression {

    @JsonProperty("Column")
    @Nullable
    Column getColumn();

    @JsonProperty("SourceRef")
    @Nullable
    SourceRef getSourceRef();
}
