/*
 * Gathers the per-store configs a CompositeFsClient needs, parsing only those for the enabled file
 * systems. Both parse overloads do the same work from different configuration sources: record
 * enabledFs, then parse S3, GS and ADLS2 settings only for the stores that are enabled. FILE needs
 * no settings. The config of a disabled store stays null, and CompositeFsClient.create reads these
 * configs only for enabled stores.
 */
package almero.connector.commons.fsclient;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.jdk.PropertyValueMap;

@ImmutablePojo
public abstract class CompositeConfig {
  private static final SimpleLogger log = SimpleLogger.of(CompositeConfig.class);
  /**
   * Stores to build clients for; its contents decide which of the nullable configs below get
   * filled.
   */
  public abstract EnumSet<FsName> enabledFs();
  @Nullable
  public abstract S3Config s3Config();
  @Nullable
  public abstract GsConfig gsConfig();
  @Nullable
  public abstract Adls2Config adls2Config();

  /**
   * Example: enabledFs {FILE, ADLS2} parses only the ADLS2 settings and leaves s3Config and
   * gsConfig null.
   */
  public static CompositeConfig parse(TracingContext ctx, PropertyValueMap configuration, EnumSet<FsName> enabledFs) {
    log.entry("fs_client_composite_config_parse").context(ctx).with("enabled_fs", enabledFs).debug();
    ImmutableCompositeConfig.Builder builder = ImmutableCompositeConfig.builder();
    builder.enabledFs(enabledFs);
    if (enabledFs.contains(FsName.S3)) {
      builder.s3Config(S3Config.parse(ctx, configuration));
    }
    if (enabledFs.contains(FsName.GS)) {
      builder.gsConfig(GsConfig.parse(ctx, configuration));
    }
    if (enabledFs.contains(FsName.ADLS2)) {
      builder.adls2Config(Adls2Config.parse(ctx, configuration));
    }
    return builder.build();
  }

  /**
   * Same branching as the PropertyValueMap overload, reading from a connection configuration
   * instead.
   */
  public static CompositeConfig parse(TracingContext ctx, ConnectionConfiguration configuration, EnumSet<FsName> enabledFs) {
    log.entry("fs_client_composite_config_parse").context(ctx).with("enabled_fs", enabledFs).debug();
    ImmutableCompositeConfig.Builder builder = ImmutableCompositeConfig.builder();
    builder.enabledFs(enabledFs);
    if (enabledFs.contains(FsName.S3)) {
      builder.s3Config(S3Config.parse(ctx, configuration));
    }
    if (enabledFs.contains(FsName.GS)) {
      builder.gsConfig(GsConfig.parse(ctx, configuration));
    }
    if (enabledFs.contains(FsName.ADLS2)) {
      builder.adls2Config(Adls2Config.parse(ctx, configuration));
    }
    return builder.build();
  }
}
