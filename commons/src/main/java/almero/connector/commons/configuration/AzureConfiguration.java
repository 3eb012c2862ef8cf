/*
 * Declares five settings for ADLS2 access, each bound to a fixed UUID, a dotted key and a display
 * label through the connector builders. The tenant ID, client ID and account name are text; the
 * client secret and account key are the two password properties.
 */
package almero.connector.commons.configuration;

import static almero.connector.jdk.ConnectorBuilders.passwordConfig;
import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Exposes the Azure settings of ADLS2 storage: a service principal, or an account name and key.
 * The key strings and UUIDs identify stored values.
 */
public class AzureConfiguration {

    /**
     * Together with the client ID and client secret below, this makes up the service principal.
     */
    public static final StringSourceConnectionConfigurationProperty AZURE_TENANT_ID =
            stringConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e11"),
                    ConfigPropertyKey.of("azure.tenant_id"),
                    "Azure Tenant ID"
            );

    public static final StringSourceConnectionConfigurationProperty AZURE_CLIENT_ID =
            stringConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e12"),
                    ConfigPropertyKey.of("azure.client_id"),
                    "Azure Client ID"
            );

    /**
     * Built with passwordConfig, like the account key, so the two secrets are typed apart from the
     * text settings.
     */
    public static final PasswordSourceConnectionConfigurationProperty AZURE_CLIENT_SECRET =
            passwordConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e13"),
                    ConfigPropertyKey.of("azure.client_secret"),
                    "Azure Client Secret"
            );

    /**
     * Paired with the account key, it gives the other way in, in place of the service principal.
     */
    public static final StringSourceConnectionConfigurationProperty AZURE_ACCOUNT_NAME =
            stringConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e14"),
                    ConfigPropertyKey.of("azure.account_name"),
                    "Azure Storage Account Name"
            );

    /**
     * Its UUID and key must not change, or values stored under the old ones are no longer found.
     */
    public static final PasswordSourceConnectionConfigurationProperty AZURE_ACCOUNT_KEY =
            passwordConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e15"),
                    ConfigPropertyKey.of("azure.account_key"),
                    "Azure Storage Account Key"
            );
}
