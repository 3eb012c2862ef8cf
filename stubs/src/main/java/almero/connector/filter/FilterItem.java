/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.filter;

import java.util.HashMap;
import java.util.Map;

/** What a filter is matched against: a value for each key. */
public final class FilterItem {
    private final Map<FilterKey, FilterValue> values = new HashMap<>();

    private FilterItem() {
    }

    public static FilterItem of(FilterKeyValue... keyValues) {
        FilterItem item = new FilterItem();
        for (FilterKeyValue kv : keyValues) item.values.put(kv.key(), kv.value());
        return item;
    }

    public FilterValue value(FilterKey key) {
        return values.getOrDefault(key, FilterValue.unset());
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
