/*
 * Runs RestClient against a local JDK HttpServer on a free port, with each test passing a function
 * that maps an exchange to a status, content type and body. The server records one line per
 * request in seen. Tests check it after the client closes, so they verify both what went out and
 * what came back. The cases cover query encoding with Basic auth, OAuth2 token reuse and refetch
 * after 401, a JSON post, decoding chosen by content type, error statuses, and missing settings.
 */
package almero.connector.commons.http.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.http.client.auth.BasicAuthConfiguration;
import almero.connector.commons.http.client.auth.BasicAuthHandler;
import almero.connector.commons.http.client.auth.OAuth2AuthHandler;
import almero.connector.commons.http.client.auth.OAuth2Configuration;
import almero.connector.commons.http.client.auth.SimpleBearerAuthHandler;
import almero.connector.commons.json.JsonParsingException;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;
import almero.connector.jdk.PropertyValueMap;

class RestClientTest {
    private static final TracingContext CTX = TracingContext.newConnector("test");

    /** Each request seen by the server: method, path and query, Authorization header, body. */
    private final List<String> seen = new ArrayList<>();
    private HttpServer server;

    /**
     * Port 0 lets the system choose a free port. The returned URL has no trailing slash, and the
     * "/" context catches every path.
     */
    private String serve(Function<HttpExchange, Answer> handler) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before the handler runs, so it is recorded even when the answer is
            // an error.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
            Answer answer = handler.apply(exchange);
            if (answer.contentType != null) exchange.getResponseHeaders().add("Content-Type", answer.contentType);
            // HttpServer takes -1 to mean no body at all, which a 204 or an empty 401 needs.
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            exchange.getResponseBody().write(answer.body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        // The server is null when a test never started one, as in the missing-settings test.
        if (server != null) server.stop(0);
    }

    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(String json) {
            return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Public fields let Jackson bind without setters. The first test also sends an unknown "extra"
     * property, which reading must tolerate.
     */
    public static class Item {
        public String name;
        public int size;
    }

    @Test
    void jsonGetWithQueryPairsAndBasicAuth() throws IOException {
        String url = serve(x -> Answer.json("[{\"name\":\"a\",\"size\":2,\"extra\":true}]"));
        PropertyValueMap cfg = PropertyValueMap.create()
                .put(RestClientConfiguration.API_ENDPOINT, url)
                .put(BasicAuthConfiguration.USERNAME, "ann")
                .put(BasicAuthConfiguration.PASSWORD, "secret");
        try (RestClient client = RestClient.builder(CTX, "test").configuration(cfg).authHandler(BasicAuthHandler.of(cfg)).build()) {
            List<Item> items = client.get(CTX, "/api/items", Pair.listBuilder("q", "a b's").add("$top", "5").build(),
                    new TypeReference<List<Item>>() {});
            assertEquals("a", items.get(0).name);
            assertEquals(2, items.get(0).size);
        }
        String basic = "Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes(StandardCharsets.UTF_8));
        // The check accepts both encoded and plain ' and $, since encoders differ on those
        // characters. A space must become %20 rather than +.
        assertEquals("GET /api/items?q=a%20b's&$top=5 " + basic + " ", seen.get(0).replace("%27", "'").replace("%24", "$"));
    }

    @Test
    void oauth2TokenIsFetchedReusedAndFetchedAgainAfterUnauthorized() throws IOException {
        // One-element arrays act as mutable holders that the server lambda can update.
        int[] tokens = {0};
        String[] valid = {null};
        String url = serve(x -> {
            if (x.getRequestURI().getPath().equals("/token")) {
                valid[0] = "t" + (++tokens[0]);
                return Answer.json("{\"access_token\":\"" + valid[0] + "\",\"expires_in\":3600,\"token_type\":\"Bearer\"}");
            }
            // Only the most recently issued token is accepted; any other gets a bodiless 401.
            boolean ok = ("Bearer " + valid[0]).equals(x.getRequestHeaders().getFirst("Authorization"));
            return ok ? Answer.json("{\"name\":\"ok\"}") : new Answer(401, null, new byte[0]);
        });
        OAuth2AuthHandler oauth = OAuth2AuthHandler.builder().scope("api/.default")
                .configuration(ConnectionConfiguration.of("c", Map.of(
                        OAuth2Configuration.OAUTH_ENDPOINT_KEY, url + "/token",
                        OAuth2Configuration.CLIENT_ID_KEY, "id",
                        OAuth2Configuration.CLIENT_SECRET_KEY, "pw"))).build();
        try (RestClient client = RestClient.builder(CTX, "test").endpoint(url).authHandler(oauth).build()) {
            assertEquals("ok", client.get(CTX, "/a", Item.class).name);
            assertEquals("ok", client.get(CTX, "/b", Item.class).name);
            assertEquals(1, tokens[0]);
            // Revoking makes the /c call fail with 401. The handler is then reset, fetches t2, and
            // the same request is sent again.
            valid[0] = "revoked";
            assertEquals("ok", client.get(CTX, "/c", Item.class).name);
            assertEquals(2, tokens[0]);
        }
        String clientHeader = "Basic " + Base64.getEncoder().encodeToString("id:pw".getBytes(StandardCharsets.UTF_8));
        // One token fetch serves /a and /b. /c goes out with t1, then a second token fetch, then
        // /c with t2. The token call carries the client id and secret as a Basic header. Each line
        // is cut at its last space to drop the body.
        assertEquals(List.of("POST /token " + clientHeader, "GET /a Bearer t1", "GET /b Bearer t1", "GET /c Bearer t1",
                "POST /token " + clientHeader, "GET /c Bearer t2"),
                seen.stream().map(s -> s.substring(0, s.lastIndexOf(' '))).collect(java.util.stream.Collectors.toList()));
        // The form pairs are sorted because their order is not fixed; the "/" in the scope arrives
        // encoded as %2F.
        String form = seen.get(0).substring(seen.get(0).lastIndexOf(' ') + 1);
        assertEquals(List.of("grant_type=client_credentials", "scope=api%2F.default"),
                List.of(form.split("&")).stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void jsonPost() throws IOException {
        String url = serve(x -> Answer.json("{\"name\":\"created\",\"size\":1}"));
        // The trailing slash on the endpoint checks that stripping leaves "/items" joined by a
        // single slash.
        try (RestClient client = RestClient.builder(CTX, "test").endpoint(url + "/").build()) {
            Item body = new Item();
            body.name = "new";
            Item created = client.post(RestRequest.builder(Item.class).ctx(CTX).path("/items")
                    .queryParams(Pair.listOf("dry", "no")).build(), body);
            assertEquals("created", created.name);
        }
        // With no auth handler the header shows as null, and the unset size is serialized as its
        // default 0.
        assertEquals("POST /items?dry=no null {\"name\":\"new\",\"size\":0}", seen.get(0));
    }

    @Test
    void bodiesAreReadByTheirContentType() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("Report/Layout"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        String url = serve(x -> {
            switch (x.getRequestURI().getPath()) {
                case "/zip": return new Answer(200, "application/zip", zip.toByteArray());
                // The quoted field "x,y" must stay one cell, so row 1 has two columns.
                case "/csv": return new Answer(200, "text/csv", "a,b\n1,\"x,y\"\n".getBytes(StandardCharsets.UTF_8));
                case "/text": return new Answer(200, "text/plain; charset=utf-8", "héllo".getBytes(StandardCharsets.UTF_8));
                case "/vnd": return new Answer(200, "application/vnd.api+json", "{\"name\":\"v\"}".getBytes(StandardCharsets.UTF_8));
                default: return new Answer(204, null, new byte[0]);
            }
        });
        try (RestClient client = RestClient.builder(CTX, "test").endpoint(url)
                .authHandler(SimpleBearerAuthHandler.of(PropertyValueMap.create().put(SimpleBearerAuthHandler.TOKEN, "tok"))).build()) {
            // For a zip the result is a stream over the buffered body, read entry by entry.
            try (ZipInputStream in = client.get(CTX, "/zip", new TypeReference<ZipInputStream>() {})) {
                assertEquals("Report/Layout", in.getNextEntry().getName());
                assertArrayEquals("{}".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
            }
            List<String[]> rows = client.get(CTX, "/csv", new TypeReference<List<String[]>>() {});
            assertArrayEquals(new String[] {"1", "x,y"}, rows.get(1));
            assertEquals("héllo", client.get(CTX, "/text", String.class));
            assertEquals("v", client.get(CTX, "/vnd", Item.class).name);
            // /empty falls to the default 204 with no body, which the client returns as null.
            assertNull(client.get(CTX, "/empty", Item.class));
        }
        assertEquals("GET /zip Bearer tok ", seen.get(0));
    }

    @Test
    void errorStatusesRaiseTheirExceptions() throws IOException {
        // /malformed returns truncated JSON, /missing returns 404, and every other path returns
        // 500 with a plain-text body.
        String url = serve(x -> x.getRequestURI().getPath().equals("/malformed") ? Answer.json("{\"name\":")
                : new Answer(x.getRequestURI().getPath().equals("/missing") ? 404 : 500, "text/plain", "nope".getBytes(StandardCharsets.UTF_8)));
        try (RestClient client = RestClient.builder(CTX, "test").endpoint(url).build()) {
            assertThrows(HttpNotFoundException.class, () -> client.get(CTX, "/missing", Item.class));
            RestClientException failure = assertThrows(RestClientException.class, () -> client.get(CTX, "/broken", Item.class));
            // The status appears in the exception message through the log entry's fields.
            assertEquals(true, failure.getMessage().contains("status=500"));
            RestClientException malformed = assertThrows(RestClientException.class, () -> client.get(CTX, "/malformed", Item.class));
            // The decoding failure stays reachable as the cause of the RestClientException.
            assertEquals(JsonParsingException.class, malformed.getCause().getClass());
        }
    }

    @Test
    void missingSettingsFailAgainstTheirProperty() {
        // Leaving out the client secret must fail against the CLIENT_SECRET property, not with a
        // generic error.
        RestClientConfigException secret = assertThrows(RestClientConfigException.class, () -> OAuth2AuthHandler.builder()
                .configuration(ConnectionConfiguration.of("c", Map.of(
                        OAuth2Configuration.OAUTH_ENDPOINT_KEY, "http://127.0.0.1:1/token",
                        OAuth2Configuration.CLIENT_ID_KEY, "id"))).build());
        assertSame(OAuth2Configuration.CLIENT_SECRET, secret.getProperty());
        // An empty configuration still marks the builder as configured, so a missing endpoint is
        // reported against API_ENDPOINT rather than as IllegalArgumentException.
        RestClientConfigException endpoint = assertThrows(RestClientConfigException.class,
                () -> RestClient.builder(CTX, "test").configuration(PropertyValueMap.create()).build());
        assertSame(RestClientConfiguration.API_ENDPOINT, endpoint.getProperty());
    }
}
