package almero.connector.commons.fsclient;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.proxy.Proxy;

/**
 * Immutable implementation of {@link Adls2Config}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableAdls2Config.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "Adls2Config", generator = "Immutables")
@SuppressFBWarnings
@Immutable
@CheckReturnValue
public final class ImmutableAdls2Config extends Adls2Config {
  private final @Nullable String tenantId;
  private final @Nullable String clientId;
  private final @Nullable String clientSecret;
  private final @Nullable String accountName;
  private final @Nullable String accountKey;
  private final @Nullable Proxy proxy;

  private ImmutableAdls2Config(
      @Nullable String tenantId,
      @Nullable String clientId,
      @Nullable String clientSecret,
      @Nullable String accountName,
      @Nullable String accountKey,
      @Nullable Proxy proxy) {
    this.tenantId = tenantId;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.accountName = accountName;
    this.accountKey = accountKey;
    this.proxy = proxy;
  }

  /**
   * ADLS Gen 2 tenant ID
   */
  @Override
  public @Nullable String tenantId() {
    return tenantId;
  }

  /**
   * ADLS Gen 2 Client ID
   */
  @Override
  public @Nullable String clientId() {
    return clientId;
  }

  /**
   * ADLS Gen 2 Client Secret
   */
  @Override
  public @Nullable String clientSecret() {
    return clientSecret;
  }

  /**
   * ADLS Gen 2 account name
   */
  @Override
  public @Nullable String accountName() {
    return accountName;
  }

  /**
   * ADLS Gen 2 account key
   */
  @Override
  public @Nullable String accountKey() {
    return accountKey;
  }

  /**
   * Proxy configuration for ADLS Gen 2
   */
  @Override
  public @Nullable Proxy proxy() {
    return proxy;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Adls2Config#tenantId() tenantId} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for tenantId (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableAdls2Config withTenantId(@Nullable String value) {
    if (Objects.equals(this.tenantId, value)) return this;
    return new ImmutableAdls2Config(value, this.clientId, this.clientSecret, this.accountName, this.accountKey, this.proxy);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Adls2Config#clientId() clientId} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for clientId (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableAdls2Config withClientId(@Nullable String value) {
    if (Objects.equals(this.clientId, value)) return this;
    return new ImmutableAdls2Config(this.tenantId, value, this.clientSecret, this.accountName, this.accountKey, this.proxy);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Adls2Config#clientSecret() clientSecret} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for clientSecret (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableAdls2Config withClientSecret(@Nullable String value) {
    if (Objects.equals(this.clientSecret, value)) return this;
    return new ImmutableAdls2Config(this.tenantId, this.clientId, value, this.accountName, this.accountKey, this.proxy);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Adls2Config#accountName() accountName} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for accountName (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableAdls2Config withAccountName(@Nullable String value) {
    if (Objects.equals(this.accountName, value)) return this;
    return new ImmutableAdls2Config(this.tenantId, this.clientId, this.clientSecret, value, this.accountKey, this.proxy);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Adls2Config#accountKey() accountKey} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for accountKey (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableAdls2Config withAccountKey(@Nullable String value) {
    if (Objects.equals(this.accountKey, value)) return this;
    return new ImmutableAdls2Config(this.tenantId, this.clientId, this.clientSecret, this.accountName, value, this.proxy);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Adls2Config#proxy() proxy} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for proxy (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableAdls2Config withProxy(@Nullable Proxy value) {
    if (this.proxy == value) return this;
    return new ImmutableAdls2Config(this.tenantId, this.clientId, this.clientSecret, this.accountName, this.accountKey, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAdls2Config} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableAdls2Config
        && equalTo(0, (ImmutableAdls2Config) another);
  }

  private boolean equalTo(int synthetic, ImmutableAdls2Config another) {
    return Objects.equals(tenantId, another.tenantId)
        && Objects.equals(clientId, another.clientId)
        && Objects.equals(clientSecret, another.clientSecret)
        && Objects.equals(accountName, another.accountName)
        && Objects.equals(accountKey, another.accountKey)
        && Objects.equals(proxy, another.proxy);
  }

  /**
   * Computes a hash code from attributes: {@code tenantId}, {@code clientId}, {@code clientSecret}, {@code accountName}, {@code accountKey}, {@code proxy}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(tenantId);
    h += (h << 5) + Objects.hashCode(clientId);
    h += (h << 5) + Objects.hashCode(clientSecret);
    h += (h << 5) + Objects.hashCode(accountName);
    h += (h << 5) + Objects.hashCode(accountKey);
    h += (h << 5) + Objects.hashCode(proxy);
    return h;
  }

  /**
   * Prints the immutable value {@code Adls2Config} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Adls2Config{"
        + "tenantId=" + tenantId
        + ", clientId=" + clientId
        + ", clientSecret=" + clientSecret
        + ", accountName=" + accountName
        + ", accountKey=" + accountKey
        + ", proxy=" + proxy
        + "}";
  }

  /**
   * Construct a new immutable {@code Adls2Config} instance.
   * @param instance The instance to copy
   * @return A copied immutable Adls2Config instance
   */
  public static ImmutableAdls2Config copyOf(Adls2Config instance) {
    if (instance instanceof ImmutableAdls2Config) {
      return (ImmutableAdls2Config) instance;
    }
    return ImmutableAdls2Config.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAdls2Config ImmutableAdls2Config}.
   * <pre>
   * ImmutableAdls2Config.builder()
   *    .tenantId(String | null) // nullable {@link Adls2Config#tenantId() tenantId}
   *    .clientId(String | null) // nullable {@link Adls2Config#clientId() clientId}
   *    .clientSecret(String | null) // nullable {@link Adls2Config#clientSecret() clientSecret}
   *    .accountName(String | null) // nullable {@link Adls2Config#accountName() accountName}
   *    .accountKey(String | null) // nullable {@link Adls2Config#accountKey() accountKey}
   *    .proxy(almero.connector.commons.proxy.Proxy | null) // nullable {@link Adls2Config#proxy() proxy}
   *    .build();
   * </pre>
   * @return A new ImmutableAdls2Config builder
   */
  public static ImmutableAdls2Config.Builder builder() {
    return new ImmutableAdls2Config.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAdls2Config ImmutableAdls2Config}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Adls2Config", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @javax.annotation.Nullable String tenantId;
    private @javax.annotation.Nullable String clientId;
    private @javax.annotation.Nullable String clientSecret;
    private @javax.annotation.Nullable String accountName;
    private @javax.annotation.Nullable String accountKey;
    private @javax.annotation.Nullable Proxy proxy;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code almero.connector.commons.fsclient.Adls2Config} instance.
     * Regular attribute values will be copied, which may replace attribute values
     * set earlier in the builder.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(Adls2Config instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable String tenantIdValue = instance.tenantId();
      if (tenantIdValue != null) {
        tenantId(tenantIdValue);
      }
      @Nullable String clientIdValue = instance.clientId();
      if (clientIdValue != null) {
        clientId(clientIdValue);
      }
      @Nullable String clientSecretValue = instance.clientSecret();
      if (clientSecretValue != null) {
        clientSecret(clientSecretValue);
      }
      @Nullable String accountNameValue = instance.accountName();
      if (accountNameValue != null) {
        accountName(accountNameValue);
      }
      @Nullable String accountKeyValue = instance.accountKey();
      if (accountKeyValue != null) {
        accountKey(accountKeyValue);
      }
      @Nullable Proxy proxyValue = instance.proxy();
      if (proxyValue != null) {
        proxy(proxyValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Adls2Config#tenantId() tenantId} attribute.
     * @param tenantId The value for tenantId (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder tenantId(@Nullable String tenantId) {
      this.tenantId = tenantId;
      return this;
    }

    /**
     * Initializes the value for the {@link Adls2Config#clientId() clientId} attribute.
     * @param clientId The value for clientId (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder clientId(@Nullable String clientId) {
      this.clientId = clientId;
      return this;
    }

    /**
     * Initializes the value for the {@link Adls2Config#clientSecret() clientSecret} attribute.
     * @param clientSecret The value for clientSecret (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder clientSecret(@Nullable String clientSecret) {
      this.clientSecret = clientSecret;
      return this;
    }

    /**
     * Initializes the value for the {@link Adls2Config#accountName() accountName} attribute.
     * @param accountName The value for accountName (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder accountName(@Nullable String accountName) {
      this.accountName = accountName;
      return this;
    }

    /**
     * Initializes the value for the {@link Adls2Config#accountKey() accountKey} attribute.
     * @param accountKey The value for accountKey (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder accountKey(@Nullable String accountKey) {
      this.accountKey = accountKey;
      return this;
    }

    /**
     * Initializes the value for the {@link Adls2Config#proxy() proxy} attribute.
     * @param proxy The value for proxy (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder proxy(@Nullable Proxy proxy) {
      this.proxy = proxy;
      return this;
    }

    /**
     * Builds a new {@link ImmutableAdls2Config ImmutableAdls2Config}.
     * @return An immutable instance of Adls2Config
     */
    public ImmutableAdls2Config build() {
      return new ImmutableAdls2Config(tenantId, clientId, clientSecret, accountName, accountKey, proxy);
    }
  }
}
