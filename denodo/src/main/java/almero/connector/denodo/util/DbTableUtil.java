/*
 * Turns a JDBC URL into a DbTable.Builder. An empty URL or one that does not match the pattern is
 * logged as an error and gives an empty Optional. Otherwise the engine name picks a DbEngine,
 * which seeds the builder. For engines other than BigQuery and Athena, the host, port and database
 * are then copied from the named regex groups.
 */
package almero.connector.denodo.util;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import almero.connector.commons.db.DbEngine;
import almero.connector.commons.db.DbTable;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.StringUtil;

public class DbTableUtil {
  // Captures engine, host, optional port and database from a JDBC URL
  private static final Pattern jdbcUrlPattern = Pattern.compile("^(?i)jdbc:(?<engine>[a-z0-9]+):(thin:@)?(//)?(?<host>[^:/]+)(:(?<port>\\d+))?(/?(?<db>[^;?]*)?).*");

  private static final SimpleLogger log = SimpleLogger.of(DbTableUtil.class);

  /**
   * Private constructor for utility class
   */
  private DbTableUtil() {
  }

  public static Optional<DbTable.Builder> parseJdbcUrl(TracingContext ctx, String jdbcUrl) {
    if (StringUtil.isEmpty(jdbcUrl)) {
      log.entry("denodo_cannot_parse_empty_jdbc_url")
          .context(ctx)
          .error();
      return Optional.empty();
    }

    Matcher matcher = jdbcUrlPattern.matcher(jdbcUrl);

    if (!matcher.matches()) {
      log.entry("denodo_parse_jdbc_url_failure")
          .context(ctx)
          .with("jdbc_url", jdbcUrl)
          .error();
      return Optional.empty();
    }

    String engine = matcher.group("engine");

    DbEngine dbEngine = toDbEngine(engine);
    DbTable.Builder builder = DbTable.builder(dbEngine);

    // For BigQuery and Athena the builder carries only the engine, with no host, port or database.
    if (!(DbEngine.BIGQUERY == dbEngine || DbEngine.ATHENA == dbEngine)) {
      builder.host(matcher.group("host"));
      String port = matcher.group("port");
      if (StringUtil.nonEmpty(port)) {
        // The port group holds only digits, so parsing can fail only on overflow, such as
        // "99999999999". That failure is logged quietly, the port stays unset and the builder is
        // still returned.
        try {
          builder.port(Integer.parseInt(port));
        } catch (NumberFormatException e) {
          log.entry("denodo_parse_jdbc_url_parse_port_failure")
              .context(ctx)
              .with("raw_port", port)
              .veryQuiet()
              .error(e);
        }
      }

      String database = matcher.group("db");
      builder.database(database);
    }

    return Optional.of(builder);
  }

  /**
   * Lowercasing with Locale.ROOT keeps the match independent of the default locale. Note that
   * "hive2" maps to HIVE, and any unlisted name gives UNKNOWN instead of failing.
   */
  private static DbEngine toDbEngine(String engine) {
    switch (engine.toLowerCase(Locale.ROOT)) {
      case "bigquery":
        return DbEngine.BIGQUERY;
      case "databricks":
        return DbEngine.DATABRICKS;
      case "db2":
        return DbEngine.DB2;
      case "hive2":
        return DbEngine.HIVE;
      case "mariadb":
        return DbEngine.MARIADB;
      case "mysql":
        return DbEngine.MYSQL;
      case "netezza":
        return DbEngine.NETEZZA;
      case "oracle":
        return DbEngine.ORACLE;
      case "postgresql":
        return DbEngine.POSTGRESQL;
      case "redshift":
        return DbEngine.REDSHIFT;
      case "snowflake":
        return DbEngine.SNOWFLAKE;
      case "sqlserver":
        return DbEngine.SQLSERVER;
      case "teradata":
        return DbEngine.TERADATA;
      case "denodo":
        return DbEngine.DENODO;
      case "awsathena":
        return DbEngine.ATHENA;
      default:
        return DbEngine.UNKNOWN;
    }
  }

}
