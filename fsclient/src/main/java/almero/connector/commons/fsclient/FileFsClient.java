/*
 * Serves the FsClient operations from the local file system for FileFsUrl locations. Both
 * operations check the URL kind and convert it to a java.nio Path. IO failures become
 * UncheckedIOException, except that reading a missing file returns null. close has nothing to
 * release.
 */
package almero.connector.commons.fsclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.stream.Stream;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

public class FileFsClient extends FsClient {

  private static final SimpleLogger log = SimpleLogger.of(FileFsClient.class);

  @Override
  public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
    log.entry("fs_client_file_client_list_files").context(ctx).with("url", url).debug();
    final FileFsUrl fileUrl = checkProtocol(ctx, url);
    final Path path = fileUrl.toFilePath();
    // Files.walk includes the start path itself and does not follow symlinks. A missing start path
    // throws NoSuchFileException, which surfaces as UncheckedIOException rather than as an empty
    // stream. Relativizing the start path against itself gives an empty Path, so if the URL names
    // a single regular file, the name filter decides whether that entry is kept.
    try {
      // the caller must close the returned stream; only regular files are listed
      return Files.walk(path)
        .filter(Files::isRegularFile)
        .map(p -> FsPath.of(path.relativize(p)))
        .filter(fsPath -> fsPath.name().isPresent() && !fsPath.name().get().isEmpty());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * A missing file yields null, which readJsonBlob and readYamlFile check for; the caller must
   * close any stream that is returned.
   */
  @Override
  public InputStream inputStream(TracingContext ctx, FsUrl url) {
    log.entry("fs_client_file_client_input_stream").context(ctx).with("url", url).debug();
    final FileFsUrl fileUrl = checkProtocol(ctx, url);
    final Path path = fileUrl.toFilePath();
    try {
      return Files.newInputStream(path);
    } catch (NoSuchFileException e) {
      log.entry("fs_client_file_client_input_stream_no_such_file").with("url", url).debug();
      return null;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static FileFsUrl checkProtocol(TracingContext ctx, FsUrl url) {
    if (!(url instanceof FileFsUrl)) {
      throw log.entry("fs_client_file_client_unsupported_protocol").context(ctx)
        .with("url", url).exception(IllegalArgumentException::new);
    }
    return (FileFsUrl)url;
  }

  /** no-op */
  @Override
  public void close() { //NOSONAR
    // no-op
  }
}
