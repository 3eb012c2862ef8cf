/*
 * Turns connector configuration into an immutable S3 setting of region, optional credentials,
 * optional endpoint override and proxy. The two parse overloads read the same keys, one from a
 * PropertyValueMap through typed lookups and one from a ConnectionConfiguration by key name. Each
 * passes them through the private awsRegion, awsCredentialProvider and awsEndpoint helpers into
 * the generated ImmutableS3Config builder. Region is the only attribute that builder requires; the
 * others stay null when absent, and S3FsClient.create then keeps the matching SDK defaults.
 */
package almero.connector.commons.fsclient;

import java.net.URI;
import java.util.Optional;

import lombok.val;

import org.jetbrains.annotations.Nullable;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.ProfileCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.regions.providers.DefaultAwsRegionProviderChain;

import almero.connector.ConnectionConfiguration;
import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.configuration.AwsConfiguration;
import almero.connector.commons.immutables.ImmutablePojo;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.jdk.PropertyValueMap;

/**
 * Configuration for S3-based {@link FsClient}.
 */
@ImmutablePojo
public abstract class S3Config {

    /**
     * Shared by every parse path; failures are logged through it before being rethrown as
     * ConnectorConfigurationException.
     */
    private static final SimpleLogger log = SimpleLogger.of(S3Config.class);

    /**
     * The region of the target S3 service.
     *
     * @return the region API
     */
    public abstract Region region();

    /**
     * Optional AWS credential provider.
     *
     * @return AWS credential provider if provided, or <code>null</code>
     */
    @Nullable
    public abstract AwsCredentialsProvider credentialsProvider();

    /**
     * Optional AWS endpoint.
     *
     * @return endpoint url if provided, or <code>null</code>
     */
    @Nullable
    public abstract URI awsEndpoint();

    /**
     * Proxy configuration if defined.
     *
     * @return proxy configuration if defined
     */
    @Nullable
    public abstract Proxy proxy();

    /**
     * Creates a <code>S3Config</code> from the configuration.
     *
     * @param configuration connection configuration
     * @param ctx           (log) tracing context
     * @return the configuration object
     */
    public static S3Config parse(TracingContext ctx, PropertyValueMap configuration) {
        log.entry("fs_client_s3_config_parse").context(ctx).debug();

        // region(...) rejects null, and build() throws IllegalStateException if region was never
        // set, so the region must be resolved before build is reached.
        val builder = ImmutableS3Config.builder();
        builder.region(awsRegion(ctx, configuration));
        // Optional values reach the builder only when present, so an absent credential or endpoint
        // leaves that builder field null.
        awsCredentialProvider(configuration).ifPresent(builder::credentialsProvider);
        awsEndpoint(ctx, configuration).ifPresent(builder::awsEndpoint);
        // The proxy is set unconditionally, with whatever the Proxy builder produces from the same
        // configuration.
        builder.proxy(Proxy.builder().configuration(configuration).build());

        return builder.build();
    }

    /**
     * Creates a <code>S3Config</code> from the configuration.
     *
     * @param configuration connection configuration
     * @param ctx           (log) tracing context
     * @return the configuration object
     */
    public static S3Config parse(TracingContext ctx, ConnectionConfiguration configuration) {
        log.entry("fs_client_s3_config_parse").context(ctx).debug();

        // Mirrors the PropertyValueMap overload step for step, so an attribute added to one parse
        // path belongs in the other as well.
        val builder = ImmutableS3Config.builder();
        builder.region(awsRegion(ctx, configuration));
        awsCredentialProvider(configuration).ifPresent(builder::credentialsProvider);
        awsEndpoint(ctx, configuration).ifPresent(builder::awsEndpoint);
        builder.proxy(Proxy.builder().configuration(configuration).build());

        return builder.build();
    }

    /**
     * Uses AWS_REGION when present, otherwise asks the SDK's DefaultAwsRegionProviderChain, which
     * throws when none of its sources yields a region. Any RuntimeException from that chain or
     * from Region.of is wrapped in a ConnectorConfigurationException tied to AWS_REGION, so
     * callers see one configuration error type.
     */
    private static Region awsRegion(TracingContext ctx, PropertyValueMap configuration) {
        try {
            return configuration.get(AwsConfiguration.AWS_REGION)
                    .map(Region::of)
                    .orElseGet(() -> DefaultAwsRegionProviderChain
                            .builder()
                            .build()
                            .getRegion());
        } catch (RuntimeException e) {
            throw log.entry("fs_client_s3_config_aws_region_failure")
                    .context(ctx)
                    .exception(e,
                            (m, ex) ->
                                    new ConnectorConfigurationException(AwsConfiguration.AWS_REGION, m, ex));
        }
    }

    /**
     * Same resolution as the PropertyValueMap variant, with the key looked up by its string name.
     */
    private static Region awsRegion(TracingContext ctx, ConnectionConfiguration configuration) {
        try {
            return configuration.getStringOptional(AwsConfiguration.AWS_REGION.key().name())
                    .map(Region::of)
                    .orElseGet(() -> DefaultAwsRegionProviderChain
                            .builder()
                            .build()
                            .getRegion());
        } catch (RuntimeException e) {
            throw log.entry("fs_client_s3_config_aws_region_failure")
                    .context(ctx)
                    .exception(e,
                            (m, ex) ->
                                    new ConnectorConfigurationException(AwsConfiguration.AWS_REGION, m, ex));
        }
    }

    /**
     * Access keys take precedence over a profile. When AWS_ACCESS_KEY is present, AWS_SECRET_KEY
     * is read with getRequired and the pair becomes a static provider; AWS_PROFILE is consulted
     * only when no access key is set. With both an access key and a profile configured, the
     * profile is ignored. With neither, the result is empty.
     */
    private static Optional<AwsCredentialsProvider> awsCredentialProvider(PropertyValueMap configuration) {
        return configuration.get(AwsConfiguration.AWS_ACCESS_KEY)
                .<AwsCredentialsProvider>map(
                        accessKey -> {
                            val secretKey = configuration.getRequired(AwsConfiguration.AWS_SECRET_KEY);
                            return StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey));
                        })
                .or(
                        () ->
                                configuration
                                        .get(AwsConfiguration.AWS_PROFILE)
                                        .map(ProfileCredentialsProvider::create));
    }

    /**
     * Same precedence as the PropertyValueMap variant; here the secret key is read with getString
     * by name.
     */
    private static Optional<AwsCredentialsProvider> awsCredentialProvider(ConnectionConfiguration configuration) {
        return configuration.getStringOptional(AwsConfiguration.AWS_ACCESS_KEY.key().name())
                .<AwsCredentialsProvider>map(
                        accessKey -> {
                            val secretKey = configuration.getString(AwsConfiguration.AWS_SECRET_KEY.key().name());
                            return StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey));
                        })
                .or(
                        () ->
                                configuration.getStringOptional(AwsConfiguration.AWS_PROFILE.key().name())
                                        .map(ProfileCredentialsProvider::create));
    }

    /**
     * Only IllegalArgumentException is caught, which URI.create throws for malformed text such as
     * a value containing a space; it becomes a ConnectorConfigurationException for AWS_URL. An
     * absent key yields an empty Optional, so the client keeps the default S3 endpoint.
     */
    private static Optional<URI> awsEndpoint(TracingContext ctx, PropertyValueMap configuration) {
        try {
            return configuration.get(AwsConfiguration.AWS_URL).map(URI::create);
        } catch (IllegalArgumentException e) {
            throw log.entry("fs_client_s3_config_aws_url_invalid")
                    .context(ctx)
                    .exception(e,
                            (m, ex) ->
                                    new ConnectorConfigurationException(AwsConfiguration.AWS_URL, m, ex));
        }
    }

    /**
     * Same parsing as the PropertyValueMap variant, with the key looked up by its string name.
     */
    private static Optional<URI> awsEndpoint(TracingContext ctx, ConnectionConfiguration configuration) {
        try {
            return configuration.getStringOptional(AwsConfiguration.AWS_URL.key().name())
                    .map(URI::create);
        } catch (IllegalArgumentException e) {
            throw log.entry("fs_client_s3_config_aws_url_invalid")
                    .context(ctx)
                    .exception(e,
                            (m, ex) ->
                                    new ConnectorConfigurationException(AwsConfiguration.AWS_URL, m, ex));
        }
    }
}
