/*
 * Stand-in for the Denodo VDP JDBC driver: a java.sql.Driver for runs and tests that answers the
 * three statements the connector sends (get_source_table, view_dependencies and DESC DATASOURCE
 * jdbc) from a catalog file (see Catalog), named by the URL jdbc:standin-vdp:PATH, checking the
 * catalog's credentials. Any other call fails.
 */
package standin.denodo;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VdpDriver implements Driver {
    private static final String PREFIX = "jdbc:standin-vdp:";
    private static final Pattern CALL = Pattern.compile("\\{call (get_source_table|view_dependencies)\\(\\?, \\?\\)}");
    private static final Pattern DESC = Pattern.compile("DESC DATASOURCE jdbc \"((?:[^\"]|\"\")*)\"\\.\"((?:[^\"]|\"\")*)\"");

    static {
        try {
            DriverManager.registerDriver(new VdpDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        Catalog catalog;
        try {
            catalog = Catalog.read(Path.of(url.substring(PREFIX.length())));
        } catch (IOException e) {
            throw new SQLException("cannot read the catalog of " + url, e);
        }
        if (!catalog.allows(info.getProperty("user"), info.getProperty("password"))) {
            throw new SQLException("invalid user or password", "28000");
        }
        return proxy(Connection.class, (self, method, args) -> {
            switch (method.getName()) {
                case "prepareCall":
                    return call(catalog, (String) args[0]);
                case "createStatement":
                    return proxy(Statement.class, (s, m, a) -> {
                        if (m.getName().equals("executeQuery")) return desc(catalog, (String) a[0]);
                        return common(s, m.getName(), a);
                    });
                default:
                    return common(self, method.getName(), args);
            }
        });
    }

    private static CallableStatement call(Catalog catalog, String sql) throws SQLException {
        Matcher matcher = CALL.matcher(sql);
        if (!matcher.matches()) throw new SQLException("unsupported call: " + sql);
        Map<Integer, String> params = new HashMap<>();
        return proxy(CallableStatement.class, (self, method, args) -> {
            switch (method.getName()) {
                case "setString":
                    params.put((Integer) args[0], (String) args[1]);
                    return null;
                case "executeQuery":
                    List<Map<String, String>> rows = new ArrayList<>();
                    JsonNode view = catalog.view(null, params.get(1), params.get(2))
                            .orElseThrow(() -> new SQLException("no view " + params.get(1) + "." + params.get(2)));
                    if (matcher.group(1).equals("get_source_table") && view.has("sourceTable")) {
                        JsonNode table = view.get("sourceTable");
                        Map<String, String> row = new HashMap<>();
                        row.put("source_catalog_name", Catalog.text(table.get("catalog")));
                        row.put("source_schema_name", Catalog.text(table.get("schema")));
                        row.put("source_table_name", Catalog.text(table.get("table")));
                        row.put("view_wrapper_name", Catalog.text(table.get("wrapper")));
                        rows.add(row);
                    } else if (matcher.group(1).equals("view_dependencies") && view.has("dependency")) {
                        rows.add(Map.of("dependency_database_name", view.get("dependency").path("database").asText(),
                                "dependency_name", view.get("dependency").path("name").asText()));
                    }
                    return resultSet(rows);
                default:
                    return common(self, method.getName(), args);
            }
        });
    }

    private static ResultSet desc(Catalog catalog, String sql) throws SQLException {
        Matcher matcher = DESC.matcher(sql);
        if (!matcher.matches()) throw new SQLException("unsupported statement: " + sql);
        String db = matcher.group(1).replace("\"\"", "\"");
        String name = matcher.group(2).replace("\"\"", "\"");
        JsonNode source = catalog.dataSource(db, name)
                .orElseThrow(() -> new SQLException("data source " + db + "." + name + " does not exist"));
        return resultSet(List.of(Map.of("database uri", source.path("uri").asText())));
    }

    private static ResultSet resultSet(List<Map<String, String>> rows) {
        int[] at = {-1};
        return proxy(ResultSet.class, (self, method, args) -> {
            switch (method.getName()) {
                case "next":
                    return ++at[0] < rows.size();
                case "getString":
                    return rows.get(at[0]).get((String) args[0]);
                default:
                    return common(self, method.getName(), args);
            }
        });
    }

    /** What every stand-in JDBC object answers: close, and Object's own methods. */
    private static Object common(Object self, String method, Object[] args) throws SQLException {
        switch (method) {
            case "close":
                return null;
            case "toString":
                return "standin-vdp " + self.getClass().getInterfaces()[0].getSimpleName();
            case "hashCode":
                return System.identityHashCode(self);
            case "equals":
                return self == args[0];
            default:
                throw new SQLFeatureNotSupportedException(method + " is not supported by the stand-in driver");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(VdpDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
