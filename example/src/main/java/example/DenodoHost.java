/*
 * Runs a connector built on the JConnectorFactory API outside its host. pf4j finds the first
 * factory, and the factory's declared form decides which entries of the settings file become typed
 * configuration values. The connector, opened in try-with-resources, is inventoried first, then
 * each item is extracted, sampled, counted, accumulated and field-typed. The field names gathered
 * while extracting a path's datasets feed the accumulation and type-resolution calls for that same
 * path, so extraction has to come first.
 */
package example;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;

import almero.connector.jdk.IteratorAccumulatorJavaAdaptor;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Plays the host for an older-API connector such as Denodo's: finds its factory through pf4j,
 * builds its settings from a file, then runs every job on each inventoried item. Args: SETTINGS_FILE.
 */
public final class DenodoHost {
    private DenodoHost() {
    }

    public static void main(String[] args) throws Exception {
        PluginManager plugins = new DefaultPluginManager();
        // get(0) takes the first factory found and throws if no plugin provides one.
        JConnectorFactory factory = plugins.getExtensions(JConnectorFactory.class).get(0);
        SourceConnectorConfiguration declared = factory.configuration();
        System.out.println("Connector " + declared.connectorId().value() + ", technical metadata " + declared.technicalMetadata());

        // Settings are looked up by the key names of the declared properties, so entries in the
        // file that the form does not declare are ignored.
        PropertyValueMap configuration = configuration(declared, Settings.read(Path.of(args[0])));
        System.out.println("Configuration " + configuration);
        try (JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect connector = factory.newConnector(configuration, "denodo-example")) {
            List<SourcePath> paths = new ArrayList<>();
            connector.doInventory().forEachRemaining(paths::add);
            System.out.println("\nInventory: " + paths.size() + " items");
            paths.forEach(p -> System.out.println("  " + p));
            for (SourcePath path : paths) {
                System.out.println("\n== " + path.path());
                // A new list for each path, so one path's fields never reach another path's calls.
                List<String> fields = new ArrayList<>();
                for (SourceItem item : connector.doExtractItems(path.path())) {
                    System.out.println("  extracted " + item);
                    if (item instanceof SourceDataset) ((SourceDataset) item).fields().forEach(f -> fields.add(f.name()));
                }
                // An empty sample prints as null.
                System.out.println("  sample " + connector.sampleData(path.path(), 5).orElse(null));
                System.out.println("  row count " + connector.doEstimateCount(path.path()));
                // When the path gave no dataset, fields is empty and the accumulator is called
                // with no fields.
                connector.doAccumulateIterator(path.path(), fields, new PrintingAccumulator());
                System.out.println("  field types " + connector.doResolveExistingFieldAndType(path.path(), fields));
            }
        }
    }

    /** The values of the declared settings, typed by the kind of each property. */
    static PropertyValueMap configuration(SourceConnectorConfiguration declared, Map<String, String> settings) {
        // Each put's result is assigned back, so each iteration adds to the map returned by the
        // last put.
        PropertyValueMap configuration = PropertyValueMap.create();
        for (SourceSection section : declared.dataStorageForm().sections()) {
            for (SourceConnectionConfigurationProperty property : section.properties()) {
                String value = settings.get(property.key().name());
                // Missing or blank settings are skipped and the property stays unset.
                if (value == null || value.isBlank()) continue;
                if (property instanceof NumberSourceConnectionConfigurationProperty) {
                    // Numbers are trimmed and parsed as BigDecimal, so a non-numeric value throws
                    // NumberFormatException.
                    configuration = configuration.put((NumberSourceConnectionConfigurationProperty) property, new BigDecimal(value.trim()));
                } else if (property instanceof PasswordSourceConnectionConfigurationProperty) {
                    // Passwords are not trimmed, so leading or trailing spaces stay part of them.
                    configuration = configuration.put((PasswordSourceConnectionConfigurationProperty) property, value);
                } else {
                    // Every other property kind is treated as a string property and trimmed.
                    configuration = configuration.put((StringSourceConnectionConfigurationProperty) property, value.trim());
                }
            }
        }
        return configuration;
    }

    /** Prints what the connector hands over for fingerprints, as the host would collect it. */
    static final class PrintingAccumulator implements IteratorAccumulatorJavaAdaptor {
        /**
         * Rows of the current accumulation, emptied by init and printed by end.
         */
        private final List<Map<String, Object>> rows = new ArrayList<>();

        @Override
        public void init() {
            rows.clear();
        }

        @Override
        public void readRow(Map<String, Object> row) {
            rows.add(row);
        }

        @Override
        public void end() {
            Iterator<Map<String, Object>> it = rows.iterator();
            // Prints the row count and, when there is at least one row, the first.
            System.out.println("  fingerprint rows " + rows.size() + (it.hasNext() ? ", first " + it.next() : ""));
        }
    }
}
