// Stand-in for the data-access framework's RelationalAPI: hands out JDBC connections to the database named
// in server.home/conf/database_params.conf (drivername, url, username, password), turns queries into SQL
// and runs them. On the first connection it runs the schema file conf/netflow-schema.sql from the class
// path, which creates the tables that are missing. While this thread has begun a UserTransaction, its
// connection is the one handed out.
package com.adventnet.db.api;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SQLWriter;
import com.adventnet.persistence.PersistenceInitializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelationalAPI {
    private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());
    private static final String SCHEMA = "conf/netflow-schema.sql";
    private static final RelationalAPI INSTANCE = new RelationalAPI();

    private Properties dbProps;
    private boolean schemaDone;
    private boolean freshStart;

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /** The settings of server.home/conf/database_params.conf, read once. */
    public synchronized Properties getDBProps() throws SQLException {
        if (dbProps == null) {
            String path = System.getProperty("server.home", "home") + File.separator + "conf" + File.separator + "database_params.conf";
            try {
                dbProps = PersistenceInitializer.getDBProps(path);
            } catch (IOException e) {
                throw new SQLException("Cannot read the database settings " + path, e);
            }
        }
        return dbProps;
    }

    public Connection getConnection() throws SQLException {
        Connection inTransaction = LocalUserTransaction.current();
        if (inTransaction != null) {
            return inTransaction;
        }
        Properties p = getDBProps();
        String driver = p.getProperty("drivername");
        if (driver != null && !driver.isEmpty()) {
            try {
                Class.forName(driver.trim());
            } catch (ClassNotFoundException e) {
                throw new SQLException("JDBC driver not found: " + driver, e);
            }
        }
        Connection c = DriverManager.getConnection(p.getProperty("url").trim(), p.getProperty("username", "").trim(),
                p.getProperty("password", ""));
        createSchema(c);
        return c;
    }

    private synchronized void createSchema(Connection c) {
        if (schemaDone) {
            return;
        }
        schemaDone = true;
        String text;
        try (InputStream in = RelationalAPI.class.getClassLoader().getResourceAsStream(SCHEMA)) {
            if (in == null) {
                LOGGER.warning("Schema file " + SCHEMA + " is not on the class path");
                return;
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Cannot read " + SCHEMA, e);
            return;
        }
        // statements end with ';' at the end of a line; lines starting with "--" are comments
        StringBuilder stmt = new StringBuilder();
        try (Statement s = c.createStatement()) {
            try (ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, "%", new String[] {"TABLE"})) {
                freshStart = !rs.next();
            }
            for (String line : text.split("\n")) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                stmt.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    String sql = stmt.toString().trim();
                    stmt.setLength(0);
                    try {
                        s.execute(sql.substring(0, sql.length() - 1));
                    } catch (SQLException e) {
                        LOGGER.log(Level.WARNING, "Schema statement failed: " + sql, e);
                    }
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot create the schema", e);
        }
    }

    /** True when the database held no tables before this run created them from the schema file. */
    public boolean isFreshStart() throws SQLException {
        if (!schemaDone) {
            getConnection().close();
        }
        return freshStart;
    }

    /** The select's SQL with its values written in, as the callers log or run it. */
    public String getSelectSQL(Query query) throws QueryConstructionException {
        return SQLWriter.select(query, true).getSQL();
    }

    public String getDeleteSQL(String tableName, Criteria criteria) throws QueryConstructionException {
        return SQLWriter.delete(tableName, criteria, true).getSQL();
    }

    /** Runs the select on the connection; the DataSet closes its statement, the caller the connection. */
    public DataSet executeQuery(Query query, Connection connection) throws QueryConstructionException, SQLException {
        SQLWriter w = SQLWriter.select(query, false);
        PreparedStatement ps = connection.prepareStatement(w.getSQL());
        try {
            SQLWriter.bind(ps, w.getParams());
            return new DataSet(ps, ps.executeQuery());
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }

    /** Runs a statement given as SQL text. */
    public void execute(String sql) throws SQLException {
        try (Connection c = getConnection(); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }
}
