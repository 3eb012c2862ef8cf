/*
 * Stand-in for the Power BI service: a small loopback server for runs and tests, playing both the
 * sign-in (the OAuth2 client-credentials token endpoint of a tenant, checking the client id and
 * secret and minting tokens with a lifetime) and the REST API behind it (bearer token checked),
 * from a tenant file. See main for the file's shape.
 */
package standin.powerbi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.http.Http;

/**
 * Every request goes through handle, which counts it by path and serves the token endpoint without
 * authorization. Other calls need a bearer token that token minted and stored with its expiry in
 * the tokens map. Scan ids from startScan are kept in scans so that the status and result calls
 * can look them up.
 */
public final class PowerBiServer implements AutoCloseable {
    private static final String API = "/v1.0/myorg";
    private static final Pattern EQ = Pattern.compile("(\\w+) eq '([^']*)'");
    private static final Pattern CONTAINS = Pattern.compile("contains\\((\\w+), '([^']*)'\\)");
    private static final Pattern REPORT = Pattern.compile(API + "/groups/([^/]+)/reports/([^/]+)/(pages|export)");

    private final HttpServer server;
    private final JsonNode tenant;
    private final ConcurrentMap<String, Instant> tokens = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, ScanRequest> scans = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, AtomicInteger> calls = new ConcurrentHashMap<>();

    private PowerBiServer(int port, JsonNode tenant) throws IOException {
        this.tenant = tenant;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PowerBiServer start(int port, Path tenantFile) throws IOException {
        return new PowerBiServer(port, Http.JSON.readTree(tenantFile.toFile()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** How many requests reached paths starting with the prefix. */
    public int calls(String pathPrefix) {
        return calls.entrySet().stream().filter(e -> e.getKey().startsWith(pathPrefix)).mapToInt(e -> e.getValue().get()).sum();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        try {
            if (path.equals("/" + tenant.path("tenant").asText() + "/oauth2/v2.0/token")) {
                token(exchange);
            } else if (!authorized(exchange)) {
                Http.error(exchange, 401, "a valid bearer token is required");
            } else if (path.equals(API + "/admin/groups")) {
                groups(exchange);
            } else if (path.equals(API + "/admin/workspaces/getInfo")) {
                startScan(exchange);
            } else if (path.startsWith(API + "/admin/workspaces/scanStatus/")) {
                String id = path.substring(path.lastIndexOf('/') + 1);
                if (scans.containsKey(id)) Http.json(exchange, 200, scan(id, "Succeeded"));
                else Http.error(exchange, 404, "no scan " + id);
            } else if (path.startsWith(API + "/admin/workspaces/scanResult/")) {
                scanResult(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.equals(API + "/admin/apps")) {
                // The real admin apps call requires $top; here a missing one defaults to 5000.
                int top = Integer.parseInt(Http.query(exchange).getOrDefault("$top", "5000"));
                List<JsonNode> apps = new ArrayList<>();
                tenant.path("apps").forEach(app -> {
                    if (apps.size() < top) apps.add(app);
                });
                Http.json(exchange, 200, Map.of("@odata.context", API + "/$metadata#apps", "value", apps));
            } else {
                Matcher matcher = REPORT.matcher(path);
                Optional<JsonNode> report = matcher.matches() ? report(matcher.group(1), matcher.group(2)) : Optional.empty();
                if (report.isEmpty()) {
                    Http.error(exchange, 404, "not found: " + path);
                } else if (matcher.group(3).equals("pages")) {
                    Http.json(exchange, 200, Map.of("@odata.context", API + "/$metadata#pages", "value", report.get().has("pages") ? report.get().get("pages") : List.of()));
                } else if (!report.get().has("layout")) {
                    Http.error(exchange, 404, "the report cannot be exported");
                } else {
                    // A real export returns the whole .pbix file, while this one holds only the
                    // Report/Layout entry.
                    Http.send(exchange, 200, "application/zip", pbix(report.get().get("layout")));
                }
            }
        } catch (RuntimeException e) {
            Http.error(exchange, 400, e.toString());
        }
    }

    /** Client credentials: the client id and secret in the Basic header, the grant in the form. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.params(Http.body(exchange));
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String[] client = header == null || !header.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonNode expected = tenant.path("client");
        // The real endpoint also accepts the client id and secret as client_id and client_secret
        // form fields, and it requires a scope field. Here credentials sent only in the form are
        // refused as invalid_client, and any scope is ignored.
        if (client.length != 2 || !client[0].equals(expected.path("id").asText()) || !client[1].equals(expected.path("secret").asText())) {
            Http.json(exchange, 401, Map.of("error", "invalid_client"));
        } else if (!"client_credentials".equals(form.get("grant_type"))) {
            Http.json(exchange, 400, Map.of("error", "unsupported_grant_type"));
        } else {
            long lifetime = tenant.path("tokenLifetimeSeconds").asLong(3600);
            String token = UUID.randomUUID().toString();
            tokens.put(token, Instant.now().plusSeconds(lifetime));
            Http.json(exchange, 200, Map.of("token_type", "Bearer", "expires_in", lifetime, "access_token", token));
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Instant expiry = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
        return expiry != null && expiry.isAfter(Instant.now());
    }

    /** The workspaces the OData $filter keeps (eq and contains clauses joined by and), paged by $top and $skip. */
    private void groups(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        String filter = query.getOrDefault("$filter", "");
        List<Map<String, Object>> kept = new ArrayList<>();
        for (JsonNode workspace : tenant.path("workspaces")) {
            boolean keep = true;
            for (String clause : filter.isEmpty() ? new String[0] : filter.split(" and ")) {
                Matcher eq = EQ.matcher(clause.trim());
                Matcher contains = CONTAINS.matcher(clause.trim());
                if (eq.matches()) keep &= workspace.path(eq.group(1)).asText().equals(eq.group(2));
                else if (contains.matches()) keep &= workspace.path(contains.group(1)).asText().contains(contains.group(2));
                else throw new IllegalArgumentException("unsupported filter " + clause);
            }
            if (keep) {
                kept.add(Map.of("id", workspace.path("id").asText(), "name", workspace.path("name").asText(),
                        "type", workspace.path("type").asText(), "state", workspace.path("state").asText()));
            }
        }
        int skip = Integer.parseInt(query.getOrDefault("$skip", "0"));
        // The real admin groups call requires $top, while here a missing one defaults to 5000. Any
        // filter clause other than eq or contains, joined by and, makes groups throw, which handle
        // turns into a 400.
        int top = Integer.parseInt(query.getOrDefault("$top", "5000"));
        Http.json(exchange, 200, Map.of("@odata.context", API + "/$metadata#groups", "@odata.count", kept.size(),
                "value", kept.subList(Math.min(skip, kept.size()), Math.min(skip + top, kept.size()))));
    }

    /** The workspaces a scan asked for, and which optional parts of them it asked for. */
    private record ScanRequest(List<String> workspaceIds, Map<String, String> flags) {
        boolean asked(String flag) {
            return "true".equals(flags.get(flag));
        }
    }

    private void startScan(HttpExchange exchange) throws IOException {
        List<String> ids = new ArrayList<>();
        // The real getInfo call takes at most 100 workspace ids per scan. This one takes any
        // number and does not check the ids against the tenant, so unknown ids are simply missing
        // from the scan result.
        Http.JSON.readTree(Http.body(exchange)).path("workspaces").forEach(id -> ids.add(id.asText()));
        String id = UUID.randomUUID().toString();
        scans.put(id, new ScanRequest(ids, Http.query(exchange)));
        Http.json(exchange, 202, scan(id, "NotStarted"));
    }

    /** A scan is queued when it starts and has succeeded by the first time its status is asked. */
    private static Map<String, Object> scan(String id, String status) {
        return Map.of("id", id, "createdDateTime", Instant.now().toString().replace("Z", ""), "status", status);
    }

    /** The asked workspaces as a scan describes them, with users, tables and expressions as the scan asked. */
    private void scanResult(HttpExchange exchange, String scanId) throws IOException {
        ScanRequest asked = scans.get(scanId);
        if (asked == null) {
            Http.error(exchange, 404, "no scan " + scanId);
            return;
        }
        ArrayNode workspaces = Http.JSON.createArrayNode();
        for (JsonNode workspace : tenant.path("workspaces")) {
            if (!asked.workspaceIds().contains(workspace.path("id").asText())) continue;
            ObjectNode copy = workspace.deepCopy();
            copy.path("reports").forEach(r -> {
                ((ObjectNode) r).remove(List.of("pages", "layout"));
                if (!asked.asked("getArtifactUsers")) ((ObjectNode) r).remove("users");
            });
            copy.path("datasets").forEach(d -> {
                if (!asked.asked("datasetSchema")) ((ObjectNode) d).remove("tables");
                if (!asked.asked("datasetExpressions")) ((ObjectNode) d).remove("expressions");
            });
            workspaces.add(copy);
        }
        Http.json(exchange, 200, Map.of("workspaces", workspaces));
    }

    private Optional<JsonNode> report(String workspaceId, String reportId) {
        for (JsonNode workspace : tenant.path("workspaces")) {
            if (!workspace.path("id").asText().equals(workspaceId)) continue;
            for (JsonNode report : workspace.path("reports")) {
                if (report.path("id").asText().equals(reportId)) return Optional.of(report);
            }
        }
        return Optional.empty();
    }

    /** A .pbix: a zip whose Report/Layout holds the layout in UTF-16LE, each visual's config as a JSON string. */
    private static byte[] pbix(JsonNode layout) throws IOException {
        ObjectNode copy = layout.deepCopy();
        copy.path("sections").forEach(section -> section.path("visualContainers").forEach(visual -> {
            JsonNode config = visual.get("config");
            if (config != null && config.isObject()) ((ObjectNode) visual).put("config", config.toString());
        }));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Report/Layout"));
            zip.write(Http.JSON.writeValueAsString(copy).getBytes(StandardCharsets.UTF_16LE));
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Args: --tenant FILE [--port 9091]. The tenant file holds: tenant (the name in the token
     * path), client (id, secret), tokenLifetimeSeconds, apps (as the apps API lists them) and
     * workspaces as a scan result describes them, each report also holding its pages and its
     * layout (visual configs as objects), which the pages and export calls serve.
     */
    public static void main(String[] args) throws Exception {
        PowerBiServer server = start(Integer.parseInt(Http.arg(args, "port", "9091")), Path.of(Http.arg(args, "tenant", null)));
        System.out.println("Power BI stand-in listening on 127.0.0.1:" + server.port());
    }
}
