/*
 * Immutable root of a deserialized report layout, holding its Sections in list order; each Section
 * holds its VisualContainers.
 */
package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
@JsonDeserialize(as = ImmutableLayout.class)
public interface Layout {

    List<Section> getSections();
}
