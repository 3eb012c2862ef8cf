package almero.connector.commons.fsclient;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.jetbrains.annotations.Nullable;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.regions.Region;

import almero.connector.commons.proxy.Proxy;

/**
 * Immutable implementation of {@link S3Config}.
 */
@Generated(from = "S3Config", generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
@SuppressFBWarnings
public final class ImmutableS3Config extends S3Config {

  private final Region region;
  private final @Nullable AwsCredentialsProvider credentialsProvider;
  private final @Nullable URI awsEndpoint;
  private final @Nullable Proxy proxy;

  private ImmutableS3Config(
      Region region,
      @Nullable AwsCredentialsProvider credentialsProvider,
      @Nullable URI awsEndpoint,
      @Nullable Proxy proxy) {
    this.region = region;
    this.credentialsProvider = credentialsProvider;
    this.awsEndpoint = awsEndpoint;
    this.proxy = proxy;
  }

  @Override
  public Region region() {
    return region;
  }

  
  @Override
  public @Nullable AwsCredentialsProvider credentialsProvider() {
    return credentialsProvider;
  }

  
  @Override
  public @Nullable URI awsEndpoint() {
    return awsEndpoint;
  }

  
  @Override
  public @Nullable Proxy proxy() {
    return proxy;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link S3Config#region() region} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for region
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableS3Config withRegion(Region value) {
    if (this.region == value) return this;
    Region newValue = Objects.requireNonNull(value, "region");
    return new ImmutableS3Config(newValue, this.credentialsProvider, this.awsEndpoint, this.proxy);
  }

  /**
   * Copy the current immutable object by setting a value for the optional {@link S3Config#credentialsProvider() credentialsProvider} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for credentialsProvider
   * @return A modified copy of {@code this} object
   */
  public final ImmutableS3Config withCredentialsProvider(@Nullable AwsCredentialsProvider value) {
    if (this.credentialsProvider == value) return this;
    @Nullable AwsCredentialsProvider newValue = value;
    return new ImmutableS3Config(this.region, newValue, this.awsEndpoint, this.proxy);
  }

  /**
   * Copy the current immutable object by setting a value for the optional {@link S3Config#awsEndpoint() awsEndpoint} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for awsEndpoint
   * @return A modified copy of {@code this} object
   */
  public final ImmutableS3Config withAwsEndpoint(@Nullable URI value) {
    if (this.awsEndpoint == value) return this;
    @Nullable URI newValue = value;
    return new ImmutableS3Config(this.region, this.credentialsProvider, newValue, this.proxy);
  }

  /**
   * Copy the current immutable object by setting a value for the optional {@link S3Config#proxy() proxy} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for proxy
   * @return A modified copy of {@code this} object
   */
  public final ImmutableS3Config withProxy(@Nullable Proxy value) {
    if (this.proxy == value) return this;
    @Nullable Proxy newValue = value;
    return new ImmutableS3Config(this.region, this.credentialsProvider, this.awsEndpoint, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableS3Config} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableS3Config
        && equalTo(0, (ImmutableS3Config) another);
  }

  private boolean equalTo(int synthetic, ImmutableS3Config another) {
    return region.equals(another.region)
        && Objects.equals(credentialsProvider, another.credentialsProvider)
        && Objects.equals(awsEndpoint, another.awsEndpoint)
        && Objects.equals(proxy, another.proxy);
  }

  /**
   * Computes a hash code from attributes: {@code region}, {@code credentialsProvider}, {@code awsEndpoint}, {@code proxy}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + region.hashCode();
    h += (h << 5) + Objects.hashCode(credentialsProvider);
    h += (h << 5) + Objects.hashCode(awsEndpoint);
    h += (h << 5) + Objects.hashCode(proxy);
    return h;
  }

  /**
   * Prints the immutable value {@code S3Config} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "S3Config{"
        + "region=" + region
        + ", credentialsProvider=" + credentialsProvider
        + ", awsEndpoint=" + awsEndpoint
        + ", proxy=" + proxy
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link S3Config} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable S3Config instance
   */
  public static ImmutableS3Config copyOf(S3Config instance) {
    if (instance instanceof ImmutableS3Config) {
      return (ImmutableS3Config) instance;
    }
    return ImmutableS3Config.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableS3Config ImmutableS3Config}.
   * <pre>
   * ImmutableS3Config.builder()
   *    .region(software.amazon.awssdk.regions.Region) // required {@link S3Config#region() region}
   *    .credentialsProvider(software.amazon.awssdk.auth.credentials.AwsCredentialsProvider) // optional {@link S3Config#credentialsProvider() credentialsProvider}
   *    .awsEndpoint(URI) // optional {@link S3Config#awsEndpoint() awsEndpoint}
   *    .proxy(almero.connector.commons.proxy.Proxy) // optional {@link S3Config#proxy() proxy}
   *    .build();
   * </pre>
   * @return A new ImmutableS3Config builder
   */
  public static ImmutableS3Config.Builder builder() {
    return new ImmutableS3Config.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableS3Config ImmutableS3Config}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "S3Config", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_REGION = 0x1L;
    private long initBits = 0x1L;

    private @Nullable Region region;
    private @Nullable AwsCredentialsProvider credentialsProvider;
    private @Nullable URI awsEndpoint;
    private @Nullable Proxy proxy;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code S3Config} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(S3Config instance) {
      Objects.requireNonNull(instance, "instance");
      region(instance.region());
      @Nullable AwsCredentialsProvider credentialsProviderValue = instance.credentialsProvider();
      if (credentialsProviderValue != null) {
        credentialsProvider(credentialsProviderValue);
      }
      @Nullable URI awsEndpointValue = instance.awsEndpoint();
      if (awsEndpointValue != null) {
        awsEndpoint(awsEndpointValue);
      }
      @Nullable Proxy proxyValue = instance.proxy();
      if (proxyValue != null) {
        proxy(proxyValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link S3Config#region() region} attribute.
     * @param region The value for region 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder region(Region region) {
      this.region = Objects.requireNonNull(region, "region");
      initBits &= ~INIT_BIT_REGION;
      return this;
    }

    /**
     * Initializes the optional value {@link S3Config#credentialsProvider() credentialsProvider} to credentialsProvider.
     * @param credentialsProvider The value for credentialsProvider
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder credentialsProvider(@Nullable AwsCredentialsProvider credentialsProvider) {
      this.credentialsProvider = credentialsProvider;
      return this;
    }

    /**
     * Initializes the optional value {@link S3Config#awsEndpoint() awsEndpoint} to awsEndpoint.
     * @param awsEndpoint The value for awsEndpoint
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder awsEndpoint(@Nullable URI awsEndpoint) {
      this.awsEndpoint = awsEndpoint;
      return this;
    }

    /**
     * Initializes the optional value {@link S3Config#proxy() proxy} to proxy.
     * @param proxy The value for proxy
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder proxy(@Nullable Proxy proxy) {
      this.proxy = proxy;
      return this;
    }

    /**
     * Builds a new {@link ImmutableS3Config ImmutableS3Config}.
     * @return An immutable instance of S3Config
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableS3Config build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableS3Config(region, credentialsProvider, awsEndpoint, proxy);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_REGION) != 0) attributes.add("region");
      return "Cannot build S3Config, some of required attributes are not set " + attributes;
    }
  }
}
