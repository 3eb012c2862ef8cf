/*
 * Immutable visual definition taken from a container's config; a visual whose JSON carries no
 * prototype query yields null here.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutableSingleVisual.class)
public interface SingleVisual {

    @Nullable
    PrototypeQuery getPrototypeQuery();
}
