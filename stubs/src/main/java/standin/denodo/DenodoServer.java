/*
 * Stand-in for the Denodo Data Catalog REST API: a small loopback server for runs and tests that
 * answers the five /public/api endpoints the connector calls from a catalog file (see Catalog),
 * checking Basic credentials, and computes query/execute from the view's rows.
 */
package standin.denodo;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.http.Http;

public final class DenodoServer implements AutoCloseable {
    private static final Pattern FORMATDATE = Pattern.compile("FORMATDATE\\('([^']*)',\\s*\"((?:[^\"]|\"\")*)\"\\)");

    private final HttpServer server;
    private final Catalog catalog;

    private DenodoServer(int port, Catalog catalog) throws IOException {
        this.catalog = catalog;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/public/api/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0 for any free one) over the catalog file. */
    public static DenodoServer start(int port, Path catalog) throws IOException {
        return new DenodoServer(port, Catalog.read(catalog));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic");
                Http.error(exchange, 401, "Basic credentials required");
                return;
            }
            Map<String, String> query = Http.query(exchange);
            String path = exchange.getRequestURI().getPath().substring("/public/api".length());
            Optional<JsonNode> server = Optional.ofNullable(query.get("uri")).flatMap(catalog::server);
            switch (path) {
                case "/configuration/servers":
                    List<Map<String, Object>> servers = new ArrayList<>();
                    catalog.root.path("servers").forEach(s -> servers.add(Map.of(
                            "id", s.path("id").asLong(), "name", s.path("name").asText(), "url", s.path("url").asText())));
                    Http.json(exchange, 200, servers);
                    return;
                case "/views":
                    if (server.isEmpty()) break;
                    List<Map<String, Object>> views = new ArrayList<>();
                    for (JsonNode view : catalog.views(server.get())) {
                        Map<String, Object> summary = new LinkedHashMap<>();
                        for (String key : List.of("db", "name", "elementSubtype", "lastModificationDate", "path", "description")) {
                            summary.put(key, Catalog.text(view.get(key)));
                        }
                        views.add(summary);
                    }
                    Http.json(exchange, 200, views);
                    return;
                case "/view-details":
                    Optional<JsonNode> detailed = view(query);
                    if (detailed.isEmpty()) break;
                    Map<String, Object> detail = new LinkedHashMap<>();
                    detail.put("schema", detailed.get().path("schema"));
                    detail.put("tags", names(detailed.get().path("tags")));
                    detail.put("categories", names(detailed.get().path("categories")));
                    Http.json(exchange, 200, detail);
                    return;
                case "/views/tree/lineage":
                    Optional<JsonNode> traced = view(query);
                    if (traced.isEmpty()) break;
                    JsonNode lineage = traced.get().path("lineage");
                    Http.json(exchange, 200, lineage.isMissingNode()
                            ? Map.of("name", traced.get().path("name").asText(), "database", traced.get().path("db").asText(),
                                    "type", "Base", "privateNode", false, "children", List.of())
                            : lineage);
                    return;
                case "/query/execute":
                    execute(exchange, query, Http.JSON.readTree(Http.body(exchange)));
                    return;
                default:
                    break;
            }
            Http.error(exchange, 404, "not found: " + exchange.getRequestURI());
        } catch (RuntimeException e) {
            Http.error(exchange, 400, e.toString());
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && catalog.allows(credentials[0], credentials[1]);
    }

    private Optional<JsonNode> view(Map<String, String> query) {
        return query.containsKey("uri") ? catalog.view(query.get("uri"), query.get("databaseName"), query.get("viewName")) : Optional.empty();
    }

    private static List<Map<String, String>> names(JsonNode values) {
        List<Map<String, String>> out = new ArrayList<>();
        values.forEach(v -> out.add(Map.of("name", v.asText())));
        return out;
    }

    /** Evaluates the search on the view's rows: its output fields, count(*), FORMATDATE, RAND() order and limit. */
    private void execute(HttpExchange exchange, Map<String, String> query, JsonNode search) throws IOException {
        Optional<JsonNode> view = catalog.view(query.get("uri"), search.path("database").asText(), search.path("view").asText());
        if (view.isEmpty()) {
            Http.error(exchange, 404, "no view " + search.path("database").asText() + "." + search.path("view").asText());
            return;
        }
        List<JsonNode> rows = new ArrayList<>();
        view.get().path("rows").forEach(rows::add);
        for (JsonNode order : search.path("orderByFields")) {
            if (order.path("field").asText().equalsIgnoreCase("RAND()")) Collections.shuffle(rows);
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        JsonNode outputs = search.path("outputFields");
        boolean count = false;
        for (JsonNode output : outputs) count |= "count(*)".equalsIgnoreCase(output.path("expression").asText());
        List<Map<String, Object>> result = new ArrayList<>();
        if (count) {
            result.add(Map.of("values", List.of(cell(view.get(), outputs.get(0), String.valueOf(rows.size())))));
        } else {
            for (JsonNode row : rows.subList(0, Math.min(limit, rows.size()))) {
                List<Map<String, Object>> values = new ArrayList<>();
                for (JsonNode output : outputs) values.add(cell(view.get(), output, evaluate(row, output)));
                result.add(Map.of("values", values));
            }
        }
        Http.json(exchange, 200, Map.of("rows", result));
    }

    /**
     * Only a bare field or FORMATDATE over a field is evaluated here, and any other expression
     * ends in a 400 answer from handle; Denodo's VQL accepts general expressions and functions.
     */
    private static String evaluate(JsonNode row, JsonNode output) {
        String expression = Catalog.text(output.get("expression"));
        if (expression == null) return Catalog.text(row.get(output.path("field").asText()));
        Matcher formatDate = FORMATDATE.matcher(expression);
        if (formatDate.matches()) {
            String value = Catalog.text(row.get(formatDate.group(2).replace("\"\"", "\"")));
            // The value must be an ISO date such as 2024-03-01, so a value that carries a time of
            // day fails to parse and gives a 400, whereas Denodo's FORMATDATE also formats
            // timestamps.
            return value == null ? null : LocalDate.parse(value).format(DateTimeFormatter.ofPattern(formatDate.group(1)));
        }
        throw new IllegalArgumentException("unsupported expression " + expression);
    }

    private static Map<String, Object> cell(JsonNode view, JsonNode output, String value) {
        Map<String, Object> cell = new LinkedHashMap<>();
        cell.put("origin", Map.of("column", output.path("field").asText(),
                "database", view.path("db").asText(), "view", view.path("name").asText()));
        cell.put("value", value);
        return cell;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Args: --catalog FILE [--port 9090]. */
    public static void main(String[] args) throws Exception {
        DenodoServer server = start(Integer.parseInt(Http.arg(args, "port", "9090")), Path.of(Http.arg(args, "catalog", null)));
        System.out.println("Denodo REST stand-in listening on 127.0.0.1:" + server.port());
    }
}
