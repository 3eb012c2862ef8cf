/*
 * Declares the fixed technical-metadata descriptors used for catalogued items. Each constant pairs
 * a hard-coded UUID with a display label and is built through the ConnectorBuilders factory that
 * fits its value kind: plain string, instant, or tags. Because the UUIDs are literals, each
 * descriptor has the same identity on every run.
 */
package almero.connector.denodo;

import java.util.UUID;

import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.InstantSourceTechnicalMetadata;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;

public final class DenodoMetadata {
    public static final StringSourceTechnicalMetadata DATABASE_NAME =
            ConnectorBuilders.stringData(UUID.fromString("b248eded-c70f-41ff-a35b-53bdb80fddc0"), "Database");
    public static final InstantSourceTechnicalMetadata MODIFICATION_DATE =
            ConnectorBuilders.instantData(UUID.fromString("e82177f4-8599-4861-bf1b-1bb0baf54297"), "Modification Date");
    public static final StringSourceTechnicalMetadata PATH =
            ConnectorBuilders.stringData(UUID.fromString("fd85b793-17a1-44d2-b843-28ab5d805d79"), "Path");
    /**
     * Built as a single string descriptor, unlike the three tags-typed descriptors below, so its
     * value is one string rather than a set of tags.
     */
    public static final StringSourceTechnicalMetadata TAGS =
            ConnectorBuilders.stringData(UUID.fromString("2273b11c-1e94-40c3-b6a6-236537a303f5"), "Tags");
    public static final StringSourceTechnicalMetadata CATEGORIES =
            ConnectorBuilders.stringData(UUID.fromString("a52b10bb-15e4-4418-a0df-01d21e4f726e"), "Categories");
    /**
     * The field name carries an MD suffix, but the label shown is just "Type".
     */
    public static final TagsSourceTechnicalMetadata TYPE_MD =
            ConnectorBuilders.tagsData(UUID.fromString("cbfe45a3-986f-4b7b-bfc2-23a022a31012"), "Type");
    public static final TagsSourceTechnicalMetadata DATASOURCE_NAME =
            ConnectorBuilders.tagsData(UUID.fromString("6f5f404d-cfbd-4cb1-a0ba-63a00ea235f6"), "Datasource Name");
    public static final TagsSourceTechnicalMetadata DATASOURCE_TYPE =
            ConnectorBuilders.tagsData(UUID.fromString("5ee8d53f-42ba-44dc-b34c-d20f7d509a43"), "Datasource Type");
}
