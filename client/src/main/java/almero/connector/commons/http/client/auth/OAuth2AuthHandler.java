/*
 * Authenticates REST calls with the OAuth2 client-credentials grant and caches the resulting
 * bearer header until it expires. A Builder collects the endpoint, client id, secret, scope and
 * resource, either set directly or read from a connection configuration, and build checks the
 * required ones. On each call, authenticationHeaders returns the cached header while it is valid.
 * Otherwise it posts to the token endpoint with a Basic header built once in the constructor, then
 * stores the new token and its expiry. reset clears that state, and retryOnUnauthorized tells
 * callers that a retry after a 401 is allowed.
 */
package almero.connector.commons.http.client.auth;

import static almero.connector.commons.http.client.RestClientConfigException.throwConfigException;
import static almero.connector.commons.http.client.RestOptions.FORM_ENCODED;
import static almero.connector.commons.http.client.RestOptions.NO_AUTH;
import static almero.connector.commons.http.client.auth.OAuth2Configuration.CLIENT_ID;
import static almero.connector.commons.http.client.auth.OAuth2Configuration.CLIENT_ID_KEY;
import static almero.connector.commons.http.client.auth.OAuth2Configuration.CLIENT_SECRET;
import static almero.connector.commons.http.client.auth.OAuth2Configuration.CLIENT_SECRET_KEY;
import static almero.connector.commons.http.client.auth.OAuth2Configuration.OAUTH_ENDPOINT;
import static almero.connector.commons.http.client.auth.OAuth2Configuration.OAUTH_ENDPOINT_KEY;
import static almero.connector.commons.http.client.auth.OAuth2Configuration.SCOPE;
import static almero.connector.commons.http.client.auth.OAuth2Configuration.SCOPE_KEY;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.hc.core5.http.HttpHeaders;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.RestRequest;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;
import almero.connector.jdk.PropertyValueMap;

/**
 * OAuth2 authentication handler.
 */
public class OAuth2AuthHandler implements AuthHandler {
    /**
     * The fields up to resource are fixed at construction, while token and expiresAt change on
     * every refresh.
     */
    @NotNull private final URI endpoint;
    @NotNull private final List<Pair<String, String>> clientCredentials;
    @Nullable private final List<String> scope;
    @Nullable private final String resource;

    /* State */
    @Nullable private List<Pair<String, String>> token;
    /**
     * Token and expiresAt are set together or cleared together, and a non-null token is reused
     * only while expiresAt is still in the future.
     */
    @Nullable private Instant expiresAt;

    private OAuth2AuthHandler(Builder builder) {
        endpoint = Objects.requireNonNull(builder.endpoint, "endpoint");
        // The requireNonNull checks reject a null endpoint, client id or secret with a
        // NullPointerException that names the field, even if build's checks let one through.
        String user = Objects.requireNonNull(builder.clientId, "clientId") + ":" +
            Objects.requireNonNull(builder.clientSecret, "clientSecret");
        // The client id and secret are joined with a colon and Base64-encoded from UTF-8. For
        // example, id "app" and secret "pw" give "app:pw", which becomes "Basic YXBwOnB3".
        String auth = "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8));
        clientCredentials = Collections.singletonList(Pair.of(HttpHeaders.AUTHORIZATION, auth));
        scope = builder.scope;
        resource = builder.resource;
    }


    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<Pair<String, String>> authenticationHeaders(TracingContext ctx, RestClient client) {
        // There is no early refresh margin, so a token is handed out right up until the instant it
        // expires.
        if (token != null && expiresAt != null && expiresAt.isAfter(Instant.now())) {
            return token;
        }

        // The token request carries the Basic client header and the NO_AUTH and FORM_ENCODED
        // options. The params map below becomes its body.
        final RestRequest<OAuth2AccessTokenResponse> request = RestRequest.builder(OAuth2AccessTokenResponse.class)
            .ctx(ctx)
            .base(endpoint)
            .headers(clientCredentials)
            .options(NO_AUTH, FORM_ENCODED)
            .build();

        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        // Scope entries are joined by single spaces, so a scope of read and write is sent as "read
        // write".
        if (scope != null) params.put("scope", String.join(" ", scope));
        if (resource != null) params.put("resource", resource);

        // The time is taken before the call, so the expiry is measured from the moment the request
        // started. A response with expires_in 3600 sent at time T expires at T plus 3600 seconds,
        // slightly before the server's own limit.
        final Instant now = Instant.now();
        final OAuth2AccessTokenResponse response = client.post(request, params);
        if (response != null) {
            token = Collections.singletonList(Pair.of(HttpHeaders.AUTHORIZATION, "Bearer " + response.getAccessToken()));
            expiresAt = now.plusSeconds(response.getExpiresIn());
        } else {
            // A null response clears the cache, so the method then returns null and the next call
            // tries again.
            reset();
        }
        return token;
    }

    @Override
    public boolean retryOnUnauthorized() {
        // Returns true unconditionally. After a 401, reset can clear the token so that the next
        // authenticationHeaders call fetches a fresh one.
        return true;
    }

    @Override
    public void reset() {
        token = null;
        expiresAt = null;
    }

    public static class Builder {
        private URI endpoint;
        private String clientId;
        private String clientSecret;
        private List<String> scope;
        private String resource;
        /**
         * Records whether either configuration method has run. build passes it to
         * throwConfigException along with the property that is missing.
         */
        private boolean configRead;


        private Builder() {}

        /**
         * Only keys present in the configuration overwrite builder values, so values set earlier
         * survive when their key is absent. A setter called afterwards still overrides a
         * configured value.
         */
        public Builder configuration(@NotNull final ConnectionConfiguration configuration) {
            configRead = true;
            configuration.getStringOptional(OAUTH_ENDPOINT_KEY).ifPresent(endpoint -> {
                try {
                    this.endpoint = new URI(endpoint);
                } catch (URISyntaxException e) {
                    // A malformed endpoint fails right away with an error tied to the
                    // OAUTH_ENDPOINT property.
                    throw new ConnectorConfigurationException(OAUTH_ENDPOINT, "Invalid OAuth2 endpoint URI", e);
                }
            });
            configuration.getStringOptional(CLIENT_ID_KEY).ifPresent(id -> clientId = id);
            configuration.getStringOptional(CLIENT_SECRET_KEY).ifPresent(secret -> clientSecret = secret);
            // The configured scope is split on single spaces, so "read write" becomes the list
            // read, write.
            configuration.getStringOptional(SCOPE_KEY).map(s -> Arrays.asList(s.split(" ")))
                .ifPresent(scope -> this.scope = scope);

            return this;
        }

        /**
         * This overload does the same work as the one above, but reads the typed properties from a
         * PropertyValueMap instead of looking up string keys.
         */
        public Builder configuration(@NotNull final PropertyValueMap configuration) {
            configRead = true;
            configuration.get(OAUTH_ENDPOINT).ifPresent(endpoint -> {
                try {
                    this.endpoint = new URI(endpoint);
                } catch (URISyntaxException e) {
                    throw new ConnectorConfigurationException(OAUTH_ENDPOINT, "Invalid OAuth2 endpoint URI", e);
                }
            });
            configuration.get(CLIENT_ID).ifPresent(id -> clientId = id);
            configuration.get(CLIENT_SECRET).ifPresent(secret -> clientSecret = secret);
            configuration.get(SCOPE).map(s -> Arrays.asList(s.split(" ")))
                .ifPresent(scope -> this.scope = scope);

            return this;
        }

        public Builder endpoint(URI uri) {
            this.endpoint = uri;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder scope(List<String> scope) {
            this.scope = scope;
            return this;
        }

        public Builder scope(String... scope) {
            this.scope = Arrays.asList(scope);
            return this;
        }

        public Builder resource(String resource) {
            this.resource = resource;
            return this;
        }

        /**
         * Endpoint, client id and client secret are required, and scope and resource may stay
         * null.
         */
        @Nullable
        public OAuth2AuthHandler build() {
            if (endpoint == null) {
                throwConfigException(configRead, OAUTH_ENDPOINT, "OAuth2 endpoint URI is required");
            }
            if (clientId == null) {
                throwConfigException(configRead, CLIENT_ID, "Client ID is required");
            }
            if (clientSecret == null) {
                throwConfigException(configRead, CLIENT_SECRET, "Client secret is required");
            }
            return new OAuth2AuthHandler(this);
        }
    }
}
