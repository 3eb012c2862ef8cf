/*
 * Routes each file operation to the store-specific client that matches the URL's FsName. create
 * builds one client per enabled store from a CompositeConfig and fails fast if an enabled store
 * lacks its config. listFiles and inputStream look up the client by url.fsName() and delegate to
 * it. close closes every held client in FsName declaration order.
 */
package almero.connector.commons.fsclient;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

public class CompositeFsClient extends FsClient {
  private static final SimpleLogger log = SimpleLogger.of(CompositeFsClient.class);
  /**
   * One client per FsName. EnumMap iterates in enum order, which fixes the order in which close
   * visits the clients.
   */
  private final EnumMap<FsName, FsClient> clientMap = new EnumMap<>(FsName.class);

  /**
   * Copies the given entries into its own map, so later changes to the caller's map do not affect
   * routing; a null map throws NullPointerException.
   */
  public CompositeFsClient(Map<FsName, FsClient> clientMap) {
    this.clientMap.putAll(Objects.requireNonNull(clientMap));
  }

  /**
   * FILE needs no config. For S3, GS and ADLS2, a null sub-config while the store is enabled
   * throws IllegalArgumentException. Example: enabledFs {S3} with a null s3Config fails here
   * rather than at first use.
   */
  public static CompositeFsClient create(CompositeConfig config) {
    EnumMap<FsName, FsClient> clients = new EnumMap<>(FsName.class);
    EnumSet<FsName> enabledFs = config.enabledFs();
    if (enabledFs.contains(FsName.FILE)) {
      clients.put(FsName.FILE, new FileFsClient());
    }
    if (enabledFs.contains(FsName.S3)) {
      S3Config s3Config = config.s3Config();
      if (s3Config == null) {
        throw log.entry("fs_client_composite_create_no_s3_config_failure")
          .with("enabled_fs", enabledFs)
          .exception(IllegalArgumentException::new);
      }
      clients.put(FsName.S3, S3FsClient.create(s3Config));
    }
    if (enabledFs.contains(FsName.GS)) {
      GsConfig gsConfig = config.gsConfig();
      if (gsConfig == null) {
        throw log.entry("fs_client_composite_create_no_gs_config_failure")
          .with("enabled_fs", enabledFs)
          .exception(IllegalArgumentException::new);
      }
      clients.put(FsName.GS, GsFsClient.create(gsConfig));
    }
    if (enabledFs.contains(FsName.ADLS2)) {
      Adls2Config adls2Config = config.adls2Config();
      if (adls2Config == null) {
        throw log.entry("fs_client_composite_create_no_adls2_config_failure")
                .with("enabled_fs", enabledFs)
                .exception(IllegalArgumentException::new);
      }
      clients.put(FsName.ADLS2, Adls2FsClient.create(adls2Config));
    }
    return new CompositeFsClient(clients);
  }

  @Override
  public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
    FsClient client = fsClient(ctx, url);
    return client.listFiles(ctx, url);
  }

  @Override
  public InputStream inputStream(TracingContext ctx, FsUrl url) {
    FsClient client = fsClient(ctx, url);
    return client.inputStream(ctx, url);
  }

  /**
   * Throws IllegalArgumentException when no client was built for the URL's store, for example an
   * ADLS2 URL on a client created with only FILE enabled.
   */
  @NotNull
  private FsClient fsClient(TracingContext ctx, FsUrl url) {
    FsClient client = clientMap.get(url.fsName());
    if (client == null) {
      throw log.entry("fs_client_composite_no_client_for_fsname_failure")
        .context(ctx)
        .with("fs_name", url.fsName())
        .with("url", url)
        .exception(IllegalArgumentException::new);
    }
    return client;
  }

  /**
   * A RuntimeException from one client is logged and swallowed so that the remaining clients still
   * get closed.
   */
  @Override
  public void close() {
    for (Map.Entry<FsName, FsClient> entry : clientMap.entrySet()) {
      try {
        entry.getValue().close();
      } catch (RuntimeException e) {
        log.entry("fs_client_composite_close_client_failure")
          .with("fs_name", entry.getKey())
          .error(e);
      }
    }
  }
}
