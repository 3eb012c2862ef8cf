package almero.connector.powerbi.v2.client;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.powerbi.v2.client.pbix.Layout;

/**
 * Source for the generated ImmutableLayoutInformation; both IDs are required, layout may be null.
 */
@ImmutablePojo
public interface LayoutInformation {

    /**
     * Returns id of relative Workspace.
     *
     * @return id of relative Workspace
     */
    String workspaceId();

    /**
     * Returns id of relative Report.
     *
     * @return id of relative Report.
     */
    String reportId();

    /**
     * Returns Report's layout information.
     *
     * @return Report's layout information
     */
    @Nullable
    Layout layout();

}
