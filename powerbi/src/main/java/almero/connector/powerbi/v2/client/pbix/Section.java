package almero.connector.powerbi.v2.client.pbix;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import almero.connector.commons.immutables.ImmutablePojo;

/**
 * {@link Section} objects represent one section within a report.
 * <p>
 * A section has a display name and a list of {@link VisualContainer} objects that represent the visuals within the
 * section.
 */
@ImmutablePojo
@JsonDeserialize(as = ImmutableSection.class)
public interface Section {

    /**
     * Display name has no JSON property override, so the key must match the accessor name.
     */
    String getDisplayName();

    List<VisualContainer> getVisualContainers();
}
