/*
 * Collects NBAR records as comma-separated lines in a text file under server.home/tmp and
 * bulk-loads that file into a raw data table. getWriterInstance() opens the file in append mode
 * and resolves the current table. save() appends one line and counts it. updateDB() closes the
 * file, calls dumpToDB() to load it through bcp, COPY or LOAD DATA depending on dbType, and then
 * reopens a fresh file. The current table is the NBAR_MetaTable row whose END_INDEX is -1. After a
 * load, once the record count reaches 250000, a new time-stamped table is created and becomes
 * current. All state is static, so every reference returned by getWriterInstance() shares the same
 * file, table and counter.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

public class NbarWriter
{

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Chooses the SQL dialect and load method: "mssql" and "postgres" are handled specially, and
     * any other value takes the MySQL-style path.
     */
    private static String dbType = "";
    private static String fileName = "nbardata.txt";
    /**
     * The buffered writer is shared by save() and updateDB(); it is null until a file is opened,
     * and save() uses that null to trigger a reopen.
     */
    private static PrintWriter writer = null;
    private static FileWriter fWriter = null;
    /**
     * Name of the raw table that loads go into. It stays null until getTableName() succeeds and is
     * reset to null when that lookup fails.
     */
    private static String tableName = null;
    /**
     * Rows in the current table, seeded from count(*) when an existing table is reused, raised by
     * save() and reset to 0 when a new table is started.
     */
    private static int recordCount = 0;
    private static boolean isWinAuthType = false;
    private static String serverName = "";
    private static String DBName = "netflow";
    private static String userName = "";
    private static String password = "";
    private static String instanceName = "";
    private static String commandToExecute = "cmd  /c ";

    /**
     * Database and login settings come from system properties once, at class load. The password
     * falls back to an empty string so it can be joined into the bcp command line.
     */
    static
    {
        isWinAuthType = "true".equals(System.getProperty("isWinAuthType", "false"));
        dbType = System.getProperty("dbType");
        serverName = System.getProperty("SERVERNAME");
        userName = System.getProperty("USER");
        password = System.getProperty("PASSWORD");
        instanceName = System.getProperty("instanceName", "");
        serverName = serverName + instanceName;
        
        if(password == null)
        {
            password = "";
        }  
        
        String osName = System.getProperty("os.name");    
        // When the OS name contains "95" or "98", shell commands go through command.com instead of
        // cmd.
        if((osName.indexOf("95") >= 0)||(osName.indexOf("98") >= 0))
        {
            commandToExecute = "command.com /c ";
        }
    }

    private NbarWriter()
    {
    }

    private static NbarWriter nbarWriter = null;

    /**
     * Finds or creates the current raw table. An existing NBAR_MetaTable row with END_INDEX -1 is
     * reused, and its count(*) seeds recordCount so the rollover limit covers rows loaded before a
     * restart. Otherwise a new table is created and registered.
     */
    private static void getTableName()
    {
        String sql = null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            stmt = con.createStatement();

            String q = "select LOOKUP_TABLENAME from NBAR_MetaTable where END_INDEX=-1";
            rs = stmt.executeQuery(q);
            // Only the first matching row is used if several have END_INDEX -1.
            if(rs.next())
            {
                tableName = rs.getString(1);
                String query = "select count(*) from " + tableName;
                nfLogger.fine("NbarWriter : record count query.." + query);
                rs = stmt.executeQuery(query);
                if(rs.next())
                {
                    recordCount = rs.getInt(1);
                    nfLogger.fine("NbarWriter : record Count beginning" + recordCount);
                }
            }
            else
            {
                nfLogger.fine("NbarWriter : Creating NBAR raw table ..");
                long time = System.currentTimeMillis();
                // The table name ends in a 14-digit yyyyMMddHHmmss stamp, so each table created in
                // a different second gets a distinct name.
                tableName = "NBAR_data_" + getDateFormatString(new Timestamp(time));

                String createNbarQuery = "";

                if(dbType.equals("mssql"))
                {
                    createNbarQuery = getCreateTableQueryForMssql(tableName);
                }
                else
                {
                    if(dbType.equals("postgres"))
                    {
                        createNbarQuery = getCreateTableQueryForPostgres(tableName);
                    }
                    else
                    {
                        createNbarQuery = getCreateTableQuery(tableName);
                    }
                }

                stmt.executeUpdate(createNbarQuery);
                // The metatable row stores the creation time in millis, -1 as END_INDEX to mark
                // the table as current, and the table name, in that column order.
                stmt.executeUpdate("insert into NBAR_MetaTable values (" + time + ",-1,'" + tableName + "')");

            }
        }
        catch(Exception ex)
        {
            nfLogger.fine("NbarWriter :Exception while checking tablename  :: \n" + ex.getMessage());
            // Clearing the name makes dumpToDB() retry the lookup before its next load instead of
            // using a stale value.
            tableName = null;
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs != null)
                {
                    rs.close();
                }
                if(stmt != null)
                {
                    stmt.close();
                }
                if(con != null)
                {
                    con.close();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }

    public static NbarWriter getWriterInstance()
    {
        // The file is reopened whenever writer is null, even if the instance already exists, so a
        // failed open is retried on the next call.
        if(nbarWriter == null || writer == null)
        {
            if(nbarWriter == null)
            {
                nbarWriter = new NbarWriter();
            }
            try
            {
                // Append mode keeps lines already in the file if it is reopened before a load has
                // consumed it.
                fWriter = new FileWriter(System.getProperty("server.home") + File.separator + "tmp" + File.separator
                    + fileName, true);
                // Auto-flush is off, so lines stay in the buffer until updateDB() flushes them
                // just before loading.
                writer = new PrintWriter(new BufferedWriter(fWriter), false);
                // The table is looked up each time the file is opened here, which also refreshes
                // recordCount from the database.
                getTableName();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                nfLogger.fine("NbarWriter : unable to create file ");
            }
        }
        return nbarWriter;
    }

    public void save(String nbarData)
    {
        nfLogger.fine("NbarWriter : writing data into file :" + nbarData);

        // If the file still cannot be opened, the record is dropped without being counted.
        if(writer == null)
        {
            getWriterInstance();
            if(writer == null)
            {
                return;
            }
        }
        writer.println(nbarData);
        // The count rises when a line is buffered, before it reaches the database, and dumpToDB()
        // checks it against the rollover limit.
        recordCount++;

    }

    /**
     * MySQL-style table with inline indexes on interface, protocol name and collection time. The
     * bulk loads fill columns by position, so each line passed to save() must list its fields in
     * this column order.
     */
    private static String getCreateTableQuery(String newTblName)
    {

        String createTbl = new StringBuilder().append(" CREATE TABLE ").append(newTblName).append(" (")
            .append("INTERFACE_ID integer NOT NULL,")
            .append("PROTOCOL_NAME VARCHAR(50) NOT NULL,").append("IN_PKTS_COUNT  BIGINT(19) NOT NULL,")
            .append("OUT_PKTS_COUNT BIGINT(19) NOT NULL,").append("IN_BYTES BIGINT(19) NOT NULL,")
            .append("OUT_BYTES BIGINT(19) NOT NULL,").append("COLLECTION_INTERVAL INTEGER NOT NULL,")
            .append("COLLECTION_TIME TIMESTAMP  NOT NULL, ")
            .append("INDEX(INTERFACE_ID),INDEX(PROTOCOL_NAME),INDEX(COLLECTION_TIME))").append("TYPE =MyISAM DELAY_KEY_WRITE=1")
            .toString();

        return createTbl;
    }

    /**
     * SQL Server form. The IF NOT EXISTS check against sysobjects user tables guards only the
     * CREATE TABLE, while the three nonclustered indexes, named with suffixes _IDX0 to _IDX2, are
     * created in the same batch.
     */
    private static String getCreateTableQueryForMssql(String newTblName)
    {

        String createTbl = new StringBuilder().append("IF NOT EXISTS (select * from sysobjects where name='").append(
            newTblName).append("' and xtype='U')").append(" CREATE TABLE  ").append(newTblName).append(" (")
            .append("INTERFACE_ID integer NOT NULL,")
            .append("PROTOCOL_NAME VARCHAR(50) NOT NULL,").append("IN_PKTS_COUNT  BIGINT NOT NULL,")
            .append("OUT_PKTS_COUNT BIGINT NOT NULL,").append("IN_BYTES BIGINT NOT NULL,").append(
                "OUT_BYTES BIGINT NOT NULL,").append("COLLECTION_INTERVAL INTEGER NOT NULL,").append(
                "COLLECTION_TIME datetime  NOT NULL) ").append(" CREATE NONCLUSTERED INDEX [").append(newTblName)
            .append("_IDX0] ON ").append(newTblName).append(" ([INTERFACE_ID])").append(" CREATE NONCLUSTERED INDEX [")
            .append(newTblName).append("_IDX1] ON ").append(newTblName).append(" ([PROTOCOL_NAME])").append(
                " CREATE NONCLUSTERED INDEX [").append(newTblName).append("_IDX2] ON ").append(newTblName).append(
                " ([COLLECTION_TIME])").toString();

        return createTbl;
    }

    /**
     * PostgreSQL form: the table and its three indexes are sent as semicolon-separated statements
     * in a single executeUpdate call.
     */
    private static String getCreateTableQueryForPostgres(String newTblName)
    {

        String createTbl = new StringBuilder().append(" CREATE TABLE IF NOT EXISTS ").append(newTblName).append(" (")
            .append("INTERFACE_ID integer NOT NULL,")
            .append("PROTOCOL_NAME VARCHAR(50) NOT NULL,").append("IN_PKTS_COUNT  BIGINT NOT NULL,")
            .append("OUT_PKTS_COUNT BIGINT NOT NULL,").append("IN_BYTES BIGINT NOT NULL,").append(
                "OUT_BYTES BIGINT NOT NULL,").append("COLLECTION_INTERVAL INTEGER NOT NULL,").append(
                "COLLECTION_TIME timestamp NOT NULL); ").append(" CREATE INDEX ").append(newTblName).append(
                "_IDX0 ON ").append(newTblName).append(" (INTERFACE_ID);").append(" CREATE INDEX ")
            .append(newTblName).append("_IDX1 ON ").append(newTblName).append(" (PROTOCOL_NAME);").append(
                " CREATE INDEX ").append(newTblName).append("_IDX2 ON ").append(newTblName).append(
                " (COLLECTION_TIME);").toString();

        return createTbl;
    }

    /**
     * Formats the timestamp as year, month, day, hour, minute and second with no separators,
     * giving the 14-digit suffix used in table names.
     */
    public static String getDateFormatString(Timestamp tt)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(tt);
    }

    /**
     * Does nothing until a file has been opened. Otherwise the steps must run in this order: flush
     * and close so every buffered line is on disk, load and delete the file, then start a new
     * empty file.
     */
    public void updateDB()
    {
        if(writer == null)
        {
            return;
        }
        try
        {
            writer.flush();
            writer.close();
            fWriter.close();
            dumpToDB();

            fWriter = new FileWriter(System.getProperty("server.home") + File.separator + "tmp" + File.separator
                + fileName, true);
            writer = new PrintWriter(new BufferedWriter(fWriter), false);

        }
        catch(IOException e)
        {

            nfLogger.fine("NbarWriter : Exception occured while closing the NBAR data file.");
        }

    }

    private void dumpToDB()
    {

        File tmpFile = null;
        String sql = null;
        Connection con = null;
        Statement stmt = null;
        try
        {
            // A table lookup that failed earlier is retried here; if it fails again, the exception
            // skips the load and the finally block still deletes the file.
            if(tableName == null)
            {
                getTableName();
                if(tableName == null)
                {
                    throw new Exception("NBAR table name not available");
                }
            }
            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            stmt = con.createStatement();

            tmpFile = new File(System.getProperty("server.home") + File.separator + "tmp" + File.separator + fileName);
            String filePath = tmpFile.getCanonicalPath();
            // Backslashes are turned into forward slashes so a Windows path can sit inside the SQL
            // string literals below.
            filePath = filePath.replace('\\', '/');

            if(dbType.equals("mssql"))
            {

                // bcp is run as an external process with paths relative to the working directory:
                // comma field separator, newline row terminator, character mode and an error file
                // under logs. -T logs in with the Windows identity, and -U and -P pass the SQL
                // login.
                if(isWinAuthType)
                {
                    sql = commandToExecute + " .." + File.separator + "bin" + File.separator + "bcp.exe "
                        + NetFlowUtil.dbName + ".dbo." + tableName + " in .." + File.separator + "tmp"
                        + File.separator + fileName + "  -S " + serverName + " -T -t \",\" -r \"\\n\" -e  .."
                        + File.separator + "logs" + File.separator + "Nbarsqlerr.txt  -c";
                }
                else
                {
                    sql = commandToExecute + " .." + File.separator + "bin" + File.separator + "bcp.exe "
                        + NetFlowUtil.dbName + ".dbo." + tableName + " in .." + File.separator + "tmp"
                        + File.separator + fileName + "   -S " + serverName + " -U " + userName + " -P " + password
                        + "  -t \",\" -r \"\\n\" -e  .." + File.separator + "logs" + File.separator
                        + "Nbarsqlerr.txt  -c";
                }

                executeCommand(sql);
                // the bcp command line carries the database password
                nfLogger.finest("Nbar dump query=" + sql.replace(" -P " + password, " -P ****"));
            }
            else
            {
                if(dbType.equals("postgres"))
                {
                    // COPY ... FROM a file path is read by the database server process, so it
                    // needs the file to be reachable at that same path on the server.
                    sql = "copy " + tableName + " from '" + filePath + "' with delimiter ','";
                    nfLogger.fine("rawtbl query=" + sql);
                    stmt.executeUpdate(sql);
                }
                else
                {
                    // With an external database server the LOCAL form is used, so the client sends
                    // the file; without LOCAL, the server reads the path from its own disk.
                    if(!NetFlowUtil.externalDBServer)
                    {
                        sql = "load data concurrent infile '" + filePath + "' into table " + tableName
                            + " fields terminated by ','";
                    }
                    else
                    {
                        sql = "load data concurrent local infile '" + filePath + "' into table " + tableName
                            + " fields terminated by ','";
                    }

                    nfLogger.fine("rawtbl query=" + sql);
                    stmt.executeUpdate(sql);
                }
            }
            nfLogger.fine("NbarWriter : record Coount dumpDB:" + recordCount);
            // The rollover is checked only after a load, so a table can end up above 250000 rows.
            // For example, 250100 counted records start a new table and the counter goes back to
            // 0.
            if(recordCount >= 250000)
            {
                nfLogger.fine("NbarWriter : record Count splitting :" + recordCount);
                long time = System.currentTimeMillis();
                tableName = "NBAR_data_" + getDateFormatString(new Timestamp(time));
                String createNbarQuery = "";

                if(dbType.equals("mssql"))
                {
                    createNbarQuery = getCreateTableQueryForMssql(tableName);
                }
                else
                {
                    if(dbType.equals("postgres"))
                    {
                        createNbarQuery = getCreateTableQueryForPostgres(tableName);
                    }
                    else
                    {
                        createNbarQuery = getCreateTableQuery(tableName);
                    }
                }
                stmt.executeUpdate(createNbarQuery);
                // The old table's metatable row is closed with the new table's start time before
                // the new row is inserted, so only one row keeps END_INDEX -1.
                stmt.executeUpdate("update NBAR_MetaTable set END_INDEX=" + time + " where END_INDEX=-1");
                stmt.executeUpdate("insert into NBAR_MetaTable values (" + time + ",-1,'" + tableName + "');");

                recordCount = 0;

            }

        }
        catch(Exception ex)
        {
            nfLogger.fine("NbarWriter :Exception while loading to raw table  ::  \n"
                + String.valueOf(sql).replace(" -P " + password, " -P ****") + " - " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
                if(con != null)
                {
                    con.close();
                }
                // The file is deleted whether or not the load succeeded, so its lines are not
                // loaded again. updateDB() then creates a new file on the same path.
                if(tmpFile != null)
                {
                    boolean del = tmpFile.delete();
                    nfLogger.fine("NbarWriter : Deletion of flow log file :" + tmpFile + "::" + del);
                    tmpFile = null;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Runs a shell command and copies its standard output byte by byte into logs/NbarImport.log,
     * which is overwritten on each run. Reading until end of stream blocks until the process
     * closes its output, but the exit code is never checked.
     */
    private void executeCommand(String command) throws Exception
    {
        BufferedReader in = null;
        FileOutputStream fos = new FileOutputStream(System.getProperty("server.home") + File.separator + "logs"
            + File.separator + "NbarImport.log");
        Process p;
        try
        {
            p = Runtime.getRuntime().exec(command);
        }
        catch(Exception e)
        {
            // If the process cannot be started, the log stream is closed here and the exception is
            // rethrown to dumpToDB(), which logs it.
            fos.close();
            throw e;
        }
        try
        {
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            int c;
            while((c = in.read()) != -1)
            {
                fos.write(c);
            }
        }
        catch(Exception ioex)
        {
            // Errors while reading the output are printed and not rethrown, so dumpToDB() carries
            // on as if the load had finished.
            System.out.println("Problem in importing the evt file");
            ioex.printStackTrace();
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(Exception ee)
                {
                }
            }
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch(Exception ee)
                {
                }
            }
        }

    }

}
