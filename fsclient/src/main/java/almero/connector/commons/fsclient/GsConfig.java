/*
 * Holds the proxy, service-account credentials and project id needed to open Google Cloud Storage,
 * built from either a PropertyValueMap or a ConnectionConfiguration. Both parse overloads follow
 * the same steps: log the call, build the proxy from that source, load the credentials, read the
 * project id, and freeze the result through the immutable builder. The JSON key setting is either
 * a file: URI naming a key file or the key's JSON text itself. Failures while loading it are
 * logged and rethrown as a ConnectorConfigurationException tied to that setting.
 */
package almero.connector.commons.fsclient;

import com.google.auth.Credentials;
import com.google.auth.oauth2.ServiceAccountCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.configuration.GcpConfiguration;
import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.jdk.PropertyValueMap;

/** Configuration for a Google Storage {@link GsFsClient}. */
@ImmutablePojo
public abstract class GsConfig {

  private static final SimpleLogger log = SimpleLogger.of(GsConfig.class);

  /**
   * May be null, in which case GsFsClient keeps the client library's default transport.
   */
  public abstract @Nullable Proxy proxy();
  public abstract Credentials credentials();
  public abstract String projectId();

  public static GsConfig parse(
      TracingContext ctx, PropertyValueMap configuration) {
    log.entry("fs_client_gs_config_parse")
        .context(ctx)
        .debug();
    return ImmutableGsConfig
        .builder()
        .proxy(Proxy.builder().configuration(configuration).build())
        .credentials(googleCredentials(ctx, configuration))
        .projectId(configuration.getRequired(GcpConfiguration.GCP_PROJECT_ID))
        .build();
  }

  public static GsConfig parse(
      TracingContext ctx, ConnectionConfiguration configuration) {
    log.entry("fs_client_gs_config_parse")
        .context(ctx)
        .debug();
    return ImmutableGsConfig
        .builder()
        .proxy(Proxy.builder().configuration(configuration).build())
        .credentials(googleCredentials(ctx, configuration))
        .projectId(configuration.getString(GcpConfiguration.GCP_PROJECT_ID.key().name()))
        .build();
  }

  private static Credentials googleCredentials(TracingContext ctx, PropertyValueMap configuration) {
    String jsonKey = configuration.getRequired(GcpConfiguration.GCP_JSON_KEY);
    try {
      InputStream in;
      // A value such as "file:/keys/sa.json" is read from disk; any other value is taken as the
      // key content itself, encoded as UTF-8.
      if (jsonKey.startsWith("file:")) {
        Path jsonKeyPath;
        try {
          jsonKeyPath = Path.of(new URI(jsonKey));
        } catch (URISyntaxException e) {
          throw log.entry("fs_client_gs_config_google_credentials_invalid_json_key")
              .context(ctx)
              .exception(e, (msg, ex) -> new ConnectorConfigurationException(GcpConfiguration.GCP_JSON_KEY, msg, e));
        }
        // A missing file gets its own log entry carrying the resolved path; other read errors fall
        // through to the outer IOException handler.
        try {
          in = Files.newInputStream(jsonKeyPath);
        } catch (NoSuchFileException e) {
          throw log.entry("fs_client_gs_config_google_credentials_json_key_not_found")
              .context(ctx)
              .with("json_key", jsonKeyPath)
              .exception(e, (msg, ex) -> new ConnectorConfigurationException(GcpConfiguration.GCP_JSON_KEY, msg, e));
        }
      } else {
        in = new ByteArrayInputStream(jsonKey.getBytes(StandardCharsets.UTF_8));
      }
      // The finally block closes the stream whether parsing succeeds or throws, and an IOException
      // from parsing is reported as a reading failure.
      try {
        return ServiceAccountCredentials.fromStream(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw log.entry("fs_client_gs_config_google_credentials_json_key_reading_failure")
          .context(ctx)
          .exception(e, (msg, ex) -> new ConnectorConfigurationException(GcpConfiguration.GCP_JSON_KEY, msg, e));
    }
  }

  private static Credentials googleCredentials(TracingContext ctx, ConnectionConfiguration configuration) {
    // Same lookup as the PropertyValueMap overload but by the key's name string; the rest repeats
    // the same file-or-inline handling.
    String jsonKey = configuration.getString(GcpConfiguration.GCP_JSON_KEY.key().name());
    try {
      InputStream in;
      if (jsonKey.startsWith("file:")) {
        Path jsonKeyPath;
        try {
          jsonKeyPath = Path.of(new URI(jsonKey));
        } catch (URISyntaxException e) {
          throw log.entry("fs_client_gs_config_google_credentials_invalid_json_key")
              .context(ctx)
              .exception(e, (msg, ex) -> new ConnectorConfigurationException(GcpConfiguration.GCP_JSON_KEY, msg, e));
        }
        try {
          in = Files.newInputStream(jsonKeyPath);
        } catch (NoSuchFileException e) {
          throw log.entry("fs_client_gs_config_google_credentials_json_key_not_found")
              .context(ctx)
              .with("json_key", jsonKeyPath)
              .exception(e, (msg, ex) -> new ConnectorConfigurationException(GcpConfiguration.GCP_JSON_KEY, msg, e));
        }
      } else {
        in = new ByteArrayInputStream(jsonKey.getBytes(StandardCharsets.UTF_8));
      }
      try {
        return ServiceAccountCredentials.fromStream(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw log.entry("fs_client_gs_config_google_credentials_json_key_reading_failure")
          .context(ctx)
          .exception(e, (msg, ex) -> new ConnectorConfigurationException(GcpConfiguration.GCP_JSON_KEY, msg, e));
    }
  }
}
