/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.common.filter;

import java.util.List;

/** An accept or reject filter of a connection's settings and its rules. */
public final class Filter {
    private final FilterAction action;
    private final List<Rule> rules;

    public Filter(FilterAction action, List<Rule> rules) {
        this.action = action;
        this.rules = List.copyOf(rules);
    }

    public FilterAction getAction() {
        return action;
    }

    public List<Rule> getRules() {
        return rules;
    }

    @Override
    public String toString() {
        return action + " " + rules;
    }
}
