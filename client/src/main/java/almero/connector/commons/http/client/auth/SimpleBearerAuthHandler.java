package almero.connector.commons.http.client.auth;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.hc.core5.http.HttpHeaders;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;
import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;

/**
 * AuthHandler using a bearer token.
 */
public class SimpleBearerAuthHandler implements AuthHandler {

    /**
     * The property key of the bearer token.
     */
    public static final String TOKEN_KEY = "connection.token";

    /**
     * The property of the bearer token.
     */
    public static final PasswordSourceConnectionConfigurationProperty TOKEN = ConnectorBuilders.passwordConfig(
        UUID.fromString("7ed1c5ab-4d74-400a-b601-e20a9ffdec7b"),
        ConfigPropertyKey.of(TOKEN_KEY),
        "Authentication Token"
    );

    @NotNull
    private final String token;

    private SimpleBearerAuthHandler(String token) {
        // Fails fast on a null token so the header never reads "Bearer null".
        this.token = Objects.requireNonNull(token);
    }

    /**
     * Create a new instance of the auth handler.
     *
     * @param token The authentication token.
     * @return A new auth handler.
     */
    @NotNull
    public static SimpleBearerAuthHandler of(String token) {
        return new SimpleBearerAuthHandler(token);
    }

    /**
     * Create an instance of the auth handler from configuration properties.
     *
     * @param configuration The connector configuration properties.
     * @return A new auth handler, or null if no token is configured.
     */
    @Nullable
    public static SimpleBearerAuthHandler of(@NotNull PropertyValueMap configuration) {
        // An absent token yields null rather than a handler, so callers must handle the
        // unconfigured case; a present token goes through the public factory and its null check.
        return configuration.get(TOKEN)
            .map(SimpleBearerAuthHandler::of)
            .orElse(null);
    }

    /**
     * The returned list is immutable, so callers cannot add headers to it.
     */
    @Override
    public List<Pair<String, String>> authenticationHeaders(TracingContext ctx, RestClient client) {
        // The header value is the fixed prefix plus the token as stored, for example token abc123
        // gives "Bearer abc123"; the context and client are not used, so every call yields the
        // same single header.
        return Collections.singletonList(Pair.of(HttpHeaders.AUTHORIZATION, "Bearer " + token));
    }
}
