/*
 * Builds a composite filesystem client for the local file system and the URL's own scheme, then
 * lists the files under the URL in sorted order and prints that list. It then reads the first file
 * whose name ends in .json, .yaml or .yml, prints it parsed as a generic object and stops there.
 */
package example;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.fsclient.CompositeConfig;
import almero.connector.commons.fsclient.CompositeFsClient;
import almero.connector.commons.fsclient.FsName;
import almero.connector.commons.fsclient.FsPath;
import almero.connector.commons.fsclient.FsUrl;
import almero.connector.commons.log.TracingContext;

/**
 * Lists the files under a URL and prints the content of the first JSON or YAML one.
 * Args: URL SETTINGS_FILE.
 */
public final class FsExample {
    private FsExample() {
    }

    public static void main(String[] args) throws Exception {
        FsUrl url = FsUrl.parse(args[0]);
        ConnectionConfiguration settings = ConnectionConfiguration.of("files", Settings.read(Path.of(args[1])));
        TracingContext ctx = TracingContext.newConnector("files");
        // FILE is enabled together with the URL's own file system, and EnumSet keeps only one
        // entry when the URL is itself a file URL.
        CompositeConfig config = CompositeConfig.parse(ctx, settings, EnumSet.of(FsName.FILE, url.fsName()));
        try (CompositeFsClient client = CompositeFsClient.create(config)) {
            List<FsPath> files;
            // The listing stream is closed before any file is read.
            try (Stream<FsPath> listed = client.listFiles(ctx, url)) {
                files = listed.sorted().collect(Collectors.toList());
            }
            System.out.println("Files under " + url + ":");
            files.forEach(f -> System.out.println("  " + f));
            for (FsPath file : files) {
                // A path with no name counts as an empty name, which matches no extension.
                String name = file.name().orElse("");
                if (name.endsWith(".json")) {
                    System.out.println("Content of " + file + " (JSON): " + client.readJsonBlob(ctx, url.resolve(file), Object.class));
                    return;
                }
                if (name.endsWith(".yaml") || name.endsWith(".yml")) {
                    // A YAML read that gives no content prints null.
                    System.out.println("Content of " + file + " (YAML): " + client.readYamlFile(ctx, url.resolve(file), Object.class).orElse(null));
                    return;
                }
            }
        }
    }
}
