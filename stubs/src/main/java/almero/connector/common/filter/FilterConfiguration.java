/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.common.filter;

import java.util.List;

public final class FilterConfiguration {
    private final List<Filter> filters;

    public FilterConfiguration(List<Filter> filters) {
        this.filters = List.copyOf(filters);
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
