package almero.connector.commons.fsclient;

import com.google.auth.Credentials;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.proxy.Proxy;

/**
 * Immutable implementation of {@link GsConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableGsConfig.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "GsConfig", generator = "Immutables")
@SuppressFBWarnings
@Immutable
@CheckReturnValue
public final class ImmutableGsConfig extends GsConfig {
  private final @Nullable Proxy proxy;
  private final Credentials credentials;
  private final String projectId;

  private ImmutableGsConfig(
      @Nullable Proxy proxy,
      Credentials credentials,
      String projectId) {
    this.proxy = proxy;
    this.credentials = credentials;
    this.projectId = projectId;
  }

  /**
   * {@code proxy} attribute.
   * @return The value for the proxy attribute, or {@code null} if no value
   */
  @Override
  public @Nullable Proxy proxy() {
    return proxy;
  }

  /**
   * {@code credentials} attribute.
   * @return The value for the credentials attribute
   */
  @Override
  public Credentials credentials() {
    return credentials;
  }

  /**
   * {@code projectId} attribute.
   * @return The value for the projectId attribute
   */
  @Override
  public String projectId() {
    return projectId;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GsConfig#proxy() proxy} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for proxy (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableGsConfig withProxy(@Nullable Proxy value) {
    if (this.proxy == value) return this;
    return new ImmutableGsConfig(value, this.credentials, this.projectId);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GsConfig#credentials() credentials} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for credentials
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableGsConfig withCredentials(Credentials value) {
    if (this.credentials == value) return this;
    Credentials newValue = Objects.requireNonNull(value, "credentials");
    return new ImmutableGsConfig(this.proxy, newValue, this.projectId);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GsConfig#projectId() projectId} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for projectId
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableGsConfig withProjectId(String value) {
    String newValue = Objects.requireNonNull(value, "projectId");
    if (this.projectId.equals(newValue)) return this;
    return new ImmutableGsConfig(this.proxy, this.credentials, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGsConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGsConfig
        && equalTo(0, (ImmutableGsConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableGsConfig another) {
    return Objects.equals(proxy, another.proxy)
        && credentials.equals(another.credentials)
        && projectId.equals(another.projectId);
  }

  /**
   * Computes a hash code from attributes: {@code proxy}, {@code credentials}, {@code projectId}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(proxy);
    h += (h << 5) + credentials.hashCode();
    h += (h << 5) + projectId.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GsConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GsConfig{"
        + "proxy=" + proxy
        + ", credentials=" + credentials
        + ", projectId=" + projectId
        + "}";
  }

  /**
   * Construct a new immutable {@code GsConfig} instance.
   * @param instance The instance to copy
   * @return A copied immutable GsConfig instance
   */
  public static ImmutableGsConfig copyOf(GsConfig instance) {
    if (instance instanceof ImmutableGsConfig) {
      return (ImmutableGsConfig) instance;
    }
    return ImmutableGsConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGsConfig ImmutableGsConfig}.
   * <pre>
   * ImmutableGsConfig.builder()
   *    .proxy(almero.connector.commons.proxy.Proxy | null) // nullable {@link GsConfig#proxy() proxy}
   *    .credentials(com.google.auth.Credentials) // required {@link GsConfig#credentials() credentials}
   *    .projectId(String) // required {@link GsConfig#projectId() projectId}
   *    .build();
   * </pre>
   * @return A new ImmutableGsConfig builder
   */
  public static ImmutableGsConfig.Builder builder() {
    return new ImmutableGsConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGsConfig ImmutableGsConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "GsConfig", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_CREDENTIALS = 0x1L;
    private static final long INIT_BIT_PROJECT_ID = 0x2L;
    private long initBits = 0x3L;

    private @javax.annotation.Nullable Proxy proxy;
    private @javax.annotation.Nullable Credentials credentials;
    private @javax.annotation.Nullable String projectId;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code almero.connector.commons.fsclient.GsConfig} instance.
     * Regular attribute values will be copied, which may replace attribute values
     * set earlier in the builder.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(GsConfig instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable Proxy proxyValue = instance.proxy();
      if (proxyValue != null) {
        proxy(proxyValue);
      }
      credentials(instance.credentials());
      projectId(instance.projectId());
      return this;
    }

    /**
     * Initializes the value for the {@link GsConfig#proxy() proxy} attribute.
     * @param proxy The value for proxy (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder proxy(@Nullable Proxy proxy) {
      this.proxy = proxy;
      return this;
    }

    /**
     * Initializes the value for the {@link GsConfig#credentials() credentials} attribute.
     * @param credentials The value for credentials 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder credentials(Credentials credentials) {
      this.credentials = Objects.requireNonNull(credentials, "credentials");
      initBits &= ~INIT_BIT_CREDENTIALS;
      return this;
    }

    /**
     * Initializes the value for the {@link GsConfig#projectId() projectId} attribute.
     * @param projectId The value for projectId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder projectId(String projectId) {
      this.projectId = Objects.requireNonNull(projectId, "projectId");
      initBits &= ~INIT_BIT_PROJECT_ID;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGsConfig ImmutableGsConfig}.
     * @return An immutable instance of GsConfig
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGsConfig build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableGsConfig(proxy, credentials, projectId);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CREDENTIALS) != 0) attributes.add("credentials");
      if ((initBits & INIT_BIT_PROJECT_ID) != 0) attributes.add("projectId");
      return "Cannot build GsConfig, some of required attributes are not set " + attributes;
    }
  }
}
