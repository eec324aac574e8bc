/*
 * Buffers application flow records for each router in a text file under server.home/tmp and
 * bulk-loads that file into a per-device AppFlow_data table, with each device's tables tracked in
 * APPFLOW_MetaTable. getWriterInstance caches one writer per known router IP, and building it
 * opens the temp file and finds or creates the device's open table. Callers append lines with
 * saveAppflowData. updateDB then closes the current file, switches to the alternate file name,
 * loads the closed file with the database's bulk loader (VWEngine load, Postgres COPY, MySQL LOAD
 * DATA or bcp.exe) and deletes it. Once the row count reaches a limit, a new table is created and
 * the meta rows are rotated.
 */
package com.adventnet.netflow.appflow;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.Util;
import com.adventnet.netflow.vectorwise.VWEngine;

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
import java.util.Hashtable;
import java.util.logging.Logger;

public class AppFlowWriter
{

	private static Hashtable appflowRouterList = new Hashtable();    //contains the router IPAddress as key and the corresponding AppFlowWriter object as a value
	private static Hashtable appflowTbl_RouterIP = new Hashtable();  //contains the router IPAddress as key and the corresponding AppFlow Table name as a value
	
	/**
	 * Bare name of the temp file now being written, without its directory; it alternates between
	 * the _0 and _1 suffixes.
	 */
	private String appflowFileName = null;
	private PrintWriter appflowWriter = null;
	private FileWriter appflowFileWriter = null;
	private String appflowTableName = null;
	private String currentappflowTblName = null;
    private int appflowRecordCount = 0;                //flow record count to split the Table based on condition
	/**
	 * Toggled on each initTempFile call, so successive temp files for a router alternate between
	 * suffix 1 and suffix 0.
	 */
	private int fileCount = 0;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static boolean isWinAuthType = "true".equals(System.getProperty("isWinAuthType", "false"));
	private static String serverName = "";
	private static String userName = "";
	private static String password = "";
	private static String instanceName = "";
	private static String dbType = "";
	/**
	 * Shell prefix for the bcp import command; the static block switches it to command.com on
	 * Windows 95/98.
	 */
	private static String commandToExecute = "cmd  /c ";
	private static VWEngine  vwEngine = null;
	private static AppFlowWriter appFlowWriter = null;
	
	static
	{
		// DB settings are read once per JVM from system properties; a missing PASSWORD becomes the
		// empty string so the bcp command concatenation still works.
		dbType = System.getProperty("dbType");
		serverName = System.getProperty("SERVERNAME");
		userName = System.getProperty("USER");
		password = System.getProperty("PASSWORD");
        instanceName = System.getProperty("instanceName", "");
        // The instance name is appended directly to the server name, so it is passed to bcp -S as
        // one string.
        serverName= serverName+instanceName;
		if(password == null)
		{
			password = "";
		}
		String osName = System.getProperty("os.name");
		if(osName.indexOf("95") >= 0 || osName.indexOf("98") >= 0)
		{
			commandToExecute = "command.com /c ";
		}
		vwEngine = VWEngine.getInstance();
		appFlowWriter = null;
	}

	private AppFlowWriter(){}


	private AppFlowWriter(String routerIP)
	{
		initTempFile(routerIP);
	}

	/**
	 * Returns the cached writer for a router, creating it only if NetFlowUtil's router hash knows
	 * that IP; for an unknown IP it returns null and caches nothing, so callers must check the
	 * result.
	 */
	public static synchronized AppFlowWriter getWriterInstance(String routerIP)
	{
        if (!appflowRouterList.containsKey(routerIP))
        {
			Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
			if(!routerHash.containsKey(routerIP))
			{
                return null;
            }
			if (!appflowRouterList.containsKey(routerIP))
			{
				appflowRouterList.put(routerIP, new AppFlowWriter(routerIP));
			}
		}
		return (AppFlowWriter)appflowRouterList.get(routerIP);
	}


    /**
     * Sets appflowTableName and appflowRecordCount for the router and records the table name in
     * appflowTbl_RouterIP; exceptions, including an unknown router, are only logged, leaving the
     * previous values in place.
     */
    private void createAppFlowTable(String routIP)
	{
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
        try
		{	
			Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
            Router rout = (Router)routerHash.get( routIP );
            Integer rID = new Integer(rout.id);

			RelationalAPI rapi = RelationalAPI.getInstance();
			// Uses the VWEngine connection when the VW database is active and the RelationalAPI
			// pool otherwise; dumpToDB makes the same choice.
			if (VWServiceUtil.isVWDB())
			{
				con = VWEngine.getInstance().getVWConnection();
			}
			else
			{
				con = rapi.getConnection();
			}		
			stmt = con.createStatement();

			// END_INDEX = -1 marks the device's table that is still being filled. If one exists,
			// the row count resumes from its current size; a new table starts it at 0.
			String q = "select LOOKUP_TABLENAME from APPFLOW_MetaTable where END_INDEX=-1 and DEVICE_ID= '"+rID+"'";
			rs = stmt.executeQuery(q);
			if(rs.next())
			{
				appflowTableName = rs.getString(1);
				String query = "select count(*) from "+appflowTableName;
				nfLogger.finest("AppFlowWriter : record count query.."+query);
				rs=stmt.executeQuery(query);
                if (rs.next())
				{
					appflowRecordCount = rs.getInt(1);
					nfLogger.fine("AppFlowWriter : record Count beginning"+appflowRecordCount);
                }
			}

			else
			{ 
				nfLogger.fine("AppFlowWriter : Creating AppFlow raw table ..");
				long time = System.currentTimeMillis();
				// The name is the device id plus a 14-digit yyyyMMddHHmmss stamp, e.g.
				// AppFlow_data_7_ followed by 14 digits for device 7.
				appflowTableName = "AppFlow_data_"+rID+"_"+getDateFormatString(new Timestamp(time));
				String AppFlowCreateTblQry = "";
                AppFlowCreateTblQry =  AppFlowQueryGenerator.getInstance().getAppFlowCreateTableQuery(appflowTableName);
                nfLogger.fine("AppFlowWriter : create Table Query : "+AppFlowCreateTblQry);
				stmt.executeUpdate(AppFlowCreateTblQry);
				// The new open row carries the creation time, -1 as END_INDEX, the table name and
				// the device id, in that column order.
				stmt.executeUpdate("insert into APPFLOW_MetaTable values ("+time+",-1,'"+appflowTableName+"',"+rID+")");
				appflowRecordCount = 0;
			}

			appflowTbl_RouterIP.put(routIP,appflowTableName);

        }
		catch(Exception ex)
		{
            nfLogger.fine("AppFlowWriter :Exception while checking tablename"+"  :: \n"+ex.getMessage());
			ex.printStackTrace()   ;
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				if(con != null)
				{
					con.close();
					con = null;
				}
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
    }


	/**
	 * Unlike getWriterInstance, this builds an uncached writer with no file open, so
	 * saveAppflowData on it writes nothing until initTempFile is called.
	 */
	public static AppFlowWriter getInstance()
	{
		return new AppFlowWriter();
	}

    public void setCurrentTableName(String currentTblName)
	{
        currentappflowTblName = currentTblName;
	}


    /**
     * Opens the next temp file in append mode with an unflushed buffered PrintWriter, then
     * re-reads the open table and its row count from the database. Because of the toggle, a file
     * just closed by closeTempFileWriters is not reopened.
     */
    public void initTempFile(String routerIP)
	{
        try
		{
			if(fileCount == 0)
			{
				fileCount = 1;
			}
			else
			{
				fileCount = 0;
			}

            appflowFileName = "appflow_log_"+Util.to_string(routerIP )+"_"+fileCount+".txt";

            appflowFileWriter = new FileWriter(System.getProperty("server.home")+File.separator+"tmp"+File.separator+appflowFileName, true);
            appflowWriter = new PrintWriter(new BufferedWriter( appflowFileWriter ), false);
		
            createAppFlowTable(routerIP);
        }
		catch(Exception e)
		{
            e.printStackTrace();
            nfLogger.fine("AppFlowWriter : unable to create file ");
        }
    }

	public String getappflowFileName()
	{
		return appflowFileName;
	}

    public String getappflowTableName()
	{
		return appflowTableName;
	}

	/**
	 * Lock guarding appflowWriter and flowCount, so printing, flushing and swapping files cannot
	 * interleave.
	 */
	private Object writeObj = new Object ();

	/**
	 * Lines added since the last explicit flush.
	 */
	private int flowCount = 0;

    public void saveAppflowData(String appflowData) {
        nfLogger.finest("AppFlowWriter : writing data into appflowdata file :"+appflowData);

		synchronized(writeObj)
		{
			flowCount++;
			// Flushes on every 300th call, before that call's line is printed: calls 1 to 299 only
			// buffer, and call 300 flushes them, prints its own line and resets the counter.
			if(flowCount >= 300)
			{
				writeToFile();
				flowCount = 0;
			}
		}

        synchronized(writeObj)
		{
        	nfLogger.finest("AppFlowWriter : Writing to appflow log file");
            // The writer is null when the file could not be opened, in which case the record is
            // dropped silently.
            if(appflowWriter != null)
                appflowWriter.println(appflowData);
		}
    }

	public void writeToFile()
	{
		synchronized(writeObj)
		{
			if(appflowWriter != null)
				appflowWriter.flush();
		}
	}
				
	/**
	 * A new SimpleDateFormat is built on every call, so concurrent callers share no formatter.
	 */
	public static String getDateFormatString(Timestamp tt)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(tt);
	}

    /**
     * Entry point for loading a router's buffered data; every failure is logged here rather than
     * passed to the caller.
     */
    public void updateDB(String routIP)
	{
		try
		{
			dumpToDB(routIP);
			nfLogger.fine("DumptoDB Completed");
		}
		catch(Exception e)
		{
			nfLogger.fine("AppFlowWriter : Exception occured while closing the AppFlow data file.");
			e.printStackTrace();
		}
	}

	/**
	 * Holds writeObj while closing and reopening, so no saveAppflowData line lands in a closed
	 * writer; the next line goes to the alternate file while the closed one is loaded.
	 */
	public void closeTempFileWriters(String routIP)
	{
		synchronized(writeObj)
		{
			closeFlowWriters();
			
			appflowWriter = null;
			appflowFileWriter = null;
	
            appflowFileName = null;
	
            initTempFile(routIP);
		}
	}

	private void closeFlowWriters()
	{
		try
		{
			if(appflowWriter != null)
				appflowWriter.close();
			if(appflowFileWriter != null)
				appflowFileWriter.close();
		}
		catch (IOException e)
		{
			nfLogger.fine( " Exception while closing file "+ e.getMessage());
		}
	}

	// hides the bcp password before the command is written to the log
	private static String maskPassword(String sql)
	{
		if(sql == null)
		{
			return null;
		}
		// Only the SQL Server authentication bcp command contains " -P " followed by the password,
		// so other statements pass through unchanged.
		return sql.replace(" -P "+password, " -P ****");
	}

    private void dumpToDB(String routIP)
	{
        File tmpFile = null;
		String loadSql = null;
		Connection con = null;
		Statement stmt = null;
		RelationalAPI rapi = null;
		boolean isVW = VWServiceUtil.isVWDB();		
				
				
        // The shared map holds the newest table name for the router, including one set by a
        // rollover in an earlier dump.
        if (appflowTbl_RouterIP.containsKey(routIP))
        {
            appflowTableName = (String)appflowTbl_RouterIP.get(routIP);
        }
        try
		{
			rapi = RelationalAPI.getInstance();
			if (isVW)
			{
				con = VWEngine.getInstance().getVWConnection();
			}
			else
			{
				con = rapi.getConnection();	
			}
			stmt = con.createStatement();

            AppFlowWriter Writer = getWriterInstance(routIP);
            // The file name must be read before closeTempFileWriters, which nulls it and opens the
            // alternate file.
            String appflowFileName = Writer.getappflowFileName();
			// This also re-reads appflowRecordCount from the open table, so the limit check below
			// sees the row count from before this file is loaded.
			Writer.closeTempFileWriters(routIP);
     		tmpFile = new File(System.getProperty("server.home")+
							File.separator+"tmp"+
							File.separator+appflowFileName);

			String FilePath = tmpFile.getCanonicalPath();
			// The COPY and LOAD DATA statements below use forward slashes, which work as a path on
			// Windows as well.
			FilePath = FilePath.replace('\\','/');
			getappflowRouterList();
			if(isVW)
			{
				vwEngine.executeVWLoad(FilePath, appflowTableName);
			}
			else
			{
				if(dbType.equals("postgres"))
                {
                    loadSql = "copy  " + appflowTableName + " from '"+ FilePath + "' with delimiter ',' ";
					nfLogger.fine("rawtbl query=" + loadSql );
                    stmt.executeUpdate( loadSql );
                }
				else if(dbType.equals("mysql"))
                {
                    // With an external DB server, LOCAL makes the MySQL client read the file from
                    // this host instead of the server's file system.
                    if( !NetFlowUtil.externalDBServer )
					{
                        loadSql = "load data concurrent infile '"+ FilePath +"' into table "+appflowTableName+" fields terminated by ','";
					}
					else
					{
                        loadSql = "load data concurrent local infile '"+ FilePath +"' into table "+appflowTableName+" fields terminated by ','";
					}
					nfLogger.fine("rawtbl query=" + loadSql );
                    stmt.executeUpdate( loadSql );
                }
				else
				{
					// bcp uses paths relative to the working directory (../bin, ../tmp, ../logs),
					// not the canonical FilePath used by the SQL loaders; -T uses Windows
					// authentication, while the else branch passes -U and -P.
					if(isWinAuthType)//winauthtype
					{
						//Script for Import to MSSQL DB when using Windows Auth Type
						loadSql = commandToExecute + ".."+File.separator+"bin"+File.separator+"bcp.exe "+
							NetFlowUtil.dbName + ".dbo."+appflowTableName+" in .."+File.separator+"tmp"+File.separator+appflowFileName+
							"  -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"AppFlowsqlerr.txt  -c";
					}
					else
					{
						//Script for import to MSSQL DB when using SQL Server Auth Type(username and password)
						loadSql = commandToExecute + ".."+File.separator+"bin"+File.separator+"bcp.exe "+
								NetFlowUtil.dbName + ".dbo."+appflowTableName+" in .."+File.separator+"tmp"+File.separator+appflowFileName+
								" -S "+serverName+" -U " + userName + " -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"AppFlowsqlerr.txt  -c";
					}
				
					nfLogger.finer("AppFlow dump query="+maskPassword(loadSql));
					executeCommand(loadSql);
				}
             }

			nfLogger.finest("AppFlowWriter : record Coount dumpDB:"+appflowRecordCount);
            // Non-VW databases roll over at 250000 rows: a count of 250000 starts a new table,
            // while 249999 keeps loading into the current one.
            int maxrowcount = isVW ? VWEngine.maxRowCount : 250000 ;
	   
            // Rollover: starts a new table, stamps END_INDEX of the router's open meta row with the
            // current time, and adds a new open row with END_INDEX -1. The new name goes into
            // appflowTbl_RouterIP so the next dump loads into it.
            if(appflowRecordCount >= maxrowcount )
			{
				Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
                Router rout = (Router)routerHash.get( routIP );
                Integer rID = new Integer(rout.id);
				nfLogger.finest("AppFlowWriter : record Count splitting :"+appflowRecordCount);
				long time = System.currentTimeMillis();
				appflowTableName = "AppFlow_data_"+rID+"_"+getDateFormatString(new Timestamp(time));
				appflowTbl_RouterIP.put(routIP,appflowTableName);

				String CreateTblQry = "";
				CreateTblQry =  AppFlowQueryGenerator.getInstance().getAppFlowCreateTableQuery(appflowTableName);
				nfLogger.finer("AppFlow Create Table Query = "+CreateTblQry);
				stmt.executeUpdate(CreateTblQry);
				// Stamps the device's currently open meta row with the rollover time before the
				// new open row is inserted, so at most one row per device stays at -1.
				try (PreparedStatement ps = con.prepareStatement("update APPFLOW_MetaTable set END_INDEX="+time+" where END_INDEX=-1 and DEVICE_ID=?"))
				{
					ps.setInt(1, rID.intValue());
					ps.executeUpdate();
				}
                // The VW statement omits the trailing semicolon that the other databases accept.
                if(isVW)
				{
                    stmt.executeUpdate("insert into APPFLOW_MetaTable values ("+time+",-1,'"+appflowTableName+"',"+rID+")");
                }
				else
				{
                    stmt.executeUpdate("insert into APPFLOW_MetaTable values ("+time+",-1,'"+appflowTableName+"',"+rID+");");
                }
				appflowRecordCount = 0;
			}
   		  

        }
		catch(Exception ex)
		{
			nfLogger.fine("AppFlowWriter :Exception while loading to raw table "+"  :: \n"+maskPassword(loadSql)+" - "+ex.getMessage());
			ex.printStackTrace();
        }
		finally
		{
			try
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				if(con != null)
				{
					con.close();
					con = null;
				}
				// The temp file is deleted whether or not the load succeeded, so data from a
				// failed load is not retried.
				boolean del = tmpFile.delete();
				nfLogger.fine("AppFlowWriter : Deletion of flow log file :"+tmpFile+"::"+del);
				tmpFile = null;
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
    }

    public static Hashtable getappflowRouterList()
	{
        return appflowRouterList;
    }

	/**
	 * Runs the bcp command, copying its standard output into logs/AppFlowImport.log, which is
	 * truncated on each call. Output is drained before waitFor so the process cannot stall on a
	 * full pipe. A failed exec is rethrown after the log is closed, but read or wait errors are
	 * only printed.
	 */
	private void executeCommand(String command) throws Exception
	{
		BufferedReader in = null;
		FileOutputStream fos=new FileOutputStream(System.getProperty("server.home")+File.separator+"logs"+File.separator+"AppFlowImport.log");
		Process p;
		try
		{
			p = Runtime.getRuntime().exec(command);
		}
		catch(Exception execEx)
		{
			try
			{
				fos.close();
			}
			catch(Exception e){}
			throw execEx;
		}

		int c;
		try
		{
			in =new BufferedReader(new InputStreamReader(p.getInputStream()));
			while((c=in.read())!=-1)
			{
				fos.write(c);
			}
			p.waitFor();
		}
		catch(Exception ioex)
		{
			ioex.printStackTrace();
		}
		finally
		{
			if(in !=null)
			{
				try
				{
					in.close();
				}
				catch(Exception e){}
			}
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(Exception e){}
			}
			try
			{
				p.getErrorStream().close();
				p.getOutputStream().close();
			}
			catch(Exception e){}
			// The streams are closed and the process destroyed in every case, so no handles are
			// left open after the import.
			p.destroy();
		}
	}

	/**
	 * Copies src over dst in 1 KB chunks; read or write errors are logged, and dst may then be
	 * left partly written.
	 */
	public void copyFile(File src,File dst)
	{
		InputStream in = null;
		OutputStream out = null;

		try
		{
			if (!dst.exists())
			{
				dst.createNewFile();
			}
			in = new FileInputStream(src);
			// Truncates dst.
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;

			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
		catch (IOException ex)
		{
			nfLogger.severe("AppFlowWriter : unable to copy file "+src+" to "+dst+" : "+ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
