/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.jdk;

import org.pf4j.ExtensionPoint;

import almero.connector.spi.SourceConnectorConfiguration;

/** The entry point of an older-API connector plug-in. */
public abstract class JConnectorFactory implements ExtensionPoint {
    public abstract SourceConnectorConfiguration configuration();

    public abstract JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect newConnector(PropertyValueMap configuration, String name);
}
