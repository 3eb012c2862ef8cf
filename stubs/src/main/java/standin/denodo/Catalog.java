/* Stand-in for Denodo: the catalog file that its REST server and VDP driver serve. */
package standin.denodo;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import standin.http.Http;

/**
 * A Denodo catalog read from JSON: {@code credentials} (username, password), {@code servers} (id,
 * name, url), {@code dataSources} (database, name, uri: the JDBC URL of the source) and
 * {@code views}: server (its id), db, name, elementSubtype, lastModificationDate, path,
 * description, schema (name, type, description), tags and categories (names), lineage (the tree
 * as the lineage endpoint answers it), rows (objects by field name) and, for a base view over a
 * JDBC source, sourceTable (catalog, schema, table) and dependency (database, name of the source).
 */
final class Catalog {
    final JsonNode root;

    private Catalog(JsonNode root) {
        this.root = root;
    }

    static Catalog read(Path file) throws IOException {
        return new Catalog(Http.JSON.readTree(file.toFile()));
    }

    boolean allows(String username, String password) {
        JsonNode credentials = root.path("credentials");
        return credentials.path("username").asText().equals(username) && credentials.path("password").asText().equals(password);
    }

    Optional<JsonNode> server(String url) {
        for (JsonNode server : root.path("servers")) {
            if (server.path("url").asText().equals(url)) return Optional.of(server);
        }
        return Optional.empty();
    }

    List<JsonNode> views(JsonNode server) {
        List<JsonNode> views = new ArrayList<>();
        for (JsonNode view : root.path("views")) {
            if (view.path("server").asText().equals(server.path("id").asText())) views.add(view);
        }
        return views;
    }

    /** A view by database and name, on the given server or, when serverUrl is null, on any. */
    Optional<JsonNode> view(String serverUrl, String db, String name) {
        for (JsonNode view : root.path("views")) {
            boolean onServer = serverUrl == null
                    || server(serverUrl).map(s -> s.path("id").asText().equals(view.path("server").asText())).orElse(false);
            if (onServer && view.path("db").asText().equals(db) && view.path("name").asText().equals(name)) return Optional.of(view);
        }
        return Optional.empty();
    }

    Optional<JsonNode> dataSource(String db, String name) {
        for (JsonNode source : root.path("dataSources")) {
            if (source.path("database").asText().equals(db) && source.path("name").asText().equals(name)) return Optional.of(source);
        }
        return Optional.empty();
    }

    /** The text of a JSON value as the services send it: null stays null, numbers and booleans become text. */
    static String text(JsonNode value) {
        return value == null || value.isNull() || value.isMissingNode() ? null : value.asText();
    }
}
