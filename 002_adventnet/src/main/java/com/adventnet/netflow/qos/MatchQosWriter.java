/*
 * Buffers QoS match records as text lines in two append-mode files under server.home/tmp, one for
 * the inbound direction and one for the outbound, then bulk-loads them into one raw table per
 * direction. getWriterInstance creates the single instance once, opens both files and calls
 * getTableName, which finds the open tables in MATCH_QOS_MetaTable or creates and registers a
 * fresh pair. saveInData and saveOutData append lines and raise running counts. updateDB closes
 * the files, has dumpToDB load and delete them, then reopens empty ones. After a load, a count of
 * 250000 or more makes dumpToDB start a new table for that direction. All of this state lives in
 * static fields shared by every caller.
 */
package com.adventnet.netflow.qos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.MssqlBcpWriter;
import com.adventnet.netflow.help.HelpUtil;
import com.adventnet.netflow.utils.DBDumpUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

/**
 * A utility class to write QOSData in to the database...
 */
public class MatchQosWriter {
    /**
     * File name under server.home/tmp for inbound lines; getWriterInstance, updateDB and dumpToDB
     * each rebuild the same path from this name, so all three must agree.
     */
    private static String inFileName = "inqosmatchdata.txt";
    private static String outFileName = "outqosmatchdata.txt";
    /**
     * Each PrintWriter wraps a BufferedWriter over the FileWriter with auto-flush off, so written
     * lines may sit in memory until updateDB flushes and closes them.
     */
    private static PrintWriter inWriter = null;
    private static FileWriter inFileWriter = null;
    private static PrintWriter outWriter = null;
    private static FileWriter outFileWriter = null;
    /**
     * Name of the inbound raw table now receiving loads; set by getTableName or by the rollover in
     * dumpToDB, and null until one of them succeeds.
     */
    private static String inTableName = null;
    private static String outTableName = null;
    /**
     * Rows already in the current inbound table plus lines written since; getTableName seeds it
     * with count(*). For example, 249990 existing rows plus 10 new lines gives 250000, which
     * triggers a rollover after the next load.
     */
    private static int inRecordCount = 0;
    private static int outRecordCount = 0;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.qos");
    /**
     * The only instance, handed out by getWriterInstance.
     */
    private static MatchQosWriter qosWriter = null;
    private static String dbType = "";
    
    static {
        // Read once at class load; "mssql" and "postgres" pick those dialects, and any other value
        // takes the MyISAM DDL with no bulk load.
        dbType = System.getProperty("dbType");
    }
    
    /**
     * Private so that instances come only from getWriterInstance.
     */
    private MatchQosWriter() {
    }
    
    /**
     * Resolves inTableName and outTableName and seeds both record counts, creating the first pair
     * of tables when the metatable has no open entry. A connection is taken from RelationalAPI and
     * closed in finally. Exceptions are logged and swallowed, so table names can stay null
     * afterwards.
     */
    private static void getTableName() {
        String sql = null;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            // An END_INDEX of -1 marks the table still open for its direction; direction 1 is
            // inbound and any other value is treated as outbound.
            String q = "select POLICY_DIRECTION,LOOKUP_TABLENAME from MATCH_QOS_MetaTable where END_INDEX=?";
            stmt = con.prepareStatement(q);
            stmt.setLong(1, -1);
            rs = stmt.executeQuery();
            // At most two rows are read, and each is assigned by its direction value, so the row
            // order the database returns does not matter.
            if (rs.next()) {
                if (rs.getInt(1) == 1) {
                    inTableName = rs.getString(2);
                }
                else {
                    outTableName = rs.getString(2);
                }
                if (rs.next()) {
                    if (rs.getInt(1) == 1) {
                        inTableName = rs.getString(2);
                    }
                    else {
                        outTableName = rs.getString(2);
                    }
                }
                String query = "select count(*) from " + inTableName;
                nfLogger.fine("MatchQosWriter : record count query.." + query);
                // The previous result set and statement are closed before the variables are reused
                // for the count query, so they do not stay open.
                rs.close();
                stmt.close();
                stmt = con.prepareStatement(query);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    inRecordCount = rs.getInt(1);
                    nfLogger.fine("MatchQosWriter : record Count beginning" + inRecordCount);
                }
                query = "select count(*) from " + outTableName;
                nfLogger.fine("MatchQosWriter : record count query.." + query);
                rs.close();
                stmt.close();
                stmt = con.prepareStatement(query);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    outRecordCount = rs.getInt(1);
                    nfLogger.fine("MatchQosWriter : record Count beginning" + outRecordCount);
                }
            }
            else {
                // No open row means no tables yet, so both are created here with the same 14-digit
                // yyyyMMddHHmmss suffix taken from one clock reading.
                nfLogger.fine("MatchQosWriter : Creating QOS raw table ..");
                long time = System.currentTimeMillis();
                inTableName = "IN_QOSMatch_data_" + getDateFormatString(new java.sql.Timestamp(time));
                outTableName = "OUT_QOSMatch_data_" + getDateFormatString(new java.sql.Timestamp(time));
                String inCreateTblQry = "";
                String outCreateTblQry = "";
                // The dialect decides the DDL, since each database needs different column types,
                // index syntax and existence checks.
                if (dbType.equals("mssql")) {
                    inCreateTblQry = getCreateTableQueryForMssql(inTableName);
                    outCreateTblQry = getCreateTableQueryForMssql(outTableName);
                }
                else if (dbType.equals("postgres")) {
                    inCreateTblQry = getCreateTableQueryForPostgres(inTableName);
                    outCreateTblQry = getCreateTableQueryForPostgres(outTableName);
                }
                else {
                    inCreateTblQry = getCreateTableQuery(inTableName);
                    outCreateTblQry = getCreateTableQuery(outTableName);
                }
                stmt = con.prepareStatement(inCreateTblQry);
                stmt.executeUpdate();
                stmt.close();
                stmt = con.prepareStatement(outCreateTblQry);
                stmt.executeUpdate();
                // Registering both tables with END_INDEX -1 lets the next getTableName, for
                // example after a restart, find them instead of creating new ones.
                executeMetatableQry(con, stmt, 1, time, inTableName);
                executeMetatableQry(con, stmt, 2, time, outTableName);
            }
        }
        catch (Exception ex) {
            nfLogger.fine("MatchQosWriter :Exception while checking tablename  :: \n" + ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Inserts one metatable row in column order: direction, start time, -1 as the open marker, and
     * table name. The passed statement is closed first and a new one is prepared; the caller's own
     * variable still refers to the closed statement.
     */
    private static void executeMetatableQry(Connection con, PreparedStatement stmt, int no, Long time, String tblName) {
        String query = "insert into MATCH_QOS_MetaTable values (? ,? , ? , ?)";
        try {
            if (stmt != null) {
                stmt.close();
            }
            stmt = con.prepareStatement(query);
            stmt.setInt(1, no);
            stmt.setLong(2, time);
            stmt.setLong(3, -1);
            stmt.setString(4, tblName);
            stmt.executeUpdate();
        }
        catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * get instance to write QOS data
     * @return MatchQosWriter
     */
    public static MatchQosWriter getWriterInstance() {
        // Only the first call opens the files and resolves the tables; later calls return the same
        // object even if that setup threw.
        if (qosWriter == null) {
            qosWriter = new MatchQosWriter();
            try {
                // Append mode keeps lines still on disk from an earlier run, so they go out with
                // the next load.
                inFileWriter = new FileWriter(System.getProperty("server.home") + File.separator + "tmp" + File.separator + inFileName, true);
                inWriter = new PrintWriter(new BufferedWriter(inFileWriter), false);
                outFileWriter = new FileWriter(System.getProperty("server.home") + File.separator + "tmp" + File.separator + outFileName, true);
                outWriter = new PrintWriter(new BufferedWriter(outFileWriter), false);
                getTableName();
            }
            catch (Exception e) {
                e.printStackTrace();
                nfLogger.fine("MatchQosWriter : unable to create file ");
            }
        }
        return qosWriter;
    }
    
    /**
     * writes string data in the IN data file
     * @param qosData	qos data as string.
     */
     public void saveInData(String qosData) {
        // Appends one inbound record line and counts it; the line must already be in the loader's
        // column format, comma-delimited for the postgres load.
        nfLogger.fine("MatchQosWriter : writing data into IN file :" + qosData);
        inWriter.println(qosData);
        inRecordCount++;
    }
     /**
      * Outbound counterpart of saveInData, writing to the outbound file and counter.
      */
     public void saveOutData(String qosData) {
        nfLogger.fine("MatchQosWriter : writing data into OUT file :" + qosData);
        outWriter.println(qosData);
        outRecordCount++;
    }
    
    /**
     * MySQL-style DDL with the MyISAM engine and delayed key writes; it has no existence check, so
     * it fails if a table of that name already exists.
     */
    private static String getCreateTableQuery(String newTblName) {
        String createTbl = " CREATE TABLE " + newTblName + " (" +
        "INTERFACE_ID integer NOT NULL," +
        "POLICY_NAME VARCHAR(75) NOT NULL," +
        "CLASS_NAME VARCHAR(75) NOT NULL," +
        "MATCH_NAME VARCHAR(75) NOT NULL," +
        "PRE_POLICY_PACKET  BIGINT(19) NOT NULL," +
        "PRE_POLICY_BYTE BIGINT(19) NOT NULL," +
        "COLLECTION_INTERVAL INTEGER NOT NULL," +
        "COLLECTION_TIME TIMESTAMP  NOT NULL, " +
        "INDEX(INTERFACE_ID)," +
        "INDEX(CLASS_NAME)," +
        "INDEX(COLLECTION_TIME))" +
        "TYPE =MyISAM DELAY_KEY_WRITE=1";
        return createTbl;
    }
    
    /**
     * A T-SQL batch whose IF covers only the CREATE TABLE, checking sysobjects for a user table of
     * that name; the four CREATE INDEX statements after it are not guarded by that check.
     */
    private static String getCreateTableQueryForMssql(String newTblName) {
        String createTbl = "IF NOT EXISTS (select * from sysobjects where name='" + newTblName + "' and xtype='U') CREATE TABLE " + newTblName + " (" +
        "INTERFACE_ID integer NOT NULL," +
        "POLICY_NAME VARCHAR(75) NOT NULL," +
        "CLASS_NAME VARCHAR(75) NOT NULL," +
        "MATCH_NAME VARCHAR(75) NOT NULL," +
        "PRE_POLICY_PACKET  BIGINT NOT NULL," +
        "PRE_POLICY_BYTE BIGINT NOT NULL," +
        "COLLECTION_INTERVAL INTEGER NOT NULL," +
        "COLLECTION_TIME datetime  NOT NULL) " +
        "CREATE NONCLUSTERED INDEX [" + newTblName + "_IDX0] ON " + newTblName + " (" + "[INTERFACE_ID])" +
        " CREATE NONCLUSTERED INDEX [" + newTblName + "_IDX1] ON " + newTblName + " (" + "[POLICY_NAME])" +
        " CREATE NONCLUSTERED INDEX [" + newTblName + "_IDX2] ON " + newTblName + " (" + "[CLASS_NAME])" +
        " CREATE NONCLUSTERED INDEX [" + newTblName + "_IDX3] ON " + newTblName + " (" + "[COLLECTION_TIME])";
        return createTbl;
    }
    
    /**
     * Several semicolon-separated statements in one string, all sent by a single executeUpdate;
     * only the CREATE TABLE carries IF NOT EXISTS.
     */
    private static String getCreateTableQueryForPostgres(String newTblName) {
        String createTbl = " CREATE TABLE IF NOT EXISTS " + newTblName + " (" +
        "INTERFACE_ID integer NOT NULL," +
        "POLICY_NAME VARCHAR(75) NOT NULL," +
        "CLASS_NAME VARCHAR(75) NOT NULL," +
        "MATCH_NAME VARCHAR(75) NOT NULL," +
        "PRE_POLICY_PACKET  BIGINT NOT NULL," +
        "PRE_POLICY_BYTE BIGINT NOT NULL," +
        "COLLECTION_INTERVAL INTEGER NOT NULL," +
        "COLLECTION_TIME timestamp  NOT NULL); " +
        "CREATE INDEX " + newTblName + "_IDX0 ON " + newTblName + " (" + "INTERFACE_ID); " +
        "CREATE INDEX " + newTblName + "_IDX1 ON " + newTblName + " (" + "POLICY_NAME); " +
        "CREATE INDEX " + newTblName + "_IDX2 ON " + newTblName + " (" + "CLASS_NAME); " +
        "CREATE INDEX " + newTblName + "_IDX3 ON " + newTblName + " (" + "COLLECTION_TIME);";
        return createTbl;
    }
    
    /**
     * Builds a new formatter on each call, since SimpleDateFormat instances must not be shared
     * across threads; yields 14 digits with no separators, usable inside a table name.
     */
    public static String getDateFormatString(java.sql.Timestamp tt) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return (df.format(tt));
    }
    
    /**
     * loads the data from  file in to database.
     */
    public void updateDB() {
        try {
            // Flushing and closing first makes the files complete and releases them before
            // dumpToDB loads and deletes them.
            inWriter.flush();
            inWriter.close();
            inFileWriter.close();
            outWriter.flush();
            outWriter.close();
            outFileWriter.close();
            dumpToDB();
            // Fresh writers are opened because dumpToDB deletes the files; append mode creates
            // them again as empty files.
            inFileWriter = new FileWriter(System.getProperty("server.home") + File.separator + "tmp" + File.separator + inFileName, true);
            inWriter = new PrintWriter(new BufferedWriter(inFileWriter), false);
            outFileWriter = new FileWriter(System.getProperty("server.home") + File.separator + "tmp" + File.separator + outFileName, true);
            outWriter = new PrintWriter(new BufferedWriter(outFileWriter), false);
        }
        catch (Exception e) {
            nfLogger.fine("MatchQosWriter : Exception occured while closing the QOS data file. " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Loads both record files into the current tables, rolls a direction over to a new table when
     * its count reaches the threshold, and always deletes both files in finally. Any failure is
     * logged and passed to HelpUtil, and the counts and table names stay as they were.
     */
    private void dumpToDB() {
        File tmpFile = null;
        File tmpFile1 = null;
        String inSql = null;
        String outSql = null;
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            tmpFile = new File(System.getProperty("server.home") + File.separator + "tmp" + File.separator + inFileName);
            tmpFile1 = new File(System.getProperty("server.home") + File.separator + "tmp" + File.separator + outFileName);
            String inFilePath = tmpFile.getCanonicalPath();
            // The canonical path is rewritten with forward slashes before it is handed to the bulk
            // loaders.
            inFilePath = inFilePath.replace('\\', '/');
            String outFilePath = tmpFile1.getCanonicalPath();
            outFilePath = outFilePath.replace('\\', '/');
            // For mssql, an external bcp process runs per file, and waitFor blocks until it exits,
            // so the file is not deleted while bcp still reads it.
            if (dbType.equals("mssql")) {
                if (tmpFile.exists()) {
                	ProcessBuilder pb = MssqlBcpWriter.getInstance().getProcessBuilderForBCP(inFilePath, inTableName, null, null, null, FileConstants.LOGS_DIR + "INMatchQossqlerr.txt", false, false);
                	Process bcpWriteProcess = pb.start();
                	MssqlBcpWriter.getInstance().printProcess(bcpWriteProcess);
                    bcpWriteProcess.waitFor();
                }
                if (tmpFile1.exists()) {
                	ProcessBuilder pb = MssqlBcpWriter.getInstance().getProcessBuilderForBCP(outFilePath, outTableName, null, null, null, FileConstants.LOGS_DIR + "OUTMatchQossqlerr.txt", false, false);
                	Process bcpWriteProcess = pb.start();
                	MssqlBcpWriter.getInstance().printProcess(bcpWriteProcess);
                	bcpWriteProcess.waitFor();
                }
            }
            else if (dbType.equals("postgres")) {
                if (tmpFile.exists()) {
                    // The postgres load runs on this method's own connection with a comma
                    // delimiter, matching the lines written by saveInData.
                    DBDumpUtil.getInstance().loadPSqlTable(inFilePath, inTableName, ",", con, null, null);
                }
                if (tmpFile1.exists()) {
                    DBDumpUtil.getInstance().loadPSqlTable(outFilePath, outTableName, ",", con, null, null);
                }
            }
            nfLogger.fine("MatchQosWriter : oUT record Coount dumpDB:" + outRecordCount);
            nfLogger.fine("MatchQosWriter : record Coount dumpDB:" + inRecordCount);
            // start a new raw table once the current one holds enough records
            if (inRecordCount >= 250000) {
                nfLogger.fine("MatchQosWriter : record Count splitting :" + inRecordCount);
                long time = System.currentTimeMillis();
                inTableName = "IN_MatchQOS_data_" + getDateFormatString(new java.sql.Timestamp(time));
                String inCreateTblQry = (dbType.equals("mssql")) ? getCreateTableQueryForMssql(inTableName) : (dbType.equals("postgres")) ? getCreateTableQueryForPostgres(inTableName) : getCreateTableQuery(inTableName);
                stmt = con.prepareStatement(inCreateTblQry);
                stmt.executeUpdate();
                stmt.close();
                // The old row is closed by setting its END_INDEX from -1 to this time before the
                // new row is inserted; reversed, the update would also match and close the new
                // row.
                executeUpdateQry(con, stmt, "update MATCH_QOS_MetaTable set END_INDEX = ?  where END_INDEX= ? and POLICY_DIRECTION = ? ", time, 1);
                executeMetatableQry(con, stmt, 1, time, inTableName);
                // The new table starts empty, so the count restarts at zero.
                inRecordCount = 0;
            }
            if (outRecordCount >= 250000) {
                nfLogger.fine("MatchQosWriter : record Count splitting :" + outRecordCount);
                long time = System.currentTimeMillis();
                outTableName = "OUT_QOS_data_" + getDateFormatString(new java.sql.Timestamp(time));
                String outCreateTblQry = (dbType.equals("mssql")) ? getCreateTableQueryForMssql(outTableName) : (dbType.equals("postgres")) ? getCreateTableQueryForPostgres(outTableName) : getCreateTableQuery(outTableName);
                stmt = con.prepareStatement(outCreateTblQry);
                stmt.executeUpdate();
                stmt.close();
                executeUpdateQry(con, stmt, "update MATCH_QOS_MetaTable set END_INDEX = ?  where END_INDEX= ? and POLICY_DIRECTION = ? ", time, 2);
                executeMetatableQry(con, stmt, 2, time, outTableName);
                outRecordCount = 0;
            }
        }
        catch (Exception ex) {
            // The message includes inSql, which is never assigned and so prints as null.
            nfLogger.fine("MatchQosWriter :Exception while loading to raw table  ::  \n" + inSql + " - " + ex.getMessage());
            HelpUtil.getInstance().addErrorMessageToBcp(ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
                // Both files are deleted whether or not the load succeeded, so updateDB always
                // reopens empty files.
                boolean del = tmpFile.delete();
                nfLogger.fine("MatchQosWriter : Deletion of flow log file :" + tmpFile + "::" + del);
                tmpFile = null;
                del = tmpFile1.delete();
                nfLogger.fine("MatchQosWriter : Deletion of flow log file :" + tmpFile1 + "::" + del);
                tmpFile1 = null;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Binds the time to the first parameter, -1 to the second and the direction to the third,
     * matching the END_INDEX update text that dumpToDB passes in. Like executeMetatableQry, it
     * closes the passed statement and prepares its own.
     */
    private void executeUpdateQry(Connection con, PreparedStatement stmt, String query, long time, int policy) {
        try {
            if (stmt != null) {
                stmt.close();
            }
            stmt = con.prepareStatement(query);
            stmt.setLong(1, time);
            stmt.setLong(2, -1);
            stmt.setInt(3, policy);
            stmt.executeUpdate();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
