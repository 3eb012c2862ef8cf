package almero.connector.commons.fsclient;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable implementation of {@link CompositeConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableCompositeConfig.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "CompositeConfig", generator = "Immutables")
@SuppressFBWarnings
@Immutable
@CheckReturnValue
public final class ImmutableCompositeConfig extends CompositeConfig {
  private final EnumSet<FsName> enabledFs;
  private final @Nullable S3Config s3Config;
  private final @Nullable GsConfig gsConfig;
  private final @Nullable Adls2Config adls2Config;

  private ImmutableCompositeConfig(EnumSet<FsName> enabledFs, @Nullable S3Config s3Config, @Nullable GsConfig gsConfig, @Nullable Adls2Config adls2Config) {
    this.enabledFs = enabledFs;
    this.s3Config = s3Config;
    this.gsConfig = gsConfig;
    this.adls2Config = adls2Config;
  }

  /**
   * {@code enabledFs} attribute.
   * @return The value for the enabledFs attribute
   */
  @Override
  public EnumSet<FsName> enabledFs() {
    return enabledFs;
  }

  /**
   * {@code s3Config} attribute.
   * @return The value for the s3Config attribute, or {@code null} if no value
   */
  @Override
  public @Nullable S3Config s3Config() {
    return s3Config;
  }

  /**
   * {@code gsConfig} attribute.
   * @return The value for the gsConfig attribute, or {@code null} if no value
   */
  @Override
  public @Nullable GsConfig gsConfig() {
    return gsConfig;
  }

  /**
   * {@code adls2Config} attribute.
   * @return The value for the adls2Config attribute, or {@code null} if no value
   */
  @Override
  public @Nullable Adls2Config adls2Config() {
    return adls2Config;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CompositeConfig#enabledFs() enabledFs} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for enabledFs
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableCompositeConfig withEnabledFs(EnumSet<FsName> value) {
    if (this.enabledFs == value) return this;
    EnumSet<FsName> newValue = Objects.requireNonNull(value, "enabledFs");
    return new ImmutableCompositeConfig(newValue, this.s3Config, this.gsConfig, this.adls2Config);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CompositeConfig#s3Config() s3Config} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for s3Config (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableCompositeConfig withS3Config(@Nullable S3Config value) {
    if (this.s3Config == value) return this;
    return new ImmutableCompositeConfig(this.enabledFs, value, this.gsConfig, this.adls2Config);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CompositeConfig#gsConfig() gsConfig} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for gsConfig (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableCompositeConfig withGsConfig(@Nullable GsConfig value) {
    if (this.gsConfig == value) return this;
    return new ImmutableCompositeConfig(this.enabledFs, this.s3Config, value, this.adls2Config);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CompositeConfig#adls2Config() adls2Config} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for adls2Config (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableCompositeConfig withAdls2Config(@Nullable Adls2Config value) {
    if (this.adls2Config == value) return this;
    return new ImmutableCompositeConfig(this.enabledFs, this.s3Config, this.gsConfig, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableCompositeConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableCompositeConfig
        && equalTo(0, (ImmutableCompositeConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableCompositeConfig another) {
    return enabledFs.equals(another.enabledFs)
        && Objects.equals(s3Config, another.s3Config)
        && Objects.equals(gsConfig, another.gsConfig)
        && Objects.equals(adls2Config, another.adls2Config);
  }

  /**
   * Computes a hash code from attributes: {@code enabledFs}, {@code s3Config}, {@code gsConfig}, {@code adls2Config}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + enabledFs.hashCode();
    h += (h << 5) + Objects.hashCode(s3Config);
    h += (h << 5) + Objects.hashCode(gsConfig);
    h += (h << 5) + Objects.hashCode(adls2Config);
    return h;
  }

  /**
   * Prints the immutable value {@code CompositeConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "CompositeConfig{"
        + "enabledFs=" + enabledFs
        + ", s3Config=" + s3Config
        + ", gsConfig=" + gsConfig
        + ", adls2Config=" + adls2Config
        + "}";
  }

  /**
   * Construct a new immutable {@code CompositeConfig} instance.
   * @param instance The instance to copy
   * @return A copied immutable CompositeConfig instance
   */
  public static ImmutableCompositeConfig copyOf(CompositeConfig instance) {
    if (instance instanceof ImmutableCompositeConfig) {
      return (ImmutableCompositeConfig) instance;
    }
    return ImmutableCompositeConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableCompositeConfig ImmutableCompositeConfig}.
   * <pre>
   * ImmutableCompositeConfig.builder()
   *    .enabledFs(java.util.EnumSet&lt;almero.connector.commons.fsclient.FsName&gt;) // required {@link CompositeConfig#enabledFs() enabledFs}
   *    .s3Config(almero.connector.commons.fsclient.S3Config | null) // nullable {@link CompositeConfig#s3Config() s3Config}
   *    .gsConfig(almero.connector.commons.fsclient.GsConfig | null) // nullable {@link CompositeConfig#gsConfig() gsConfig}
   *    .adls2Config(almero.connector.commons.fsclient.Adls2Config | null) // nullable {@link CompositeConfig#adls2Config() adls2Config}
   *    .build();
   * </pre>
   * @return A new ImmutableCompositeConfig builder
   */
  public static ImmutableCompositeConfig.Builder builder() {
    return new ImmutableCompositeConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableCompositeConfig ImmutableCompositeConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "CompositeConfig", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ENABLED_FS = 0x1L;
    private long initBits = 0x1L;

    private @javax.annotation.Nullable EnumSet<FsName> enabledFs;
    private @javax.annotation.Nullable S3Config s3Config;
    private @javax.annotation.Nullable GsConfig gsConfig;
    private @javax.annotation.Nullable Adls2Config adls2Config;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code almero.connector.commons.fsclient.CompositeConfig} instance.
     * Regular attribute values will be copied, which may replace attribute values
     * set earlier in the builder.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(CompositeConfig instance) {
      Objects.requireNonNull(instance, "instance");
      enabledFs(instance.enabledFs());
      @Nullable S3Config s3ConfigValue = instance.s3Config();
      if (s3ConfigValue != null) {
        s3Config(s3ConfigValue);
      }
      @Nullable GsConfig gsConfigValue = instance.gsConfig();
      if (gsConfigValue != null) {
        gsConfig(gsConfigValue);
      }
      @Nullable Adls2Config adls2ConfigValue = instance.adls2Config();
      if (adls2ConfigValue != null) {
        adls2Config(adls2ConfigValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link CompositeConfig#enabledFs() enabledFs} attribute.
     * @param enabledFs The value for enabledFs 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder enabledFs(EnumSet<FsName> enabledFs) {
      this.enabledFs = Objects.requireNonNull(enabledFs, "enabledFs");
      initBits &= ~INIT_BIT_ENABLED_FS;
      return this;
    }

    /**
     * Initializes the value for the {@link CompositeConfig#s3Config() s3Config} attribute.
     * @param s3Config The value for s3Config (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder s3Config(@Nullable S3Config s3Config) {
      this.s3Config = s3Config;
      return this;
    }

    /**
     * Initializes the value for the {@link CompositeConfig#gsConfig() gsConfig} attribute.
     * @param gsConfig The value for gsConfig (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder gsConfig(@Nullable GsConfig gsConfig) {
      this.gsConfig = gsConfig;
      return this;
    }

    /**
     * Initializes the value for the {@link CompositeConfig#adls2Config() adls2Config} attribute.
     * @param adls2Config The value for adls2Config (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder adls2Config(@Nullable Adls2Config adls2Config) {
      this.adls2Config = adls2Config;
      return this;
    }

    /**
     * Builds a new {@link ImmutableCompositeConfig ImmutableCompositeConfig}.
     * @return An immutable instance of CompositeConfig
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableCompositeConfig build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableCompositeConfig(enabledFs, s3Config, gsConfig, adls2Config);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ENABLED_FS) != 0) attributes.add("enabledFs");
      return "Cannot build CompositeConfig, some of required attributes are not set " + attributes;
    }
  }
}
