/*
 * Reads Google Cloud Storage through the FsClient interface. create turns a GsConfig into a
 * Storage client, optionally routed through an HTTP proxy, and the instance then serves listings
 * and object reads. Every operation first passes the URL through checkUrl, which accepts only a
 * BucketFsUrl whose filesystem is GS, and then uses its bucket and path. Listing returns object
 * names relative to the URL's path, and reading returns null when the object is absent.
 */
package almero.connector.commons.fsclient;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.v2.ApacheHttpTransport;
import com.google.api.gax.paging.Page;
import com.google.cloud.ReadChannel;
import com.google.cloud.http.HttpTransportOptions;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageOptions;

import java.io.InputStream;
import java.nio.channels.Channels;
import java.util.stream.Stream;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;

/**
 * Google Cloud Storage {@link FsClient}.
 *
 * <p>If this {@link FsClient} is used, the following dependency must be added to the catalog-connector:
 *
 * <pre>
 *  <dependency>
 *    <groupId>com.google.cloud</groupId>
 *    <artifactId>google-cloud-storage</artifactId>
 *  </dependency>
 * </pre>
 *
 * Optionally, google-httpclient-apache-v2 might also be included to support proxy (google-http-client is included
 * via google-cloud-storage as an `api` dependency):
 *
 * <pre>
 * <dependency>
 *   <groupId>com.google.http-client</groupId>
 *   <artifactId>google-http-client-apache-v2</artifactId>
 *   <version>${google-http-client.version}</version>
 *   <exclusions>
 *     <exclusion>
 *       <groupId>commons-logging</groupId>
 *       <artifactId>commons-logging</artifactId>
 *     </exclusion>
 *   </exclusions>
 * </dependency>
 * </pre>
 */
public final class GsFsClient extends FsClient {

  private static final SimpleLogger log = SimpleLogger.of(GsFsClient.class);
  private final Storage storage;

  private GsFsClient(Storage storage) {
    this.storage = storage;
  }

  public static GsFsClient create(GsConfig config) {
    StorageOptions.Builder storageOptions =
        StorageOptions.newBuilder().setProjectId(config.projectId()).setCredentials(config.credentials());
    Proxy proxy = config.proxy();
    // Without a proxy the client library's default transport is used. With one, a factory supplies
    // an Apache-based transport whenever the library asks for one.
    if (proxy != null) {
      HttpTransportOptions transportOptions =
          HttpTransportOptions.newBuilder()
              .setHttpTransportFactory(
                  () -> {
                    return createHttpTransport(proxy);
                  })
              .build();
      storageOptions.setTransportOptions(transportOptions);
    }
    Storage storage = storageOptions.build().getService();
    return new GsFsClient(storage);
  }

  private static HttpTransport createHttpTransport(Proxy proxy) {
    HttpClientBuilder builder = ApacheHttpTransport.newDefaultHttpClientBuilder();
    builder.setProxy(new HttpHost(proxy.getHostname(), proxy.getPort()));
    String username = proxy.getUsername();
    String password = proxy.getPassword();
    // Proxy credentials are set only when both username and password are present, and they are
    // scoped to the proxy's host and port.
    if (username != null && password != null) {
      BasicCredentialsProvider cp = new BasicCredentialsProvider();
      cp.setCredentials(
          new AuthScope(proxy.getHostname(), proxy.getPort()),
          new UsernamePasswordCredentials(username, password));
      builder.setDefaultCredentialsProvider(cp);
    }
    return new ApacheHttpTransport(builder.build());
  }

  @Override
  public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
    log.entry("fs_client_gs_list_files").context(ctx).with("url", url).debug();

    BucketFsUrl gsUrl = checkUrl(ctx, url);
    FsPath prefix = gsUrl.path();

    // The trailing "/" keeps a prefix like "data" from matching "data2/x", and an empty path lists
    // the whole bucket. No delimiter is set, so objects at every depth below the prefix are
    // returned.
    Storage.BlobListOption[] options =
        !prefix.isEmpty()
            ? new Storage.BlobListOption[] {Storage.BlobListOption.prefix(prefix + "/")}
            : new Storage.BlobListOption[] {};

    Page<Blob> list = storage.list(gsUrl.bucket(), options);

    return list.streamAll()
        .map(blob -> prefix.relativize(FsPath.of(blob.getBlobId().getName())));
  }

  @Override
  public InputStream inputStream(TracingContext ctx, FsUrl url) {
    log.entry("fs_client_gs_input_stream").context(ctx).with("url", url).debug();

    BucketFsUrl gsUrl = checkUrl(ctx, url);
    // The object name is the whole path text, with its segments joined by "/".
    BlobId blobId = BlobId.of(gsUrl.bucket(), url.path().toString());
    Blob blob = storage.get(blobId);
    // storage.get returns null for a missing object, so this method returns null instead of
    // throwing; callers must check for null and close any stream they get.
    if (blob == null || !blob.exists()) return null;

    ReadChannel reader = storage.reader(blobId);
    return Channels.newInputStream(reader);
  }

  /**
   * Rejects every other URL kind, S3 bucket URLs included, by logging and throwing an
   * IllegalArgumentException built from the log entry.
   */
  private static BucketFsUrl checkUrl(TracingContext ctx, FsUrl url) {
    if (!(url instanceof BucketFsUrl) || url.fsName() != FsName.GS)
      throw log.entry("fs_client_gs_unsupported_url")
          .context(ctx)
          .with("url", url)
          .with("class", url.getClass().getName())
          .exception(IllegalArgumentException::new);

    return (BucketFsUrl) url;
  }

  @Override
  public void close() {}
}
