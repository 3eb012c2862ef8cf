/*
 * Builds one HTTP Basic Authorization header from a username and password and returns that same
 * header for every request. It keeps the interface defaults, so a 401 answer is neither retried
 * nor resets anything.
 */
package almero.connector.commons.http.client.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.apache.hc.core5.http.HttpHeaders;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;
import almero.connector.jdk.PropertyValueMap;

/** HTTP Basic authentication with a username and password. */
public class BasicAuthHandler implements AuthHandler {
    private final List<Pair<String, String>> header;

    /**
     * The credentials are joined with ":" and Base64-encoded from UTF-8 bytes, so "id:pw" gives
     * "Basic aWQ6cHc=".
     */
    private BasicAuthHandler(@NotNull String username, @NotNull String password) {
        String credentials = username + ":" + password;
        header = Collections.singletonList(Pair.of(HttpHeaders.AUTHORIZATION,
            "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * @return a handler for the configured username and password (empty when unset), or null when
     *     no username is configured
     */
    @Nullable
    public static BasicAuthHandler of(@NotNull PropertyValueMap configuration) {
        // No username yields null, which the RestClient builder takes to mean no authentication. A
        // missing password becomes the empty string.
        return configuration.get(BasicAuthConfiguration.USERNAME)
            .map(username -> new BasicAuthHandler(username, configuration.get(BasicAuthConfiguration.PASSWORD).orElse("")))
            .orElse(null);
    }

    @Override
    public List<Pair<String, String>> authenticationHeaders(TracingContext ctx, RestClient client) {
        // The same immutable single-element list is returned on every call.
        return header;
    }
}
