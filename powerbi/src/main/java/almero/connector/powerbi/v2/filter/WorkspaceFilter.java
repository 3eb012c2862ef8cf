/*
 * Derives a workspace pre-filter from the connector's generic filter configuration. The factory
 * asks shouldPreFilterBeUsed, and through it three helper checks, whether the filters reduce to
 * accept rules on workspace id or name alone. If they do, it collects those rules into two
 * whitelists; otherwise it builds an instance that passes every workspace. matches then keeps a
 * workspace when any id rule matches its id or any name rule matches its name.
 */
package almero.connector.powerbi.v2.filter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import almero.connector.ConnectionConfiguration;
import almero.connector.common.filter.Filter;
import almero.connector.common.filter.FilterAction;
import almero.connector.common.filter.FilterConfiguration;
import almero.connector.common.filter.Rule;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.powerbi.v2.client.Workspace;

public class WorkspaceFilter {

    private static final SimpleLogger log = SimpleLogger.of(WorkspaceFilter.class);
    public static final String WORKSPACE_ID_FILTER_KEY = "workspace_id";
    public static final String WORKSPACE_NAME_FILTER_KEY = "workspace_name";
    /**
     * When false, matches returns true for every workspace and both rule lists are empty.
     */
    private final boolean shouldPreFilterBeUsed;

    /**
     * Holds the first workspace_id rule of each ACCEPT filter that has one, copied so that changes
     * to the caller's list have no effect here.
     */
    private final List<Rule> whitelistWorkspaceIds;
    private final List<Rule> whitelistWorkspaceNames;

    private WorkspaceFilter(
            boolean shouldPreFilterBeUsed,
            List<Rule> whitelistWorkspaceIds,
            List<Rule> whitelistWorkspaceNames) {
        this.shouldPreFilterBeUsed = shouldPreFilterBeUsed;
        this.whitelistWorkspaceIds = List.copyOf(whitelistWorkspaceIds);
        this.whitelistWorkspaceNames = List.copyOf(whitelistWorkspaceNames);
    }

    public static WorkspaceFilter of(TracingContext ctx, ConnectionConfiguration configuration) throws InvalidConfigurationException {
        FilterConfiguration filterConfiguration = configuration.getFilters();
        List<Filter> filters = filterConfiguration.getFilters();
        log.entry("powerbi_workspace_filters").context(ctx).with("filters", filters).info();

        boolean shouldPreFilterBeUsed = shouldPreFilterBeUsed(filters);
        log.entry("powerbi_workspace_filters").context(ctx).with("shouldPreFilterBeUsed", shouldPreFilterBeUsed).info();

        if (shouldPreFilterBeUsed) {
            List<Rule> rulesWorkspaceIds = getWorkspacePropertyRule(filters, WORKSPACE_ID_FILTER_KEY);
            List<Rule> rulesWorkspaceNames = getWorkspacePropertyRule(filters, WORKSPACE_NAME_FILTER_KEY);
            final WorkspaceFilter workspaceFilter = new WorkspaceFilter(shouldPreFilterBeUsed, rulesWorkspaceIds, rulesWorkspaceNames);
            log.entry("powerbi_workspace_filters_result").context(ctx)
                    .with("rulesWorkspaceIds", rulesWorkspaceIds)
                    .with("rulesWorkspaceNames", rulesWorkspaceNames).info();
            return workspaceFilter;
        } else {
            log.entry("powerbi_workspace_filters_no_result").context(ctx).info();
            // With pre-filtering off, the empty lists are never consulted because matches returns
            // early.
            return new WorkspaceFilter(false, Collections.emptyList(), Collections.emptyList());
        }
    }

    @NotNull
    private static List<Rule> getWorkspacePropertyRule(List<Filter> filters, String propertyKey) {
        // Keeps ACCEPT filters with at least one rule keyed propertyKey and takes the first such
        // rule from each. The anyMatch guard ensures findFirst().get() cannot throw. For example,
        // an ACCEPT filter with rules keyed workspace_name and workspace_id contributes its
        // workspace_id rule to the id list and its workspace_name rule to the name list. Filters
        // with any other action contribute nothing.
        return filters.stream().filter(f -> f.getRules().stream().map(Rule::getKey).anyMatch(propertyKey::equals)
                && f.getAction() == FilterAction.ACCEPT)
                .map(filter -> filter.getRules().stream().filter(r -> propertyKey.equals(r.getKey())).findFirst().get())
                .collect(Collectors.toList());
    }

    /**
     * All four conditions must hold: the list is non-empty, some rule uses a workspace key, no
     * ACCEPT filter lacks rules, and every filter with rules has a workspace-keyed rule. For
     * example, [ACCEPT{workspace_id}, ACCEPT{}] fails the third check, so pre-filtering is off.
     */
    public static boolean shouldPreFilterBeUsed(List<Filter> filters) {
        final boolean shouldPreFilterBeUsed = !filters.isEmpty()
                && containsWorkspaceRules(filters)
                && hasNoDefaultAcceptFilter(filters)
                && hasNoFilterOnPropertiesOtherThanWorkspace(filters);
        log.entry("powerbi_workspace_filter_should_pre_filter").with("shouldPreFilterBeUsed", shouldPreFilterBeUsed).info();
        return shouldPreFilterBeUsed;
    }

    /**
     * True once any rule in any filter, whatever that filter's action, is keyed workspace_id or
     * workspace_name.
     */
    private static boolean containsWorkspaceRules(List<Filter> filters) {
        final boolean containsWorkspaceRules = filters.stream()
                .anyMatch(filter -> filter.getRules().stream()
                        .anyMatch(r -> r.getKey().equals(WORKSPACE_ID_FILTER_KEY) || r.getKey().equals(WORKSPACE_NAME_FILTER_KEY)));
        log.entry("powerbi_workspace_filter_contains_workspace_rules").with("containsWorkspaceRules", containsWorkspaceRules).debug();
        return containsWorkspaceRules;
    }

    private static boolean hasNoDefaultAcceptFilter(List<Filter> filters) {
        // An ACCEPT filter with no rules counts as a default accept, and a single such filter
        // disables pre-filtering.
        final boolean hasNoDefaultAcceptFilter = filters.stream().noneMatch(filter -> filter.getAction() == FilterAction.ACCEPT && filter.getRules().isEmpty());
        log.entry("powerbi_workspace_filter_has_no_default_accept_filter").with("hasNoDefaultAcceptFilter", hasNoDefaultAcceptFilter).debug();
        return hasNoDefaultAcceptFilter;
    }

    /**
     * Filters without rules are skipped here. A filter whose rules all use other keys makes this
     * false, while a filter that mixes a workspace key with another key still passes.
     */
    private static boolean hasNoFilterOnPropertiesOtherThanWorkspace(List<Filter> filters) {
        final boolean hasNoFilterOnPropertiesOtherThanWorkspace = filters.stream()
                .filter(f -> !f.getRules().isEmpty())
                .noneMatch(filter -> filter.getRules().stream()
                        .noneMatch(r -> r.getKey().equals(WORKSPACE_ID_FILTER_KEY) || r.getKey().equals(WORKSPACE_NAME_FILTER_KEY)));
        log.entry("powerbi_workspace_filter_has_no_filter_on_properties_other_than_workspace").with("hasNoFilterOnPropertiesOtherThanWorkspace", hasNoFilterOnPropertiesOtherThanWorkspace).debug();
        return hasNoFilterOnPropertiesOtherThanWorkspace;
    }

    public boolean matches(Workspace workspace) {
        if (!shouldPreFilterBeUsed) {
            log.entry("powerbi_workspace_filter_no_pre_filter").with("workspace", workspace).debug();
            return true;
        } else {
            log.entry("powerbi_workspace_filter_start").with("workspace", workspace).info();
            // Both lists are checked, and a workspace passes when either list has a matching rule.
            // If pre-filtering is on but both lists are empty, as when only non-ACCEPT filters
            // name workspaces, every workspace is rejected.
            final boolean matchesById = whitelistWorkspaceIds.stream().anyMatch(rule -> rule.matches(workspace.getId()));
            final boolean matchesByName = whitelistWorkspaceNames.stream().anyMatch(rule -> rule.matches(workspace.getName()));
            return matchesById || matchesByName;
        }
    }
}
