package com.adventnet.netflow.cstore;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.utils.DBDumpUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the SQL for the cstore foreign tables that hold DPI data and their meta tables, and runs
 * or bulk-loads those statements.
 */
public class CstoreDPIUtil {

    private static CstoreDPIUtil instance = null;

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Used to get instance of CstoreDPIUtil class
     *
     * @return CstoreDPIUtil CstoreDPIUtil instance
     */
    public static CstoreDPIUtil getInstance() {
        // Fast path: once the instance exists, callers skip the lock.
        if (instance != null) {
            return instance;
        }
        synchronized (CstoreDPIUtil.class) {
            // Checked again under the lock, so two threads racing past the first check still
            // create only one instance.
            if (instance == null) {
                instance = new CstoreDPIUtil();
            }
        }
        return instance;
    }

    /**
     * Used to get create query for DPI_MetaTable
     * Template table used to store meta information about DPI data present in cstore tables.
     * This table contains informtion like start unq key, end unq key, lookuptable name, agent id, type of dpi data
     * @return String query string
     */
    private String getDPIMetaTable_CreateQuery() {
        StringBuilder query = new StringBuilder();
        // IF NOT EXISTS makes repeated startup runs a no-op instead of an error, so this can run
        // on every initialisation.
        query.append("CREATE FOREIGN TABLE IF NOT EXISTS  DPI_MetaTable ( ");
        query.append("START_INDEX bigint NOT NULL, ");
        query.append("END_INDEX bigint NOT NULL, ");
        query.append("LOOKUP_TABLENAME varchar(200) NOT NULL, ");
        query.append("AGENT_ID bigint NOT NULL, ");
        query.append("TYPE varchar(20) NOT NULL ) ");
        // The table is stored through the foreign server CSTORE_SERVER, which must already exist
        // or the statement fails.
        query.append(" SERVER CSTORE_SERVER");
        return query.toString();
    }
    
    /**
     * Used to get create query for OFFLINEPCAP_MetaTable
     * Template table used to store meta information about OFFLINEPCAP data present in cstore tables.
     * This table contains informtion like file name, lookuptable name, upload time, start timestamp, end timestamp, type of dpi data
     * @return String query string
     */
    private String getOffLinePcapMetaTable_CreateQuery() {
        StringBuilder query = new StringBuilder();
        query.append("CREATE FOREIGN TABLE IF NOT EXISTS  OFFLINEPCAP_MetaTable ( ");
        query.append("FILE_NAME varchar(200) NOT NULL, ");
        query.append("LOOKUP_TABLENAME varchar(200) NOT NULL, ");
        query.append("UPLOAD_TIME bigint NOT NULL, ");
        query.append("START_TIME timestamp, ");
        query.append("END_TIME  timestamp , ");
        query.append("TYPE varchar(20) NOT NULL ) ");
        query.append(" SERVER CSTORE_SERVER");
        return query.toString();
    }

    /**
     * Used to execute criteria updates/create query
     *
     * @param updateQryList
     * @return false if executing a query failed, otherwise true
     */
    public boolean executeQuery(List<String> updateQryList) {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            for (String updateQry : updateQryList) {
                nfLogger.log(Level.INFO, "Executing {0}", updateQry);
                stmt.executeUpdate(updateQry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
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

    /**
     * Used to create DPI_MetaTable and OFFLINEPCAP_MetaTable
     * EX: select * from DPI_MetaTable;
     * output: [START_INDEX, END_INDEX, LOOKUP_TABLENAME, AGENT_ID, TYPE]
     */
    public void createDPIMetaTable() {
        List<String> createQryList = new ArrayList<>();
        createQryList.add(getDPIMetaTable_CreateQuery());
        createQryList.add(getOffLinePcapMetaTable_CreateQuery());
        // The result is ignored. Both statements use IF NOT EXISTS, so a later run can create
        // whichever table is still missing.
        executeQuery(createQryList);
    }
    
    /**
     * Used to load data into cstore from file
     *
     * @param file
     * @param tableName
     */
    public void loadDataToCstore(File file, String tableName) {
        Connection con = null;
        try {
            // Backslashes become forward slashes, e.g. C:\data\a.csv becomes C:/data/a.csv. A null
            // file throws NullPointerException, which is not caught here.
            String fileName = file.getCanonicalPath().replace('\\', '/');
            con = RelationalAPI.getInstance().getConnection();
            // Rows in the file must be comma separated and in the table's column order.
            DBDumpUtil.getInstance().loadPSqlTable(fileName, tableName, ",", con, null, null);
        } catch (SQLException | IOException exp) {
            exp.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Used to get create query for a DPI HTTP table
     *
     * @return String query string
     */
    public String createHttpDPIQry(String tblName) {
        StringBuilder qry = new StringBuilder();
        qry.append("CREATE FOREIGN TABLE IF NOT EXISTS ");
        // The name is inserted as given, so it must already be a valid table identifier.
        qry.append(tblName);
        qry.append(" (");
        qry.append("UNQ_KEY bigint NOT NULL ,");
        qry.append("REQ_METHOD VARCHAR(10) NOT NULL default 'Unknown',");
        qry.append("VERSION VARCHAR(10) NOT NULL default 'Unknown', ");
        qry.append("CONTENT_TYPE VARCHAR(100) NOT NULL default 'Unknown', ");
        qry.append(" USER_AGENT VARCHAR(100) NOT NULL default 'Unknown', ");
        qry.append("URI VARCHAR(500) NOT NULL default 'Unclassified' ) ");
        qry.append(" ");
        qry.append("SERVER CSTORE_SERVER");
        return qry.toString();
    }
   
    /**
     * Used to get create query for a DPI data table
     *
     * @return String query string
     */
    public String createDPIQry(String tblName) {
        StringBuilder qry = new StringBuilder();
        qry.append("CREATE FOREIGN TABLE IF NOT EXISTS ");
        qry.append(tblName);
        qry.append(" (");
        // Defaults are quoted literals that PostgreSQL casts to the column type, so '0' becomes
        // bigint 0.
        qry.append("SRC_ADDR_ID bigint NOT NULL default '0',");
        qry.append("DST_ADDR_ID bigint NOT NULL default '0',");
        qry.append("IPV6_SRC_ADDR varchar(39) NOT NULL default '::',");
        qry.append("IPV6_DST_ADDR varchar(39) NOT NULL default '::', ");
        qry.append("FLOW_SEQUENCE bigint NOT NULL default '0' , ");
        qry.append("PROT_ID INTEGER NOT NULL default '0', ");
        qry.append("SPORT INTEGER NOT NULL default '0', ");
        qry.append("DST_PORT INTEGER NOT NULL default '0', ");
        qry.append("APP_ID INTEGER NOT NULL default '0', ");
        qry.append("OCTETS bigint NOT NULL default '0', ");
        qry.append("PACKETS bigint NOT NULL default '0', ");
        qry.append("FLOW_START_TIME timestamp NOT NULL, ");
        qry.append("FLOW_END_TIME timestamp NOT NULL, ");
        qry.append("AVG_NRT bigint NOT NULL default '0', ");
        qry.append("AVG_ART bigint NOT NULL default '0',");
        qry.append("CONNECTIONS INTEGER NOT NULL default '0', ");
        qry.append("HOST_NAME VARCHAR(500) NOT NULL default 'UNCLASSIFIED', ");
        qry.append("DPI_APP_ID INTEGER NOT NULL default '-1', ");
        qry.append("UNQ_KEY bigint NOT NULL default '-1', ");
        qry.append("QOS INTEGER NOT NULL default '-1',");
        qry.append("TTL INTEGER NOT NULL default '-1') ");      // No I18N
        qry.append(" ");
        qry.append("SERVER CSTORE_SERVER");
        return qry.toString();
    }

    /**
     * Used to get drop query for a DPI data table
     *
     * @return String query string
     */
    public String dropDPIQry(String tblName) {
        StringBuilder qry = new StringBuilder();
        // IF EXISTS lets a drop of an absent table succeed quietly.
        qry.append("DROP FOREIGN TABLE IF EXISTS ");
        qry.append(tblName);
        return qry.toString();
    }
}
