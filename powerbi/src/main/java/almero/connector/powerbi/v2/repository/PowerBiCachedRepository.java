/*
 * Serves Power BI workspace, application and report layout lookups from a local ZeeCache that is
 * filled in one pass from a PowerBiDirectRepository, while report pages still go straight to the
 * direct repository. The cache is built lazily on the first table access. At that point loadCache
 * fetches the filtered workspaces once and stores each one as JSON bytes under its id, reuses that
 * same list to fetch and store one layout per report, and then stores the applications. Readers
 * decode the stored bytes back with JsonMapper. reset has to run before that first access, because
 * the reload flag is read only when the cache is created.
 */
package almero.connector.powerbi.v2.repository;

import java.io.Closeable;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.cache.CacheEntry;
import almero.connector.commons.cache.CacheReload;
import almero.connector.commons.cache.ZeeCache;
import almero.connector.commons.cache.ZeeCacheConfig;
import almero.connector.commons.cache.ZeeCacheTable;
import almero.connector.commons.cache.ZeeCacheTableWriter;
import almero.connector.commons.cache.ZeeCacheWriter;
import almero.connector.commons.json.JsonMapper;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Lazy;
import almero.connector.powerbi.v2.client.Application;
import almero.connector.powerbi.v2.client.Page;
import almero.connector.powerbi.v2.client.WorkspaceInfo;
import almero.connector.powerbi.v2.client.pbix.Layout;

public class PowerBiCachedRepository implements Closeable, PowerBiRepository {
    private static final SimpleLogger log = SimpleLogger.of(PowerBiCachedRepository.class);

    public final static String WORKSPACE_TABLE = "workspace";
    public final static String LAYOUT_TABLE = "layout";
    public final static String APPLICATION_TABLE = "application";

    /**
     * Passed to ZeeCache.of as its version argument, next to the cache config.
     */
    private final static int APPLICATION_VERSION = 6;

    private final PowerBiDirectRepository powerBiDirectRepository;
    /**
     * Starts as no reload; reset replaces it, and the new value only matters if it is set before
     * the cache is created.
     */
    private CacheReload shouldReload = CacheReload.noReload();

    /**
     * Holds the cache built with loadCache as its loader; nothing exists until the first get().
     */
    private final Lazy<ZeeCache> cache;

    public PowerBiCachedRepository(final ZeeCacheConfig cacheConfig,
                                   final PowerBiDirectRepository powerBiDirectRepository) {
        this.powerBiDirectRepository = powerBiDirectRepository;
        // Nothing is fetched here: the supplier runs on the first cache.get() and reads the field
        // shouldReload at that moment, which is why reset can still change it after construction.
        this.cache = Lazy.of(() -> ZeeCache.of(
                APPLICATION_VERSION,
                cacheConfig,
                shouldReload,
                this::loadCache
        ));
    }

    /**
     * Loader handed to ZeeCache, which passes it only the writer, so the tracing context comes
     * from TracingContext.get(). The workspace list is fetched once and shared by the workspace
     * and layout steps, so layouts are loaded only for the workspaces that were stored.
     */
    private void loadCache(final ZeeCacheWriter writer) {
        final var ctx = TracingContext.get();
        log.entry("load_cache_workspace_start").context(ctx).info();
        final List<WorkspaceInfo> allWorkspaces = this.powerBiDirectRepository.getAllWorkspaces(ctx);
        loadWorkspaceCache(writer, ctx, allWorkspaces);
        loadLayoutCache(writer, ctx, allWorkspaces);
        loadApplicationsCache(writer, ctx);
        log.entry("load_cache_workspace_end").context(ctx).info();
    }

    private void loadWorkspaceCache(final ZeeCacheWriter writer,
                                    final TracingContext ctx,
                                    final List<WorkspaceInfo> allWorkspaces) {
        // Keys are workspace ids and values are the JSON bytes of the whole WorkspaceInfo, which
        // is the form getWorkspace and getAllWorkspaces decode.
        final ZeeCacheTableWriter workspaceTable = writer.table(WORKSPACE_TABLE);
        allWorkspaces.forEach(
            workspaceInfo -> workspaceTable.add(
                    workspaceInfo.getId(),
                    JsonMapper.of().writeAsBytes(workspaceInfo)
            )
        );
        log.entry("load_cache_workspace_success").context(ctx).info();
    }

    private void loadLayoutCache(final ZeeCacheWriter writer,
                                    final TracingContext ctx,
                                    final List<WorkspaceInfo> allWorkspaces) {
        final ZeeCacheTableWriter layoutTable = writer.table(LAYOUT_TABLE);
        // getAllLayouts makes every client layout call and collects the results before the first
        // row is written here.
        this.powerBiDirectRepository.getAllLayouts(ctx, allWorkspaces).forEach(
                layoutDto -> layoutTable.add(
                        buildKeyCache(layoutDto.workspaceId(), layoutDto.reportId()),
                        JsonMapper.of().writeAsBytes(layoutDto.layout())
                )
        );
        log.entry("load_cache_layout_success").context(ctx).info();
    }

    private void loadApplicationsCache(final ZeeCacheWriter writer,
                                       final TracingContext ctx) {
        final ZeeCacheTableWriter applicationTable = writer.table(APPLICATION_TABLE);
        // Applications come from their own call, not from the workspace list, and are keyed by
        // application id.
        final List<Application> applications = this.powerBiDirectRepository.getApplications(ctx);
        for (Application application : applications) {
            applicationTable.add(
                    application.getId(),
                    JsonMapper.of().writeAsBytes(application)
            );
        }
        log.entry("load_cache_application_success").context(ctx).info();
    }

    @Override
    public @Nullable WorkspaceInfo getWorkspace(@NotNull final TracingContext ctx, @NotNull final String workspaceId) {
        log.entry("powerbi_workspace_repository_cache_get_workspace")
                .context(ctx)
                .with("workspace_id", workspaceId)
                .debug();
        // Lookup and decoding run inside ctx.with; a missing table throws IllegalStateException
        // through getTable(ctx, ...), whereas an unknown id returns null.
        return ctx.with(() -> {
            final var table = getTable(ctx, WORKSPACE_TABLE);
            final var workspaceData = table.get(workspaceId);
            if(workspaceData == null) {
                return null;
            }
            return JsonMapper.of().readFromBytes(workspaceData.bytes(), WorkspaceInfo.class);
        });
    }

    @Override
    public @Nullable Application getApplication(@NotNull final TracingContext ctx, @NotNull final String applicationId) {
        log.entry("powerbi_workspace_repository_cache_get_application")
                .context(ctx)
                .with("application_id", applicationId)
                .debug();
        return ctx.with(() -> {
            final var table = getTable(ctx, APPLICATION_TABLE);
            final var applicationData = table.get(applicationId);
            if(applicationData == null) {
                return null;
            }
            return JsonMapper.of().readFromBytes(applicationData.bytes(), Application.class);
        });
    }

    @Override
    public @NotNull List<Page> getReportPages(@NotNull final TracingContext ctx, @NotNull final String workspaceId,
                                              @NotNull final String reportId) {
        // Not cached: every call goes to the direct repository.
        return this.powerBiDirectRepository.getReportPages(ctx, workspaceId , reportId);
    }

    @Override
    public Layout getReportLayout(@NotNull final TracingContext ctx, @NotNull final String workspaceId, @NotNull final String reportId) {
        log.entry("powerbi_workspace_repository_cache_get_report_layout")
                .context(ctx)
                .with("workspace_id", workspaceId)
                .with("report_id", reportId)
                .debug();
        return ctx.with(() -> {
            final var table = getTable(ctx, LAYOUT_TABLE);
            // The key must match the one written by loadLayoutCache.
            final var layoutData = table.get(buildKeyCache(workspaceId, reportId));
            // An unknown workspace and report pair gives null, and so does a report skipped during
            // loading because its id was empty.
            return layoutData == null ? null : JsonMapper.of().readFromBytes(layoutData.bytes(), Layout.class);
        });
    }

    @Override
    public List<WorkspaceInfo> getAllWorkspaces(@NotNull final TracingContext ctx) {
        log.entry("powerbi_workspace_repository_cache_stream_workspaces")
                .context(ctx)
                .debug();
        return ctx.with(() -> {
            // Uses the nullable overload, so a missing workspace table yields an empty list
            // instead of the exception that the single lookups throw.
            final var table = getTable(WORKSPACE_TABLE);
            return table == null ? List.of() : table.stream()
                    .map(CacheEntry::value)
                    .map(w -> JsonMapper.of().readFromBytes(w.bytes(), WorkspaceInfo.class))
                    .collect(Collectors.toList());
        });
    }

    /**
     * Calling cache.get() here triggers the full load on first use.
     */
    private @Nullable ZeeCacheTable getTable(final String table) {
        return this.cache.get().getTable(table);
    }

    /**
     * Used by the single-item lookups; turns a missing table into an IllegalStateException that is
     * built through the log entry, with the table name attached.
     */
    private @NotNull ZeeCacheTable getTable(@NotNull final TracingContext ctx, @NotNull final String table) {
        var cacheTable = this.getTable(table);
        if (cacheTable == null) {
            throw log.entry("powerbi_workspace_repository_table_undefined")
                    .context(ctx)
                    .with("table", table)
                    .exception(IllegalStateException::new);
        }
        return cacheTable;
    }

    @Override
    public void reset(final String cause) {
        // After creation the supplier has already read shouldReload, so a late reset is rejected
        // rather than silently ignored.
        if (this.cache.isInitialized()) {
            throw new IllegalStateException("Should be called before the cache is created");
        }
        this.shouldReload = CacheReload.reload(cause);
    }

    @Override
    public void close() {
        // The direct repository is closed first, and its client with it.
        this.powerBiDirectRepository.close();
        // The guard keeps close from calling cache.get() unless the Lazy reports the cache as
        // valid.
        if (cache.isValid()) {
            this.cache.get().close();
        }
    }

    /**
     * Joins the ids with a dot, so workspace "w1" and report "r9" give "w1.r9".
     */
    private String buildKeyCache(final String workspaceId, final String reportId) {
        return workspaceId + "." + reportId;
    }
}
