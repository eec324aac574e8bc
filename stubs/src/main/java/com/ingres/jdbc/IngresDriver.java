// Stand-in for the high-performance engine's JDBC driver (the engine can't run here): takes the
// engine's jdbc:ingres://host:port/database URLs and hands them on to the PostgreSQL driver for the
// same host, port and database, where the engine's stand-in keeps the engine's database apart from the
// program's tables in the schema vw (home/bin/VWcreatedb.sh creates it). The engine's SQL is passed on
// without its table storage clause (with structure=vectorwise) and with its integer8 type as bigint.
package com.ingres.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class IngresDriver implements Driver {

    private static final String PREFIX = "jdbc:ingres:";
    private static final String SCHEMA = "vw";

    static {
        try {
            DriverManager.registerDriver(new IngresDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection c = DriverManager.getConnection("jdbc:postgresql:" + url.substring(PREFIX.length()) + "?currentSchema=" + SCHEMA, info);
        return (Connection) engineSql(c, Connection.class);
    }

    /** The connection or statement, handing on the SQL given to prepare*, execute* and addBatch in PostgreSQL's terms. */
    private static Object engineSql(Object target, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            String name = m.getName();
            if (args != null && args[0] instanceof String && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
                args[0] = ((String) args[0]).replaceAll("(?i)\\s*with\\s+structure\\s*=\\s*vectorwise", "").replaceAll("(?i)\\binteger8\\b", "bigint");
            }
            try {
                Object result = m.invoke(target, args);
                return name.equals("createStatement") ? engineSql(result, Statement.class) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
