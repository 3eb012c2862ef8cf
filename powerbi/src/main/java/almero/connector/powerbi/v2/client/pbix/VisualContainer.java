/*
 * Immutable holder for one visual in a section. Its "config" JSON value is read by
 * ConfigurationDeserializer instead of default binding, and the resulting Configuration may be
 * null.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.powerbi.v2.client.deserializer.ConfigurationDeserializer;

@ImmutablePojo
@JsonDeserialize(as = ImmutableVisualContainer.class)
public interface VisualContainer {

    @JsonProperty("config")
    @JsonDeserialize(using = ConfigurationDeserializer.class)
    @Nullable
    Configuration getConfiguration();
}
