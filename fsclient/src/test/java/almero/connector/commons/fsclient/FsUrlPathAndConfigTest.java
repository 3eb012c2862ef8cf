/*
 * Checks, without any server, how FsUrl.parse maps strings to backend-specific URL types and how
 * FsPath resolves and relativizes. It also checks that CompositeConfig and the per-store configs
 * read only the settings they should, and that setting errors name their property. Further cases
 * confirm that CompositeFsClient refuses a store that is enabled without config or not enabled at
 * all. They also confirm that an ADLS2 client without credentials fails with FsClientException on
 * its first call rather than at creation.
 */
package almero.connector.commons.fsclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import almero.connector.ConnectionConfiguration;
import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.configuration.AwsConfiguration;
import almero.connector.commons.configuration.AzureConfiguration;
import almero.connector.commons.log.TracingContext;
import almero.connector.jdk.PropertyValueMap;

class FsUrlPathAndConfigTest {
    private static final TracingContext CTX = TracingContext.newConnector("fs");

    @Test
    void parsesEachSchemeAndRejectsTheRest() {
        // A bare absolute path parses as FILE just like a file URL, and the result casts to
        // FileFsUrl.
        FsUrl file = FsUrl.parse("/tmp/x/y.json");
        assertEquals(FsName.FILE, file.fsName());
        assertEquals(Path.of("/tmp/x/y.json"), ((FileFsUrl) file).toFilePath());
        assertEquals(FsName.FILE, FsUrl.parse("file:///tmp/x").fsName());

        // For s3 the authority is the bucket and the rest, without its leading slash, is the path.
        BucketFsUrl s3 = (BucketFsUrl) FsUrl.parse("s3://bucket/a/b.csv");
        assertEquals(FsName.S3, s3.fsName());
        assertEquals("bucket", s3.bucket());
        assertEquals("a/b.csv", s3.path().toString());
        assertEquals(FsName.GS, FsUrl.parse("gs://b").fsName());

        // On a dfs.core.windows.net host the first path segment is the container and the remainder
        // the path.
        Adls2FsUrl adls = (Adls2FsUrl) FsUrl.parse("https://acct.dfs.core.windows.net/container/dir/f.json");
        assertEquals("acct.dfs.core.windows.net", adls.host());
        assertEquals("container", adls.container());
        assertEquals("dir/f.json", adls.path().toString());

        // Rejected in turn: an S3 URL with an empty bucket, an unknown scheme, an https host
        // outside the Azure form, an Azure host with an empty path, and a string with an empty
        // scheme.
        assertThrows(IllegalArgumentException.class, () -> FsUrl.parse("s3:///no-bucket"));
        assertThrows(IllegalArgumentException.class, () -> FsUrl.parse("ftp://host/x"));
        assertThrows(IllegalArgumentException.class, () -> FsUrl.parse("https://example.com/container/x"));
        assertThrows(IllegalArgumentException.class, () -> FsUrl.parse("https://acct.blob.core.windows.net/"));
        assertThrows(IllegalArgumentException.class, () -> FsUrl.parse(":x"));
    }

    @Test
    void pathsResolveRelativizeAndKeepEscapesOnlyWhenParsed() {
        // Resolving ../d/./e onto a/b/c drops c for the .. and ignores the dot, giving a/b/d/e.
        // Relativizing a/b/c to a/d shares only a, so it climbs two levels and gives ../../d. A
        // path given to of may start with .., but a resolve that climbs above the root throws.
        FsPath abc = FsPath.of("a/b/c");
        assertEquals("a/b/d/e", abc.resolve("../d/./e").toString());
        assertEquals("../../d", abc.relativize(FsPath.of("a/d")).toString());
        assertEquals("c", FsPath.of("a/b").relativize(abc).toString());
        assertEquals("../../x", FsPath.of("../../x").toString());
        assertThrows(IllegalArgumentException.class, () -> FsPath.of("a").resolve("../../b"));
        assertEquals(FsPath.of("a/b"), abc.parent().get());
        assertEquals(true, FsPath.of("a").isPrefixOf(abc));
        // The final segment list ends in one empty string, which marks the trailing slash of b/.
        assertEquals(java.util.List.of("a", "b", ""), FsPath.of("a").resolve("").resolve("b/").path());
    }

    @Test
    void compositeClientRefusesAnEnabledStoreWithoutItsConfig() {
        // The check happens at creation for a missing config, but at call time for a URL whose
        // store was never enabled; both throw IllegalArgumentException.
        CompositeConfig noS3 = ImmutableCompositeConfig.builder().enabledFs(EnumSet.of(FsName.FILE, FsName.S3)).build();
        assertThrows(IllegalArgumentException.class, () -> CompositeFsClient.create(noS3));
        try (CompositeFsClient fileOnly = CompositeFsClient.create(
                ImmutableCompositeConfig.builder().enabledFs(EnumSet.of(FsName.FILE)).build())) {
            assertThrows(IllegalArgumentException.class, () -> fileOnly.listFiles(CTX, FsUrl.parse("gs://b/x")));
        }
    }

    @Test
    void compositeConfigParsesOnlyTheEnabledStoresFromBothConfigurationTypes() {
        // Only enabled stores get a config: the AWS region is present but s3Config stays null
        // because only ADLS2 is enabled.
        CompositeConfig fromMap = CompositeConfig.parse(CTX, PropertyValueMap.create()
                .put(AzureConfiguration.AZURE_ACCOUNT_NAME, "acct")
                .put(AzureConfiguration.AZURE_ACCOUNT_KEY, "key")
                .put(AwsConfiguration.AWS_REGION, "eu-west-1"), EnumSet.of(FsName.ADLS2));
        assertEquals("acct", fromMap.adls2Config().accountName());
        assertNull(fromMap.s3Config());
        // The same parse accepts a ConnectionConfiguration keyed by property key names; gsConfig
        // is null because GS is not enabled.
        CompositeConfig fromConnection = CompositeConfig.parse(CTX, ConnectionConfiguration.of("c", Map.of(
                AzureConfiguration.AZURE_TENANT_ID.key().name(), "t", AwsConfiguration.AWS_REGION.key().name(), "eu-west-1",
                AwsConfiguration.AWS_PROFILE.key().name(), "dev")), EnumSet.of(FsName.S3, FsName.ADLS2));
        assertEquals("eu-west-1", fromConnection.s3Config().region().id());
        assertEquals("t", fromConnection.adls2Config().tenantId());
        assertNull(fromConnection.gsConfig());
    }

    @Test
    void s3SettingsErrorsNameTheirProperty() {
        // getProperty names the setting at fault. A URL with a space is reported against AWS_URL,
        // and an access key without a secret is reported against AWS_SECRET_KEY, not the access
        // key.
        ConnectorConfigurationException badUrl = assertThrows(ConnectorConfigurationException.class, () -> S3Config.parse(CTX,
                PropertyValueMap.create().put(AwsConfiguration.AWS_REGION, "us-east-1").put(AwsConfiguration.AWS_URL, "http://bad host")));
        assertSame(AwsConfiguration.AWS_URL, badUrl.getProperty());
        ConnectorConfigurationException noSecret = assertThrows(ConnectorConfigurationException.class, () -> S3Config.parse(CTX,
                PropertyValueMap.create().put(AwsConfiguration.AWS_REGION, "us-east-1").put(AwsConfiguration.AWS_ACCESS_KEY, "id")));
        assertSame(AwsConfiguration.AWS_SECRET_KEY, noSecret.getProperty());
    }

    @Test
    void adls2WithoutCredentialsFailsBeforeAnyCall() {
        // Parsing an account name alone succeeds, and so does creating the client.
        Adls2Config none = Adls2Config.parse(CTX, PropertyValueMap.create().put(AzureConfiguration.AZURE_ACCOUNT_NAME, "acct"));
        try (CompositeFsClient client = CompositeFsClient.create(
                ImmutableCompositeConfig.builder().enabledFs(EnumSet.of(FsName.ADLS2)).adls2Config(none).build())) {
            assertThrows(FsClientException.class,
                    () -> client.listFiles(CTX, FsUrl.parse("https://acct.dfs.core.windows.net/c/dir")));
        }
    }
}
