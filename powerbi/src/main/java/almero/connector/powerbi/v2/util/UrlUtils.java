/*
 * Builds links to Power BI web pages for a workspace, a semantic model, a report or an app report,
 * each paired with a display name. Every method fills a fixed template with ids, parses it into a
 * URI and wraps it with the name. Any exception while building is caught, logged at error level
 * with the ids and names involved, and turned into a null result. Callers must therefore handle
 * null rather than expect an exception.
 */
package almero.connector.powerbi.v2.util;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.powerbi.v2.client.Application;
import almero.connector.powerbi.v2.client.WorkspaceInfo;
import almero.connector.powerbi.v2.client.WorkspaceInfoDataset;
import almero.connector.powerbi.v2.client.WorkspaceInfoReport;
import almero.connector.property.UrlPropertyValue;

public class UrlUtils {
    private static final SimpleLogger log = SimpleLogger.of(UrlUtils.class);

    /**
     * Each template takes ids in the order of its %s slots. String.format writes a null id as the
     * text "null", so a null id gives a link rather than an error.
     */
    private static final String WORKSPACE_URL_FORMAT = "https://app.powerbi.com/groups/%s/list";
    private static final String REPORT_URL_FORMAT = "https://app.powerbi.com/groups/%s/reports/%s";
    private static final String SEMANTIC_MODEL_URL_FORMAT = "https://app.powerbi.com/groups/%s/datasets/%s/details";
    /**
     * Unlike the others, this template uses the fixed "me" group, then the app id and the report's
     * original object id, not a workspace id.
     */
    private static final String APPLICATION_URL_FORMAT = "https://app.powerbi.com/groups/me/apps/%s/reports/%s";

    @Nullable
    public static UrlPropertyValue workspaceUrl(
            @NotNull TracingContext ctx,
            @NotNull WorkspaceInfo workspace
    ) {
        try {
            // URI.create throws IllegalArgumentException when an id holds a character a URI does
            // not allow, such as a space. That case ends in the catch below, as does anything the
            // UrlPropertyValue constructor throws.
            return new UrlPropertyValue(
                    URI.create(String.format(WORKSPACE_URL_FORMAT, workspace.getId())),
                    workspace.getName()
            );
        } catch (Exception e) {
            // The log records the workspace id and name that went into the failed link, so the bad
            // value can be found.
            log
                    .entry("powerbi_build_workspace_url_failure")
                    .context(ctx)
                    .with("workspace_id", workspace.getId())
                    .with("workspace_name", workspace.getName())
                    .error();
            return null;
        }
    }

    @Nullable
    public static UrlPropertyValue semanticModelUrl(
            @NotNull TracingContext ctx,
            @NotNull WorkspaceInfo workspace,
            @NotNull WorkspaceInfoDataset dataset
    ) {
        try {
            // Needs both ids, workspace first and dataset second, and labels the link with the
            // dataset's name.
            return new UrlPropertyValue(
                    URI.create(String.format(SEMANTIC_MODEL_URL_FORMAT, workspace.getId(), dataset.getId())),
                    dataset.getName()
            );
        } catch (Exception e) {
            log
                    .entry("powerbi_build_semantic_model_url_failure")
                    .context(ctx)
                    .with("workspace_id", workspace.getId())
                    .with("dataset_id", dataset.getId())
                    .with("dataset_name", dataset.getName())
                    .error();
            return null;
        }
    }

    @Nullable
    public static UrlPropertyValue reportUrl(
            @NotNull TracingContext ctx,
            @NotNull WorkspaceInfo workspace,
            @NotNull WorkspaceInfoReport report
    ) {
        try {
            // Labels the link with the report's name, while the path uses the workspace id and the
            // report id.
            return new UrlPropertyValue(
                    URI.create(String.format(REPORT_URL_FORMAT, workspace.getId(), report.getId())),
                    report.getName()
            );
        } catch (Exception e) {
            log
                    .entry("powerbi_build_report_url_failure")
                    .context(ctx)
                    .with("workspace_id", workspace.getId())
                    .with("report_id", report.getId())
                    .with("report_name", report.getName())
                    .error();
            return null;
        }
    }

    @Nullable
    public static UrlPropertyValue applicationUrl(
            @NotNull TracingContext ctx,
            @NotNull WorkspaceInfoReport applicationReport,
            @NotNull Application application
    ) {
        try {
            // The label comes from the application, while both ids come from the report entry
            // within it.
            return new UrlPropertyValue(
                    URI.create(String
                            .format(
                                    APPLICATION_URL_FORMAT,
                                    applicationReport.getAppId(),
                                    applicationReport.getOriginalReportObjectId()
                            )
                    ),
                    application.getName()
            );
        } catch (Exception e) {
            // Logs both ids that went into the path, so either one can be traced when the link
            // fails.
            log
                    .entry("powerbi_build_application_url_failure")
                    .context(ctx)
                    .with("application_id", applicationReport.getAppId())
                    .with("report_id", applicationReport.getOriginalReportObjectId())
                    .with("application_name", application.getName())
                    .error();
            return null;
        }
    }
}
