package almero.connector.commons.configuration;

import static almero.connector.jdk.ConnectorBuilders.passwordConfig;
import static almero.connector.jdk.ConnectorBuilders.sourceSection;
import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Exposes the AWS settings of S3 storage. The key strings and UUIDs identify stored values.
 */
public class AwsConfiguration {

    public static final String AWS_REGION_KEY = "aws.region";
    public static final StringSourceConnectionConfigurationProperty AWS_REGION =
            stringConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a01"),
                    ConfigPropertyKey.of(AWS_REGION_KEY),
                    "AWS Region"
            );

    public static final String AWS_ACCESS_KEY_KEY = "aws.access_key";
    public static final StringSourceConnectionConfigurationProperty AWS_ACCESS_KEY =
            stringConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a02"),
                    ConfigPropertyKey.of(AWS_ACCESS_KEY_KEY),
                    "AWS Access Key"
            );

    public static final String AWS_SECRET_KEY_KEY = "aws.secret_key";
    public static final PasswordSourceConnectionConfigurationProperty AWS_SECRET_KEY =
            passwordConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a03"),
                    ConfigPropertyKey.of(AWS_SECRET_KEY_KEY),
                    "AWS Secret Key"
            );

    /** A named profile of the AWS credentials file, used when no access key is given. */
    public static final String AWS_PROFILE_KEY = "aws.profile";
    public static final StringSourceConnectionConfigurationProperty AWS_PROFILE =
            stringConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a04"),
                    ConfigPropertyKey.of(AWS_PROFILE_KEY),
                    "AWS Profile"
            );

    /** An S3-compatible endpoint in place of AWS's own. */
    public static final String AWS_URL_KEY = "aws.url";
    public static final StringSourceConnectionConfigurationProperty AWS_URL =
            stringConfig(
                    UUID.fromString("3f0c6a52-7e1b-4d2a-9c55-0b8e6f1d2a05"),
                    ConfigPropertyKey.of(AWS_URL_KEY),
                    "AWS Endpoint URL"
            );

    public static SourceSection section() {
        return sourceSection("AWS")
                .property(AWS_REGION)
                .property(AWS_ACCESS_KEY)
                .property(AWS_SECRET_KEY)
                .property(AWS_PROFILE)
                .property(AWS_URL)
                .build();
    }
}
