/*
 * Sends HTTP requests to a configured endpoint and turns each answer into a Java value of the
 * caller's type. The Builder turns settings into a pooled Apache client with timeouts, keep-alive,
 * TLS and proxy. get and post build the URI and a request factory, and execute sends the request,
 * adding auth headers from the optional handler. execute then buffers the whole answer and, when
 * the handler asks for it, sends once more after a 401. read maps the status to an exception, or
 * the content type to a mapper that decodes the buffered body. The client's own fields are final,
 * and close releases the pooled connections.
 */
package almero.connector.commons.http.client;

import static almero.connector.commons.http.client.RestClientConfigException.throwConfigException;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.ClientTlsStrategyBuilder;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.net.URIBuilder;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.http.client.auth.AuthHandler;
import almero.connector.commons.json.JsonParsingException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.commons.util.Pair;
import almero.connector.jdk.PropertyValueMap;

/**
 * A JSON REST client over Apache HttpClient. Paths are appended to the endpoint; bodies are read
 * by the mapper their content type names, an empty body giving null. A 404 raises
 * {@link HttpNotFoundException}, any other non-2xx status or a body its mapper cannot read
 * {@link RestClientException}; a 401 makes an auth handler that asks for it start again, once.
 */
public class RestClient implements Closeable {
    /**
     * Used both for debug entries and to build every exception this class throws, so each failure
     * is logged with the client name and URI.
     */
    private static final SimpleLogger log = SimpleLogger.of(RestClient.class);

    /**
     * Appears in every log entry and in the invalid-URL message, to tell clients apart.
     */
    private final String name;
    private final String endpoint;
    /**
     * When null, requests carry no auth headers and a 401 is never retried.
     */
    @Nullable private final AuthHandler authHandler;
    private final CloseableHttpClient http;

    private RestClient(Builder builder, CloseableHttpClient http) {
        this.name = builder.name;
        this.endpoint = builder.endpoint;
        this.authHandler = builder.authHandler;
        this.http = http;
    }

    public static Builder builder(TracingContext ctx, String name) {
        return new Builder(ctx, name);
    }

    /**
     * All four public overloads turn the requested type into a Jackson JavaType and end in the
     * private get. The JSON mapper only builds the type here; the body is still decoded by the
     * mapper chosen from the response's content type.
     */
    public <T> T get(TracingContext ctx, String path, Class<T> type) {
        return get(ctx, path, List.of(), HttpJsonMapper.of().constructType(type));
    }

    public <T> T get(TracingContext ctx, String path, TypeReference<T> type) {
        return get(ctx, path, List.of(), HttpJsonMapper.of().constructType(type));
    }

    public <T> T get(TracingContext ctx, String path, List<Pair<String, String>> queryParams, Class<T> type) {
        return get(ctx, path, queryParams, HttpJsonMapper.of().constructType(type));
    }

    public <T> T get(TracingContext ctx, String path, List<Pair<String, String>> queryParams, TypeReference<T> type) {
        return get(ctx, path, queryParams, HttpJsonMapper.of().constructType(type));
    }

    /**
     * GET always sends no extra headers and keeps authentication on.
     */
    private <T> T get(TracingContext ctx, String path, List<Pair<String, String>> queryParams, JavaType type) {
        URI uri = uri(null, path, queryParams);
        // The factory builds a fresh request on each pass, because a retry after a 401 must not
        // reuse the first request object.
        return execute(ctx, () -> ClassicRequestBuilder.get(uri).build(), type, List.of(), false);
    }

    /** Posts the body as JSON, or as a form when the request carries FORM_ENCODED. */
    public <T> T post(RestRequest<T> request, Object body) {
        // A base URI set on the request replaces the endpoint and the path entirely; the query
        // pairs are still added.
        URI uri = uri(request.base, request.path, request.queryParams);
        // With FORM_ENCODED the body must be a Map, otherwise the cast throws ClassCastException
        // before anything is sent.
        HttpEntity entity = request.options.contains(RestOptions.FORM_ENCODED)
                ? formEntity((Map<?, ?>) body)
                : HttpJsonMapper.of().writeAsEntity(body);
        // The entity is built once, outside the factory, and attached to each request the factory
        // creates.
        return execute(request.ctx, () -> ClassicRequestBuilder.post(uri).setEntity(entity).build(),
                request.type, request.headers, request.options.contains(RestOptions.NO_AUTH));
    }

    /**
     * Each key and value goes through String.valueOf, so a null value is sent as the text "null".
     * Pairs follow the map's iteration order and are encoded as UTF-8.
     */
    private static HttpEntity formEntity(Map<?, ?> form) {
        List<NameValuePair> pairs = form.entrySet().stream()
                .map(e -> new BasicNameValuePair(String.valueOf(e.getKey()), String.valueOf(e.getValue())))
                .collect(Collectors.toList());
        return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
    }

    /**
     * addParameter percent-encodes each pair: the pair ("q", "a b") becomes q=a%20b, as the tests
     * show. A malformed URL becomes a RestClientException naming endpoint plus path, even when a
     * base was given.
     */
    private URI uri(@Nullable URI base, String path, List<Pair<String, String>> queryParams) {
        try {
            URIBuilder builder = new URIBuilder(base != null ? base : URI.create(endpoint + path));
            queryParams.forEach(p -> builder.addParameter(p.first(), p.second()));
            return builder.build();
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new RestClientException("Invalid URL for " + name + ": " + endpoint + path, e);
        }
    }

    private interface RequestFactory {
        ClassicHttpRequest create();
    }

    /**
     * The loop makes at most two passes: the first send and, after a qualifying 401, one retry.
     * Any other outcome returns or throws on the first pass.
     */
    private <T> T execute(TracingContext ctx, RequestFactory factory, JavaType type,
                          List<Pair<String, String>> headers, boolean noAuth) {
        boolean retried = false;
        while (true) {
            ClassicHttpRequest request = factory.create();
            // Caller headers are added first, and auth headers use setHeader, so an auth header
            // replaces a caller header of the same name.
            headers.forEach(h -> request.addHeader(h.first(), h.second()));
            if (!noAuth && authHandler != null) {
                // The handler is asked on every pass, so after reset() it can supply a new token.
                // The OAuth2 test relies on this.
                List<Pair<String, String>> authHeaders = authHandler.authenticationHeaders(ctx, this);
                if (authHeaders != null) authHeaders.forEach(h -> request.setHeader(h.first(), h.second()));
            }
            log.entry("rest_client_request").context(ctx).with("client", name)
                    .with("method", request.getMethod()).with("uri", request.getRequestUri()).debug();
            Response response;
            try {
                // The response handler copies the whole body into memory before execute returns,
                // so the connection is released before any mapping. A missing entity becomes an
                // empty array with a null content type.
                response = http.execute(request, r -> new Response(r.getCode(),
                        r.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(r.getEntity()),
                        r.getEntity() == null ? null : r.getEntity().getContentType()));
            } catch (IOException e) {
                // Connection failures and timeouts surface as IOException and are wrapped in
                // RestClientException with the cause kept; they are not retried.
                throw log.entry("rest_client_request_failure").context(ctx).with("client", name)
                        .with("uri", request.getRequestUri())
                        .exception(e, RestClientException::new);
            }
            // A retry happens only on 401, only when auth is in use, only once, and only if the
            // handler opts in. A second 401 reaches read and fails there as a non-2xx status.
            if (response.status == HttpStatus.SC_UNAUTHORIZED && !noAuth && !retried
                    && authHandler != null && authHandler.retryOnUnauthorized()) {
                authHandler.reset();
                retried = true;
                continue;
            }
            return read(ctx, request, response, type);
        }
    }

    /**
     * The checks run in a fixed order: 404 first, so it gets its own exception type; then every
     * other status outside 2xx; then an empty body; then decoding.
     */
    private <T> T read(TracingContext ctx, ClassicHttpRequest request, Response response, JavaType type) {
        if (response.status == HttpStatus.SC_NOT_FOUND) {
            throw log.entry("rest_client_not_found").context(ctx).with("client", name)
                    .with("uri", request.getRequestUri())
                    .exception(HttpNotFoundException::new);
        }
        // SC_SUCCESS is 200 and SC_REDIRECTION is 300, so 204 passes while 302 and 500 throw. The
        // body is decoded as UTF-8 for the log whatever its real charset.
        if (response.status < HttpStatus.SC_SUCCESS || response.status >= HttpStatus.SC_REDIRECTION) {
            throw log.entry("rest_client_error_status").context(ctx).with("client", name)
                    .with("uri", request.getRequestUri()).with("status", response.status)
                    .with("body", new String(response.body, StandardCharsets.UTF_8))
                    .exception(RestClientException::new);
        }
        // Any 2xx with no bytes, such as 204, returns null for every requested type, so callers
        // must accept null.
        if (response.body.length == 0) return null;
        // The body is rewrapped with its original content type, so the chosen mapper sees the
        // charset and other parameters.
        HttpEntity entity = new ByteArrayEntity(response.body,
                response.contentType == null ? null : ContentType.parse(response.contentType));
        try {
            return mapper(entity).readEntity(entity, type);
        } catch (IOException | ParseException | JsonParsingException | CsvDeserializationException | IllegalArgumentException e) {
            throw log.entry("rest_client_read_body_failure").context(ctx).with("client", name)
                    .with("uri", request.getRequestUri())
                    .exception(e, RestClientException::new);
        }
    }

    /**
     * The mapper for the entity's content type: plain text when the entity names no type, JSON,
     * including {@code +json} types, when it names one that none of the others reads.
     */
    static EntityMapper mapper(HttpEntity entity) {
        String mimeType = ContentTypeUtil.contentType(entity).getMimeType().toLowerCase(Locale.ROOT);
        if (mimeType.equals(ContentTypeUtil.APPLICATION_ZIP.getMimeType())) return HttpZipMapper.of();
        if (mimeType.equals(ContentTypeUtil.TEXT_CSV.getMimeType())) return HttpCsvMapper.of();
        if (mimeType.equals(ContentTypeUtil.OCTET_STREAM.getMimeType())) return HttpOctetStreamMapper.of();
        if (mimeType.equals(ContentTypeUtil.PLAIN_TEXT.getMimeType())) return HttpPlainTextMapper.of();
        return HttpJsonMapper.of();
    }

    @Override
    public void close() throws IOException {
        http.close();
    }

    /**
     * A buffered copy of the status, body and raw Content-Type header value that outlives the
     * Apache response.
     */
    private static final class Response {
        final int status;
        final byte[] body;
        @Nullable final String contentType;

        Response(int status, byte[] body, @Nullable String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    /**
     * Setters may be called in any order, and a later call overwrites an earlier one. build reads
     * the fields as they stand at that moment.
     */
    public static class Builder {
        private final TracingContext ctx;
        private final String name;
        private String endpoint;
        private AuthHandler authHandler;
        private Proxy proxy;
        private TrustStoreConfig trustStoreConfig;
        private Long timeout;
        private Long keepAlive;
        /**
         * Decides how a missing endpoint is reported: against the configuration property when a
         * configuration was read, else as IllegalArgumentException.
         */
        private boolean configRead;

        private Builder(TracingContext ctx, String name) {
            this.ctx = ctx;
            this.name = name;
        }

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /** Sets what the configuration holds among the URL, timeout and keep-alive; the rest stays. */
        public Builder configuration(PropertyValueMap configuration) {
            // Set before any key is read, so even an empty configuration counts as read. The test
            // expects RestClientConfigException for API_ENDPOINT in that case.
            configRead = true;
            configuration.get(RestClientConfiguration.API_ENDPOINT).ifPresent(this::endpoint);
            // BigDecimal.longValue drops any fraction, so 1500.9 ms becomes 1500.
            configuration.get(RestClientConfiguration.TIMEOUT).map(BigDecimal::longValue).ifPresent(this::timeout);
            configuration.get(RestClientConfiguration.KEEP_ALIVE).map(BigDecimal::longValue).ifPresent(this::keepAlive);
            return this;
        }

        /** Same as the PropertyValueMap overload, reading the settings by key. */
        public Builder configuration(ConnectionConfiguration configuration) {
            configRead = true;
            // Keys that are absent leave the earlier value in place, exactly as in the
            // PropertyValueMap overload.
            configuration.getStringOptional(RestClientConfiguration.API_ENDPOINT_KEY).ifPresent(this::endpoint);
            configuration.getLongOptional(RestClientConfiguration.TIMEOUT_KEY).ifPresent(this::timeout);
            configuration.getLongOptional(RestClientConfiguration.KEEP_ALIVE_KEY).ifPresent(this::keepAlive);
            return this;
        }

        /** Null means no authentication. */
        public Builder authHandler(@Nullable AuthHandler authHandler) {
            this.authHandler = authHandler;
            return this;
        }

        /** Null means no proxy. */
        public Builder proxy(@Nullable Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder trustStoreConfig(@Nullable TrustStoreConfig trustStoreConfig) {
            this.trustStoreConfig = trustStoreConfig;
            return this;
        }

        /** In milliseconds. */
        public Builder timeout(Long timeout) {
            this.timeout = timeout;
            return this;
        }

        /** In milliseconds. */
        public Builder keepAlive(Long keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public RestClient build() {
            if (endpoint == null) {
                throwConfigException(configRead, RestClientConfiguration.API_ENDPOINT, "API endpoint is required");
            }
            endpoint = endpoint.replaceAll("/+$", "");
            PoolingHttpClientConnectionManagerBuilder connections = PoolingHttpClientConnectionManagerBuilder.create();
            RequestConfig.Builder requests = RequestConfig.custom();
            // One value serves as the connect, socket and response timeout. When it is unset, the
            // library defaults apply.
            if (timeout != null) {
                connections.setDefaultConnectionConfig(ConnectionConfig.custom()
                        .setConnectTimeout(Timeout.ofMilliseconds(timeout))
                        .setSocketTimeout(Timeout.ofMilliseconds(timeout)).build());
                requests.setResponseTimeout(Timeout.ofMilliseconds(timeout));
            }
            if (keepAlive != null) requests.setConnectionKeepAlive(TimeValue.ofMilliseconds(keepAlive));
            // Without a trust store, or when it yields no SSLContext, the connection manager keeps
            // its default TLS setup.
            SSLContext sslContext = trustStoreConfig != null ? trustStoreConfig.sslContext() : null;
            if (sslContext != null) {
                connections.setTlsSocketStrategy(ClientTlsStrategyBuilder.create()
                        .setSslContext(sslContext)
                        .setHostnameVerifier(trustStoreConfig.isBypass() ? NoopHostnameVerifier.INSTANCE : null)
                        .buildClassic());
            }
            HttpClientBuilder http = HttpClientBuilder.create()
                    .setConnectionManager(connections.build())
                    .setDefaultRequestConfig(requests.build());
            if (proxy != null) {
                // A proxy with no scheme is reached over plain http.
                HttpHost proxyHost = new HttpHost(Objects.requireNonNullElse(proxy.getScheme(), "http"),
                        proxy.getHostname(), proxy.getPort());
                http.setProxy(proxyHost);
                // Proxy credentials are set only when a username exists, scoped to the proxy host,
                // with a missing password sent as empty.
                if (proxy.getUsername() != null) {
                    BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                    credentials.setCredentials(new AuthScope(proxyHost), new UsernamePasswordCredentials(
                            proxy.getUsername(), Objects.requireNonNullElse(proxy.getPassword(), "").toCharArray()));
                    http.setDefaultCredentialsProvider(credentials);
                }
            }
            log.entry("rest_client_built").context(ctx).with("client", name).with("endpoint", endpoint)
                    .with("proxy", proxy != null).debug();
            // The built client takes the builder's name, endpoint and handler, so changing the
            // builder afterwards does not change the client.
            return new RestClient(this, http.build());
        }
    }
}
