/*
 * Immutable parsed form of one visual container's config, holding a SingleVisual that is null when
 * the config has none.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutableConfiguration.class)
public interface Configuration {

    @Nullable
    SingleVisual getSingleVisual();
}
