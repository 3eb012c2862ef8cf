/*
 * Reads an S3 bucket as a file system. create turns an S3Config into one SDK S3Client, listFiles
 * streams the object keys under a path, and inputStream fetches a single object. Both operations
 * first pass the URL through checkUrl, then use its bucket together with the URL's path as prefix
 * or key. The client is held for the object's whole life and released by close.
 */
package almero.connector.commons.fsclient;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.stream.Stream;

import lombok.val;

import org.jetbrains.annotations.NotNull;

import software.amazon.awssdk.core.ResponseBytes;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.apache.ProxyConfiguration;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.paginators.ListObjectsV2Iterable;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.commons.proxy.ProxyCommonConfiguration;

/**
 * Implements a {@link FsClient} on S3.
 */
public final class S3FsClient extends FsClient {

    private static final SimpleLogger log = SimpleLogger.of(S3FsClient.class);

    private final S3Client client;

    private S3FsClient(S3Client client) {
        this.client = client;
    }

    /**
     * Creates a S3 filesystem client.
     *
     * @param config s3 client configuration
     * @return s3 filesystem client
     */
    public static S3FsClient create(S3Config config) {
        // Each optional setting overrides the SDK default only when present. Without credentials
        // the SDK's default credential chain applies, without an endpoint the regional S3 endpoint
        // is used, and without a proxy the SDK's default HTTP client is kept.
        val s3Builder =
                S3Client.builder().region(config.region());

        val credentialsProvider = config.credentialsProvider();
        if (credentialsProvider != null) {
            s3Builder.credentialsProvider(credentialsProvider);
        }

        val endpoint = config.awsEndpoint();
        if (endpoint != null) {
            s3Builder.endpointOverride(endpoint);
        }

        val proxy = config.proxy();
        if (proxy != null) {
            val httpClientBuilder = createHttpClientBuilder(proxy);
            s3Builder.httpClientBuilder(httpClientBuilder);
        }

        return new S3FsClient(s3Builder.build());
    }

    @NotNull
    private static ApacheHttpClient.Builder createHttpClientBuilder(Proxy proxy) {
        val httpClientBuilder = ApacheHttpClient.builder();

        val builder = ProxyConfiguration.builder();

        String scheme = proxy.getScheme();
        if (scheme == null) {
            scheme = "http";
        }

        URI proxyEndpoint;
        try {
            proxyEndpoint =
                    new URI(
                            scheme,
                            null,
                            proxy.getHostname(),
                            proxy.getPort(),
                            null,
                            null,
                            null
                    );
        } catch (URISyntaxException e) {
            throw log.entry("dbt_factory_set_proxy_invalid_endpoint")
                    .with("scheme", scheme)
                    .with("hostname", proxy.getHostname())
                    .with("port", proxy.getPort())
                    .exception(
                            e,
                            (m, ex) ->
                                    new ConnectorConfigurationException(ProxyCommonConfiguration.PROXY_HOSTNAME, m, ex));
        }
        builder.endpoint(proxyEndpoint);
        builder.username(proxy.getUsername());
        builder.password(proxy.getPassword());

        httpClientBuilder.proxyConfiguration(builder.build());
        return httpClientBuilder;
    }

    @Override
    public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
        log.entry("fs_client_s3_list_files").context(ctx).with("url", url).debug();

        val s3Url = checkUrl(ctx, url);
        val prefix = url.path();

        // An empty path lists the whole bucket. Otherwise a trailing slash is appended, so path
        // data matches data/a.csv but not database/x. Each returned key is then relativized
        // against the path.
        ListObjectsV2Request request =
                ListObjectsV2Request.builder()
                        .bucket(s3Url.bucket())
                        .prefix(prefix.isEmpty() ? null : prefix + "/")
                        .build();

        // The paginator sends further list requests lazily as the stream is consumed, so the
        // client must stay open until the caller has finished the stream.
        ListObjectsV2Iterable response = client.listObjectsV2Paginator(request);

        return response.contents().stream()
                .map(s3Object -> prefix.relativize(FsPath.of(s3Object.key())));
    }

    @Override
    public InputStream inputStream(TracingContext ctx, FsUrl url) {
        log.entry("fs_client_s3_input_stream").context(ctx).with("url", url).debug();

        val s3Url = checkUrl(ctx, url);
        try {
            GetObjectRequest request =
                    GetObjectRequest.builder()
                            .bucket(s3Url.bucket())
                            .key(url.path().toString())
                            .build();
            // The whole object is read into memory before the stream is returned. A missing key
            // returns null instead of throwing, so callers must check for null.
            ResponseBytes<GetObjectResponse> response = client.getObjectAsBytes(request);
            return response.asInputStream();
        } catch (NoSuchKeyException e) {
            log.entry("fs_client_s3_input_stream_no_such_key").with("url", url).debug();
            return null;
        }
    }

    /**
     * Rejects, with IllegalArgumentException, any URL that is not a BucketFsUrl or whose file
     * system is not S3. Otherwise it returns the URL typed as BucketFsUrl.
     */
    private static BucketFsUrl checkUrl(TracingContext ctx, FsUrl url) {
        if (!(url instanceof BucketFsUrl) || url.fsName() != FsName.S3) {
            throw log.entry("fs_client_s3_unsupported_url")
                    .context(ctx)
                    .with("url", url)
                    .with("class", url.getClass().getName())
                    .exception(IllegalArgumentException::new);
        }
        return (BucketFsUrl) url;
    }

    @Override
    public void close() {
        // The client is built in create and held only here, so closing it affects only this
        // object.
        client.close();
    }
}
