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
 * Exposes the Azure settings of ADLS2 storage: a service principal, or an account name and key.
 * The key strings and UUIDs identify stored values.
 */
public class AzureConfiguration {

    public static final String AZURE_TENANT_ID_KEY = "azure.tenant_id";
    public static final StringSourceConnectionConfigurationProperty AZURE_TENANT_ID =
            stringConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e11"),
                    ConfigPropertyKey.of(AZURE_TENANT_ID_KEY),
                    "Azure Tenant ID"
            );

    public static final String AZURE_CLIENT_ID_KEY = "azure.client_id";
    public static final StringSourceConnectionConfigurationProperty AZURE_CLIENT_ID =
            stringConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e12"),
                    ConfigPropertyKey.of(AZURE_CLIENT_ID_KEY),
                    "Azure Client ID"
            );

    public static final String AZURE_CLIENT_SECRET_KEY = "azure.client_secret";
    public static final PasswordSourceConnectionConfigurationProperty AZURE_CLIENT_SECRET =
            passwordConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e13"),
                    ConfigPropertyKey.of(AZURE_CLIENT_SECRET_KEY),
                    "Azure Client Secret"
            );

    public static final String AZURE_ACCOUNT_NAME_KEY = "azure.account_name";
    public static final StringSourceConnectionConfigurationProperty AZURE_ACCOUNT_NAME =
            stringConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e14"),
                    ConfigPropertyKey.of(AZURE_ACCOUNT_NAME_KEY),
                    "Azure Storage Account Name"
            );

    public static final String AZURE_ACCOUNT_KEY_KEY = "azure.account_key";
    public static final PasswordSourceConnectionConfigurationProperty AZURE_ACCOUNT_KEY =
            passwordConfig(
                    UUID.fromString("7a1e5c90-2b3d-4f6a-8e21-5d9c0f3b4e15"),
                    ConfigPropertyKey.of(AZURE_ACCOUNT_KEY_KEY),
                    "Azure Storage Account Key"
            );

    public static SourceSection section() {
        return sourceSection("Azure")
                .property(AZURE_TENANT_ID)
                .property(AZURE_CLIENT_ID)
                .property(AZURE_CLIENT_SECRET)
                .property(AZURE_ACCOUNT_NAME)
                .property(AZURE_ACCOUNT_KEY)
                .build();
    }
}
