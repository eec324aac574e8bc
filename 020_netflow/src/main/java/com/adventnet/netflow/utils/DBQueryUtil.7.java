package com.adventnet.netflow.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.DNSResolver;
import com.adventnet.netflow.help.MSSQLExceptionHandler;
import com.adventnet.netflow.vectorwise.VWEngine;
import com.adventnet.netflow.vectorwise.VWUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

public class DBQueryUtil {
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Each row becomes a list of six entries: host, the two times, the byte count formatted by
     * ReportDetailsUtil, then columns 6 and 7 as strings. On any failure the error is logged and
     * the rows read so far are returned.
     */
    public ArrayList executeSrcDstQry(String qry, boolean isVWDB, String rDns, LinkedList whereCri) {
        ArrayList hash = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The default connection and the VWEngine connection are both closed in the finally
            // block.
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                ArrayList val = new ArrayList();
                // Column 1 holds the address as a number and column 2 as text; the text is used
                // only when the number is 0. Only an rDns of "true", in any case, sends the
                // address through DNSResolver; any other value, null included, shows it as is.
                val.add("true".equalsIgnoreCase(rDns) ? DNSResolver.getInstance().getDNSName(rs.getLong(1) != 0L ? VWUtil.toIPAddr(rs.getLong(1)) : rs.getString(2), true, true) : (rs.getLong(1) != 0L ? VWUtil.toIPAddr(rs.getLong(1)) : rs.getString(2)));
                // Columns 3 and 4 are divided by 1000 and get an " ms" suffix, so a stored 2500
                // shows as "2.5 ms"; a stored 0 shows as "-".
                val.add(rs.getFloat(3) == 0.0f ? "-" : (float) rs.getFloat(3) / 1000.0f + " ms");
                val.add(rs.getFloat(4) == 0.0f ? "-" : (float) rs.getFloat(4) / 1000.0f + " ms");
                val.add(ReportDetailsUtil.getInstance().getKiloMegaBytes(rs.getLong(5)));
                val.add(rs.getString(6));
                val.add(rs.getString(7));
                hash.add(val);
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                nfLogger.severe("exception 2 is " + e.getMessage());
            }
        }
        return hash;
    }

    public HashMap executeNRTARTGraphList(String qry, boolean isVWDB, LinkedList whereCri) {
        HashMap hash = new HashMap();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            HashMap<Long, Float> nrt = new HashMap<Long, Float>();
            HashMap<Long, Float> art = new HashMap<Long, Float>();
            while (rs.next()) {
                // Keys are whole seconds, so a timestamp of 90500 ms becomes 90. Rows that fall in
                // the same second overwrite each other, and the last row read wins.
                long timeVal = rs.getTimestamp(4).getTime() / 1000L;
                nrt.put(timeVal, (float) rs.getFloat(2) / 1000.0f);
                art.put(timeVal, (float) rs.getFloat(3) / 1000.0f);
            }
            // When the query returns no rows, the map has neither an "NRT" nor an "ART" key, so
            // callers must check for them.
            if (!art.isEmpty()) {
                hash.put("NRT", nrt);
                hash.put("ART", art);
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                nfLogger.severe("exception 2 is " + e.getMessage());
            }
        }
        return hash;
    }

    /**
     * Only the first row is read, and only its first three columns as ints. When there is no row
     * or an error occurs, the list is empty.
     */
    public ArrayList executeFilterQry(String qry, boolean isVWDB) {
        ArrayList val = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(qry);
            rs = stmt.executeQuery();
            if (rs.next()) {
                val.add(rs.getInt(1));
                val.add(rs.getInt(2));
                val.add(rs.getInt(3));
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                nfLogger.severe("exception 2 is " + e.getMessage());
            }
        }
        return val;
    }

    /**
     * Rows are grouped by a "<b>name (ip)</b>: " prefix built from columns 2 and 1, and the column
     * 4 values for each prefix are joined with ", ". On success the map holds only the key
     * "deviceString"; on error it is empty.
     */
    public Map getDeviceDetails(String query, LinkedList whereCri) {
        Map hash = new HashMap();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            HashMap<String, StringBuilder> routernameIPMap = new HashMap<String, StringBuilder>();
            StringBuilder apmacString = null;
            ArrayList pdfDeviceList = new ArrayList();
            while (rs.next()) {
                StringBuilder deviceString = new StringBuilder();
                deviceString.append("<b>").append(rs.getString(2)).append(" (").append(rs.getString(1)).append(")</b>: ");
                if (routernameIPMap.containsKey(deviceString.toString())) {
                    apmacString = routernameIPMap.get(deviceString.toString());
                } else {
                    apmacString = new StringBuilder();
                }
                apmacString.append(rs.getString(4)).append(", ");
                routernameIPMap.put(deviceString.toString(), apmacString);
            }
            // Keys come out in HashMap order, so the list does not follow the query's order by.
            for (String key : routernameIPMap.keySet()) {
                StringBuilder apStr = routernameIPMap.get(key);
                // This removes the trailing ", " after the last value, so "eth0, eth1, " becomes
                // "eth0, eth1". Every key got at least one append, so the length is always at
                // least 2.
                apStr.setLength(apStr.length() - 2);
                pdfDeviceList.add(key + apStr.toString());
            }
            hash.put("deviceString", pdfDeviceList);
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hash;
    }

    /**
     * Each ID is parsed as an int before any query runs, so a non-numeric ID throws
     * NumberFormatException to the caller. A null or empty array adds no where clause and matches
     * every interface.
     */
    public Map getInterfaceDetails(String[] interIDs) {
        StringBuilder query = new StringBuilder("select ROUTER_IP, ROUTER_DISPLAYNAME, INTERFACE_ID, LINK_NAME from NetFlow_Router inner join NetFlow_Interface");
        query.append(" on NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID");
        LinkedList whereCri = new LinkedList();
        if (interIDs != null && interIDs.length > 0) {
            query.append(" where INTERFACE_ID in ( ? ");
            whereCri.add(Integer.parseInt(interIDs[0]));
            for (int i = 1; i < interIDs.length; ++i) {
                whereCri.add(Integer.parseInt(interIDs[i]));
                query.append(", ? ");
            }
            query.append(")");
        }
        query.append(" order by ROUTER_IP, INTERFACE_ID");
        return this.getDeviceDetails(query.toString(), whereCri);
    }

    /**
     * The IDs are bound as strings. A null or empty array adds no where clause and matches every
     * access point.
     */
    public Map getWlcDetails(String[] apMacIds) {
        StringBuilder query = new StringBuilder("select ROUTER_IP, ROUTER_DISPLAYNAME, APMAC_ID, APMAC_NAME from NetFlow_Router inner join NetFlow_APMAC");
        query.append(" on NetFlow_Router.ROUTER_ID = NetFlow_APMAC.ROUTER_ID");
        LinkedList whereCri = new LinkedList();
        if (apMacIds != null && apMacIds.length > 0) {
            query.append(" where APMAC_ID in ( ? ");
            whereCri.add(apMacIds[0]);
            for (int i = 1; i < apMacIds.length; ++i) {
                whereCri.add(apMacIds[i]);
                query.append(", ? ");
            }
            query.append(" )");
        }
        query.append(" order by ROUTER_IP, APMAC_ID");
        return this.getDeviceDetails(query.toString(), whereCri);
    }

    public Hashtable getRouterHashFromAPs(ArrayList apIDs) {
        Hashtable hash = new Hashtable();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // This returns before the SQL is built, so an empty "in ()" list is never produced.
        if (apIDs == null || apIDs.size() == 0) {
            return hash;
        }
        LinkedList whereCri = new LinkedList();
        StringBuffer query = new StringBuffer("select ROUTER_DISPLAYNAME, APMAC_ID, APMAC_NAME from NetFlow_Router, NetFlow_APMAC where NetFlow_Router.ROUTER_ID = NetFlow_APMAC.ROUTER_ID and APMAC_ID in (");
        for (int kk = 0; kk < apIDs.size(); ++kk) {
            if (kk != 0) {
                query.append(", ");
            }
            // Parsing happens outside the try block, so a non-numeric ID throws
            // NumberFormatException to the caller and no connection is opened.
            whereCri.add(Integer.parseInt((String) apIDs.get(kk)));
            query.append(" ? ");
        }
        query.append(")");
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query.toString());
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String routerName = rs.getString(1);
                String interfaceName = rs.getString(3);
                String intName = interfaceName;
                // Names under the same router name are joined with ", " in the order the rows are
                // read.
                if (hash != null && hash.containsKey(routerName)) {
                    intName = (String) hash.get(routerName) + ", " + interfaceName;
                }
                hash.put(routerName, intName);
            }
        } catch (Exception e) {
            nfLogger.severe("exception is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                nfLogger.severe("exception 2 is " + e.getMessage());
            }
        }
        return hash;
    }

    /**
     * Returns null when no group matches, because getData returns null, and also when DataAccess
     * fails.
     */
    public Map<Integer, Long> getAllocatedBandwidth(final int[] ipgIDArr) {
        final SelectQuery sq = (SelectQuery)new SelectQueryImpl(new Table("IPGroups"));
        sq.addSelectColumn(new Column("IPGroups", "*"));
        sq.setCriteria(new Criteria(new Column("IPGroups", "IP_GROUP_ID"), (Object)ipgIDArr, 8));
        Map<Integer, Long> allocatedBandWidthMap = null;
        try {
            allocatedBandWidthMap = this.getData(DataAccess.get(sq), "IPGroups", "IP_GROUP_ID", "ALLOCATED_BANDWIDTH");
        }
        catch (DataAccessException e) {
            e.printStackTrace();
        }
        return allocatedBandWidthMap;
    }

    /**
     * Returns null, not an empty map, when the data object is empty. If two rows share a key, the
     * later row wins.
     */
    public Map getData(final DataObject dObj, final String tableName, final String columnName1, final String columnName2) throws DataAccessException {
        if (dObj.isEmpty()) {
            return null;
        }
        final Map map = new HashMap();
        final Iterator<Row> iter = (Iterator<Row>)dObj.getRows(tableName);
        while (iter.hasNext()) {
            final Row row = iter.next();
            map.put(row.get(columnName1), row.get(columnName2));
        }
        return map;
    }

    public boolean executeUpdate(String query, LinkedList whereCri) {
        return this.executeUpdate(query, whereCri, false);
    }

    // Returns false only when the database reports an SQL error; other failures still return true.
    public boolean executeUpdate(String query, LinkedList whereCri, boolean isVWDB) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = !isVWDB ? this.getConnection() : VWEngine.getInstance().getVWConnection();
            stmt = conn.prepareStatement(query);
            this.setStmtValues(conn, stmt, whereCri);
            stmt.executeUpdate();
        } catch (SQLException e) {
            new MSSQLExceptionHandler().handleSQLException(e);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return true;
    }

    // Binds each value of whereCri to the statement's parameters in order, by its runtime type.
    public static void setStmtValues(Connection conn, PreparedStatement stmt, LinkedList whereCri) {
        if (whereCri == null) {
            return;
        }
        try {
            int i = 1;
            for (Object colName : whereCri) {
                if (colName instanceof String) {
                    stmt.setString(i, (String) colName);
                } else if (colName instanceof Integer) {
                    stmt.setInt(i, (Integer) colName);
                } else if (colName instanceof Long) {
                    stmt.setLong(i, (Long) colName);
                } else if (colName instanceof Integer[]) {
                    // An Integer[] is bound as one SQL array of type "integer" and fills a single
                    // placeholder.
                    stmt.setArray(i, conn.createArrayOf("integer", (Integer[]) (Integer[]) colName));
                } else if (colName instanceof Timestamp) {
                    stmt.setTimestamp(i, (Timestamp) colName);
                } else if (colName instanceof Float) {
                    stmt.setFloat(i, ((Float) colName).floatValue());
                }
                ++i;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This is logged at FINER, so it appears only when that level is enabled for
        // "com.adventnet.netflow".
        nfLogger.finer("WhereCri = " + whereCri + "\n Stmt Query = " + stmt.toString());
    }

    /**
     * Every column is read as a string. The list is empty when there are no rows, and it is null
     * only if a failure occurs before it is created.
     */
    public ArrayList executeQueryForSingleRow(String query, LinkedList whereCri) {
        ArrayList resultArr = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = this.getConnection();
            stmt = conn.prepareStatement(query);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            int columns = rs.getMetaData().getColumnCount();
            resultArr = new ArrayList();
            if (rs.next()) {
                for (int i = 1; i <= columns; ++i) {
                    resultArr.add(rs.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return resultArr;
    }

    public ArrayList executeQueryForSingleColumn(String query, LinkedList whereCri) {
        return this.executeQueryForSingleColumn(query, whereCri, false);
    }

    /**
     * Each row contributes only its first column, as a string. On error the values read so far are
     * returned.
     */
    public ArrayList executeQueryForSingleColumn(String query, LinkedList whereCri, boolean isVWDB) {
        ArrayList wholeArr = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = this.getConnection(isVWDB);
            stmt = conn.prepareStatement(query);
            this.setStmtValues(conn, stmt, whereCri);
            rs = stmt.executeQuery();
            while (rs.next()) {
                wholeArr.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return wholeArr;
    }

}
