/*
 * Builds the connector's filter from the configured expression and describes servers and views as
 * FilterItems that such a filter can be checked against. compile lets the parser accept the four
 * public keys, and the viewItem methods fill them, so a new key has to be added in both places.
 */
package almero.connector.denodo;

import java.util.Optional;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.denodo.client.rest.Server;
import almero.connector.denodo.client.rest.View;
import almero.connector.filter.Filter;
import almero.connector.filter.FilterConfiguration;
import almero.connector.filter.FilterItem;
import almero.connector.filter.FilterKey;
import almero.connector.filter.FilterKeyValue;
import almero.connector.filter.FilterParser;
import almero.connector.filter.FilterValue;
import almero.connector.jdk.PropertyValueMap;

/**
 * Defines the filter configuration for the connector.
 */
public class DenodoFilter {

    private static final SimpleLogger log = SimpleLogger.of(DenodoFilter.class);

    public static final FilterKey serverUrlKey = FilterKey.of("serverUrl");
    public static final FilterKey databaseKey = FilterKey.of("database");
    public static final FilterKey viewKey = FilterKey.of("view");
    public static final FilterKey typeKey = FilterKey.of("type");

    /**
     * Compiles a {@link Filter} for this connector from the configuration.
     *
     * @param ctx              tracing context
     * @param configuration configuration of the connector
     * @return the filter
     * @throws almero.connector.ConnectorConfigurationException if the filter is invalid
     */
    public static Filter compile(TracingContext ctx, PropertyValueMap configuration) {
        final Optional<String> filterString = configuration.get(FilterConfiguration.filterConf());

        // Both an absent and an empty filter string give Filter.always().
        if (filterString.isEmpty() || filterString.get().isEmpty()) return Filter.always();

        try {
            return FilterParser.of(
                            serverUrlKey,
                            databaseKey,
                            viewKey,
                            typeKey
                    )
                    .compile(filterString.get());
        } catch (IllegalArgumentException e) {
            // A parser error becomes a ConnectorConfigurationException bound to the filter
            // property, with the original exception kept as its cause.
            throw log.entry("denodo_filter_parse_failed")
                    .context(ctx)
                    .with("filter", filterString)
                    .exception(e, (msg, cause) -> new ConnectorConfigurationException(FilterConfiguration.filterConf(), msg, cause));
        }
    }

    /**
     * A server-level item that carries only the URL, for checks made before any view is known; the
     * database, view and type keys are absent here.
     */
    public static FilterItem viewItem(Server server) {
        return FilterItem.of(
                keyValue(serverUrlKey, server.getUrl())
        );
    }

    /**
     * The type key takes the view's element subtype.
     */
    public static FilterItem viewItem(Server server, View view) {
        return FilterItem.of(
                keyValue(serverUrlKey, server.getUrl()),
                keyValue(databaseKey, view.getDb()),
                keyValue(viewKey, view.getName()),
                keyValue(typeKey, view.getElementSubtype())
        );
    }

    /**
     * A null value becomes FilterValue.unset() instead of text, so a missing attribute is still
     * represented under its key.
     */
    private static FilterKeyValue keyValue(FilterKey key, String value) {
        return FilterKeyValue.of(
                key,
                value != null ? FilterValue.text(value) : FilterValue.unset()
        );
    }
}
