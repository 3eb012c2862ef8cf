/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.spi;

import java.util.List;

import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.source.SourcePropertyForm;
import almero.connector.source.SourceTechnicalMetadata;

/** What a connector declares to the host: its settings form and the technical metadata it fills. */
public record SourceConnectorConfiguration(ConnectorId connectorId, ConnectorType connectorType, Class<?> connectorClass,
                                           SourcePropertyForm dataStorageForm, List<SourceTechnicalMetadata> technicalMetadata) {
}
