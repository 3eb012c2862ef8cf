/*
 * Immutable, builder-constructed settings for one connection: name, multi-catalog flag,
 * fingerprint row cap, allowed servers.
 */
package almero.connector.denodo;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Connector Configuration.
 */
@Value
@Builder
public class DenodoConfig {
    String connectionName;
    boolean multiCatalogEnabled;
    long fingerprintMaxRows;
    List<String> vdpServerList;
}
