package almero.connector.powerbi.v2.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.http.client.HttpNotFoundException;
import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.RestClientException;
import almero.connector.commons.http.client.RestException;
import almero.connector.commons.http.client.RestRequest;
import almero.connector.commons.json.JsonMapper;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;
import almero.connector.powerbi.v2.client.pbix.Layout;

/**
 * Client for PowerBI REST APIs.
 */
public class PowerBiClient implements Closeable {

    /**
     * Highest number of workspace IDs sent in one scan request; larger lists are split into
     * batches.
     */
    private static final int MAX_SCAN_LEN = 100;

    private static final String URL_PREFIX = "/v1.0/myorg";
    private static final String GROUPS_URL = URL_PREFIX + "/admin/groups";
    private static final String START_SCAN_URL = URL_PREFIX + "/admin/workspaces/getInfo";
    private static final String SCAN_STATUS_URL = URL_PREFIX + "/admin/workspaces/scanStatus/";
    private static final String SCAN_RESULT_URL = URL_PREFIX + "/admin/workspaces/scanResult/";
    private static final String GET_APPLICATIONS_URL = URL_PREFIX + "/admin/apps";
    private static final String GET_PAGES_URL = URL_PREFIX + "/groups/%s/reports/%s/pages";
    private static final String GET_EXPORT_URL = URL_PREFIX + "/groups/%s/reports/%s/export";
    private static final String LAYOUT_FILE_NAME = "Report/Layout";

    private static final SimpleLogger log = SimpleLogger.of(PowerBiClient.class);

    /**
     * Sent as $top; the API's page limit, which the paging loop in getWorkspaces relies on.
     */
    public static final String MAX_WORKSPACES_PER_RESPONSE = "5000";
    public static final String WORKSPACES_REQUEST_FILTER = "state eq 'Active' and contains(type, 'Workspace')";

    @NotNull
    private final RestClient client;

    public PowerBiClient(@NotNull RestClient client) {
        this.client = client;
    }

    @Override
    public void close() throws IOException {
        client.close();
    }

    /**
     * Get information about the workspaces. {@link Workspace#getId}
     *
     * @param ctx A context for structured logs.
     * @return A list of workspaces.
     */
    public List<Workspace> getWorkspaces(@NotNull TracingContext ctx) {

        List<Workspace> workspaces = new ArrayList<>();

        int totalCount;

        // The loop stops only when the collected count reaches the reported total. A page that
        // adds nothing while the total stays higher makes it request the same skip forever.
        do {
            // PowerBI API returns a maximum of 5000 entries per request.
            final WorkspacesResponse workspacesResponse = getWorkspaces(ctx, String.valueOf(workspaces.size()));

            workspaces.addAll(workspacesResponse.getValue());

            totalCount = workspacesResponse.getOdataCount();

        } while (workspaces.size() < totalCount);

        return workspaces;
    }


    private WorkspacesResponse getWorkspaces(@NotNull TracingContext ctx, String itemsToSkip) {
        log.entry("powerbi_client_list_workspaces").context(ctx).debug();

        List<Pair<String, String>> queryParams = new Pair.ListBuilder<String, String>()
                // bring maximum data in a single call i.e. 5000
                .add("$top", MAX_WORKSPACES_PER_RESPONSE)
                .add("$skip", itemsToSkip)
                .add("$filter", WORKSPACES_REQUEST_FILTER)
                .build();

        return client.get(ctx, GROUPS_URL, queryParams, new TypeReference<>() {
        });
    }

    public List<List<String>> prepareLoadWorkspaceInfoBatches(
            @NotNull TracingContext ctx, @NotNull List<String> workspaceIds) {

        // Split the IDs into batches of at most MAX_SCAN_LEN per scan.
        log.entry("powerbi_client_prepare_load_workspace_info_batches")
                .context(ctx).with("workspace_ids", workspaceIds).debug();

        // A list of at most MAX_SCAN_LEN IDs comes back as one batch, without a copy; an empty
        // list gives one empty batch.
        if (workspaceIds.size() <= MAX_SCAN_LEN)
            return List.of(workspaceIds);

        final List<List<String>> workspaceList = new ArrayList<>();
        final int n = workspaceIds.size();
        // Each batch is a subList view over the caller's list, so changing that list later changes
        // or breaks the batches. For example, 250 IDs give ranges 0-100, 100-200 and 200-250.
        for (int i = 0; i < n; i += MAX_SCAN_LEN) {
            final int j = Math.min(i + MAX_SCAN_LEN, n);
            final List<String> batch = workspaceIds.subList(i, j);
            workspaceList.add(batch);

            log.entry("powerbi_client_prepare_load_workspace_info_add_batch")
                    .context(ctx)
                    .with("range_min", i)
                    .with("range_max", j)
                    .with("batch", batch)
                    .debug();
        }
        return workspaceList;
    }

    /**
     * Triggers scan for the workspace IDs and returns metadata for all.
     *
     * <p>Rather than blindly triggering multiple scans - this API receives a list of workspace IDs.
     * </p>
     *
     * @param ctx          A context for structured logs.
     * @param workspaceIds A list of workspace IDs to get info for.
     * @return List of workspace info.
     * @throws RestClientException if scanning fails
     */
    public List<WorkspaceInfo> loadWorkspaceInfoBatch(
            @NotNull TracingContext ctx, @NotNull List<String> workspaceIds) {

        log.entry("powerbi_client_load_workspace_info_batch")
                .context(ctx).with("workspace_ids", workspaceIds).debug();

        Scan scan = startScan(ctx, workspaceIds);

        try {
            // A status other than Running or NotStarted ends polling at once; a null status also
            // ends it and is then treated as a failure below. There is no overall time limit.
            while ("Running".equalsIgnoreCase(scan.getStatus())
                    || "NotStarted".equalsIgnoreCase(scan.getStatus())
            ) {
                // wait a few seconds before polling the status again
                //noinspection BusyWait
                Thread.sleep(3000);
                scan = getScanStatus(ctx, scan.getId());
            }
        } catch (InterruptedException e) {
            throw log.entry("powerbi_client_load_workspace_info_batch_interrupted")
                    .context(ctx).with("scanId", scan.getId())
                    .exception(e, RestClientException::new);
        }
        // The comparison is case-sensitive, unlike the polling checks above, so "succeeded" in
        // another case counts as a failure.
        if (!"Succeeded".equals(scan.getStatus())) {
            throw log.entry("powerbi_client_load_workspace_info_batch_failure")
                    .context(ctx)
                    .with("scan_id", scan.getId())
                    .with("scan_status", scan.getStatus())
                    .with("scan_error", scan.getError() != null ? scan.getError().getMessage() : null)
                    .exception(RestClientException::new);
        }

        // The result is fetched only after the status reads Succeeded.
        return getScanResult(ctx, scan.getId()).getWorkspaces();
    }


    /**
     * Starts a single scan for all the given workspace IDs.
     *
     * @param ctx          A context for structured logs.
     * @param workspaceIds A list of workspace IDs to get info for.
     * @return {@link Scan} information.
     */
    public Scan startScan(TracingContext ctx, List<String> workspaceIds) {
        log.entry("powerbi_client_start_scan").context(ctx)
                .with("workspace_ids", workspaceIds)
                .debug();

        // Request body
        final Workspaces bodyRequest = Workspaces.builder() //
                .workspaceList(workspaceIds)
                .build();

        // Each query flag asks the scan for one extra part of the metadata: lineage, datasource
        // details, dataset schema and expressions, and artifact users.
        return client.post(
                RestRequest.builder(Scan.class)
                        .ctx(ctx)
                        .path(START_SCAN_URL)
                        .queryParams(Pair.listBuilder("lineage", "true")
                                .add("datasourceDetails", "true")
                                .add("datasetSchema", "true")
                                .add("datasetExpressions", "true")
                                .add("getArtifactUsers", "true")
                                .build())
                        .build(),
                bodyRequest);
    }


    /**
     * Get scan status.
     *
     * @param ctx    A context for structured logs.
     * @param scanId Scan ID
     * @return Scan Status
     */
    public Scan getScanStatus(TracingContext ctx, @NotNull String scanId) {
        log.entry("powerbi_client_get_scan_status_call").context(ctx)
                .with("scan_id", scanId).debug();

        Scan scan = client.get(ctx, SCAN_STATUS_URL + scanId, Scan.class);

        // A null body from the status call is reported as not found rather than passed on.
        if (scan == null)
            throw log.entry("powerbi_client_get_scan_status_not_found").context(ctx)
                    .with("scan_id", scanId).exception(HttpNotFoundException::new);

        log.entry("powerbi_client_get_scan_status_success").context(ctx)
                .with("scan_id", scan.getId())
                .with("scan_status", scan.getStatus())
                .debug();

        return scan;
    }

    /**
     * Get scan result of the scan ID.
     *
     * @param ctx    A context for structured logs.
     * @param scanId Scan ID
     * @return Scan workspace info
     */
    public WorkspaceInfoResponse getScanResult(TracingContext ctx, @NotNull String scanId) {
        final String resourcePath = SCAN_RESULT_URL + scanId;
        return client.get(ctx, resourcePath, new TypeReference<>() {
        });
    }


    /**
     * Get list of Apps in the organization
     *
     * @param ctx A context for structured logs.
     * @return List of Application
     * @throws RestClientException if client request fails
     */
    public List<Application> getApplications(TracingContext ctx) {

        log.entry("powerbi_client_get_applications").context(ctx).debug();

        // PowerBI API returns a maximum of 5000 entries per request
        final List<Pair<String, String>> queryParams = Pair.listOf("$top", "5000");

        final GenericResponse<Application> response = client.get(
                ctx,
                GET_APPLICATIONS_URL,
                queryParams,
                new TypeReference<GenericResponse<Application>>() {
                });

        final List<Application> applications = new ArrayList<>();
        // A null, empty or value-less response yields an empty list and is logged as an error.
        if (response != null && response.getValue() != null && !response.getValue().isEmpty()) {
            applications.addAll(response.getValue());

            log.entry("powerbi_client_get_applications_success").context(ctx)
                    .with("applications_size", applications.size()).debug();

        } else {
            log.entry("powerbi_client_get_applications_failure").context(ctx)
                    .with("response", response).error();
        }
        return applications;
    }


    /**
     * Get an application with the provided ID
     *
     * @param ctx           A context for structured logs.
     * @param applicationId Application ID
     * @return Application if found
     * @throws RestClientException if client request fails
     */
    @Nullable
    public Application getApplication(TracingContext ctx, @NotNull String applicationId) {

        log.entry("powerbi_client_get_application").context(ctx)
                .with("application_id", applicationId).debug();

        // Every lookup fetches the whole app list again; the first app with a matching ID wins.
        final Application application = getApplications(ctx).stream()
                .filter(app -> app.getId().equals(applicationId)).findFirst().orElse(null);

        if (application != null) {
            log.entry("powerbi_client_get_application_success").context(ctx)
                    .with("application", application).debug();
            return application;
        } else {
            log.entry("powerbi_client_get_application_failure").context(ctx)
                    .with("application_id", applicationId).error();
        }
        return null;
    }


    /**
     * Get pages within the specified report.
     *
     * @param ctx         A context for structured logs.
     * @param workspaceId Workspace ID
     * @param reportId    Report ID
     * @return List of pages, empty if the request fails
     */
    public List<Page> getReportPages(TracingContext ctx, String workspaceId, String reportId) {
        try {
            log.entry("powerbi_client_get_report_pages").context(ctx).with("workspace_id", workspaceId).with("report_id", reportId).debug();

            final GenericResponse<Page> response = client.get(
                    ctx,
                    String.format(GET_PAGES_URL, workspaceId, reportId),
                    new TypeReference<GenericResponse<Page>>() {
                    });

            final List<Page> pages = new ArrayList<>();
            if (response != null && response.getValue() != null && !response.getValue().isEmpty()) {
                pages.addAll(response.getValue());

                log.entry("powerbi_client_get_report_pages_success").context(ctx)
                        .with("workspace_id", workspaceId).with("report_id", reportId)
                        .with("applications_size", pages.size()).debug();

            } else {
                log.entry("powerbi_client_get_report_pages_failure").context(ctx)
                        .with("workspace_id", workspaceId).with("report_id", reportId)
                        .with("response", response).error();
            }
            return pages;

        } catch (RestException restException) {
            log.entry("powerbi_client_get_report_pages_failure")
                    .context(ctx).with("workspace_id", workspaceId).with("report_id", reportId)
                    .body("""
                            If you need to retrieve report's pages, please add the service principal to the workspace users with "Viewer" permission.
                            For more information, refer to the plugin documentation.""")
                    .veryQuiet()
                    .warn(restException);

            return List.of();
        }
    }


    /**
     * Get the Layout of a report within the specified Workspace.
     *
     * @param ctx         A context for structured logs.
     * @param workspaceId Workspace ID
     * @param reportId    Report ID
     * @return Report layout, or null if it is missing or cannot be read
     */
    public Layout getReportLayout(
            @NotNull TracingContext ctx, @NotNull String workspaceId, @NotNull String reportId
    ) {
        log.entry("powerbi_client_get_report_pbix").context(ctx)
                .with("workspaceId", workspaceId).with("report_id", reportId)
                .debug();

        // The export body is read as a zip stream and closed by try-with-resources.
        try (final ZipInputStream zis = client.get(
                ctx,
                String.format(GET_EXPORT_URL, workspaceId, reportId),
                new TypeReference<>() {
                })) {

            Layout layout = null;

            if (zis != null) {
                ZipEntry entry;

                // iterate through the entries of zip file
                while ((entry = zis.getNextEntry()) != null) {

                    // Only the Report/Layout entry is parsed. If the name appears more than once,
                    // the last one wins.
                    if (LAYOUT_FILE_NAME.equals(entry.getName())) {
                        log.entry("powerbi_client_parse_entry").context(ctx)
                                .with("entry_name", LAYOUT_FILE_NAME).info();

                        final ByteArrayOutputStream layoutBytes = new ByteArrayOutputStream();

                        final byte[] buffer = new byte[1024];
                        int length;

                        // reading and writing
                        while ((length = zis.read(buffer)) != -1) {
                            layoutBytes.write(buffer, 0, length);
                        }

                        layout = JsonMapper.of()
                                .readFromBytes(layoutBytes.toByteArray(), Layout.class);
                    }
                }
            }

            return layout;

        } catch (Exception e) {
            log.entry("powerbi_client_get_layout_failure")
                    .context(ctx).with("workspace_id", workspaceId).with("report_id", reportId).veryQuiet()
                    .error(e);
        }
        return null;
    }


}
