/*
 * Tests that Proxy.builder reads the same proxy settings from a typed PropertyValueMap and from a
 * ConnectionConfiguration of strings. It also checks that no settings give no proxy, and that a
 * host without a port, or a port without a host, is reported against the missing property. Values
 * set by hand instead of read from configuration are expected to fail with
 * IllegalArgumentException. This follows the configRead switch in
 * ProxyConfigException.throwConfigException.
 */
package almero.connector.commons.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import almero.connector.ConnectionConfiguration;
import almero.connector.jdk.PropertyValueMap;

class ProxyTest {

    @Test
    void buildsAFullProxyFromBothConfigurationTypes() {
        // In the map the port is a BigDecimal. In the connection configuration every value, the
        // port included, is a string under a "proxy." key. Both must give equal proxies.
        Proxy fromMap = Proxy.builder().configuration(PropertyValueMap.create()
                .put(ProxyCommonConfiguration.PROXY_SCHEME, "http")
                .put(ProxyCommonConfiguration.PROXY_HOSTNAME, "proxy.local")
                .put(ProxyCommonConfiguration.PROXY_PORT, new BigDecimal("3128"))
                .put(ProxyCommonConfiguration.PROXY_USERNAME, "u")
                .put(ProxyCommonConfiguration.PROXY_PASSWORD, "p")).build();
        Proxy fromConnection = Proxy.builder().configuration(ConnectionConfiguration.of("c", Map.of(
                "proxy.scheme", "http", "proxy.hostname", "proxy.local", "proxy.port", "3128",
                "proxy.username", "u", "proxy.password", "p"))).build();
        for (Proxy proxy : new Proxy[] {fromMap, fromConnection}) {
            assertEquals("http", proxy.getScheme());
            assertEquals("proxy.local", proxy.getHostname());
            // Both 3128 forms, the BigDecimal and the string "3128", read back as the int 3128.
            assertEquals(3128, proxy.getPort());
            assertEquals("u", proxy.getUsername());
            assertEquals("p", proxy.getPassword());
        }
    }

    @Test
    void noProxySettingsGiveNoProxy() {
        // Empty settings from either source build to null rather than throwing.
        assertNull(Proxy.builder().configuration(PropertyValueMap.create()).build());
        assertNull(Proxy.builder().configuration(ConnectionConfiguration.of("c", Map.of())).build());
    }

    @Test
    void aHostnameWithoutPortIsRejectedAgainstThePortProperty() {
        // A hostname with no port is reported against PROXY_PORT. A port with no hostname is
        // reported against PROXY_HOSTNAME.
        ProxyConfigException fromMap = assertThrows(ProxyConfigException.class, () -> Proxy.builder()
                .configuration(PropertyValueMap.create().put(ProxyCommonConfiguration.PROXY_HOSTNAME, "h")).build());
        assertSame(ProxyCommonConfiguration.PROXY_PORT, fromMap.getProperty());
        ProxyConfigException fromConnection = assertThrows(ProxyConfigException.class, () -> Proxy.builder()
                .configuration(ConnectionConfiguration.of("c", Map.of("proxy.port", "8080"))).build());
        assertSame(ProxyCommonConfiguration.PROXY_HOSTNAME, fromConnection.getProperty());
        // Set by hand rather than read from configuration, the same gap is a misuse of the builder.
        assertThrows(IllegalArgumentException.class, () -> Proxy.builder().hostname("h").build());
    }
}
