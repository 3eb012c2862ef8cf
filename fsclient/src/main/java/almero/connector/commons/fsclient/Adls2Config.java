/*
 * Immutable holder of the Azure credentials for the ADLS Gen2 client, filled from either of two
 * configuration sources. Both parse overloads read the same five keys: tenant id, client id,
 * client secret, account name and account key. Any key that is absent is stored as null, so no
 * field is required at this stage, and Adls2FsClient decides later which credential set is usable.
 * Instances come from the generated ImmutableAdls2Config builder.
 */
package almero.connector.commons.fsclient;

import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.configuration.AzureConfiguration;
import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.jdk.PropertyValueMap;

@ImmutablePojo
public abstract class Adls2Config {
  private static final SimpleLogger log = SimpleLogger.of(Adls2Config.class);

  /** Azure tenant id */
  @Nullable
  public abstract String tenantId();
  /** Azure client id */
  @Nullable
  public abstract String clientId();
  /** Azure client secret */
  @Nullable
  public abstract String clientSecret();
  /** Storage account name */
  @Nullable
  public abstract String accountName();
  /** Storage account key */
  @Nullable
  public abstract String accountKey();
  /** Proxy settings. */
  @Nullable
  public abstract Proxy proxy();

  /**
   * Reads each key from the typed property map. A missing key becomes null rather than an error,
   * so an empty map yields a config whose credential fields are all null.
   */
  public static Adls2Config parse(TracingContext ctx, PropertyValueMap configuration) {
    log.entry("fs_client_adls2_config_parse").context(ctx).debug();
    return ImmutableAdls2Config.builder()
        .tenantId(configuration.get(AzureConfiguration.AZURE_TENANT_ID).orElse(null))
        .clientId(configuration.get(AzureConfiguration.AZURE_CLIENT_ID).orElse(null))
        .clientSecret(configuration.get(AzureConfiguration.AZURE_CLIENT_SECRET).orElse(null))
        .accountName(configuration.get(AzureConfiguration.AZURE_ACCOUNT_NAME).orElse(null))
        .accountKey(configuration.get(AzureConfiguration.AZURE_ACCOUNT_KEY).orElse(null))
        .build();
  }

  /**
   * Same mapping as the PropertyValueMap overload, but each value is looked up as a string by the
   * name of its AzureConfiguration key, so both sources must use the same key names.
   */
  public static Adls2Config parse(TracingContext ctx, ConnectionConfiguration configuration) {
    log.entry("fs_client_adls2_config_parse").context(ctx).debug();
    return ImmutableAdls2Config.builder()
        .tenantId(configuration.getStringOptional(AzureConfiguration.AZURE_TENANT_ID.key().name()).orElse(null))
        .clientId(configuration.getStringOptional(AzureConfiguration.AZURE_CLIENT_ID.key().name()).orElse(null))
        .clientSecret(
            configuration.getStringOptional(AzureConfiguration.AZURE_CLIENT_SECRET.key().name()).orElse(null))
        .accountName(
            configuration.getStringOptional(AzureConfiguration.AZURE_ACCOUNT_NAME.key().name()).orElse(null))
        .accountKey(configuration.getStringOptional(AzureConfiguration.AZURE_ACCOUNT_KEY.key().name()).orElse(null))
        .build();
  }
}
