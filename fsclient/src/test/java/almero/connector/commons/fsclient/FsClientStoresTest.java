/*
 * Writes one small tree of JSON and YAML files into each storage backend and checks that listing
 * and reading behave the same on all of them through a CompositeFsClient. The backends are a local
 * temporary directory, an s3rver process and a GcsServer. Each test seeds its store with FILES and
 * parses a CompositeConfig that enables just one FsName. It then hands the client and the store's
 * base URL to listAndRead, which holds every assertion. The expected listing is the same in all
 * three tests: only files under data, relative to it and sorted, so other/c.json must never
 * appear.
 */
package almero.connector.commons.fsclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.configuration.AwsConfiguration;
import almero.connector.commons.configuration.GcpConfiguration;
import almero.connector.commons.log.TracingContext;
import almero.connector.jdk.PropertyValueMap;
import standin.gcs.GcsServer;

/** Lists and reads the same tree of files on each store, through CompositeFsClient. */
class FsClientStoresTest {
    private static final TracingContext CTX = TracingContext.newConnector("fs");
    /**
     * Keys serve both as relative file paths and as S3 object keys. The contents cover valid JSON,
     * valid YAML in a subdirectory, malformed JSON, a YAML file holding only a comment, and a file
     * outside data that listing must leave out.
     */
    private static final Map<String, String> FILES = Map.of(
            "data/a.json", "{\"name\":\"a\",\"size\":1}",
            "data/sub/b.yaml", "name: b\nsize: 2\n",
            "data/bad.json", "{\"name\":",
            "data/empty.yaml", "# nothing yet\n",
            "other/c.json", "{}");

    /**
     * JUnit supplies a fresh directory per test, so the file tree, the s3rver data directory and
     * the GCS root never meet across tests.
     */
    @TempDir
    Path tmp;

    /**
     * Parent directories are created before each write because keys such as data/sub/b.yaml nest
     * one level deeper than data.
     */
    private void writeTree(Path root) throws IOException {
        for (Map.Entry<String, String> file : FILES.entrySet()) {
            Path path = root.resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
        }
    }

    /** What every store must do with the tree under {@code <base>/data}, listed as {@code expected}. */
    private static void listAndRead(CompositeFsClient client, String base, List<String> expected) {
        FsUrl data = FsUrl.parse(base + "/data");
        List<String> listed;
        // The stream is closed by try-with-resources before any assertion. Paths are turned into
        // strings and sorted, so the comparison does not depend on the order a store lists in.
        try (Stream<FsPath> files = client.listFiles(CTX, data)) {
            listed = files.map(FsPath::toString).sorted().collect(Collectors.toList());
        }
        assertEquals(expected, listed);

        // Map.equals compares the parsed numbers against Integer 1 and 2, so the readers must
        // produce Integer for small JSON and YAML numbers.
        assertEquals(Map.of("name", "a", "size", 1), client.readJsonBlob(CTX, data.resolve("a.json"), Map.class));
        assertEquals(Optional.of(Map.of("name", "b", "size", 2)), client.readYamlFile(CTX, data.resolve("sub/b.yaml"), Map.class));
        // The two readers report absence differently: readJsonBlob returns null, readYamlFile
        // returns Optional.empty. A YAML file holding only a comment also yields empty, while
        // malformed JSON must throw FsClientException rather than return null.
        assertNull(client.readJsonBlob(CTX, data.resolve("missing.json"), Map.class));
        assertEquals(Optional.empty(), client.readYamlFile(CTX, data.resolve("sub/missing.yaml"), Map.class));
        assertEquals(Optional.empty(), client.readYamlFile(CTX, data.resolve("empty.yaml"), Map.class));
        assertThrows(FsClientException.class, () -> client.readJsonBlob(CTX, data.resolve("bad.json"), Map.class));
    }

    @Test
    void fileUrls() throws IOException {
        writeTree(tmp);
        // FILE needs no settings, so an empty PropertyValueMap is enough to build the config.
        CompositeConfig config = CompositeConfig.parse(CTX, PropertyValueMap.create(), EnumSet.of(FsName.FILE));
        try (CompositeFsClient client = CompositeFsClient.create(config)) {
            // A directory URI ends in a slash, which is stripped so that base + "/data" gives one
            // slash rather than two.
            listAndRead(client, tmp.toUri().toString().replaceAll("/$", ""), List.of("a.json", "bad.json", "empty.yaml", "sub/b.yaml"));
        }
    }

    @Test
    void s3Urls() throws Exception {
        // Binding port 0 lets the operating system choose a free port; the socket is closed at
        // once so that s3rver can bind the same number.
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The s3.dir system property must name a directory whose node_modules/.bin holds s3rver.
        // The process keeps its data under tmp/s3, listens on loopback and creates the bucket
        // named bucket at start.
        Path s3rver = Path.of(System.getProperty("s3.dir"), "node_modules", ".bin", "s3rver");
        Process server = new ProcessBuilder(s3rver.toString(), "-d", tmp.resolve("s3").toString(), "-a", "127.0.0.1",
                "-p", String.valueOf(port), "--silent", "--configure-bucket", "bucket").inheritIO().start();
        try {
            // Seeding must wait until s3rver accepts connections, or the first putObject would
            // fail.
            waitForPort(port);
            String endpoint = "http://127.0.0.1:" + port;
            // This client is only for seeding. It sends request checksums only when required and
            // turns chunked encoding off, so putObject sends a plain body.
            try (S3Client s3 = S3Client.builder().region(Region.US_EAST_1).endpointOverride(URI.create(endpoint))
                    .requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
                    .serviceConfiguration(S3Configuration.builder().chunkedEncodingEnabled(false).build())
                    .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create("S3RVER", "S3RVER"))).build()) {
                // Each FILES key becomes one object key in the bucket, so S3 holds the same tree
                // with no directory objects.
                FILES.forEach((key, content) -> s3.putObject(b -> b.bucket("bucket").key(key), RequestBody.fromString(content)));
            }
            // The connection settings are keyed by the AwsConfiguration key names. AWS_URL points
            // the connector at the local endpoint, and the keys match the credentials used for
            // seeding.
            ConnectionConfiguration settings = ConnectionConfiguration.of("s3", Map.of(
                    AwsConfiguration.AWS_REGION.key().name(), "us-east-1", AwsConfiguration.AWS_URL.key().name(), endpoint,
                    AwsConfiguration.AWS_ACCESS_KEY.key().name(), "S3RVER", AwsConfiguration.AWS_SECRET_KEY.key().name(), "S3RVER"));
            try (CompositeFsClient client = CompositeFsClient.create(CompositeConfig.parse(CTX, settings, EnumSet.of(FsName.S3)))) {
                listAndRead(client, "s3://bucket", List.of("a.json", "bad.json", "empty.yaml", "sub/b.yaml"));
            }
        } finally {
            // Runs in finally so the s3rver process is stopped even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    void gcsUrls() throws Exception {
        writeTree(tmp.resolve("gcs/bucket"));
        try (GcsServer server = GcsServer.start(443, tmp.resolve("gcs"), Path.of(System.getProperty("gcs.tls")))) {
            PropertyValueMap settings = PropertyValueMap.create()
                    .put(GcpConfiguration.GCP_PROJECT_ID, "proj")
                    .put(GcpConfiguration.GCP_JSON_KEY, server.serviceAccountKey("proj"));
            try (CompositeFsClient client = CompositeFsClient.create(CompositeConfig.parse(CTX, settings, EnumSet.of(FsName.GS)))) {
                listAndRead(client, "gs://bucket", List.of("a.json", "bad.json", "empty.yaml", "sub/b.yaml"));
            }
        }
    }

    /**
     * Tries up to 100 connections 100 ms apart, about ten seconds in all, and throws
     * IllegalStateException if none succeeds. A successful socket is closed at once by
     * try-with-resources.
     */
    private static void waitForPort(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("nothing listens on " + port);
    }
}
