// Stand-in for the monitoring host's OpManagerDBUtil: small lookups in the host's device tables
// (ManagedObject, TopoObject, OpManagerObject, GroupTable), run as prepared statements on the database the
// program is configured for. queryValue and queryRows are the one JDBC path the other host stand-ins use.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpManagerDBUtil {

    private static final Logger LOGGER = Logger.getLogger(OpManagerDBUtil.class.getName());
    private static final OpManagerDBUtil INSTANCE = new OpManagerDBUtil();

    public static OpManagerDBUtil getInstance() {
        return INSTANCE;
    }

    /** The rows of a query, each a map of upper-case column label to value. */
    public List<Map<String, Object>> queryRows(String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The first column of the first row, or null when there is no row or the query fails. */
    public Object queryValue(String sql, Object... params) {
        try {
            List<Map<String, Object>> rows = queryRows(sql, params);
            if (rows.isEmpty()) {
                return null;
            }
            return rows.get(0).values().iterator().next();
        } catch (SQLException e) {
            LOGGER.log(Level.FINE, "Query failed: " + sql, e);
            return null;
        }
    }

    /** Runs an insert, update or delete; the number of rows changed. */
    public int update(String sql, Object... params) throws SQLException {
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    /**
     * A join that keeps only the devices of the business views the user is given in BVUserMapping
     * (USERNAME, BVNAME); empty for a user with no business view (who sees every device).
     */
    public String getQueryFilterIfBVUser(String nameColumn, String userName) {
        Object count = queryValue("SELECT COUNT(*) FROM BVUserMapping WHERE USERNAME=?", userName);
        if (count == null || ((Number) count).intValue() == 0) {
            return "";
        }
        return " INNER JOIN (SELECT DISTINCT GroupTable.MEMBERNAME AS BVMEMBER FROM GroupTable INNER JOIN BVUserMapping"
                + " ON GroupTable.NAME=BVUserMapping.BVNAME WHERE BVUserMapping.USERNAME='" + userName.replace("'", "''")
                + "') BVDEVICES ON " + nameColumn + "=BVDEVICES.BVMEMBER";
    }

    /** The DNS name of a device, or the name itself when none is stored. */
    public String getDNSName(String moName) {
        Object dns = queryValue("SELECT DNSNAME FROM OpManagerObject WHERE NAME=?", moName);
        return dns == null || dns.toString().trim().isEmpty() ? moName : dns.toString();
    }

    /** Records the address a device answers on as its one interface (IpAddress table). */
    public void addDefaultInterface(String moName, String ipAddress, String netMask) {
        try {
            update("INSERT INTO IpAddress (NAME, PARENTNODE, IPADDRESS, NETMASK) VALUES (?, ?, ?, ?)",
                    "IF-" + ipAddress, moName, ipAddress, netMask);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot add the interface of " + moName, e);
        }
    }

    public void closeResultSetAndStmt(ResultSet rs, Statement stmt) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            LOGGER.log(Level.FINE, "close", e);
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            LOGGER.log(Level.FINE, "close", e);
        }
    }
}
