/*
 * Abstract location made of a filesystem kind and an FsPath. parse turns a string into one of
 * three concrete forms: a local file, an https storage account URL whose first path segment is the
 * container, or an s3/gs bucket URL. Resolving a relative path goes through FsPath.resolve and
 * hands the result to the subclass through withPath, so the subclass keeps its own host or bucket
 * while only the path changes.
 */
package almero.connector.commons.fsclient;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class FsUrl {

  private final FsPath path;

  FsUrl(@NotNull FsPath path) {
    this.path = Objects.requireNonNull(path);
  }

  public abstract FsName fsName();

  public FsPath path() {
    return path;
  }

  abstract FsUrl withPath(FsPath newPath);

  public FsUrl resolve(FsPath relative) {
    if (relative.isEmpty()) return this;
    return withPath(path.resolve(relative));
  }

  public FsUrl resolve(String relative) {
    if (relative == null || relative.isEmpty()) return this;
    return withPath(path.resolve(relative));
  }

  /**
   * @param url the url to parse. If the URL contains *no* schema (or only a single-letter drive prefix like
   *            "C:"), it is parsed as a local file path without going through the Java URI api.
   */
  public static FsUrl parse(String url) {
    int protocolIdx = url.indexOf(':');
    if (protocolIdx == 0) throw new IllegalArgumentException("URL can't start with column: '" + url + "'");
    // A colon at index 1 is taken as a drive letter, so both "C:\data" and plain paths such as
    // "data/x" skip URI parsing.
    if (protocolIdx < 0 || protocolIdx == 1) // no schema
      return FileFsUrl.of(Path.of(url));

    try {
      URI uri = new URI(url);
      String scheme = Objects.requireNonNull(uri.getScheme(), "scheme is null (should not happen)");
      switch (scheme) {
        case "file":
          return FileFsUrl.of(Path.of(uri));
        case "https":
          String host = uri.getHost();
          if (host == null || host.isEmpty()) throw new IllegalArgumentException("Host mandatory for " +
                  scheme + " URL: '" + url + "'");

          if (!host.endsWith(".dfs.core.windows.net") && !host.endsWith(".blob.core.windows.net")) {
            throw new IllegalArgumentException("Unsupported URL: '" + url + "'");
          }
          FsPath fullPath = fsPath(uri);
          if (fullPath.isEmpty())
            throw new IllegalArgumentException("Container mandatory for " + scheme + " URL: '" + url + "'");

          FsPath container = fullPath.prefix(1);
          FsPath path = container.relativize(fullPath);
          return new Adls2FsUrl(uri.getAuthority(), container.toString(), path);

        case "s3":
        case "gs":
          FsName fsName = scheme.equals("s3") ? FsName.S3 : FsName.GS;

          String bucket = uri.getAuthority();
          FsPath fsPath = fsPath(uri);
          if (bucket == null || bucket.isEmpty())
            throw new IllegalArgumentException("Bucket mandatory for " +
                    scheme + " URL: '" + url + "'");
          return new BucketFsUrl(fsName, bucket, fsPath);
        default:
          throw new IllegalArgumentException("Unknown schema '" + scheme + "': '" + url + "'");
      }
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException("Invalid URL: '" + url + "'", e);
    }
  }

  private static FsPath fsPath(URI uri) {
    String uriPath = uri.getPath();
    // Only one leading slash is cut, so the first segment is the first real name rather than an
    // empty one. A null path from an opaque URI reaches FsPath.of and becomes the empty path.
    if (uriPath != null && !uriPath.isEmpty() && uriPath.charAt(0) == '/') {
      uriPath = uriPath.substring(1);
    }
    return FsPath.of(uriPath);
  }

}
