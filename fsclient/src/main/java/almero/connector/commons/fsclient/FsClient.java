/*
 * Base for clients that list and read files in one kind of store, addressed by FsUrl. Subclasses
 * supply listFiles, inputStream and close, and the helpers here call inputStream and deserialize
 * its content as JSON or YAML. A null stream from inputStream means the file is missing, and the
 * helpers turn it into null or an empty Optional instead of an error.
 */
package almero.connector.commons.fsclient;

import java.io.InputStream;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.json.JsonMapper;
import almero.connector.commons.json.YamlMapper;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

public abstract class FsClient implements AutoCloseable {
  private static final SimpleLogger log = SimpleLogger.of(FileFsClient.class);
  public abstract Stream<FsPath> listFiles(TracingContext ctx, FsUrl url);
  public abstract InputStream inputStream(TracingContext ctx, FsUrl url);
  @Override
  public abstract void close();

  /**
   * Any RuntimeException is rethrown as FsClientException carrying the url and target class. This
   * includes a subclass's IllegalArgumentException for a wrong URL kind and any parse error.
   */
  @Nullable
  public <T> T readJsonBlob(TracingContext ctx, FsUrl url, Class<T> klass) {
    try {
      InputStream is = inputStream(ctx, url);
      return is != null? JsonMapper.of().readFromInputStream(is, klass) : null;
    } catch (RuntimeException e) {
      throw log.entry("fs_client_read_json_blob_failure").context(ctx)
        .with("url", url).with("class", klass.getName()).exception(e, FsClientException::new);
    }
  }

  @Deprecated(since = "73", forRemoval = true)
  @Nullable
  public <T> T readYamlBlob(TracingContext ctx, FsUrl url, Class<T> klass) {
    try {
      InputStream is = inputStream(ctx, url);
      return is != null? YamlMapper.of().readFromInputStream(is, klass) : null;
    } catch (RuntimeException e) {
      throw log.entry("fs_client_read_yaml_blob_failure").context(ctx)
        .with("url", url).with("class", klass.getName()).exception(e, FsClientException::new);
    }
  }

  /**
   * Returns empty both for a missing file and when the mapper yields null; failures are wrapped as
   * in readJsonBlob.
   */
  public <T> Optional<T> readYamlFile(TracingContext ctx, FsUrl url, Class<T> klass) {
    try {
      InputStream is = inputStream(ctx, url);
      return is != null? Optional.ofNullable(YamlMapper.of().readFromInputStream(is, klass)) : Optional.empty();
    } catch (RuntimeException e) {
      throw log.entry("fs_client_read_yaml_blob_failure").context(ctx)
              .with("url", url).with("class", klass.getName()).exception(e, FsClientException::new);
    }
  }

}
