package com.adventnet.netflow.tuning;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * For a MySQL database: compares the InnoDB buffer pool with the data it caches. If the pool
 * holds the data, or already takes half the physical memory, it is sized well ("optimized");
 * otherwise the size to give it is logged for the administrator ("bufferLow"). A failed reading
 * is retried on the next pass ("continueOptimization").
 */
public class MySqlMemoryStats {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static final long MB = 1024L * 1024L;

    public String mysqlOptimize() {
        Connection con = null;
        Statement stmt = null;
        try {
            con = RelationalAPI.getInstance().getConnection();
            stmt = con.createStatement();
            long poolSize = readLong(stmt, "show variables like 'innodb_buffer_pool_size'");
            long dataSize = readLong(stmt, "select sum(data_length + index_length) from information_schema.tables where engine = 'InnoDB'");
            long physical = MemoryUsageStats.getTotalPhysicalMemory();
            long limit = physical > 0 ? physical / 2 : Long.MAX_VALUE;
            if (poolSize >= dataSize || poolSize >= limit) {
                return "optimized";
            }
            nfLogger.log(Level.WARNING, "MySQL buffer pool is {0} MB for {1} MB of data; set innodb_buffer_pool_size to {2} MB",
                    new Object[]{poolSize / MB, dataSize / MB, Math.min(dataSize, limit) / MB});
            return "bufferLow";
        } catch (Exception e) {
            nfLogger.log(Level.FINE, "MySQL memory reading failed", e);
            return "continueOptimization";
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * The last column of the first row as a number; 0 when there is none.
     */
    private long readLong(Statement stmt, String query) throws Exception {
        ResultSet rs = stmt.executeQuery(query);
        try {
            if (rs.next()) {
                String value = rs.getString(rs.getMetaData().getColumnCount());
                return value == null ? 0 : Long.parseLong(value.trim());
            }
            return 0;
        } finally {
            rs.close();
        }
    }
}
