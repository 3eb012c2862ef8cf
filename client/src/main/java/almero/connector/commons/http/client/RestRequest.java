/*
 * Holds one POST for RestClient.post: the JavaType to read back, the tracing context, the target
 * URI parts, query pairs, headers and options. The Builder collects these, starting from empty
 * lists, no options and no path. build copies the settings into final package-visible fields,
 * which RestClient reads directly. The type is fixed when the builder is created; every other
 * setting may be changed or left unset.
 */
package almero.connector.commons.http.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import java.net.URI;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;

/** A request for {@link RestClient#post}: where it goes, what it carries and the type it reads back. */
public final class RestRequest<T> {
    final JavaType type;
    final TracingContext ctx;
    @Nullable final URI base;
    final String path;
    final List<Pair<String, String>> queryParams;
    final List<Pair<String, String>> headers;
    final Set<RestOptions> options;

    private RestRequest(Builder<T> builder) {
        type = builder.type;
        ctx = builder.ctx;
        base = builder.base;
        // A null path becomes "", so endpoint plus path never ends in the text "null".
        path = builder.path != null ? builder.path : "";
        queryParams = builder.queryParams;
        headers = builder.headers;
        options = builder.options;
    }

    /**
     * Both factories resolve the response type through the JSON mapper's type factory, matching
     * what RestClient.get does.
     */
    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(HttpJsonMapper.of().constructType(type));
    }

    public static <T> Builder<T> builder(TypeReference<T> type) {
        return new Builder<>(HttpJsonMapper.of().constructType(type));
    }

    public static final class Builder<T> {
        private final JavaType type;
        private TracingContext ctx;
        /**
         * When set, RestClient uses this URI as the whole address and ignores path.
         */
        private URI base;
        private String path;
        private List<Pair<String, String>> queryParams = List.of();
        private List<Pair<String, String>> headers = List.of();
        private Set<RestOptions> options = EnumSet.noneOf(RestOptions.class);

        private Builder(JavaType type) {
            this.type = type;
        }

        public Builder<T> ctx(TracingContext ctx) {
            this.ctx = ctx;
            return this;
        }

        /** An absolute URL that replaces the client's endpoint and the path. */
        public Builder<T> base(URI base) {
            this.base = base;
            return this;
        }

        /** Appended to the client's endpoint. */
        public Builder<T> path(String path) {
            this.path = path;
            return this;
        }

        public Builder<T> queryParams(List<Pair<String, String>> queryParams) {
            // List.copyOf takes a snapshot, so later changes to the caller's list don't reach the
            // request. It also rejects null elements.
            this.queryParams = List.copyOf(queryParams);
            return this;
        }

        public Builder<T> headers(List<Pair<String, String>> headers) {
            // Headers are copied the same way. RestClient adds them before the auth headers, which
            // overwrite any header of the same name.
            this.headers = List.copyOf(headers);
            return this;
        }

        public Builder<T> options(RestOptions... options) {
            // The options are copied into an EnumSet, so repeated options collapse into one and
            // iteration follows declaration order.
            this.options = EnumSet.copyOf(List.of(options));
            return this;
        }

        public RestRequest<T> build() {
            return new RestRequest<>(this);
        }
    }
}
