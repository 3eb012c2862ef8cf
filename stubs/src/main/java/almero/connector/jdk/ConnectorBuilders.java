/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.jdk;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.source.InstantSourceTechnicalMetadata;
import almero.connector.source.InternItemReference;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceProcess;
import almero.connector.source.SourcePropertyForm;
import almero.connector.source.SourceSection;
import almero.connector.source.SourceTechnicalMetadata;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;
import almero.connector.source.ZeePath;
import almero.connector.spi.SourceConnectorConfiguration;

/** Factories for what a connector declares and what it extracts. */
public final class ConnectorBuilders {
    private ConnectorBuilders() {
    }

    public static StringSourceConnectionConfigurationProperty stringConfig(UUID uuid, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(uuid, key);
    }

    public static StringSourceConnectionConfigurationProperty requiredStringConfig(UUID uuid, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(uuid, key);
    }

    public static NumberSourceConnectionConfigurationProperty numberConfig(UUID uuid, ConfigPropertyKey key, String label) {
        return new NumberSourceConnectionConfigurationProperty(uuid, key);
    }

    public static PasswordSourceConnectionConfigurationProperty passwordConfig(UUID uuid, ConfigPropertyKey key, String label) {
        return new PasswordSourceConnectionConfigurationProperty(uuid, key);
    }

    public static StringSourceTechnicalMetadata stringData(UUID uuid, String label) {
        return new StringSourceTechnicalMetadata(uuid, label);
    }

    public static InstantSourceTechnicalMetadata instantData(UUID uuid, String label) {
        return new InstantSourceTechnicalMetadata(uuid, label);
    }

    public static TagsSourceTechnicalMetadata tagsData(UUID uuid, String label) {
        return new TagsSourceTechnicalMetadata(uuid, label);
    }

    public static SectionBuilder sourceSection(String name) {
        return new SectionBuilder(name);
    }

    public static FormBuilder sourcePropertyForm(UUID uuid) {
        return new FormBuilder(uuid);
    }

    public static ConfigurationBuilder sourceConnectorConfiguration(ConnectorId id) {
        return new ConfigurationBuilder(id);
    }

    public static DatasetBuilder sourceDataset(String name) {
        return new DatasetBuilder(name);
    }

    public static FieldBuilder sourceField(String name) {
        return new FieldBuilder(name);
    }

    public static ProcessBuilder sourceProcess(String name) {
        return new ProcessBuilder(name);
    }

    public static final class SectionBuilder {
        private final String name;
        private final List<SourceConnectionConfigurationProperty> properties = new ArrayList<>();

        private SectionBuilder(String name) {
            this.name = name;
        }

        public SectionBuilder property(SourceConnectionConfigurationProperty property) {
            properties.add(property);
            return this;
        }

        public SourceSection build() {
            return new SourceSection(name, List.copyOf(properties));
        }
    }

    public static final class FormBuilder {
        private final UUID uuid;
        private String label;
        private final List<SourceSection> sections = new ArrayList<>();

        private FormBuilder(UUID uuid) {
            this.uuid = uuid;
        }

        public FormBuilder label(String label) {
            this.label = label;
            return this;
        }

        public FormBuilder section(SourceSection section) {
            sections.add(section);
            return this;
        }

        public SourcePropertyForm build() {
            return new SourcePropertyForm(uuid, label, List.copyOf(sections));
        }
    }

    public static final class ConfigurationBuilder {
        private final ConnectorId id;
        private ConnectorType type;
        private Class<?> connectorClass;
        private SourcePropertyForm form;
        private final List<SourceTechnicalMetadata> metadata = new ArrayList<>();

        private ConfigurationBuilder(ConnectorId id) {
            this.id = id;
        }

        public ConfigurationBuilder connectorType(ConnectorType type) {
            this.type = type;
            return this;
        }

        public ConfigurationBuilder connectorClass(Class<?> connectorClass) {
            this.connectorClass = connectorClass;
            return this;
        }

        public ConfigurationBuilder dataStorageForm(SourcePropertyForm form) {
            this.form = form;
            return this;
        }

        public ConfigurationBuilder technicalMetadata(SourceTechnicalMetadata metadata) {
            this.metadata.add(metadata);
            return this;
        }

        public SourceConnectorConfiguration build() {
            return new SourceConnectorConfiguration(id, type, connectorClass, form, List.copyOf(metadata));
        }
    }

    public static final class DatasetBuilder {
        private final String name;
        private ZeePath nativePath;
        private List<SourceField> fields = List.of();
        private String description;
        private PropertyValueMap technicalMetadata = PropertyValueMap.create();
        private Instant updateTime;

        private DatasetBuilder(String name) {
            this.name = name;
        }

        public DatasetBuilder nativePath(ZeePath nativePath) {
            this.nativePath = nativePath;
            return this;
        }

        public DatasetBuilder fields(List<SourceField> fields) {
            this.fields = List.copyOf(fields);
            return this;
        }

        public DatasetBuilder description(String description) {
            this.description = description;
            return this;
        }

        public DatasetBuilder technicalMetadata(PropertyValueMap technicalMetadata) {
            this.technicalMetadata = technicalMetadata;
            return this;
        }

        public DatasetBuilder updateTime(Instant updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public SourceDataset build() {
            return new SourceDataset(name, nativePath, fields, description, technicalMetadata, updateTime);
        }
    }

    public static final class FieldBuilder {
        private final String name;
        private String key;
        private int nativeIndex;
        private String nativeType;
        private JDataType dataType;
        private String description;

        private FieldBuilder(String name) {
            this.name = name;
        }

        public FieldBuilder key(String key) {
            this.key = key;
            return this;
        }

        public FieldBuilder nativeIndex(int nativeIndex) {
            this.nativeIndex = nativeIndex;
            return this;
        }

        public FieldBuilder nativeType(String nativeType) {
            this.nativeType = nativeType;
            return this;
        }

        public FieldBuilder dataType(JDataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public FieldBuilder description(String description) {
            this.description = description;
            return this;
        }

        public SourceField build() {
            return new SourceField(name, key, nativeIndex, nativeType, dataType, description);
        }
    }

    public static final class ProcessBuilder {
        private final String name;
        private String nativePath;
        private List<InternItemReference> in = List.of();
        private List<InternItemReference> out = List.of();
        private Instant updateTime;

        private ProcessBuilder(String name) {
            this.name = name;
        }

        public ProcessBuilder nativePath(String nativePath) {
            this.nativePath = nativePath;
            return this;
        }

        public ProcessBuilder itemReferenceIn(List<InternItemReference> in) {
            this.in = List.copyOf(in);
            return this;
        }

        public ProcessBuilder itemReferenceOut(List<InternItemReference> out) {
            this.out = List.copyOf(out);
            return this;
        }

        public ProcessBuilder updateTime(Instant updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public SourceProcess build() {
            return new SourceProcess(name, nativePath, in, out, updateTime);
        }
    }
}
