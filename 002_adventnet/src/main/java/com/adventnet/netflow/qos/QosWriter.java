/*
 * Buffers QoS statistics as text lines in two append-mode files, one for inbound and one for
 * outbound records, and bulk-loads them into date-stamped raw tables when updateDB is called. The
 * raw tables in use are tracked in QOS_MetaTable, where a row with END_INDEX -1 marks the open
 * table for a direction (1 inbound, any other value outbound). getWriterInstance must run first:
 * it opens both files and calls getTableName, which reuses the open tables or creates a new pair.
 * All state is static and shared through one lazily created instance. saveInData and saveOutData
 * append lines and count them. updateDB closes the files, loads and deletes them through dumpToDB,
 * rolls a direction over to a new table once its count reaches 250000, and reopens the files.
 */
package com.adventnet.netflow.qos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.MssqlBcpWriter;
import com.adventnet.netflow.help.HelpUtil;
import com.adventnet.netflow.utils.DBDumpUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

/**
 * This class is implementing the buffered writing and data loading
 * capability to the database.
 *
 */

public class QosWriter {
    /**
     * Both file names resolve under server.home/tmp; getWriterInstance, updateDB and dumpToDB each
     * rebuild the same path, so the three places must stay in step.
     */
    private static String  inFileName    = "inqosdata.txt";
    private static String  outFileName    = "outqosdata.txt";

    /**
     * The writers are created without autoflush, so saved lines sit in the buffer until updateDB
     * flushes and closes them.
     */
    private static PrintWriter inWriter = null;
    private static FileWriter inFileWriter = null;

    private static PrintWriter outWriter = null;
    private static FileWriter outFileWriter = null;

    /**
     * Names of the open raw tables; null until getTableName succeeds and replaced by dumpToDB on
     * rollover.
     */
    private static String inTableName             = null;
    private static String outTableName             = null;

    /**
     * Seeded from count(*) at startup and raised by one per saved line, so the count includes
     * lines not yet loaded; reset to 0 when a new table is started.
     */
    private static int inRecordCount        = 0;
    private static int outRecordCount        = 0;
    private static Logger nfLogger =
            Logger.getLogger("com.adventnet.netflow.qos");
    /**
     * Read once at class load; "mssql" and "postgres" select those dialects and any other value
     * uses the default statements. The property must be set, since later code calls dbType.equals
     * on it.
     */
    private static String dbType="";
    private static QosWriter qosWriter = null;

    static
    {
        dbType= System.getProperty("dbType");
    }

    /**
     * Private so that the only instance comes from getWriterInstance.
     */
    private QosWriter() {
    }

    /**
     * Resolves the open inbound and outbound tables from QOS_MetaTable and seeds the record counts
     * from their row counts; if either direction has no open row, it creates a fresh pair of
     * tables and registers both.
     */
    private static void getTableName() {
		String sql             = null;
		Connection con         = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		ResultSet rs = null;

		try {
			RelationalAPI rapi = RelationalAPI.getInstance();
			con       = rapi.getConnection();
            String q = "select POLICY_DIRECTION,LOOKUP_TABLENAME from QOS_MetaTable where END_INDEX=-1";
            stmt     = con.prepareStatement(q);
            rs=stmt.executeQuery();
            // At most two open rows are read; direction 1 is inbound and every other value is
            // taken as outbound.
            if(rs.next()){
                if(rs.getInt(1) == 1)
                    //inbound
                    inTableName = rs.getString(2);
                else
                    outTableName = rs.getString(2);
                if(rs.next()){
                    if(rs.getInt(1) == 1)
                        //inbound
                        inTableName = rs.getString(2);
                    else
                        outTableName = rs.getString(2);
                }
            }
            rs.close();
            // Existing tables are reused only when both directions were found; a single open row
            // falls through to creating a new pair.
            if(inTableName != null && outTableName != null){
                String  query = "select count(*) from "+  inTableName;
                nfLogger.fine("QosWriter : record count query.."+query ); //No I18N
                stmt1 = con.prepareStatement(query);
                rs=stmt1.executeQuery();
                if(rs.next()){
                    // Seeding from count(*) lets the 250000 rollover threshold carry over a
                    // restart instead of starting from zero.
                    inRecordCount=rs.getInt(1);
                    nfLogger.fine("QosWriter : record Count beginning"+ inRecordCount);
                }
                rs.close();
                stmt1.close();
                String  query1 = "select count(*) from "+  outTableName;
                nfLogger.fine("QosWriter : record count query.."+query1 ); //No I18N
                stmt1 = con.prepareStatement(query1);
                rs=stmt1.executeQuery();
                if(rs.next()){
                    outRecordCount=rs.getInt(1);
                    nfLogger.fine("QosWriter : record Count beginning"+ outRecordCount);
                }


            } else {

                    nfLogger.fine("QosWriter : Creating QOS raw table .."); // NO I18N
                    // One timestamp serves both table names and the START and END values below, so
                    // the names and meta rows agree; the suffix is the 14-digit yyyyMMddHHmmss
                    // form of this time.
                    long  time = System.currentTimeMillis();
                    inTableName =  "IN_QOS_data_" + getDateFormatString(new Timestamp(time));  //NO I18N
                    outTableName =  "OUT_QOS_data_" + getDateFormatString(new Timestamp(time));  //NO I18N
                    String inCreateTblQry="";
                    String outCreateTblQry="";
                    if(dbType.equals("mssql")) 
                    {
                        inCreateTblQry = getCreateTableQueryForMssql(inTableName);
                        outCreateTblQry = getCreateTableQueryForMssql(outTableName);
                    } 
                    else if(dbType.equals("postgres")) 
                    {
                        inCreateTblQry = getCreateTableQueryForPostgres(inTableName);
                        outCreateTblQry = getCreateTableQueryForPostgres(outTableName);
                    } 
                    else 
                    {
                        inCreateTblQry = getCreateTableQuery(inTableName);
                        outCreateTblQry = getCreateTableQuery(outTableName);
                    }
                    
	    	        stmt1     = con.prepareStatement(inCreateTblQry);
                    stmt1.executeUpdate();
                    stmt1.close();
	    	        stmt1     = con.prepareStatement(outCreateTblQry);
                    stmt1.executeUpdate();



                    stmt1.close();
                    // An open row left for only one direction is closed before the new tables are registered.
                    stmt1     = con.prepareStatement("update QOS_MetaTable set END_INDEX = ? where END_INDEX = ?" ); //No I18N
                    // The closed row's END_INDEX equals the START value given to the new rows, so
                    // the periods meet without a gap.
                    stmt1.setLong(1,time);
                    stmt1.setLong(2,-1);
                    stmt1.executeUpdate();
                    stmt1.close();
                    //Register the inbound table in the QOS meta table
                    stmt1     = con.prepareStatement("insert into QOS_MetaTable values (?, ? , ?, ?)" ); //No I18N
                    // Values are positional: direction, start time, END_INDEX -1 to mark the table
                    // open, then the table name, so they must follow QOS_MetaTable's column order.
                    stmt1.setInt(1,1);
                    stmt1.setLong(2,time);
                    stmt1.setLong(3,-1);
                    stmt1.setString(4,inTableName);
                    stmt1.executeUpdate();
                    stmt1.close();
                    //Register the outbound table in the QOS meta table
                    stmt1     = con.prepareStatement("insert into QOS_MetaTable values (?, ? , ?, ?)" ); //No I18N
                    stmt1.setInt(1,2);
                    stmt1.setLong(2,time);
                    stmt1.setLong(3,-1);
                    stmt1.setString(4,outTableName);
                    stmt1.executeUpdate();
            }

		} catch (Exception ex) {
			// Errors are only logged, so the table names can remain null or half set after a
			// failure here.
			nfLogger.fine("QosWriter :Exception while checking tablename  :: \n" + ex.getMessage());  //NO I18N
			ex.printStackTrace();

		} finally {
			// Closes whatever was opened, in reverse order, including the connection taken from
			// RelationalAPI.
			try {
				if(rs!=null)
					rs.close();
				if (stmt != null) {
					stmt.close();
				}
				if (stmt1 != null) {
					stmt1.close();
				}

				if (con != null) {
					con.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    }

    /**
     * Creates the single instance on first call, opens both files for appending and resolves the
     * tables; later calls return that instance without reopening anything. If opening fails the
     * instance is still returned.
     */
    public static QosWriter getWriterInstance() {

       if(qosWriter == null) {
           qosWriter = new QosWriter();
           try {
                // Append mode keeps lines written before a restart that were never loaded, and
                // they join the next load.
                inFileWriter = new FileWriter(System.getProperty("server.home") + File.separator +
                                          "tmp" + File.separator + inFileName, true);  // NO I18N
                inWriter = new PrintWriter((new BufferedWriter(inFileWriter)) , false );

                outFileWriter = new FileWriter(System.getProperty("server.home") + File.separator +
                                          "tmp" + File.separator + outFileName, true);  // NO I18N
                outWriter = new PrintWriter((new BufferedWriter(outFileWriter)) , false );

                getTableName();
           }
           catch (Exception e ) {
                e.printStackTrace();
                nfLogger.fine("QosWriter : unable to create file ");
            }
       }
        return qosWriter;
    }

    /**
     * Adds one line for the inbound table; the load step splits fields on ',', so the line must
     * list values in the table's column order. Nothing reaches the database until updateDB.
     */
    public void saveInData(String qosData){
        nfLogger.fine("QosWriter : writing data into IN file :"+ qosData );
        inWriter.println(qosData);
        inRecordCount++;
    }

    /**
     * Outbound counterpart of saveInData, writing to the outbound file and counter.
     */
    public void saveOutData(String qosData){
        nfLogger.fine("QosWriter : writing data into OUT file :"+ qosData );
        outWriter.println(qosData);
        outRecordCount++;
    }

    /**
     * Create statement for the default dialect: the four indexes are declared inline and the table
     * uses the MyISAM engine with delayed key writes. The column order is the one the loaded files
     * must follow.
     */
    private static String getCreateTableQuery(String newTblName) {
		String createTbl =
			" CREATE TABLE " 
			+ newTblName 
			+ " (INTERFACE_ID integer NOT NULL,"
			+ "POLICY_NAME VARCHAR(75) NOT NULL," 
			+ "CLASS_NAME VARCHAR(75) NOT NULL," 
			+ "PRE_POLICY_PACKET  BIGINT(19) NOT NULL," 
			+ "PRE_POLICY_BYTE BIGINT(19) NOT NULL," 
			+ "PACKET_DROPPED BIGINT(19) NOT NULL," 
			+ "BYTE_DROPPED BIGINT(19) NOT NULL," 
			+ "NO_BUF_DROPPED BIGINT(19) NOT NULL," 
			+ "COLLECTION_INTERVAL INTEGER NOT NULL," 
			+ "COLLECTION_TIME TIMESTAMP  NOT NULL, "
			+ "PARENTCLASS_NAME VARCHAR(75) NOT NULL," 
			+ "PARENT_POLICY_NAME VARCHAR(75) DEFAULT NULL," 
			+ "INDEX(INTERFACE_ID),"
			+ "INDEX(POLICY_NAME)," 
			+ "INDEX(CLASS_NAME)," 
			+ "INDEX(COLLECTION_TIME))"
			+ "TYPE =MyISAM DELAY_KEY_WRITE=1"; //NO I18N
		return createTbl;
    }

    /**
     * Wraps the create in an IF NOT EXISTS test on sysobjects for a user table ('U'), then adds
     * four nonclustered indexes named after the table with suffixes _IDX0 to _IDX3, all sent as
     * one batch.
     */
    private static String getCreateTableQueryForMssql(String newTblName) {
		String createTbl =
			"IF NOT EXISTS (select * from sysobjects where name='" +newTblName+  "' and xtype='U')"
			+" CREATE TABLE " 
			+ newTblName 
			+ " (INTERFACE_ID integer NOT NULL,"
			+ "POLICY_NAME VARCHAR(75) NOT NULL," 
			+ "CLASS_NAME VARCHAR(75) NOT NULL," 
			+ "PRE_POLICY_PACKET  BIGINT NOT NULL," 
			+ "PRE_POLICY_BYTE BIGINT NOT NULL," 
			+ "PACKET_DROPPED BIGINT NOT NULL," 
			+ "BYTE_DROPPED BIGINT NOT NULL," 
			+ "NO_BUF_DROPPED BIGINT NOT NULL," 
			+ "COLLECTION_INTERVAL INTEGER NOT NULL," 
			+ "COLLECTION_TIME datetime  NOT NULL,"
			+ "PARENTCLASS_NAME VARCHAR(75) NOT NULL," 
			+ "PARENT_POLICY_NAME VARCHAR(75) DEFAULT NULL)" 
			+" CREATE NONCLUSTERED INDEX [" + newTblName + "_IDX0] ON " +newTblName+" ([INTERFACE_ID])"
			+" CREATE NONCLUSTERED INDEX [" + newTblName + "_IDX1] ON " +newTblName+" ([POLICY_NAME])"
			+" CREATE NONCLUSTERED INDEX [" + newTblName + "_IDX2] ON " +newTblName+" ([CLASS_NAME])"
			+" CREATE NONCLUSTERED INDEX [" + newTblName + "_IDX3] ON " +newTblName+" ([COLLECTION_TIME])"
			; //NO I18N
		return createTbl;
    }

    /**
     * The table create is guarded with IF NOT EXISTS, while the four indexes follow as separate
     * semicolon-terminated statements in the same string.
     */
    private static String getCreateTableQueryForPostgres(String newTblName) {
		String createTbl =
			" CREATE TABLE IF NOT EXISTS " 
			+ newTblName 
			+ " (INTERFACE_ID integer NOT NULL,"
			+ "POLICY_NAME VARCHAR(75) NOT NULL," 
			+ "CLASS_NAME VARCHAR(75) NOT NULL," 
			+ "PRE_POLICY_PACKET  BIGINT NOT NULL," 
			+ "PRE_POLICY_BYTE BIGINT NOT NULL," 
			+ "PACKET_DROPPED BIGINT NOT NULL," 
			+ "BYTE_DROPPED BIGINT NOT NULL," 
			+ "NO_BUF_DROPPED BIGINT NOT NULL," 
			+ "COLLECTION_INTERVAL INTEGER NOT NULL," 
			+ "COLLECTION_TIME timestamp  NOT NULL,"
			+ "PARENTCLASS_NAME VARCHAR(75) NOT NULL," 
			+ "PARENT_POLICY_NAME VARCHAR(75) DEFAULT NULL);" 
			+" CREATE INDEX "+  newTblName + "_IDX0 ON " +newTblName+" (INTERFACE_ID);"
			+" CREATE INDEX "+  newTblName + "_IDX1 ON " +newTblName+" (POLICY_NAME);"
			+" CREATE INDEX "+  newTblName + "_IDX2 ON " +newTblName+" (CLASS_NAME);"
			+" CREATE INDEX "+  newTblName + "_IDX3 ON " +newTblName+" (COLLECTION_TIME);"
			; //NO I18N
		return createTbl;
    }

    /**
     * Builds a new formatter per call because SimpleDateFormat keeps mutable state; a time 5
     * seconds past 14:03 ends in 140305.
     */
    public static String getDateFormatString(Timestamp tt){

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss"); //NO I18N
        return df.format(tt);
    }

    /**
     * Flushes and closes both files so the loaders read complete data, loads them, then opens new
     * empty files. An IOException while closing skips the load and the reopen.
     */
    public void updateDB(){
        try {
            inWriter.flush();
            inWriter.close();
            inFileWriter.close();
            outWriter.flush();
            outWriter.close();
            outFileWriter.close();

            // dumpToDB deletes both files in its finally block, so the writers below start on new
            // files.
            dumpToDB();

            inFileWriter = new FileWriter(System.getProperty("server.home") + File.separator +
                                          "tmp" + File.separator + inFileName, true);  // NO I18N
            inWriter = new PrintWriter((new BufferedWriter(inFileWriter)) , false );

            outFileWriter = new FileWriter(System.getProperty("server.home") + File.separator +
                                          "tmp" + File.separator + outFileName, true);  // NO I18N
            outWriter = new PrintWriter((new BufferedWriter(outFileWriter)) , false );

        }catch (IOException e) {
            nfLogger.fine("QosWriter : Exception occured while closing the QOS data file. " + e.getMessage()); //NO I18N
            e.printStackTrace();
        }
    }

    /**
     * Loads each existing file into its open table with the dbType's loader, then starts a new
     * table for any direction whose count has reached 250000, and finally deletes both files.
     */
    private void dumpToDB() {
        File tmpFile      = null;
        File tmpFile1      = null;
        String inSql             = null;
        String outSql             = null;
        Connection con           = null;
        PreparedStatement stmt   = null;

        try {
            RelationalAPI rapi = RelationalAPI.getInstance();
            con       = rapi.getConnection();
            tmpFile       = new File(System.getProperty("server.home") + File.separator +
                                          "tmp" + File.separator + inFileName);  // NO I18N
            tmpFile1       = new File(System.getProperty("server.home") + File.separator +
                                          "tmp" + File.separator + outFileName);  // NO I18N

            // Canonical path with backslashes turned into forward slashes, so Windows paths can be
            // embedded in the load statements and loader arguments.
            String inFilePath = tmpFile.getCanonicalPath();
            inFilePath      = inFilePath.replace('\\','/');
            
            String outFilePath = tmpFile1.getCanonicalPath();
            outFilePath      = outFilePath.replace('\\','/');
            // mssql and postgres load the files with their own loaders, and other dbType values
            // use LOAD DATA. The files are deleted in finally.
            if(dbType.equals("mssql"))
            {
                ProcessBuilder pb;
                Process bcpWriteProcess;
                // A direction whose file does not exist is skipped rather than treated as an
                // error.
                if(tmpFile.exists())
                {
                    // Each direction logs to its own error file under LOGS_DIR.
                    pb=MssqlBcpWriter.getInstance().getProcessBuilderForBCP(inFilePath, inTableName, null,null,null,FileConstants.LOGS_DIR+"INQossqlerr.txt",false,false); //No I18N
                    bcpWriteProcess=pb.start();
                    MssqlBcpWriter.getInstance().printProcess(bcpWriteProcess);
                    // Waiting for the process keeps the file in place until the load ends, since
                    // the finally block deletes it.
                    bcpWriteProcess.waitFor();
                }
                if(tmpFile1.exists())
                {
                    pb=MssqlBcpWriter.getInstance().getProcessBuilderForBCP(outFilePath, outTableName, null,null,null,FileConstants.LOGS_DIR+"OUTQossqlerr.txt",false,false); //No I18N
                    bcpWriteProcess=pb.start();
                    MssqlBcpWriter.getInstance().printProcess(bcpWriteProcess);
                    bcpWriteProcess.waitFor();
                }
            }
            else if(dbType.equals("postgres"))
                {
                    if(tmpFile.exists())
                    {
                        // Loads through the same connection with ',' as the field delimiter,
                        // matching the line format of saveInData.
                        DBDumpUtil.getInstance().loadPSqlTable(inFilePath,inTableName,",",con,null,null);
                    }
                    if(tmpFile1.exists())
                    {
                        DBDumpUtil.getInstance().loadPSqlTable(outFilePath,outTableName,",",con,null,null);
                    }
                }
            else
                {
                    if(tmpFile.exists())
                    {
                        // The file path is placed inside a quoted SQL literal, which is why it was
                        // normalised to forward slashes above.
                        inSql = "LOAD DATA INFILE '" + inFilePath + "' INTO TABLE " + inTableName + " FIELDS TERMINATED BY ','"; //No I18N
                        stmt = con.prepareStatement(inSql);
                        stmt.executeUpdate();
                        stmt.close();
                    }
                    if(tmpFile1.exists())
                    {
                        outSql = "LOAD DATA INFILE '" + outFilePath + "' INTO TABLE " + outTableName + " FIELDS TERMINATED BY ','"; //No I18N
                        stmt = con.prepareStatement(outSql);
                        stmt.executeUpdate();
                        stmt.close();
                    }
                }
            nfLogger.fine("QosWriter : oUT record Coount dumpDB:" + outRecordCount);
            nfLogger.fine("QosWriter : record Coount dumpDB:" + inRecordCount);
            // Rollover is checked after the load, so the lines just loaded stay in the old table.
            // For example, 249990 rows plus 20 saved lines gives 250010, which starts a new
            // inbound table for the next batch.
            if(inRecordCount >= 250000)
            {
                nfLogger.fine("QosWriter : record Count splitting :" +  inRecordCount);
	            long  time1 = System.currentTimeMillis();
	            // Only the inbound name changes; the outbound table keeps receiving data until its
	            // own count reaches the limit.
	            inTableName =  "IN_QOS_data_" + getDateFormatString(new Timestamp(time1));  //  NO I18N
                String inCreateTblQry="";
                if(dbType.equals("mssql")) 
                {
                    inCreateTblQry = getCreateTableQueryForMssql(inTableName);
                }  
                else if(dbType.equals("postgres")) 
                {
                    inCreateTblQry = getCreateTableQueryForPostgres(inTableName);
                }
                else 
                {
                    inCreateTblQry = getCreateTableQuery(inTableName);
                }
                stmt     = con.prepareStatement(inCreateTblQry);
                stmt.executeUpdate();
                stmt.close();
                
                // Limiting the update to direction 1 closes just the inbound open row and leaves
                // the outbound one open.
                stmt     = con.prepareStatement("update QOS_MetaTable set END_INDEX = ? where END_INDEX = ? and POLICY_DIRECTION = ?" ); //No I18N
                stmt.setLong(1,time1);
                stmt.setLong(2,-1);
                stmt.setInt(3,1);
                stmt.executeUpdate();
                stmt.close();
                
	            stmt     = con.prepareStatement("insert into QOS_MetaTable values (? ,? , ? , ?);" ); //No I18N
	            stmt.setInt(1,1);
	            stmt.setLong(2,time1);
	            stmt.setLong(3,-1);
	            stmt.setString(4,inTableName);
	            stmt.executeUpdate();
                // The new table is empty, so counting restarts at zero.
                inRecordCount=0;
            }
            // Outbound rollover, independent of the inbound check above and using direction 2.
            if(outRecordCount >= 250000)
            {
                nfLogger.fine("QosWriter : record Count splitting :" +  outRecordCount);
	            long  time1 = System.currentTimeMillis();
	            outTableName =  "OUT_QOS_data_" + getDateFormatString(new Timestamp(time1));  //  NO I18N

                String outCreateTblQry="";
                if(dbType.equals("mssql")) 
                {
                    outCreateTblQry = getCreateTableQueryForMssql(outTableName);
                } 
                else if(dbType.equals("postgres")) 
                {
                    outCreateTblQry = getCreateTableQueryForPostgres(outTableName);
                } 
                else 
                {
                    outCreateTblQry = getCreateTableQuery(outTableName);
                }
                
                stmt     = con.prepareStatement(outCreateTblQry);
                stmt.executeUpdate();
        	    stmt.close();		
                
		    	stmt     = con.prepareStatement("update QOS_MetaTable set END_INDEX = ? where END_INDEX = ? and POLICY_DIRECTION = ?" ); //No I18N
                stmt.setLong(1,time1);
                stmt.setLong(2,-1);
                stmt.setInt(3,2);
                stmt.executeUpdate();
                stmt.close();
	            
                stmt     = con.prepareStatement("insert into QOS_MetaTable values (? ,? , ? , ?)" ); //No I18N
                stmt.setInt(1,2);
                stmt.setLong(2,time1);
                stmt.setLong(3,-1);
                stmt.setString(4,outTableName);
                stmt.executeUpdate();
                outRecordCount=0;
            }

        }catch (Exception ex) {
            // Any failure ends the remaining loads and rollovers and is passed to HelpUtil's error
            // messages. The finally block still deletes the files, so their rows are not loaded
            // again.
            nfLogger.fine("QosWriter :Exception while loading to raw table  ::  \n" + inSql + " - " + ex.getMessage());  //NO I18N
            HelpUtil.getInstance().addErrorMessageToBcp(ex.getMessage());
            ex.printStackTrace();
        } finally{
              try {
                if(stmt  != null) stmt.close();
                if(con   != null) con.close();
                // tmpFile is null only if an exception came before the File objects were built;
                // the return then leaves both files on disk, where the reopened writers append to
                // them.
                if(tmpFile == null)
                    return;
                // Deletion results are only logged; a file that could not be deleted stays and its
                // lines are appended to and loaded again next time.
                boolean del1  = tmpFile.delete();
                nfLogger.fine("QosWriter : Deletion of flow log file :" + tmpFile + "::"+ del1);
                tmpFile = null;
                boolean del2  = tmpFile1.delete();
                nfLogger.fine("QosWriter : Deletion of flow log file :" + tmpFile1 + "::"+ del2);
                tmpFile1 = null;
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies src to dst in 1024-byte chunks, creating dst when absent; FileOutputStream opens
     * without append, so existing content in dst is replaced.
     */
    public void copyFile(File src, File dst){
        InputStream in          = null;
        OutputStream out        = null;
        try {
            if(!dst.exists())
                dst.createNewFile();
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException eex) {
            // The failure is printed, not rethrown, and a partly written dst may remain.
            System.out.println("Could not copy the file :" + src.getName()); //NO I18N
        }  finally{
            try {
                if( in != null)
                    in.close();
                if(out != null)
                    out.close();
            } catch (IOException erx) {
                erx.printStackTrace();
            }
        }
    }
}
