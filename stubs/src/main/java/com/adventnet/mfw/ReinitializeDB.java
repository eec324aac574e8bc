// Stand-in for the server framework's ReinitializeDB: empties the database so the next start builds it
// afresh. Arguments are name/value pairs: DSFILE (the database_params.conf to connect with) and
// droptables ("all" drops every table of the connected schema); DBADAPTER, SQLGENERATOR and SETDBHOMEARG
// name the original tool's adapter classes and are not needed here.
package com.adventnet.mfw;

import com.adventnet.persistence.PersistenceInitializer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReinitializeDB {

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<String, String>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        String dsFile = opts.get("DSFILE");
        if (dsFile == null) {
            throw new IllegalArgumentException("DSFILE is required");
        }
        if (!"all".equalsIgnoreCase(opts.get("droptables"))) {
            System.out.println("No tables to drop");
            return;
        }
        Properties p = PersistenceInitializer.getDBProps(dsFile);
        String driver = p.getProperty("drivername");
        if (driver != null && driver.trim().length() > 0) {
            Class.forName(driver.trim());
        }
        String url = p.getProperty("url").trim();
        try (Connection con = DriverManager.getConnection(url, p.getProperty("username", "").trim(), p.getProperty("password", ""))) {
            dropAllTables(con, url.startsWith("jdbc:postgresql:"));
        }
    }

    private static void dropAllTables(Connection con, boolean cascade) throws SQLException {
        List<String> tables = new ArrayList<String>();
        String schema = con.getSchema();
        try (ResultSet rs = con.getMetaData().getTables(con.getCatalog(), schema, "%", new String[] {"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        String quote = con.getMetaData().getIdentifierQuoteString().trim();
        // without CASCADE, tables that others refer to fail until those are gone: repeat while any drops
        boolean dropped = true;
        while (!tables.isEmpty() && dropped) {
            dropped = false;
            for (String table : new ArrayList<String>(tables)) {
                try (Statement st = con.createStatement()) {
                    st.execute("DROP TABLE " + quote + table.replace(quote, quote + quote) + quote + (cascade ? " CASCADE" : ""));
                    tables.remove(table);
                    dropped = true;
                } catch (SQLException e) {
                    // dropped in a later pass
                }
            }
        }
        System.out.println(tables.isEmpty() ? "All tables dropped" : "Tables not dropped: " + tables);
    }
}
