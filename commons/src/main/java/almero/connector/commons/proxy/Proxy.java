/*
 * Holds one proxy's scheme, host, port and optional credentials, assembled by the nested Builder
 * from explicit setters, a ConnectionConfiguration or a PropertyValueMap. Values are stored in the
 * builder in call order, so later calls overwrite earlier ones. build() decides the result from
 * hostname and port alone. It returns a Proxy when both are set and null when neither is. When
 * only one is set, it passes the missing property to throwConfigException together with whether a
 * configuration source was read.
 */
package almero.connector.commons.proxy;

import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_HOSTNAME;
import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_HOSTNAME_KEY;
import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_PASSWORD;
import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_PASSWORD_KEY;
import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_PORT;
import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_PORT_KEY;
import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_SCHEME;
import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_SCHEME_KEY;
import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_USERNAME;
import static almero.connector.commons.proxy.ProxyCommonConfiguration.PROXY_USERNAME_KEY;
import static almero.connector.commons.proxy.ProxyConfigException.throwConfigException;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.jdk.PropertyValueMap;

/**
 * A generic proxy
 */
public class Proxy {

    @Nullable
    private final String scheme;

    @NotNull
    private final String hostname;

    private final int port;

    @Nullable
    private final String username;

    @Nullable
    private final String password;

    /**
     * Creates a new proxy. Result depends on the builder
     *
     * @throws NullPointerException if {@code hostname} or {@code port} is {@code null}
     */
    public Proxy(@NotNull Builder builder) {
        // Only hostname and port are checked here, because this public constructor can also be
        // reached with a builder that build() never validated.
        this.scheme = builder.scheme;
        this.hostname = Objects.requireNonNull(builder.hostname);
        // requireNonNull on the boxed Integer throws before the value is unboxed into the int
        // field, instead of failing with an unboxing error.
        this.port = Objects.requireNonNull(builder.port);
        this.username = builder.username;
        this.password = builder.password;
    }

    /**
     * @return the scheme
     */
    @Nullable
    public String getScheme() {
        return scheme;
    }

    /**
     * @return the remote host
     */
    @NotNull
    public String getHostname() {
        return hostname;
    }

    /**
     * @return the remote port
     */
    public int getPort() {
        return port;
    }


    /**
     * @return the user name for user/password based authentication
     */
    @Nullable
    public String getUsername() {
        return username;
    }

    /**
     * @return the password for user/password based authentication
     */
    @Nullable
    public String getPassword() {
        return password;
    }

    /**
     * @return a new builder
     */
    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Builder fields are boxed or nullable so that "not set" can be told apart from a set
         * value, which build() relies on.
         */
        private String scheme;
        private String hostname;
        private Integer port;
        private String username;
        private String password;
        /**
         * Set by either configuration method and never cleared, then forwarded to
         * throwConfigException when hostname or port is missing.
         */
        private boolean configRead = false;

        /**
         * Private, so the only way to get a builder from outside this class is Proxy.builder().
         */
        private Builder() {

        }

        /**
         * Reads configuration from a {@link ConnectionConfiguration}
         */
        public Builder configuration(@NotNull ConnectionConfiguration configuration) throws InvalidConfigurationException {
            // Each key overwrites a field only when it is present in the configuration, so absent
            // keys keep values from earlier setter calls.
            configRead = true;
            configuration.getStringOptional(PROXY_SCHEME_KEY).ifPresent(this::scheme);
            configuration.getStringOptional(PROXY_HOSTNAME_KEY).ifPresent(this::hostname);
            // Long.intValue keeps the low 32 bits, so an out-of-range port wraps silently, for
            // example 4294967376 becomes 80.
            configuration.getLongOptional(PROXY_PORT_KEY).map(Long::intValue).ifPresent(this::port);
            configuration.getStringOptional(PROXY_USERNAME_KEY).ifPresent(this::username);
            configuration.getStringOptional(PROXY_PASSWORD_KEY).ifPresent(this::password);
            return this;
        }

        /**
         * Reads configuration from a {@link PropertyValueMap}
         */
        public Builder configuration(@NotNull PropertyValueMap configuration) {
            configRead = true;
            // Values are read through the typed property descriptors rather than the string keys
            // used by the ConnectionConfiguration overload.
            configuration.get(PROXY_SCHEME).ifPresent(v -> this.scheme = v);
            configuration.get(PROXY_HOSTNAME).ifPresent(v -> this.hostname = v);
            // BigDecimal.intValue drops any fraction, so 8080.9 becomes 8080.
            configuration.get(PROXY_PORT).map(BigDecimal::intValue).ifPresent(v -> this.port = v);
            configuration.get(PROXY_USERNAME).ifPresent(v -> this.username = v);
            configuration.get(PROXY_PASSWORD).ifPresent(v -> this.password = v);
            return this;
        }

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder port(Integer port) {
            this.port = port;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        /**
         * @return the proxy, or {@code null} when neither hostname nor port is set
         */
        @Nullable
        public Proxy build() {
            // Scheme, username and password play no part in the decision, so credentials without a
            // host still yield null.
            if (this.hostname != null && this.port != null) {
                return new Proxy(this);
            }
            if (this.hostname != null) {
                return throwConfigException(configRead, PROXY_PORT, "Proxy port is required when a hostname is provided");
            }
            if (this.port != null) {
                return throwConfigException(configRead, PROXY_HOSTNAME, "Proxy hostname is required when a port is provided");
            }
            // Returning null lets callers treat "no proxy configured" as normal rather than as an
            // error.
            return null;
        }
    }
}
