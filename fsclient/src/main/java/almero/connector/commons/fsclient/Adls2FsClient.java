/*
 * Reads from Azure Data Lake Storage Gen2: lists files recursively under a path and opens file
 * contents as streams. Each call first checks that the URL is an Adls2FsUrl. It then fetches a
 * DataLakeServiceClient cached per host, building it on first use with the optional proxy and a
 * credential taken from the shared Adls2Config. Cached clients stay for the lifetime of this
 * object, and close releases nothing.
 */
package almero.connector.commons.fsclient;

import com.azure.core.http.HttpClient;
import com.azure.core.http.ProxyOptions;
import com.azure.core.util.HttpClientOptions;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.azure.storage.common.StorageSharedKeyCredential;
import com.azure.storage.file.datalake.DataLakeFileClient;
import com.azure.storage.file.datalake.DataLakeServiceClient;
import com.azure.storage.file.datalake.DataLakeServiceClientBuilder;
import com.azure.storage.file.datalake.models.ListPathsOptions;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;

/**
 * Remote file system client for Azure Data Lake Store v2.
 */
final public class Adls2FsClient extends FsClient {
  private static final SimpleLogger log = SimpleLogger.of(Adls2FsClient.class);
  /**
   * Service clients keyed by URL host, so every container on the same account endpoint reuses one
   * client; entries are never removed.
   */
  private final Map<String, DataLakeServiceClient> clientMap = new HashMap<>();
  private @NotNull final Adls2Config config;

  private Adls2FsClient(@NotNull Adls2Config config) {
    this.config = Objects.requireNonNull(config);
  }

  public static Adls2FsClient create(@NotNull Adls2Config config) {
    return new Adls2FsClient(config);
  }

  /** no-op */
  @Override
  public void close() {
    // no-op
  }

  /**
   * The service returns item names as full paths inside the container, hence the relativize
   * against the prefix so callers get names relative to the requested path. The second listPaths
   * argument is the timeout, left null.
   */
  @Override
  public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
    log.entry("fs_client_adls2_list_files").context(ctx).with("url", url).debug();
    final Adls2FsUrl azUrl = checkUrl(ctx, url);
    final DataLakeServiceClient client = client(ctx, azUrl);
    final FsPath prefix = azUrl.path();
    return client.getFileSystemClient(azUrl.container()).
            listPaths(new ListPathsOptions().setPath(prefix.toString()).setRecursive(true), null)
      .stream()
      .map(item -> prefix.relativize(FsPath.of(item.getName())));
  }

  /**
   * Returns null instead of throwing when the file does not exist, the same contract FileFsClient
   * keeps; the existence check costs one extra request before the read. The caller owns the
   * returned stream and must close it.
   */
  @Override
  public InputStream inputStream(TracingContext ctx, FsUrl url) {
		log.entry("fs_client_adls2_input_stream").context(ctx).with("url", url).debug();
    final Adls2FsUrl azUrl = checkUrl(ctx, url);
    final DataLakeServiceClient client = client(ctx, azUrl);
    final DataLakeFileClient fileClient = client.getFileSystemClient(azUrl.container()).
      getFileClient(azUrl.path().toString());
    if (!fileClient.exists()) {
      return null;
    }
    return fileClient.openInputStream().getInputStream();
  }

  /**
   * Builds the client only on the first request for a host, so proxy or credential errors are
   * logged with the ctx of that first call. The same HttpClient goes to the credential builder, so
   * token requests also follow the proxy; with no proxy the SDK default HTTP client is used.
   */
  private DataLakeServiceClient client(TracingContext ctx, Adls2FsUrl url) {
    final String host = url.host();
    return clientMap.computeIfAbsent(host, k -> {
      DataLakeServiceClientBuilder builder =
        new DataLakeServiceClientBuilder().endpoint("https://" + host);
      HttpClientOptions httpOptions = httpClientOptions(ctx);
      HttpClient httpClient;
      if (httpOptions != null) {
        httpClient = HttpClient.createDefault(httpOptions);
        builder.httpClient(httpClient);
      } else {
        httpClient = null;
      }
      addCredential(ctx, builder, httpClient);
      return builder.buildClient();
    });
  }

  /**
   * Returns null when no proxy is configured. The scheme is upper-cased and matched to a
   * ProxyOptions.Type name, so "socks5" maps to SOCKS5 and a missing scheme means HTTP; a name
   * with no matching type makes valueOf throw IllegalArgumentException. The hostname is resolved
   * once here, and a host that cannot be resolved fails client creation with FsClientException.
   */
  private HttpClientOptions httpClientOptions(TracingContext ctx) {
    Proxy proxy = config.proxy();
    try {
      if (proxy == null) {
        return null;
      } else {
        int port = proxy.getPort();
        ProxyOptions.Type scheme = Optional.ofNullable(proxy.getScheme())
          .map(s -> ProxyOptions.Type.valueOf(s.toUpperCase(Locale.ROOT))).orElse(ProxyOptions.Type.HTTP);
        InetAddress inetAddr = InetAddress.getByName(proxy.getHostname());
        InetSocketAddress pAddress = new InetSocketAddress(inetAddr, port);
        ProxyOptions proxyOptions = new ProxyOptions(scheme, pAddress);
        String proxyUser = proxy.getUsername();
        String proxyPass = proxy.getPassword();
        // Proxy authentication is applied only when both username and password are set; either one
        // alone is ignored.
        if (proxyUser != null && proxyPass != null) {
          proxyOptions.setCredentials(proxyUser, proxyPass);
        }
        return new HttpClientOptions().setProxyOptions(proxyOptions);
      }
    } catch (UnknownHostException e) {
      throw log.entry("fs_client_adls2_client_proxy_unknown_host").context(ctx).exception(e, FsClientException::new);
    }
  }

  /**
   * Uses service-principal auth when tenant id, client id and secret are all present. Otherwise it
   * falls back to account name and shared key, and throws FsClientException if either of those is
   * missing too. A partial principal set together with a full key set therefore uses the key.
   */
  private void addCredential(
          TracingContext ctx,
          @NotNull DataLakeServiceClientBuilder builder,
          @Nullable HttpClient httpClient) {
    String tenantId = config.tenantId();
    String clientId = config.clientId();
    String clientSecret = config.clientSecret();
    if (tenantId != null && clientId != null && clientSecret != null) {
      ClientSecretCredentialBuilder credBuilder = new ClientSecretCredentialBuilder()
        .tenantId(tenantId).clientId(clientId).clientSecret(clientSecret);
      if (httpClient != null) {
        credBuilder.httpClient(httpClient);
      }
      builder.credential(credBuilder.build());
    } else {
      String accountName = config.accountName();
      String accountKey = config.accountKey();
      if (accountName == null || accountKey == null) {
        throw log.entry("fs_client_adls2_no_credentials").context(ctx).exception(FsClientException::new);
      }
      builder.credential(new StorageSharedKeyCredential(accountName, accountKey));
    }
  }

  /**
   * Rejects any other kind of FsUrl with IllegalArgumentException, logging its class, so a
   * misrouted URL fails before any network call.
   */
  private static Adls2FsUrl checkUrl(TracingContext ctx, FsUrl url) {
    if (!(url instanceof Adls2FsUrl)) {
      throw log.entry("fs_client_adls2_unsupported_url").context(ctx)
        .with("url", url).with("class", url.getClass().getName()).exception(IllegalArgumentException::new);
    }
    return (Adls2FsUrl)url;
  }
}
