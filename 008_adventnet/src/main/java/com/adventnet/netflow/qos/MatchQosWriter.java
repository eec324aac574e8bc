/*
 * Buffers QoS match rows for two directions, in and out, into append-mode text files under
 * server.home/tmp, then bulk-loads them into one database table per direction. getWriterInstance
 * must be called first: it opens the files and reads the current tables from MATCH_QOS_MetaTable,
 * creating both tables when no open row exists. Callers add lines with saveInData and saveOutData,
 * and updateDB closes the files, loads them with the loader chosen by the dbType property, deletes
 * them and reopens empty ones. All state is static and shared through the one instance, and a
 * table is replaced by a new timestamped one once its row count reaches 250000.
 */
package com.adventnet.netflow.qos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

public class MatchQosWriter
{
	/**
	 * These file names are shared by the writers, by dumpToDB's loaders and by the relative bcp
	 * paths, so changing one changes all of them.
	 */
	private static String inFileName = "inqosmatchdata.txt";			 //No I18N
	private static String outFileName = "outqosmatchdata.txt";
	/**
	 * updateDB rebuilds these writers after every load. Each PrintWriter is created without
	 * auto-flush, so rows stay buffered until updateDB flushes them.
	 */
	private static PrintWriter inWriter = null;
	private static FileWriter inFileWriter = null;
	private static PrintWriter outWriter = null;
	private static FileWriter outFileWriter = null;

	/**
	 * These name the tables now taking rows, i.e. those whose MATCH_QOS_MetaTable row has
	 * END_INDEX -1. POLICY_DIRECTION 1 maps to the in table and 2 to the out table.
	 */
	private static String inTableName = null;
	private static String outTableName = null;
	/**
	 * Running row counts of the current tables. getTableName seeds them with count(*), each load
	 * updates them, and a rollover resets them to 0.
	 */
	private static int inRecordCount = 0;
	private static int outRecordCount = 0;
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private static MatchQosWriter qosWriter = null;
	
	/**
	 * True only when the isWinAuthType property is exactly "true". It selects bcp's -T login
	 * instead of -U/-P.
	 */
	private static boolean isWinAuthType = (new String("true").equals(System.getProperty("isWinAuthType","false")));

    private static String serverName = "";
    private static String userName = "";
    private static String password = "";
    private static String instanceName = "";
    private static String dbType = "";

	/**
	 * bcp connection settings come from system properties. instanceName is appended directly to
	 * the server name, and a missing PASSWORD becomes empty so maskPassword and the command
	 * strings need no null checks.
	 */
	static
	{
		dbType = System.getProperty("dbType");
		serverName = System.getProperty("SERVERNAME");
		userName = System.getProperty("USER");
		password = System.getProperty("PASSWORD");
		instanceName = System.getProperty("instanceName", "");
		serverName = serverName+instanceName;
		if(password==null)
		{
			password = "";
		}
	}

	/**
	 * Private, so instances come only from getWriterInstance.
	 */
	private MatchQosWriter()
	{
	}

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
			// Each open table has END_INDEX -1. At most two rows are read, one per direction:
			// POLICY_DIRECTION 1 picks the in table and any other value the out table.
			String q = "select POLICY_DIRECTION,LOOKUP_TABLENAME from MATCH_QOS_MetaTable where END_INDEX=-1";
			rs = stmt.executeQuery(q);
			if(rs.next())
			{
			if(rs.getInt(1)==1)
			{
				inTableName = rs.getString(2);
			}
			else
			{
				outTableName = rs.getString(2);
			}
			if(rs.next())
			{
				if(rs.getInt(1)==1)
			{
				inTableName = rs.getString(2);
			}
			else
			{
				outTableName = rs.getString(2);
			}
		}
				// Under JDBC, running a new query on the same Statement closes its previous
				// ResultSet, so rs can be reassigned here.
				String query = "select count(*) from "+inTableName;
				nfLogger.fine("MatchQosWriter : record count query.." + query);
				rs = stmt.executeQuery(query);
				if(rs.next())
				{
					inRecordCount = rs.getInt(1);
					nfLogger.fine("MatchQosWriter : record Count beginning"+inRecordCount);
				}
				query = "select count(*) from "+outTableName;
				nfLogger.fine("MatchQosWriter : record count query.." + query);
				rs = stmt.executeQuery(query);
				if(rs.next())
				{
					outRecordCount = rs.getInt(1);
					nfLogger.fine("MatchQosWriter : record Count beginning"+outRecordCount);
				}
			}
			else
			{
				// No open row exists, so both tables get the same timestamp suffix. For example, a
				// clock reading at 14:05:09 gives names ending in 140509. Each table is then
				// registered with its direction, the creation time in milliseconds and END_INDEX
				// -1.
				nfLogger.fine("MatchQosWriter : Creating QOS raw table ..");
				long time = System.currentTimeMillis();
				inTableName= "IN_QOSMatch_data_"+getDateFormatString(new Timestamp(time));
				outTableName= "OUT_QOSMatch_data_"+getDateFormatString(new Timestamp(time));
				String inCreateTblQry ="";
			    String outCreateTblQry ="";
				// The create statement's dialect follows dbType: mssql, postgres, or any other
				// value, which falls to the default form.
				if (dbType.equals("mssql"))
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
				stmt.executeUpdate(inCreateTblQry);
				stmt.executeUpdate(outCreateTblQry);
				stmt.executeUpdate("insert into MATCH_QOS_MetaTable values (1,"+time+",-1,'"+inTableName+"')");
				stmt.executeUpdate("insert into MATCH_QOS_MetaTable values (2,"+time+",-1,'"+outTableName+"')");
			}
		}
		catch(Exception ex)
		{
			nfLogger.fine("MatchQosWriter :Exception while checking tablename  :: \n"+ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					rs.close();
				}
				if(stmt!=null)
				{
					stmt.close();
				}
				if(con!=null)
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
	 * Lazily creates the single instance. qosWriter is set before the files open, so if opening
	 * fails, later calls return the same instance and do not try to open the files again.
	 */
	public static MatchQosWriter getWriterInstance()
	{
		if(qosWriter == null)
		{
			qosWriter = new MatchQosWriter();
			try
			{
				// The files open in append mode, so rows already on disk from an earlier run are
				// kept and loaded on the next dump.
				inFileWriter = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+inFileName,true);
				inWriter = new PrintWriter(new BufferedWriter(inFileWriter),false);
				outFileWriter = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+outFileName,true);
				outWriter = new PrintWriter(new BufferedWriter(outFileWriter),false);
				// Runs after the files are open and fills the static table names and counts that
				// dumpToDB uses.
				getTableName();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				nfLogger.fine("MatchQosWriter : unable to create file ");
			}
		}
		return qosWriter;
	}

	/**
	 * Each line must be one comma-separated row in the tables' column order, because every loader
	 * splits fields on commas. Nothing reaches disk until updateDB flushes.
	 */
	public  void saveInData(String qosData)
	{
		nfLogger.fine("MatchQosWriter : writing data into IN file :"+qosData);
		inWriter.println(qosData);
	}

	public  void saveOutData(String qosData)
	{
		nfLogger.fine("MatchQosWriter : writing data into OUT file :"+qosData);
		outWriter.println(qosData);
	}

	/**
	 * Default dialect, with the same eight NOT NULL columns as the other two variants. Its INDEX
	 * clauses sit inside the column list and the table options follow the closing parenthesis.
	 */
	private static String getCreateTableQuery(String newTblName)
	{
		String createTbl = " CREATE TABLE "+newTblName+" ("+
						"INTERFACE_ID integer NOT NULL,"+
						"POLICY_NAME VARCHAR(75) NOT NULL,"+
						"CLASS_NAME VARCHAR(75) NOT NULL,"+
						"MATCH_NAME VARCHAR(75) NOT NULL,"+
						"PRE_POLICY_PACKET  BIGINT(19) NOT NULL,"+
						"PRE_POLICY_BYTE BIGINT(19) NOT NULL,"+
						"COLLECTION_INTERVAL INTEGER NOT NULL,"+
						"COLLECTION_TIME TIMESTAMP  NOT NULL, "+
						"INDEX(INTERFACE_ID),"+
						"INDEX(CLASS_NAME),INDEX(COLLECTION_TIME))"+					
						"TYPE =MyISAM DELAY_KEY_WRITE=1";
		return createTbl;
	}

	private static String getCreateTableQueryForMssql(String newTblName)
	{
		// The IF NOT EXISTS check against sysobjects with xtype 'U' skips CREATE TABLE when a user
		// table of that name exists. Index names reuse the table name with the suffixes _IDX0 to
		// _IDX3.
		String createTbl = "IF NOT EXISTS (select * from sysobjects where name='"+newTblName+"' and xtype='U')"+
						" CREATE TABLE "+newTblName+" ("+
						"INTERFACE_ID integer NOT NULL,"+
						"POLICY_NAME VARCHAR(75) NOT NULL,"+
						"CLASS_NAME VARCHAR(75) NOT NULL,"+
						"MATCH_NAME VARCHAR(75) NOT NULL,"+
						"PRE_POLICY_PACKET  BIGINT NOT NULL,"+
						"PRE_POLICY_BYTE BIGINT NOT NULL,"+
						"COLLECTION_INTERVAL INTEGER NOT NULL,"+
						"COLLECTION_TIME datetime  NOT NULL)"+
						" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX0] ON "+newTblName+" ([INTERFACE_ID])"+
						" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX1] ON "+newTblName+" ([POLICY_NAME])"+
						" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX2] ON "+newTblName+" ([CLASS_NAME])"+
						" CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX3] ON "+newTblName+" ([COLLECTION_TIME])";
						
		return createTbl;
	}

	private static String getCreateTableQueryForPostgres(String newTblName)
	{
		// The statements are separated by semicolons and sent in one executeUpdate call. Index
		// names reuse the table name with _IDX0 to _IDX3.
		String createTbl = " CREATE TABLE IF NOT EXISTS "+newTblName+" ("+
						"INTERFACE_ID integer NOT NULL,"+
						"POLICY_NAME VARCHAR(75) NOT NULL,"+
						"CLASS_NAME VARCHAR(75) NOT NULL,"+
						"MATCH_NAME VARCHAR(75) NOT NULL,"+
						"PRE_POLICY_PACKET  BIGINT NOT NULL,"+
						"PRE_POLICY_BYTE BIGINT NOT NULL,"+
						"COLLECTION_INTERVAL INTEGER NOT NULL,"+
						"COLLECTION_TIME timestamp  NOT NULL);"+
						" CREATE INDEX "+newTblName+"_IDX0 ON "+newTblName+" (INTERFACE_ID);"+
						" CREATE INDEX "+newTblName+"_IDX1 ON "+newTblName+" (POLICY_NAME);"+
						" CREATE INDEX "+newTblName+"_IDX2 ON "+newTblName+" (CLASS_NAME);"+
						" CREATE INDEX "+newTblName+"_IDX3 ON "+newTblName+" (COLLECTION_TIME);";
		return createTbl;			
	}

	/**
	 * Produces a 14-digit yyyyMMddHHmmss string in the JVM's default time zone, used as a table
	 * name suffix. SimpleDateFormat is not thread-safe, and a fresh one per call shares no state.
	 */
	public static String getDateFormatString(Timestamp timestamp) 
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(timestamp);
	}

	/**
	 * Closing both writers first puts every buffered row on disk before a loader reads it.
	 * dumpToDB deletes the files, so the new append-mode writers start empty ones.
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
			inFileWriter = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+inFileName,true);
			inWriter = new PrintWriter(new BufferedWriter(inFileWriter),false);
			outFileWriter = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+outFileName,true);
			outWriter = new PrintWriter(new BufferedWriter(outFileWriter),false);
		}
		catch (Exception e)
		{
			nfLogger.fine("MatchQosWriter : Exception occured while closing the QOS data file. "+e.getMessage());
			e.printStackTrace();
		}
	}

	// Hides the bcp password before a command line is logged
	private static String maskPassword(String command)
	{
		// An empty password has nothing to hide. Otherwise the space-delimited fragment is
		// replaced: with password abc, the text " -P abc " becomes " -P **** ".
		if(command == null || password.length() == 0)
		{
			return command;
		}
		return command.replace(" -P "+password+" ", " -P **** ");
	}

	/**
	 * Loads both files into the current tables, updates the row counts and rolls over any table
	 * that has reached 250000 rows. The finally block deletes the two files even after a failed
	 * load.
	 */
	private void dumpToDB()
	{
		 File tmpFile = null;
		 File tmpFile1 = null;
		 String inSql = null;
		 String outSql = null;
		 Connection con = null;
		 Statement stmt = null;
		 try
		 {
			RelationalAPI rapi = RelationalAPI.getInstance();
			con = rapi.getConnection();	
			stmt = con.createStatement();
		    tmpFile = new File(System.getProperty("server.home")+File.separator+"tmp"+File.separator+inFileName);
			tmpFile1 = new File(System.getProperty("server.home")+File.separator+"tmp"+File.separator+outFileName);
			String inFilePath = tmpFile.getCanonicalPath();
			// Backslashes become forward slashes so Windows paths can sit inside SQL string
			// literals without escaping.
			inFilePath = inFilePath.replace('\\','/');
			String outFilePath = tmpFile1.getCanonicalPath();
			outFilePath = outFilePath.replace('\\','/');
			if (dbType.equals("mssql"))
			{
                // bcp runs through the shell prefix, with paths relative to the process working
                // directory, and writes rejected rows to logs/INMatchQossqlerr.txt or
                // logs/OUTMatchQossqlerr.txt. -T uses the Windows login; otherwise -U/-P pass the
                // configured user.
                if(isWinAuthType)
    			{
                    inSql = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+inTableName+" in .."+File.separator+"tmp"+File.separator+inFileName+" -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"INMatchQossqlerr.txt  -c";
                    outSql = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+outTableName+" in .."+File.separator+"tmp"+File.separator+outFileName+" -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"OUTMatchQossqlerr.txt  -c";
    			}
                else
                {
                	inSql = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+inTableName+" in .."+File.separator+"tmp"+File.separator+inFileName+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"INMatchQossqlerr.txt  -c";
                    outSql = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo."+outTableName+" in .."+File.separator+"tmp"+File.separator+outFileName+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"OUTMatchQossqlerr.txt  -c";
                }		
				executeCommand(inSql);
				executeCommand(outSql);
				// bcp reports no row count back to this code, so the counts are re-read from the
				// tables. executeCommand waits for each bcp process to end, so the loaded rows are
				// already visible.
				ResultSet countRs = stmt.executeQuery("select count(*) from "+inTableName);
				if(countRs.next())
				{
					inRecordCount = countRs.getInt(1);
				}
				countRs.close();
				countRs = stmt.executeQuery("select count(*) from "+outTableName);
				if(countRs.next())
				{
					outRecordCount = countRs.getInt(1);
				}
				countRs.close();
				nfLogger.finest("QOS dump query="+maskPassword(inSql));
				nfLogger.finest("QOS dump query="+maskPassword(outSql));
			}
		   else if (dbType.equals("postgres"))
		   {
			   // COPY reads the file on the database server. executeUpdate returns the number of
			   // rows copied, which is added to the running count.
			   inSql = "copy "+inTableName+" from '"+inFilePath+"' with delimiter ','";  
			   outSql = "copy "+outTableName+" from '"+outFilePath+"' with delimiter ','"; 
			   nfLogger.fine("matchwriter rawtbl query="+inSql);
			   int updated_rows = stmt.executeUpdate(inSql);
			   inRecordCount = inRecordCount+updated_rows;  
			   updated_rows = stmt.executeUpdate(outSql);
			   outRecordCount = outRecordCount+updated_rows;
			   nfLogger.fine("QosWriter : oUT record Coount dumpDB:"+outRecordCount);
			}
		   else
		   {
			  // Without LOCAL, the server reads the path from its own disk, which needs it on the
			  // same host. With externalDBServer, the LOCAL form has the client send the file
			  // instead.
			  if(!NetFlowUtil.externalDBServer)
			   {
					inSql = "load data concurrent infile '"+inFilePath+"' into table "+inTableName+" fields terminated by ','";
					outSql = "load data concurrent infile '"+outFilePath+"' into table "+outTableName+" fields terminated by ','";
			   }
			   else
			   {
					inSql = "load data concurrent local infile '"+inFilePath+"' into table "+inTableName+" fields terminated by ','";
					outSql = "load data concurrent local infile '"+outFilePath+"' into table "+outTableName+" fields terminated by ','";
				}
			   nfLogger.fine("matchwriter rawtbl query="+inSql);
			   int updated_rows = stmt.executeUpdate(inSql);
			   inRecordCount = inRecordCount+updated_rows;  
			   updated_rows = stmt.executeUpdate(outSql);
			   outRecordCount = outRecordCount+updated_rows;
			   nfLogger.fine("QosWriter : oUT record Coount dumpDB:"+outRecordCount);
		   }
			nfLogger.fine("MatchQosWriter : oUT record Coount dumpDB:"+outRecordCount);
			nfLogger.fine("MatchQosWriter : record Coount dumpDB:"+inRecordCount);
			// Checked after each load, so a table can pass the limit. Example: 249000 rows plus
			// 1500 just loaded gives 250500, so a new table is created, direction 1's open
			// metadata row is closed by setting END_INDEX to the current time, a new open row is
			// inserted and the count restarts at 0.
			if(inRecordCount>=250000)
				{
					nfLogger.fine("MatchQosWriter : record Count splitting :"+inRecordCount);
					long time = System.currentTimeMillis();
					inTableName = "IN_MatchQOS_data_"+getDateFormatString(new Timestamp(time));
					String inCreateTblQry = "";
					if (dbType.equals("mssql"))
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
					stmt.executeUpdate("update MATCH_QOS_MetaTable set END_INDEX="+time+" where END_INDEX=-1 and POLICY_DIRECTION=1");
					stmt.executeUpdate("insert into MATCH_QOS_MetaTable values (1,"+time+",-1,'"+inTableName+"');");
					inRecordCount = 0;
				}
				// Same rollover for direction 2, checked on its own, so the two directions can
				// switch tables at different times.
				if(outRecordCount>=250000)
				{
					nfLogger.fine("MatchQosWriter : record Count splitting :"+outRecordCount);
					long time = System.currentTimeMillis();
					outTableName = "OUT_QOS_data_"+getDateFormatString(new Timestamp(time));
					String outCreateTblQry = "";
					if (dbType.equals("mssql"))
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
					stmt.executeUpdate("update MATCH_QOS_MetaTable set END_INDEX="+time+" where END_INDEX=-1 and POLICY_DIRECTION=2");
					stmt.executeUpdate("insert into MATCH_QOS_MetaTable values (2,"+time+",-1,'"+outTableName+"');");
					outRecordCount = 0;
				}
		 }
            catch (Exception ex)
            {
				nfLogger.fine("MatchQosWriter :Exception while loading to raw table  ::  \n"+ maskPassword(inSql)+" - "+ ex.getMessage());
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					if(stmt!=null)
					{
						stmt.close();
					}
					if(con!=null)
					{
						con.close();
					}
					// The files are deleted whether or not loading succeeded, and the delete
					// result is only logged.
					boolean del = tmpFile.delete();
					nfLogger.fine("MatchQosWriter : Deletion of flow log file :"+tmpFile+"::"+del);
					tmpFile=null;
					del = tmpFile1.delete();
					nfLogger.fine("MatchQosWriter : Deletion of flow log file :"+tmpFile1+"::"+del);
					tmpFile1=null;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
			    }
			}
	}
	/**
	 * Runs one shell command, closes its stdin, hands stderr to QosWriter.drainStream and copies
	 * stdout byte by byte into logs/QosImport.log.
	 */
	private void executeCommand(String command) throws Exception
    {
      Process p = null;
      BufferedReader in = null;
	  int c;
	  p = Runtime.getRuntime().exec(command);
	  // FileOutputStream without append truncates the file, so the log keeps only the latest
	  // command's output.
	  FileOutputStream fos = new FileOutputStream(System.getProperty("server.home")+File.separator+"logs"+File.separator+"QosImport.log");
      try
      {
		p.getOutputStream().close();
		QosWriter.drainStream(p.getErrorStream());
		in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		while((c=in.read())!=-1)
		{
			fos.write(c);
		}
	 }
	catch(Exception ioex)
	{
		System.out.println("Problem in importing the evt file");
		ioex.printStackTrace();
	}
	finally
	{
		if(in!=null)
			try{in.close();}catch(Exception ee){}
		if(fos!=null)
			try{fos.close();}catch(Exception ee){}
		// waitFor sits in finally, so the caller resumes only after the process ends. An interrupt
		// sets the thread's flag again instead of being dropped.
		try{p.waitFor();}catch(InterruptedException ee){Thread.currentThread().interrupt();}
	}
	}
	/**
	 * Shell prefix put before each bcp command. Static initialisers run in source order before any
	 * method is used, so the block below has set it by the time dumpToDB reads it.
	 */
	private static String commandToExecute = "cmd  /c ";
	static
	{
		String osName = System.getProperty("os.name");
		// An os.name containing 95 or 98 switches to command.com; every other system keeps cmd /c.
		if (osName.indexOf("95") >= 0 || osName.indexOf("98") >= 0) {
             commandToExecute = "command.com /c ";
		}
    }
}
