/*
 * Buffers QoS policy records as comma-separated lines in two append-mode text files under
 * server.home/tmp, one for the inbound direction and one for the outbound, and periodically
 * bulk-loads them into raw database tables registered in QOS_MetaTable. getWriterInstance builds
 * the single instance, opens both files and calls getTableName, which either adopts the tables
 * whose metadata rows are still open (END_INDEX = -1) or creates a fresh pair. Callers append
 * lines with saveInData and saveOutData; updateDB then closes the files, dumpToDB loads and
 * deletes them, and updateDB reopens new writers. After each load, a direction whose running row
 * count has reached 250000 gets a new table, and its metadata row is rotated. All writers, table
 * names and counters are static fields shared through the single instance.
 */
package com.adventnet.netflow.qos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

public class QosWriter
{
	/**
	 * Both file names are resolved under server.home/tmp, both when writing and when loading, so
	 * the writer and the loader always touch the same file.
	 */
	private static String inFileName="inqosdata.txt";
	private static String outFileName="outqosdata.txt";
	private static PrintWriter inWriter = null;
	private static FileWriter inFileWriter = null;
	private static PrintWriter outWriter = null;
	private static FileWriter outFileWriter = null;
	/**
	 * Name of the table currently receiving direction-1 rows; it stays null until getTableName has
	 * run.
	 */
	private static String inTableName = null;
	private static String outTableName = null;
	/**
	 * Rows in the current inbound table: seeded from count(*), incremented once per saved line and
	 * reset to zero when the table is rotated.
	 */
	private static int inRecordCount=0;
	private static int outRecordCount=0;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Only the exact string "true" enables this; it makes dumpToDB pass -T to bcp instead of -U
	 * and -P.
	 */
	private static boolean isWinAuthType = false;
	private static String serverName="";
	private static String DBName="netflow";
	private static String userName="";
	private static String password="";
	private static String instanceName="";
	private static String dbType="";
	private static String commandToExecute = "cmd  /c ";
	/**
	 * Runs once at class load, so later changes to these system properties have no effect.
	 */
	static
	{
		isWinAuthType = "true".equals(System.getProperty("isWinAuthType","false"));
		dbType = System.getProperty ("dbType");
		serverName =System.getProperty ("SERVERNAME");
		userName = System.getProperty("USER");
		password = System.getProperty("PASSWORD");
		instanceName = System.getProperty("instanceName", "");
		// The instance name is appended directly, with no separator added; when SERVERNAME is
		// unset, Java string concatenation yields the text "null" followed by the instance name.
		serverName = serverName+instanceName;
		// An empty password keeps the bcp command and the log masking in dumpToDB from containing
		// the literal text "null".
		if(password == null)
		{
			password = "";
		}
		// Any os.name that contains "95" or "98" switches the shell prefix used for bcp to
		// command.com.
		String osName   = System.getProperty("os.name");
		if (osName.indexOf("95") >= 0 || osName.indexOf("98") >= 0 ) 
			commandToExecute = "command.com /c ";
	}
	/**
	 * Created lazily by getWriterInstance and never replaced afterwards.
	 */
	private static QosWriter qosWriter = null;

	private QosWriter(){}

	/**
	 * Sets inTableName, outTableName and both record counters, using one pooled connection that is
	 * closed in the finally block.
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
			stmt  = con.createStatement();
			// Open tables are the metadata rows with END_INDEX = -1; direction 1 is inbound, and
			// every other value is treated as outbound.
			String q = "select POLICY_DIRECTION,LOOKUP_TABLENAME from QOS_MetaTable where END_INDEX=-1";
			rs = stmt.executeQuery(q);
			// At most two rows are read, so any further open row is ignored; when two rows share a
			// direction, the second one wins.
			if(rs.next())
			{
				if(rs.getInt(1) == 1)
				{
					inTableName = rs.getString(2);
				}
				else
				{
					outTableName =rs.getString(2);
				}
				if(rs.next())
				{
					if(rs.getInt(1) == 1)
					{
						inTableName = rs.getString(2);
					}
					else
					{
						outTableName =rs.getString(2);
					}
				}
			}
			// Both directions must be known; if only one was found, a new pair is created for both
			// directions.
			if(inTableName != null && outTableName != null)
			{
				String query = "select count(*) from "+inTableName;
				nfLogger.fine("QosWriter : record count query.."+query);
				rs = stmt.executeQuery(query);
				if(rs.next())
				{
					// Seeding from the existing row count makes the 250000 rotation threshold
					// include rows loaded before a restart.
					inRecordCount = rs.getInt(1);
	  				nfLogger.fine("QosWriter : record Count beginning"+inRecordCount);
				}
				query = "select count(*) from "+outTableName;
				nfLogger.fine("QosWriter : record count query.."+query);
				rs = stmt.executeQuery(query);
				if(rs.next())
				{
					outRecordCount = rs.getInt(1);
	  				nfLogger.fine("QosWriter : record Count beginning"+outRecordCount);
				}
			
			}
			else//create QOS raw table.......
			{
				nfLogger.fine("QosWriter : Creating QOS raw table ..");
				// A single timestamp serves both table names and both metadata rows, so the two
				// tables share the same 14-digit suffix and start value.
				long time= System.currentTimeMillis();
				inTableName = "IN_QOS_data_"+getDateFormatString(new Timestamp(time));
				outTableName = "OUT_QOS_data_"+getDateFormatString(new Timestamp(time));
				String inCreateTblQry = "";
				String outCreateTblQry = "";
				if(dbType.equals("mssql"))
				{
					inCreateTblQry = getCreateTableQueryForMssql(inTableName);
					outCreateTblQry = getCreateTableQueryForMssql(outTableName);
				}
				else if(dbType.equals("postgres"))
				{  
					inCreateTblQry  = getCreateTableQueryForPostgres(inTableName);
					outCreateTblQry  = getCreateTableQueryForPostgres(outTableName);
				}
				else
				{  
					inCreateTblQry = getCreateTableQuery(inTableName);
					outCreateTblQry = getCreateTableQuery(outTableName);
				}
				stmt.executeUpdate(inCreateTblQry);
				stmt.executeUpdate(outCreateTblQry);
				// An open row left for only one direction is closed before the new tables are registered.
				try (PreparedStatement ps = con.prepareStatement("update QOS_MetaTable set END_INDEX = ? where END_INDEX = ?")) {
					ps.setLong(1, time);
					ps.setLong(2, -1);
					ps.executeUpdate();
				}
				// Column order is direction, start time, END_INDEX (-1 marks the row as open) and
				// table name.
				stmt.executeUpdate("insert into QOS_MetaTable values (1,"+time+",-1,'"+inTableName+"')");
				stmt.executeUpdate("insert into QOS_MetaTable values (2,"+time+",-1,'"+outTableName+"')");
			}
		}
		catch(Exception ex)
		{
			// Failures are only logged; the table names may stay null, and in that case the later
			// loads have no target table.
			nfLogger.fine("QosWriter :Exception while checking tablename  :: \n"+ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if( rs != null)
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

	/**
	 * The instance field is assigned before the files are opened, so every later call returns at
	 * once and skips this setup whether or not it succeeded.
	 */
	public static QosWriter getWriterInstance()
	{
		if(qosWriter == null)
		{
			qosWriter = new QosWriter();
			try
			{
				// Append mode keeps any lines left over in the file, and the next updateDB loads
				// them together with the new data.
				inFileWriter   = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+inFileName,true);
				// Buffered and without auto-flush, so saved lines can sit in memory until updateDB
				// flushes them.
				inWriter = new PrintWriter(new BufferedWriter(inFileWriter), false);
				outFileWriter   = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+outFileName,true);
				outWriter = new PrintWriter(new BufferedWriter(outFileWriter), false);
				getTableName();
			}
			catch(Exception e)
			{
				e.printStackTrace();
    			nfLogger.fine("QosWriter : unable to create file ");
			}
		}
		return qosWriter; 
	}
	
	/**
	 * The line must hold the columns in the order of the create statements, separated by commas,
	 * because every load path splits fields on ','.
	 */
	public void saveInData(String qosData)
	{
		nfLogger.fine("QosWriter : writing data into IN file :"+qosData);
		inWriter.println(qosData);
		// Counts lines written, not rows confirmed in the database; dumpToDB compares this value
		// with the rotation threshold.
		inRecordCount++;
	}
	
	public void saveOutData(String qosData)
	{
		nfLogger.fine("QosWriter : writing data into OUT file :"+qosData);
		outWriter.println(qosData);
		outRecordCount++;
	}

	/**
	 * Used for any dbType other than mssql or postgres: BIGINT(19) widths, inline INDEX clauses
	 * and the MyISAM storage type.
	 */
	private static String getCreateTableQuery( String newTblName)
        {
		String createTbl = 	    new StringBuilder()
					.append(" CREATE TABLE ")
					.append(newTblName)
					.append(" (")
                                        .append("INTERFACE_ID integer NOT NULL,")
					.append("POLICY_NAME VARCHAR(75) NOT NULL,")
					.append("CLASS_NAME VARCHAR(75) NOT NULL,")
					.append("PRE_POLICY_PACKET  BIGINT(19) NOT NULL,")
					.append("PRE_POLICY_BYTE BIGINT(19) NOT NULL,")
					.append("PACKET_DROPPED BIGINT(19) NOT NULL,")
					.append("BYTE_DROPPED BIGINT(19) NOT NULL,")
					.append("NO_BUF_DROPPED BIGINT(19) NOT NULL,")
					.append("COLLECTION_INTERVAL INTEGER NOT NULL,")
					.append("COLLECTION_TIME TIMESTAMP  NOT NULL, ")
					.append("PARENTCLASS_NAME VARCHAR(75) NOT NULL,")
					.append("PARENT_POLICY_NAME VARCHAR(75) DEFAULT NULL,")
					.append("INDEX(INTERFACE_ID),INDEX(POLICY_NAME),INDEX(CLASS_NAME),INDEX(COLLECTION_TIME))")
                                        .append("TYPE =MyISAM DELAY_KEY_WRITE=1")
                                        .toString();
		return createTbl;
	}
	/**
	 * Only the CREATE TABLE is guarded by the sysobjects check for a user table (xtype 'U'); the
	 * four index statements follow in the same batch, named after the table with suffixes _IDX0 to
	 * _IDX3.
	 */
	private static String getCreateTableQueryForMssql(String newTblName)
	{
		String createTbl =  new StringBuilder()
				    .append("IF NOT EXISTS (select * from sysobjects where name='")
				    .append(newTblName+"' and xtype='U')")
				    .append(" CREATE TABLE ")
				    .append(newTblName)
				    .append(" (")
				    .append("INTERFACE_ID integer NOT NULL,")
				    .append("POLICY_NAME VARCHAR(75) NOT NULL,")
				    .append("CLASS_NAME VARCHAR(75) NOT NULL,")
				    .append("PRE_POLICY_PACKET  BIGINT NOT NULL,")
				    .append("PRE_POLICY_BYTE BIGINT NOT NULL,")
				    .append("PACKET_DROPPED BIGINT NOT NULL,")
				    .append("BYTE_DROPPED BIGINT NOT NULL,")
				    .append("NO_BUF_DROPPED BIGINT NOT NULL,")
				    .append("COLLECTION_INTERVAL INTEGER NOT NULL,")
				    .append("COLLECTION_TIME datetime  NOT NULL,")
				    .append("PARENTCLASS_NAME VARCHAR(75) NOT NULL,")
				    .append("PARENT_POLICY_NAME VARCHAR(75) DEFAULT NULL)")
				    .append(" CREATE NONCLUSTERED INDEX [")
				    .append(newTblName+"_IDX0] ON ")
				    .append(newTblName)
				    .append(" ([INTERFACE_ID])")
				    .append(" CREATE NONCLUSTERED INDEX [")
				    .append(newTblName+"_IDX1] ON ")
				    .append(newTblName)
				    .append(" ([POLICY_NAME])")
				    .append(" CREATE NONCLUSTERED INDEX [")
				    .append(newTblName+"_IDX2] ON ")
				    .append(newTblName)
				    .append(" ([CLASS_NAME])")
				    .append(" CREATE NONCLUSTERED INDEX [")
				    .append(newTblName+"_IDX3] ON ")
				    .append(newTblName)
				    .append(" ([COLLECTION_TIME])")
				    .toString();
		return createTbl;
	}

  	/**
  	 * Returns five semicolon-separated statements that are sent in a single executeUpdate; IF NOT
  	 * EXISTS guards only the table, not the indexes.
  	 */
  	private static String getCreateTableQueryForPostgres( String newTblName)
        {


		String createTbl = 	    new StringBuilder()
					.append(" CREATE TABLE IF NOT EXISTS ")
					.append(newTblName)
					.append(" (")
                                        .append("INTERFACE_ID integer NOT NULL,")
					.append("POLICY_NAME VARCHAR(75) NOT NULL,")
					.append("CLASS_NAME VARCHAR(75) NOT NULL,")
					.append("PRE_POLICY_PACKET  BIGINT NOT NULL,")
					.append("PRE_POLICY_BYTE BIGINT NOT NULL,")
					.append("PACKET_DROPPED BIGINT NOT NULL,")
					.append("BYTE_DROPPED BIGINT NOT NULL,")
					.append("NO_BUF_DROPPED BIGINT NOT NULL,")
					.append("COLLECTION_INTERVAL INTEGER NOT NULL,")
					.append("COLLECTION_TIME timestamp  NOT NULL,")
					.append("PARENTCLASS_NAME VARCHAR(75) NOT NULL,")
					.append("PARENT_POLICY_NAME VARCHAR(75) DEFAULT NULL);")
					.append(" CREATE INDEX ")
					.append(newTblName+"_IDX0 ON ")
					.append(newTblName)
					.append(" (INTERFACE_ID);")
					.append(" CREATE INDEX ")
					.append(newTblName+"_IDX1 ON ")
					.append(newTblName)
					.append(" (POLICY_NAME);")
					.append(" CREATE INDEX ")
					.append(newTblName+"_IDX2 ON ")
					.append(newTblName)
					.append(" (CLASS_NAME);")
					.append(" CREATE INDEX ")
					.append(newTblName+"_IDX3 ON ")
					.append(newTblName)
					.append(" (COLLECTION_TIME);")
					.toString();
		return createTbl;
	}
	
	/**
	 * Formats to second resolution, for example 14 digits such as yyyyMMddHHmmss, so two tables of
	 * one direction made within the same second get the same name.
	 */
	public static String getDateFormatString(Timestamp tt)
        {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");  //hardcoded format
                return df.format(tt);
        }

	/**
	 * Order matters: the writers are flushed and closed first so the database reads complete
	 * files; dumpToDB deletes the files; new append-mode writers then create empty files for the
	 * next batch.
	 */
	public void updateDB()
	{
		try
		{
			inWriter.flush();
			inWriter.close();
			inFileWriter.close();
			outWriter.flush();
			outWriter.close();
			outFileWriter.close();
			dumpToDB();
			inFileWriter   = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+inFileName,true);
			inWriter = new PrintWriter(new BufferedWriter(inFileWriter), false);
			outFileWriter   = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+outFileName,true);
			outWriter = new PrintWriter(new BufferedWriter(outFileWriter), false);
		}
		catch(IOException e)
		{
    			nfLogger.fine("QosWriter : Exception occured while closing the QOS data file. "+e.getMessage());
    			e.printStackTrace();
		}
	}
	
	
	/**
	 * Loads both files into the current tables, rotates any table that has reached the threshold,
	 * and always deletes both files in finally.
	 */
	private void dumpToDB()
	{

		File tmpFile = null;
		File tmpFile1 = null;
		String inSql = null;
		String outSql = null;
		Connection con = null;
		Statement stmt = null;
		boolean del;
		
		try
		{	
			RelationalAPI rapi = RelationalAPI.getInstance();
			con = rapi.getConnection();
			stmt = con.createStatement();
			tmpFile = new File(System.getProperty("server.home") + File.separator +"tmp"+ File.separator +inFileName);
			tmpFile1 = new File(System.getProperty("server.home") + File.separator +"tmp"+ File.separator +outFileName);
			// Canonical paths with forward slashes are embedded in the server-side load
			// statements; the bcp branch uses relative ../tmp paths instead.
			String inFilePath = tmpFile.getCanonicalPath();
                	inFilePath = inFilePath.replace('\\', '/');
			String outFilePath = tmpFile1.getCanonicalPath();
			outFilePath = outFilePath.replace('\\', '/');
			if(dbType.equals("mssql"))
			{
				if(isWinAuthType)
				{
					// bcp options used here: -T selects a trusted connection, -t and -r set the
					// comma field terminator and newline row terminator, -e writes rejected rows
					// to a file under logs, and -c loads character data.
					inSql = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+this.inTableName+" in .."+File.separator+"tmp"+File.separator+inFileName+" -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"INQossqlerr.txt  -c" ;
					outSql = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+this.outTableName+" in .."+File.separator+"tmp"+File.separator+outFileName+" -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"OUTQossqlerr.txt  -c" ;
				}
				else
				{
					inSql = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+this.inTableName+" in .."+File.separator+"tmp"+File.separator+inFileName+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"INQossqlerr.txt  -c";
					outSql = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+this.outTableName+" in .."+File.separator+"tmp"+File.separator+outFileName+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"OUTQossqlerr.txt  -c";
				}
				// Each command is waited for before the next one starts, so the inbound load
				// finishes before the outbound load begins.
				executeCommand(inSql);
				executeCommand(outSql);
				// mask the password before logging the bcp command
				nfLogger.finest("QOS dump query="+inSql.replace(" -P "+password, " -P ****"));
				nfLogger.finest("QOS dump query="+outSql.replace(" -P "+password, " -P ****"));
			}
			else if(dbType.equals("postgres"))
			{
				// COPY ... FROM reads the file from the database server's file system, so this
				// path must be visible to the server process.
				inSql = "copy "+this.inTableName+" from '"+inFilePath+"' with delimiter ','";
				outSql = "copy "+this.outTableName+" from '"+outFilePath+"' with delimiter ','";
				nfLogger.fine("rawtbl query="+inSql);
				int updated_rows = stmt.executeUpdate(inSql);
				updated_rows = stmt.executeUpdate(outSql);
				nfLogger.fine("QosWriter : oUT record Coount dumpDB:"+outRecordCount);
			}
			else
			{
				// When the database runs on another host, LOCAL makes the client send the file;
				// otherwise the server opens the path itself.
				if(!NetFlowUtil.externalDBServer)
				{
					inSql = "load data concurrent infile '"+inFilePath+"' into table "+this.inTableName+" fields terminated by ','";
					outSql = "load data concurrent infile '"+outFilePath+"' into table "+this.outTableName+" fields terminated by ','";
				}
				else
				{
					inSql = "load data concurrent local infile '"+inFilePath+"' into table "+this.inTableName+" fields terminated by ','";
					outSql = "load data concurrent local infile '"+outFilePath+"' into table "+this.outTableName+" fields terminated by ','";
				}
				nfLogger.fine("rawtbl query="+inSql);
				int updated_rows = stmt.executeUpdate(inSql);
				updated_rows = stmt.executeUpdate(outSql);
				nfLogger.fine("QosWriter : oUT record Coount dumpDB:"+outRecordCount);
			}
			nfLogger.fine("QosWriter : oUT record Coount dumpDB:"+outRecordCount);
			nfLogger.fine("QosWriter : record Coount dumpDB:"+inRecordCount);
			// Checked after the load, so the rows just loaded stay in the old table. Example:
			// 249990 existing rows plus 20 saved lines gives 250010, which reaches the threshold,
			// so the next batch goes to a new table and the count restarts at 0.
			if(inRecordCount >= 250000)
			{
				nfLogger.fine("QosWriter : record Count splitting :"+inRecordCount);
				long time= System.currentTimeMillis();
				this.inTableName = "IN_QOS_data_"+getDateFormatString(new Timestamp(time));
				String inCreateTblQry = "";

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
				stmt.executeUpdate(inCreateTblQry);
				// Only the open row of this direction is closed, and it gets the same time the new
				// row records as its start.
				stmt.executeUpdate("update QOS_MetaTable set END_INDEX="+time+" where END_INDEX=-1 and POLICY_DIRECTION=1");
				stmt.executeUpdate("insert into QOS_MetaTable values (1,"+time+",-1,'"+inTableName+"');");
				inRecordCount = 0;
			}
			if(outRecordCount >= 250000)
			{
				nfLogger.fine("QosWriter : record Count splitting :"+outRecordCount);
				long time= System.currentTimeMillis();
				this.outTableName = "OUT_QOS_data_"+getDateFormatString(new Timestamp(time));
				String outCreateTblQry = "";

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
				stmt.executeUpdate(outCreateTblQry);
				stmt.executeUpdate("update QOS_MetaTable set END_INDEX="+time+" where END_INDEX=-1 and POLICY_DIRECTION=2");
				stmt.executeUpdate("insert into QOS_MetaTable values (2,"+time+",-1,'"+outTableName+"');");
				outRecordCount = 0;
			}
		}
		catch(Exception ex)
		{
			// String.valueOf avoids an exception when the failure happens before inSql is set, and
			// the password is masked as in the success path.
			nfLogger.fine("QosWriter :Exception while loading to raw table  ::  \n"+String.valueOf(inSql).replace(" -P "+password, " -P ****")+" - "+ex.getMessage());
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
				// tmpFile1 is assigned on the line right after tmpFile, so a non-null tmpFile
				// means both file objects exist.
				if(tmpFile != null)
				{
					del = tmpFile.delete();
					nfLogger.fine("QosWriter : Deletion of flow log file :"+tmpFile+"::"+del);
					tmpFile = null;
					del = tmpFile1.delete();
					nfLogger.fine("QosWriter : Deletion of flow log file :"+tmpFile1+"::"+del);
					tmpFile1 = null;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}
	
	/**
	 * Runs one bcp command, copying its standard output to logs/QosImport.log, which is truncated
	 * on each call, and blocks until the process exits.
	 */
	private void executeCommand(String command) throws Exception
        {
                BufferedReader in = null;
                int c;
                Process p = Runtime.getRuntime ().exec (command);
                FileOutputStream fos = new FileOutputStream(  System.getProperty ("server.home")+File.separator+"logs"+File.separator+"QosImport.log"  );
                try
                {
                        // Closing stdin tells the child that no input is coming, and draining
                        // stderr on another thread keeps a full error pipe from stalling the
                        // process while stdout is read here.
                        p.getOutputStream().close();
                        drainStream(p.getErrorStream());
                        in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        // The output is copied one character at a time until end of stream, which
                        // arrives when the process closes its stdout.
                        while ( (c = in.read()) != -1 ) {fos.write(c) ;}
                }
                catch(Exception ioex )
                {
                        System.out.println ("Problem in importing the evt file");
                        ioex.printStackTrace();
                }
                finally
                {
                        if( in != null )
                        {
                                try
                                {
                                        in.close() ;
                                }catch ( Exception ee ){}

                        }
                        if( fos != null )
                        {
                                try
                                {
                                        fos.close() ;
                                }catch ( Exception ee ){}
                        }
                        try
                        {
                                // Waiting in finally makes the caller block until the process ends
                                // even after a copy error; an interrupt is re-flagged on the
                                // thread instead of being dropped.
                                p.waitFor() ;
                        }catch ( InterruptedException ee ){ Thread.currentThread().interrupt(); }

                }
        }

	/**
	 * Reads and discards the stream on a daemon thread, so it never keeps the JVM alive, and
	 * closes the stream at end of input or on an error.
	 */
	static void drainStream(final InputStream is)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					byte[] buf = new byte[1024];
					while (is.read(buf) != -1) {}
				}
				catch (IOException e) {}
				finally
				{
					try { is.close(); } catch (IOException e) {}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Overwrites dst with the bytes of src and creates dst first if it is missing; an IOException
	 * during the copy is reported on standard output, and the streams are still closed.
	 */
	public void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
                if(!dst.exists()) {
                        dst.createNewFile();
                }
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                }
        } catch(IOException eex) {
                System.out.println("Could not copy the file :"+src.getName());
        } finally {
                try {
                        if(in != null) {
                                in.close();
                        }
                        if(out != null) {
                                out.close();
                        }
                } catch(IOException erx) {
                        erx.printStackTrace();
                }
        }
	}

}
