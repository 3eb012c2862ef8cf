/*
 * Declares the five settings an S3 connector reads, each bound to a fixed UUID, a dotted key and a
 * display label through the connector builders. The region, access key, profile and endpoint are
 * text settings; only the secret key is declared as a password property.
 */
package almero.connector.commons.configuration;

import static almero.connector.jdk.ConnectorBuilders.passwordConfig;
import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Exposes the AWS settings of S3 storage. The key strings and UUIDs identify stored values.
 */
public class AwsConfiguration {

    /**
     * Kept as text; nothing here checks that it names a real region.
     */
    public static final StringSourceConnectionConfigurationProperty AWS_REGION =
            stringConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a01"),
                    ConfigPropertyKey.of("aws.region"),
                    "AWS Region"
            );

    /**
     * Plain text, unlike the secret key declared next to it.
     */
    public static final StringSourceConnectionConfigurationProperty AWS_ACCESS_KEY =
            stringConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a02"),
                    ConfigPropertyKey.of("aws.access_key"),
                    "AWS Access Key"
            );

    /**
     * Built with passwordConfig, so it is typed apart from the text settings; its UUID and key
     * must stay as they are for values stored under them to be found.
     */
    public static final PasswordSourceConnectionConfigurationProperty AWS_SECRET_KEY =
            passwordConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a03"),
                    ConfigPropertyKey.of("aws.secret_key"),
                    "AWS Secret Key"
            );

    /** A named profile of the AWS credentials file, used when no access key is given. */
    public static final StringSourceConnectionConfigurationProperty AWS_PROFILE =
            stringConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a04"),
                    ConfigPropertyKey.of("aws.profile"),
                    "AWS Profile"
            );

    /** An S3-compatible endpoint in place of AWS's own. */
    public static final StringSourceConnectionConfigurationProperty AWS_URL =
            stringConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a05"),
                    ConfigPropertyKey.of("aws.url"),
                    "AWS Endpoint URL"
            );
}
