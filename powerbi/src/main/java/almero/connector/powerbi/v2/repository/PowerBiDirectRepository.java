/*
 * Reads Power BI data straight from a PowerBiClient with no caching, logging each request at debug
 * level. getAllWorkspaces lists the client's workspaces, keeps those the WorkspaceFilter accepts
 * and loads their details in batches that the client prepares. getAllLayouts takes such a detailed
 * list and fetches one layout per report. getApplication, getApplications, getReportPages and
 * getReportLayout pass their arguments straight to the matching client call.
 * PowerBiCachedRepository uses getAllWorkspaces, getAllLayouts and getApplications to fill its
 * cache.
 */
package almero.connector.powerbi.v2.repository;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.StringUtil;
import almero.connector.powerbi.v2.client.Application;
import almero.connector.powerbi.v2.client.ImmutableLayoutInformation;
import almero.connector.powerbi.v2.client.LayoutInformation;
import almero.connector.powerbi.v2.client.Page;
import almero.connector.powerbi.v2.client.PowerBiClient;
import almero.connector.powerbi.v2.client.Workspace;
import almero.connector.powerbi.v2.client.WorkspaceInfo;
import almero.connector.powerbi.v2.client.pbix.Layout;
import almero.connector.powerbi.v2.filter.WorkspaceFilter;

public class PowerBiDirectRepository implements Closeable, PowerBiRepository {
    private static final SimpleLogger log = SimpleLogger.of(PowerBiDirectRepository.class);
    private final PowerBiClient client;

    /**
     * Decides which workspaces getAllWorkspaces keeps; getWorkspace does not consult it, so a
     * workspace can be fetched by id even when the filter would reject it.
     */
    private final WorkspaceFilter filter;

    public PowerBiDirectRepository(final PowerBiClient client, final WorkspaceFilter filter) {
        this.client = client;
        this.filter = filter;
    }

    @Override
    public @Nullable WorkspaceInfo getWorkspace(@NotNull final TracingContext ctx, @NotNull final String workspaceId) {
        log.entry("powerbi_workspace_repository_get_workspace")
                .context(ctx)
                .with("workspace_id", workspaceId)
                .debug();
        // Reuses the batch loader with a one-element list and returns the first entry of its
        // answer; an empty answer makes get(0) throw IndexOutOfBoundsException instead of
        // returning null.
        final List<String> batch = List.of(workspaceId);
        return client.loadWorkspaceInfoBatch(ctx, batch).get(0);
    }

    /**
     * Makes one layout call per report with an id, in workspace order; workspaces whose report
     * list is null or empty add nothing to the result.
     */
    public List<LayoutInformation>getAllLayouts(final @NotNull TracingContext ctx, final List<WorkspaceInfo> workspaceInfos) {
        // Each result carries the workspace and report ids next to the layout so the caller can
        // key it; the layout calls run one after another while the sequential stream is collected.
        return workspaceInfos.stream()
                .filter(workspaceInfo -> workspaceInfo.getReports() != null && !workspaceInfo.getReports().isEmpty())
                .flatMap(workspaceInfo -> workspaceInfo.getReports().stream()
                        .filter(report -> StringUtil.nonEmpty(report.getId()))
                        .map(
                                report -> ImmutableLayoutInformation.builder()
                                        .workspaceId(workspaceInfo.getId())
                                        .reportId(report.getId())
                                        .layout(this.client.getReportLayout(ctx, workspaceInfo.getId(), report.getId())).build()
                        )
                ).collect(Collectors.toList());
    }

    @Override
    public @Nullable Application getApplication(@NotNull final TracingContext ctx, @NotNull final String applicationId) {
        log.entry("powerbi_workspace_repository_get_application")
                        .context(ctx)
                        .with("application_id", applicationId)
                        .debug();
        return this.client.getApplication(ctx, applicationId);
    }

    /**
     * Returns whatever list the client gives, without applying the WorkspaceFilter.
     */
    public List<Application> getApplications(@NotNull final TracingContext ctx) {
        log.entry("powerbi_workspace_repository_get_applications")
                .context(ctx)
                .debug();
        return this.client.getApplications(ctx);
    }

    @Override
    public @NotNull List<Page> getReportPages(@NotNull final TracingContext ctx, @NotNull final String workspaceId,
                                              @NotNull final String reportId) {
        log.entry("powerbi_workspace_repository_get_report_pages")
                .context(ctx)
                .with("workspace_id", workspaceId)
                .with("report_id", reportId)
                .debug();
        return this.client.getReportPages(ctx,workspaceId,reportId);
    }

    @Override
    public Layout getReportLayout(@NotNull final TracingContext ctx, @NotNull final String workspaceId, @NotNull final String reportId) {
        log.entry("powerbi_workspace_repository_get_report_layout")
                .context(ctx)
                .with("workspace_id", workspaceId)
                .with("report_id", reportId)
                .debug();
        return this.client.getReportLayout(ctx,workspaceId,reportId);
    }

    @Override
    public List<WorkspaceInfo> getAllWorkspaces(@NotNull final TracingContext ctx) {
        log.entry("powerbi_workspace_repository_stream_workspaces")
                .context(ctx)
                .debug();
        // Filtering happens on the Workspace list before any batch is loaded, so rejected
        // workspaces cost no detail requests.
        final List<Workspace> workspaceList = this.client.getWorkspaces(ctx)
                .stream()
                .filter(filter::matches)
                .collect(Collectors.toList());
        // With no match, batch preparation and loading are skipped and an immutable empty list is
        // returned.
        if (workspaceList.isEmpty()) {
            log.entry("powerbi_workspace_repository_no_workspaces")
                    .context(ctx)
                    .debug();
            return List.of();
        }
        final List<String> workspaceIdList = workspaceList.stream()
                .map(Workspace::getId)
                .collect(Collectors.toList());
        // The client decides how the ids are split; answers are appended batch by batch, so
        // batches [a, b] and [c] add the answer for a and b first, then the one for c.
        final List<List<String>> batches = this.client.prepareLoadWorkspaceInfoBatches(ctx, workspaceIdList);
        List<WorkspaceInfo> workspaceInfoList = new ArrayList<>();
        for (List<String> batch : batches) {
            workspaceInfoList.addAll(this.client.loadWorkspaceInfoBatch(ctx, batch));
        }
        return workspaceInfoList;

    }

    @Override
    public void reset(final String cause) {
        // This class holds no data of its own, so reset only logs and ignores the cause.
        log.entry("powerbi_inventory_start_nothing_to_clear").debug();
    }

    @Override
    public void close() {
        // A failure to close the client is logged and swallowed, so close does not pass an
        // IOException on to the caller.
        try {
            this.client.close();
        } catch (final IOException e) {
            log.entry("powerbi_repository_close_failure").error(e);
        }
    }
}
