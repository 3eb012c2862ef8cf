/*
 * Contract shared by the direct Power BI repository and its cached wrapper, so callers can use
 * either live calls or cached reads through the same methods.
 */
package almero.connector.powerbi.v2.repository;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.TracingContext;
import almero.connector.powerbi.v2.client.Application;
import almero.connector.powerbi.v2.client.Page;
import almero.connector.powerbi.v2.client.WorkspaceInfo;
import almero.connector.powerbi.v2.client.pbix.Layout;

public interface PowerBiRepository {
    /**
     * Each lookup takes a TracingContext, which both implementations attach to their log entries.
     */
    List<WorkspaceInfo> getAllWorkspaces(@NotNull final TracingContext ctx);

    Application getApplication(@NotNull final TracingContext ctx, @NotNull final String applicationId);

    /**
     * The only lookup declared non-null; the cached implementation does not store pages and
     * forwards this call to the direct one.
     */
    @NotNull List<Page> getReportPages(@NotNull final TracingContext ctx, @NotNull final String workspaceId, @NotNull final String reportId);

    Layout getReportLayout(@NotNull final TracingContext ctx, @NotNull final String workspaceId, @NotNull final String reportId);

    WorkspaceInfo getWorkspace(@NotNull final TracingContext ctx, @NotNull final String workspaceId);

    /**
     * Reset the underlying repository data.
     */
    void reset(final String cause);

    /**
     * Release the underlying resources.
     */
    void close();
}
