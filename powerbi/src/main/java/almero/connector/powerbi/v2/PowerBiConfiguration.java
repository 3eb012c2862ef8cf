/*
 * Groups the string keys under which connection settings are looked up; the private constructor
 * prevents instantiation.
 */
package almero.connector.powerbi.v2;

/**
 * Constant for every PowerBI configuration keys
 */
public class PowerBiConfiguration {

  public static final String INVENTORY_ONLY_REPORTS = "experimental.inventory_reports_only";

  public static final String POWER_BI_TENANT = "connection.tenant";

  public static final String CACHE_ENABLED = "cache.enabled";

  public static final String CACHE_PATH = "cache.path";

  public static final String CACHE_TTL = "cache.ttl";

  public static final String CONTACT_ROLE_FILTER = "contact.role_filter";

  private PowerBiConfiguration() {
  }
}
