/*
 * Decides which contact roles pass the configured role filter. The factory reads the contact-role
 * filter string from the connection configuration, compiles it against the "role" key and wraps
 * the result. matches then tests a single role by wrapping it as a text item under that same key.
 * An unset or empty setting falls back to Filter.always(), and a string the parser rejects becomes
 * an InvalidConfigurationException.
 */
package almero.connector.powerbi.v2.filter;

import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.filter.Filter;
import almero.connector.filter.FilterItem;
import almero.connector.filter.FilterKey;
import almero.connector.filter.FilterKeyValue;
import almero.connector.filter.FilterParser;
import almero.connector.filter.FilterValue;
import almero.connector.powerbi.v2.PowerBiConfiguration;

public class ContactFilter {

    private static final SimpleLogger log = SimpleLogger.of(ContactFilter.class);
    /**
     * Shared by the parser in the factory and by matches; items must be built under the same key
     * that the rules were compiled for.
     */
    public static final FilterKey roleKey = FilterKey.of("role");

    private final Filter filter;

    public ContactFilter(Filter filter) {
        this.filter = Objects.requireNonNull(filter);
    }

    public boolean matches(String value) {
        return filter.matches(FilterItem.of(FilterKeyValue.of(roleKey, FilterValue.text(value))));
    }

    public static ContactFilter of(TracingContext ctx, ConnectionConfiguration configuration)
            throws InvalidConfigurationException {
        Optional<String> filterString = Optional.ofNullable(configuration.getString(PowerBiConfiguration.CONTACT_ROLE_FILTER));
        // Both null and "" skip compilation and reach the fallback below; for example, an unset
        // setting gives Optional.empty().
        if (!filterString.isEmpty() && !filterString.get().isEmpty()) {
            String filterValue = filterString.get();
            try {
                Filter filter = FilterParser.of(roleKey).compile(filterValue);
                return new ContactFilter(filter);
            } catch (IllegalArgumentException e) {
                throw log.entry("powerbi_contact_filter_parse_failed")
                        .context(ctx)
                        .with("filter", filterValue)
                        .exception(InvalidConfigurationException::new);
            }
        }
        return new ContactFilter(Filter.always());
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ContactFilter.class.getSimpleName() + "[", "]")
                .add("filter=" + filter)
                .toString();
    }
}
