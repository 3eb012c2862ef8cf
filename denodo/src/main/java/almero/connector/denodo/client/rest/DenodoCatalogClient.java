/*
 * Reads a Denodo catalog over REST (servers, views, view details and lineage trees) and runs row
 * counts and queries through the query execute endpoint. Each public method logs an entry carrying
 * the tracing context, then issues a GET or POST through the shared RestClient. List calls turn a
 * null response into an empty list, while detail, count and query calls wrap it in Optional.
 * getView fills the per-server view cache on first use by calling listViews, and no method here
 * clears that cache. close releases the underlying client.
 */
package almero.connector.denodo.client.rest;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Closeable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.RestRequest;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;
import almero.connector.denodo.DenodoConfig;
import almero.connector.denodo.ViewRef;

/**
 * The DenodoClient provide access to DB Denodo , catalog information and command.
 */
public class DenodoCatalogClient implements Closeable {
  private static final String API_PREFIX = "/public/api";

  private static final String LIST_SERVER_URL = API_PREFIX + "/configuration/servers";
  private static final String LIST_VIEW_URL = API_PREFIX + "/views";
  private static final String LIST_FIELDS_URL = API_PREFIX + "/view-details";
  private static final String LINEAGE_TREE_URL = API_PREFIX + "/views/tree/lineage";
  private static final String EXECUTE_URL = API_PREFIX + "/query/execute";

  private static final SimpleLogger log = SimpleLogger.of(DenodoCatalogClient.class);

  /**
   * Per-server cache filled by getView, keyed first by server URL, then by the ViewRef built from
   * that URL and each view; each inner map is unmodifiable.
   */
  private final Map<String, Map<ViewRef, View>> viewsByServerAndRef = new HashMap<>();
  private final DenodoConfig config;
  private final RestClient client;


  public DenodoCatalogClient(DenodoConfig config, RestClient client) {
    this.config = config;
    this.client = client;
  }

  @NotNull
  public List<Server> listServers(TracingContext ctx) {
    log.entry("denodo_client_list_servers")
        .context(ctx)
        .info();
    List<Server> serverList = client.get(ctx, LIST_SERVER_URL,
        new TypeReference<List<Server>>() {
        });
    // A null response becomes an empty list, which keeps the @NotNull contract.
    return (serverList != null) ? serverList : Collections.emptyList();
  }

  @NotNull
  public List<View> listViews(TracingContext ctx, String uri) {
    log.entry("denodo_client_list_views")
        .context(ctx)
        .with("serverUrl", uri)
        .info();
    // The server is chosen by the "uri" query parameter, not by the request path.
    List<Pair<String, String>> params = Pair.listOf("uri", uri);
    List<View> viewList = client.get(ctx, LIST_VIEW_URL, params,
        new TypeReference<List<View>>() {
        });
    // Views lacking a database or a name are dropped, and the result is unmodifiable.
    return viewList != null ?
        viewList.stream()
            .filter(v -> v.getDb() != null && v.getName() != null)
            .collect(Collectors.toUnmodifiableList())
        : Collections.emptyList();
  }

  public View getView(TracingContext ctx, ViewRef viewRef) {
    log.entry("denodo_client_get_view")
        .context(ctx)
        .more(viewRef.log("view_ref"))
        .info();
    // The first lookup for a server fetches all its views once and indexes them; later lookups
    // reuse that map, even an empty one, so that server is not queried again. toUnmodifiableMap
    // throws IllegalStateException if two views yield equal ViewRefs, and getView returns null
    // when the ref is absent.
    Map<ViewRef, View> viewsByRef = viewsByServerAndRef.computeIfAbsent(viewRef.getServerUrl(), url ->
        listViews(ctx, url).stream()
            .collect(Collectors.toUnmodifiableMap(v -> ViewRef.of(url, v), v -> v)));
    return viewsByRef.get(viewRef);
  }

  public Optional<ViewDetail> getViewDetail(TracingContext ctx, ViewRef viewRef) {
    log.entry("denodo_client_get_view_detail")
        .context(ctx)
        .more(viewRef.log("view_ref"))
        .info();

    // The server uri, database and view name identify one view; getLineageTree sends the same
    // parameters.
    final List<Pair<String, String>> params = Pair.listBuilder("uri", viewRef.getServerUrl())
        .add("databaseName", viewRef.getDatabaseName())
        .add("viewName", viewRef.getViewName())
        .build();

    return Optional.ofNullable(client.get(ctx, LIST_FIELDS_URL, params, ViewDetail.class));
  }


  public LineageTree getLineageTree(TracingContext ctx, ViewRef viewRef) {
    log.entry("denodo_client_get_lineage_tree")
        .context(ctx)
        .more(viewRef.log("view_ref"))
        .info();

    List<Pair<String, String>> params = Pair.listBuilder("uri", viewRef.getServerUrl())
        .add("databaseName", viewRef.getDatabaseName())
        .add("viewName", viewRef.getViewName())
        .build();

    // Unlike getViewDetail, a null response is returned as is, not wrapped.
    return client.get(ctx, LINEAGE_TREE_URL, params, LineageTree.class);
  }

  public Optional<Long> countRows(TracingContext ctx, ViewRef viewRef) {
    log.entry("denodo_client_count_rows")
        .context(ctx)
        .more(viewRef.log("view_ref"))
        .info();

    // Sends limit 1 with a single count(*) output field named NUMBER_OF_RECORDS, so one row with
    // one value is expected back.
    SearchResponse countResponse =
        client.post(buildExecuteRequest(ctx, 1, viewRef.getServerUrl()),
            Search.builder()
                .database(viewRef.getDatabaseName())
                .view(viewRef.getViewName())
                .outputFields(List.of(
                    RequestOutputFields.builder()
                        .field("NUMBER_OF_RECORDS")
                        .expression("count(*)")
                        .build()))
                .type("VIEW")
                .name("count_request")
                .build());

    // Follows rows[0].values[0].value; a null at any step or an empty list gives Optional.empty.
    // For example, value "42" yields Optional.of(42L), while a non-numeric string throws
    // NumberFormatException.
    return Optional.ofNullable(countResponse)
        .map(SearchResponse::getRows)
        .filter(rows -> !rows.isEmpty())
        .map(rows -> rows.get(0))
        .map(SearchRow::getValues)
        .filter(values -> !values.isEmpty())
        .map(values -> values.get(0))
        .map(SearchValue::getValue)
        .map(Long::parseLong);
  }

  public Optional<SearchResponse> executeQuery(TracingContext ctx, ViewRef viewRef, long limit, Search searchRequest) {
    log.entry("denodo_client_execute_query")
        .context(ctx)
        .with("request_name", searchRequest.getName())
        .more(viewRef.log("view_ref"))
        .debug();

    // The limit goes into the query string, while searchRequest is sent as the POST body.
    return Optional.ofNullable(client.post(buildExecuteRequest(ctx, limit, viewRef.getServerUrl()), searchRequest));
  }

  /**
   * Offset is always 0, and unixepoque holds the current time in milliseconds, so each request URL
   * differs.
   */
  private RestRequest<SearchResponse> buildExecuteRequest(TracingContext ctx, long limit, String serverUrl) {
    return RestRequest.builder(new TypeReference<SearchResponse>() {
        })
        .ctx(ctx)
        .path(EXECUTE_URL)
        .queryParams(List.of(
            Pair.of("limit", String.valueOf(limit)),
            Pair.of("offset", "0"),
            Pair.of("unixepoque", String.valueOf(System.currentTimeMillis())),
            Pair.of("uri", serverUrl)))
        .build();
  }

  @Override
  public void close() {
    // Any Exception from closing is logged with the connection name and not rethrown.
    try {
      client.close();
    } catch (Exception e) {
      log.entry("denodo_connector_close_failed")
          .with("connection_code", config.getConnectionName())
          .error(e);
    }
  }
}
