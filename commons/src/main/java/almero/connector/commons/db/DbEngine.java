package almero.connector.commons.db;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The database engines a table can live in, with what tells their names apart: the default port,
 * the characters that quote an identifier, and whether names compare without case.
 */
public enum DbEngine {
    /**
     * Arguments are the default port, how names compare, then quote pairs that unescape tries in
     * order; UNKNOWN takes all three pairs and has port 0.
     */
    ATHENA(443, NameNorm.INSENSITIVE, "\"\"", "``"),
    BIGQUERY(443, NameNorm.SENSITIVE, "``"),
    DATABRICKS(443, NameNorm.INSENSITIVE, "``"),
    DB2(50000, NameNorm.INSENSITIVE, "\"\""),
    DENODO(9999, NameNorm.INSENSITIVE, "\"\""),
    HIVE(10000, NameNorm.INSENSITIVE, "``"),
    MARIADB(3306, NameNorm.SENSITIVE, "``"),
    MYSQL(3306, NameNorm.SENSITIVE, "``"),
    NETEZZA(5480, NameNorm.INSENSITIVE, "\"\""),
    ORACLE(1521, NameNorm.INSENSITIVE, "\"\""),
    POSTGRESQL(5432, NameNorm.INSENSITIVE, "\"\""),
    REDSHIFT(5439, NameNorm.INSENSITIVE, "\"\""),
    SNOWFLAKE(443, NameNorm.INSENSITIVE, "\"\""),
    SQLSERVER(1433, NameNorm.INSENSITIVE, "\"\"", "[]"),
    TDV(9401, NameNorm.INSENSITIVE, "\"\""),
    TERADATA(1025, NameNorm.INSENSITIVE, "\"\""),
    UNKNOWN(0, NameNorm.SENSITIVE, "\"\"", "[]", "``");

    /** How the names of an engine compare. */
    public enum NameNorm {
        SENSITIVE,
        INSENSITIVE
    }

    private final int defaultPort;
    private final NameNorm norm;
    /** Each entry is an opening and a closing quote character. */
    private final String[] quotes;

    /**
     * Each quote string must hold at least two characters, since unescape reads its first two.
     */
    DbEngine(int defaultPort, NameNorm norm, String... quotes) {
        this.defaultPort = defaultPort;
        this.norm = norm;
        this.quotes = quotes;
    }

    /** Host names compare without case, so they are kept lower-cased and trimmed. */
    @Nullable
    public String normalizeHost(@Nullable String host) {
        // The engine plays no part here; " Db.Local " gives "db.local".
        return host == null ? null : host.trim().toLowerCase(Locale.ROOT);
    }

    public int defaultPort() {
        return defaultPort;
    }

    /** The prefix of a table name before its database; none by default. */
    public List<String> defaultPrefix() {
        return List.of();
    }

    public NameNorm norm() {
        return norm;
    }

    /**
     * Removes this engine's quotes around a name and undoes the doubling of a closing quote inside
     * it, so {@code "a""b"} gives {@code a"b}; a name not quoted this engine's way is returned as is.
     */
    @Nullable
    public String unescape(@Nullable String name) {
        // A name under two characters cannot carry both quotes and comes back unchanged.
        if (name == null || name.length() < 2) return name;
        for (String quote : quotes) {
            char open = quote.charAt(0);
            char close = quote.charAt(1);
            if (name.charAt(0) == open && name.charAt(name.length() - 1) == close) {
                // For SQLSERVER, [a]]b] gives a]b; a bare pair such as "" gives an empty string.
                return name.substring(1, name.length() - 1).replace("" + close + close, "" + close);
            }
        }
        return name;
    }
}
