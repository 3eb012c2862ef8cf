/*
 * Builds a Power BI connection from a connection configuration. newConnection creates an
 * OAuth2-authenticated REST client for the Power BI API and wraps it in a direct repository
 * limited by a workspace filter. When caching is on, that repository is handed to a cached
 * repository configured with a cache path and time-to-live. The chosen repository, a contact
 * filter and the inventory-only-reports flag go into the returned PowerBiConnection. Cache and
 * REST client configuration errors are rethrown as InvalidConfigurationException.
 */
package almero.connector.powerbi.v2;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.pf4j.Extension;

import almero.connector.ConnectionConfiguration;
import almero.connector.Connector;
import almero.connector.commons.cache.InvalidCacheConfigException;
import almero.connector.commons.cache.ZeeCacheConfig;
import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.RestClientConfigException;
import almero.connector.commons.http.client.RestClientConfiguration;
import almero.connector.commons.http.client.auth.OAuth2AuthHandler;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.commons.util.StringUtil;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.powerbi.v2.client.PowerBiClient;
import almero.connector.powerbi.v2.filter.ContactFilter;
import almero.connector.powerbi.v2.filter.WorkspaceFilter;
import almero.connector.powerbi.v2.repository.PowerBiCachedRepository;
import almero.connector.powerbi.v2.repository.PowerBiDirectRepository;
import almero.connector.powerbi.v2.repository.PowerBiRepository;

/**
 * PowerBiConnector manages the plugin components : PowerBiConnector and PowerBiConnection.
 */
@Extension
public class PowerBiConnector implements Connector {

  public static final String DEFAULT_POWERBI_API_ENDPOINT = "https://api.powerbi.com";
  /**
   * Formatted with the configured tenant in buildOAuth2AuthHandler to give the token endpoint.
   */
  public static final String DEFAULT_LOGIN_API_ENDPOINT = "https://login.microsoftonline.com/%s/oauth2/v2.0/token";
  public static final String DEFAULT_LOGIN_SCOPE = "https://analysis.windows.net/powerbi/api/.default";
  private static final SimpleLogger log = SimpleLogger.of(PowerBiConnector.class);
  /**
   * Matches the accent marks that NFD normalization splits off from base letters, so removing them
   * turns an accented letter into its plain one.
   */
  private static final Pattern COMBINING_DIACRITICAL_MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

  /**
   * Both defaults are 300 seconds expressed in milliseconds, which is 300000.
   */
  public static final long DEFAULT_TIMEOUT = TimeUnit.SECONDS.toMillis(300);
  public static final long DEFAULT_KEEP_ALIVE = TimeUnit.SECONDS.toMillis(300);

  public String getConnectorId() {
    return "powerbi-v2";
  }

  @Override
  public PowerBiConnection newConnection(ConnectionConfiguration configuration) throws InvalidConfigurationException {
    final String name = configuration.getConnectionName();
    TracingContext ctx = TracingContext.newConnector(name);

    log.entry("powerbi_new_connector").context(ctx).info();

    try {
      // A missing flag counts as false, so caching stays off unless it is enabled explicitly. The
      // inventory-only-reports flag below follows the same rule.
      boolean isCacheEnabled = Optional.ofNullable(configuration.getBoolean(PowerBiConfiguration.CACHE_ENABLED)).orElse(false);
      WorkspaceFilter workspaceFilter = WorkspaceFilter.of(ctx, configuration);
      PowerBiDirectRepository powerBiDirectRepository = new PowerBiDirectRepository(new PowerBiClient(buildRestClient(ctx, configuration)), workspaceFilter);
      PowerBiRepository powerBiRepository;
      if (isCacheEnabled) {
        // orElseGet calls getDefaultCache only when no cache path is configured, so the
        // scanner-home requirement applies only in that case. The TTL is an ISO-8601 duration
        // string read by Duration.parse, such as PT12H, and defaults to 23 hours.
        ZeeCacheConfig cacheConfig = ZeeCacheConfig.builder()
          .path(Optional.ofNullable(configuration.getPath(PowerBiConfiguration.CACHE_PATH)).orElseGet(() -> getDefaultCache(ctx, name)))
          .timeToLive(Optional.ofNullable(configuration.getString(PowerBiConfiguration.CACHE_TTL)).map(Duration::parse).orElse(Duration.ofHours(23L)))
          .build();
        powerBiRepository = new PowerBiCachedRepository(cacheConfig, powerBiDirectRepository);
      } else {
        powerBiRepository = powerBiDirectRepository;
      }
      ContactFilter contactFilter = ContactFilter.of(ctx, configuration);
      boolean inventoryOnlyReports = Optional.ofNullable(configuration.getBoolean(PowerBiConfiguration.INVENTORY_ONLY_REPORTS)).orElse(false);
      return new PowerBiConnection(name, inventoryOnlyReports, powerBiRepository, contactFilter);
    } catch (InvalidCacheConfigException e) {
      throw log.entry("powerbi_invalid_cache_config")
        .context(ctx)
        .with("cause", e.getMessage())
        .exception(e, InvalidConfigurationException::new);
    } catch (RestClientConfigException e) {
      throw log.entry("powerbi_invalid_rest_client_config")
        .context(ctx)
        .exception(e, InvalidConfigurationException::new);
    }
  }

  private static RestClient buildRestClient(TracingContext ctx, ConnectionConfiguration configuration) throws InvalidConfigurationException {
    // Both values are in milliseconds, and configured values override the 300-second defaults.
    Long timeout = configuration.getLongOptional(RestClientConfiguration.TIMEOUT_KEY).orElse(DEFAULT_TIMEOUT);
    Long keepAlive = configuration.getLongOptional(RestClientConfiguration.KEEP_ALIVE_KEY).orElse(DEFAULT_KEEP_ALIVE);
    log.entry("powerbi_rest_client_custom_configuration")
      .context(ctx)
      .with("timeout", timeout)
      .with("keep_alive", keepAlive)
      .debug();
    return RestClient.builder(ctx, "powerbi")
      .endpoint(DEFAULT_POWERBI_API_ENDPOINT)
      .configuration(configuration)
      .authHandler(buildOAuth2AuthHandler(configuration))
      .proxy(Proxy.builder()
        .configuration(configuration)
        .build())
      .timeout(timeout)
      .keepAlive(keepAlive)
      .build();
  }

  private static OAuth2AuthHandler buildOAuth2AuthHandler(ConnectionConfiguration configuration) {
    // When a tenant is configured, it is substituted into the login endpoint template. Without
    // one, the endpoint passed to the builder is null.
    URI defaultLoginApiEndpoint = configuration.getStringOptional(PowerBiConfiguration.POWER_BI_TENANT)
      .map(tenant -> URI.create(String.format(DEFAULT_LOGIN_API_ENDPOINT, tenant)))
      .orElse(null);
    return OAuth2AuthHandler.builder()
      .scope(DEFAULT_LOGIN_SCOPE)
      .endpoint(defaultLoginApiEndpoint)
      .configuration(configuration)
      .build();
  }

  /**
   * Default cache file under the scanner home's cache folder, named after the connection; requires
   * the almero.scanner.home system property.
   */
  private static Path getDefaultCache(TracingContext ctx, String connectionName) {
    String scannerHome = System.getProperty("almero.scanner.home");
    if (StringUtil.nonEmpty(scannerHome)) {
      log.entry("powerbi_new_connector_default_cache")
        .context(ctx)
        .with("scanner_home", scannerHome)
        .debug();
      Path cacheFolder = Path.of(scannerHome, "cache");
      try {
        // createDirectories also succeeds when the folder already exists. An I/O failure becomes
        // InvalidCacheConfigException, which newConnection reports as a configuration error.
        Files.createDirectories(cacheFolder);
      } catch (IOException e) {
        throw new InvalidCacheConfigException("Cannot create default cache folder at : " + cacheFolder, e);
      }
      // Spaces become underscores, and NFD splits accented letters so the pattern can strip their
      // marks. For example, a connection named "Café Sales" gives "Café_Sales", which becomes the
      // file Cafe_Sales.cache in the cache folder.
      String nfdNormalizedString = Normalizer.normalize(connectionName.replace(" ", "_"), Normalizer.Form.NFD);
      log.entry("powerbi_new_connector_default_cache_name")
        .context(ctx)
        .with("cache_name", nfdNormalizedString).debug();
      return Paths.get(cacheFolder.toString(), COMBINING_DIACRITICAL_MARKS.matcher(nfdNormalizedString).replaceAll("") + ".cache");
    } else {
      // Without the property there is no default location. A cache-enabled connection must then
      // set the cache path explicitly or fail here.
      throw log.entry("powerbi_new_connector_default_cache_no_scanner_home")
        .context(ctx)
        .body("Environment variable 'almero.scanner.home' is not set, please use launch script in the bin folder or add the variable in your launcher.")
        .exception(InvalidCacheConfigException::new);
    }
  }
}
