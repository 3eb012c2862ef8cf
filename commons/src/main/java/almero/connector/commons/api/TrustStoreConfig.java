/*
 * Turns four TLS settings from a connector's property map into an SSLContext. of reads the path,
 * password, type and bypass flag once. sslContext then picks trust managers in a fixed order:
 * bypass wins over a path, and with neither it returns null so the caller keeps the JVM's
 * defaults. A failure to read the store or build the context is rethrown as a configuration error
 * tied to the path setting.
 */
package almero.connector.commons.api;

import static java.util.UUID.fromString;
import static almero.connector.jdk.ConnectorBuilders.passwordConfig;
import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectorConfigurationException;
import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Which certificates a TLS connection trusts: those of a trust store file, every certificate when
 * bypass is on, or the JVM's defaults when neither is set.
 */
public class TrustStoreConfig {

    /**
     * A file path, resolved against the working directory when relative; it is read only when
     * bypass is off.
     */
    public static final StringSourceConnectionConfigurationProperty TLS_TRUSTSTORE_PATH_CONF = stringConfig(
        fromString("5b0e7c46-1d2f-4a8e-9f3b-6c1d2e3f4a51"),
        ConfigPropertyKey.of("tls.truststore.path"),
        "Trust Store Path"
    );

    /**
     * When unset, the store is loaded with a null password rather than an empty one.
     */
    public static final PasswordSourceConnectionConfigurationProperty TLS_TRUSTSTORE_PASSWORD_CONF = passwordConfig(
        fromString("8a6f1d2c-3b4e-4c5d-8e7f-9a0b1c2d3e42"),
        ConfigPropertyKey.of("tls.truststore.password"),
        "Trust Store Password"
    );

    /** A KeyStore type such as PKCS12 or JKS; the JVM's default type when unset. */
    public static final StringSourceConnectionConfigurationProperty TLS_TRUSTSTORE_TYPE_CONF = stringConfig(
        fromString("c3d4e5f6-0718-4293-a4b5-c6d7e8f90a13"),
        ConfigPropertyKey.of("tls.truststore.type"),
        "Trust Store Type"
    );

    /** "true" trusts any certificate and host name. */
    public static final StringSourceConnectionConfigurationProperty TLS_BYPASS_CONF = stringConfig(
        fromString("e1f2a3b4-c5d6-4e7f-8091-a2b3c4d5e6f7"),
        ConfigPropertyKey.of("tls.bypass"),
        "Bypass TLS Verification"
    );

    @Nullable private final String path;
    @Nullable private final String password;
    @Nullable private final String type;
    private final boolean bypass;

    private TrustStoreConfig(@Nullable String path, @Nullable String password, @Nullable String type, boolean bypass) {
        this.path = path;
        this.password = password;
        this.type = type;
        this.bypass = bypass;
    }

    /**
     * A missing setting becomes null. The bypass flag goes through Boolean.parseBoolean, so only
     * "true" in any case turns it on; "yes" or "1" leave it off.
     */
    public static TrustStoreConfig of(PropertyValueMap configuration) {
        return new TrustStoreConfig(
            configuration.get(TLS_TRUSTSTORE_PATH_CONF).orElse(null),
            configuration.get(TLS_TRUSTSTORE_PASSWORD_CONF).orElse(null),
            configuration.get(TLS_TRUSTSTORE_TYPE_CONF).orElse(null),
            configuration.get(TLS_BYPASS_CONF).map(Boolean::parseBoolean).orElse(false));
    }

    public boolean isBypass() {
        return bypass;
    }

    /**
     * @return the SSL context to use, or null when the JVM's defaults apply
     * @throws ConnectorConfigurationException when the trust store cannot be read
     */
    @Nullable
    public SSLContext sslContext() {
        try {
            TrustManager[] trustManagers;
            if (bypass) {
                trustManagers = new TrustManager[] {new TrustAll()};
            } else if (path != null) {
                // With no type set, KeyStore.getDefaultType() picks the format, so a file in
                // another format fails at load.
                KeyStore store = KeyStore.getInstance(type != null ? type : KeyStore.getDefaultType());
                // Try-with-resources closes the file even when load throws on a wrong password or
                // format.
                try (InputStream in = Files.newInputStream(Path.of(path))) {
                    store.load(in, password != null ? password.toCharArray() : null);
                }
                // The factory's default algorithm makes the loaded certificates the trust anchors
                // for this context, in place of the JVM's own.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(store);
                trustManagers = factory.getTrustManagers();
            } else {
                return null;
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; a null SecureRandom
            // takes the default source.
            context.init(null, trustManagers, null);
            return context;
        } catch (IOException | GeneralSecurityException e) {
            // The error names the path setting even when the cause is the password, the type or
            // SSLContext itself.
            throw new ConnectorConfigurationException(TLS_TRUSTSTORE_PATH_CONF, "Cannot load the trust store: " + e.getMessage(), e);
        }
    }

    /**
     * Both check methods return without throwing, so any chain passes, even an empty or
     * self-signed one.
     */
    private static final class TrustAll implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array rather than null, so callers that iterate the accepted
            // issuers get no entries.
            return new X509Certificate[0];
        }
    }
}
