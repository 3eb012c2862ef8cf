/*
 * Stand-in for Google Cloud Storage: a small loopback server for runs and tests. It mints a
 * service-account key at start, serves the OAuth2 token endpoint that key names (checking the
 * signed assertion), and lists, describes and downloads the objects of a folder, one sub-folder per
 * bucket, through the JSON API paths the storage client calls. The client's HTTP transport has no
 * setting for another host, so the server answers HTTPS for storage.googleapis.com on 127.0.0.1:443:
 * the client JVM resolves that name through a hosts file (-Djdk.net.hosts.file) and trusts the
 * certificate the server generates at start (-Djavax.net.ssl.trustStore, password "standin").
 */
package standin.gcs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32C;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.http.Http;

public final class GcsServer implements AutoCloseable {
    private static final String CLIENT_EMAIL = "reader@standin.iam.gserviceaccount.com";
    public static final String HOST = "storage.googleapis.com";
    public static final String STORE_PASSWORD = "standin";

    private final HttpsServer server;
    private final Path folder;
    private final KeyPair keys;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private GcsServer(int port, Path folder, Path tlsStore) throws IOException, GeneralSecurityException, InterruptedException {
        this.folder = folder.toAbsolutePath().normalize();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keys = generator.generateKeyPair();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(tlsStore)));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the port, serving the buckets under the folder; its TLS certificate for
     * storage.googleapis.com is written to tlsStore, a PKCS12 store that clients take as trust store.
     */
    public static GcsServer start(int port, Path folder, Path tlsStore) throws IOException, GeneralSecurityException, InterruptedException {
        return new GcsServer(port, folder, tlsStore);
    }

    private static SSLContext tls(Path store) throws IOException, GeneralSecurityException, InterruptedException {
        Files.deleteIfExists(store);
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "gcs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The service-account key JSON that this server accepts, its token_uri pointing here. */
    public String serviceAccountKey(String projectId) throws IOException {
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(keys.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        Map<String, String> key = new LinkedHashMap<>();
        key.put("type", "service_account");
        key.put("project_id", projectId);
        key.put("private_key_id", UUID.randomUUID().toString());
        key.put("private_key", pem);
        key.put("client_email", CLIENT_EMAIL);
        key.put("client_id", "1");
        key.put("token_uri", "https://" + HOST + (port() == 443 ? "" : ":" + port()) + "/token");
        return Http.JSON.writeValueAsString(key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.equals("/token")) {
                token(exchange);
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                Http.error(exchange, 401, "a valid bearer token is required");
                return;
            }
            String objects = path.replaceFirst("^/download", "");
            if (!objects.startsWith("/storage/v1/b/")) {
                Http.error(exchange, 404, "unknown path " + path);
                return;
            }
            String[] parts = objects.substring("/storage/v1/b/".length()).split("/o", 2);
            String bucket = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            Path bucketDir = folder.resolve(bucket).normalize();
            if (!bucketDir.startsWith(folder) || !Files.isDirectory(bucketDir)) {
                Http.error(exchange, 404, "no bucket " + bucket);
            } else if (parts.length < 2 || parts[1].isEmpty() || parts[1].equals("/")) {
                list(exchange, bucket, bucketDir);
            } else {
                String name = URLDecoder.decode(parts[1].substring(1), StandardCharsets.UTF_8);
                Path file = bucketDir.resolve(name).normalize();
                if (!file.startsWith(bucketDir) || !Files.isRegularFile(file)) {
                    Http.error(exchange, 404, "no object " + name);
                } else if ("media".equals(Http.query(exchange).get("alt"))) {
                    download(exchange, file);
                } else {
                    Http.json(exchange, 200, describe(bucket, name, file));
                }
            }
        } catch (RuntimeException e) {
            Http.error(exchange, 500, e.toString());
        }
    }

    /** The JWT-bearer grant: the assertion must be signed with this server's key and name its account. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.params(Http.body(exchange));
        String[] jwt = form.getOrDefault("assertion", "").split("\\.");
        boolean valid = false;
        if (jwt.length == 3) {
            try {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initVerify(keys.getPublic());
                signature.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
                Map<?, ?> claims = Http.JSON.readValue(Base64.getUrlDecoder().decode(jwt[1]), Map.class);
                valid = signature.verify(Base64.getUrlDecoder().decode(jwt[2]))
                        && CLIENT_EMAIL.equals(claims.get("iss"))
                        && ((Number) claims.get("exp")).longValue() > Instant.now().getEpochSecond();
            } catch (Exception e) {
                valid = false;
            }
        }
        if (!valid) {
            Http.json(exchange, 400, Map.of("error", "invalid_grant"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        Http.json(exchange, 200, Map.of("access_token", token, "expires_in", 3600, "token_type", "Bearer"));
    }

    private void list(HttpExchange exchange, String bucket, Path bucketDir) throws IOException {
        Map<String, String> query = Http.query(exchange);
        String prefix = query.getOrDefault("prefix", "");
        int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int max = Integer.parseInt(query.getOrDefault("maxResults", "1000"));
        List<String> names;
        try (Stream<Path> files = Files.walk(bucketDir)) {
            names = files.filter(Files::isRegularFile)
                    .map(f -> bucketDir.relativize(f).toString().replace('\\', '/'))
                    .filter(n -> n.startsWith(prefix))
                    .sorted()
                    .collect(Collectors.toList());
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (String name : names.subList(Math.min(start, names.size()), Math.min(start + max, names.size()))) {
            items.add(describe(bucket, name, bucketDir.resolve(name)));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("kind", "storage#objects");
        page.put("items", items);
        if (start + max < names.size()) page.put("nextPageToken", String.valueOf(start + max));
        Http.json(exchange, 200, page);
    }

    private Map<String, Object> describe(String bucket, String name, Path file) throws IOException {
        byte[] content = Files.readAllBytes(file);
        CRC32C crc = new CRC32C();
        crc.update(content);
        long value = crc.getValue();
        byte[] crcBytes = {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
        String updated = Files.getLastModifiedTime(file).toInstant().toString();
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("kind", "storage#object");
        object.put("id", bucket + "/" + name + "/1");
        object.put("name", name);
        object.put("bucket", bucket);
        object.put("generation", "1");
        object.put("metageneration", "1");
        object.put("contentType", "application/octet-stream");
        object.put("size", String.valueOf(content.length));
        object.put("md5Hash", Base64.getEncoder().encodeToString(md5(content)));
        object.put("crc32c", Base64.getEncoder().encodeToString(crcBytes));
        object.put("timeCreated", updated);
        object.put("updated", updated);
        return object;
    }

    private static byte[] md5(byte[] content) {
        try {
            return MessageDigest.getInstance("MD5").digest(content);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The content, or the part a Range header asks for. */
    private void download(HttpExchange exchange, Path file) throws IOException {
        byte[] content = Files.readAllBytes(file);
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("x-goog-generation", "1");
        exchange.getResponseHeaders().set("x-goog-hash", "md5=" + Base64.getEncoder().encodeToString(md5(content)));
        if (range == null || !range.startsWith("bytes=")) {
            Http.send(exchange, 200, "application/octet-stream", content);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? content.length - 1 : (int) Math.min(Long.parseLong(bounds[1]), content.length - 1);
        if (from >= content.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            Http.send(exchange, 416, null, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(content, from, part, 0, part.length);
        Http.send(exchange, 206, "application/octet-stream", part);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Args: --folder DIR --key-file FILE (where the minted service-account key is written)
     * --tls-store FILE [--port 443] [--project ID].
     */
    public static void main(String[] args) throws Exception {
        GcsServer server = start(Integer.parseInt(Http.arg(args, "port", "443")), Path.of(Http.arg(args, "folder", null)),
                Path.of(Http.arg(args, "tls-store", null)));
        Files.writeString(Path.of(Http.arg(args, "key-file", null)), server.serviceAccountKey(Http.arg(args, "project", "standin")));
        System.out.println("GCS stand-in listening on 127.0.0.1:" + server.port());
    }
}
