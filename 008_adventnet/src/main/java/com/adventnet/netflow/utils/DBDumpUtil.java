package com.adventnet.netflow.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.zoho.cp.LogicalConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Logger;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

/**
 * Bulk-loads a delimited file into a table, using the loader chosen by NetFlowUtil.dbType.
 */
public class DBDumpUtil {


    // MySql syntax
	public static final String LOADDATAPREFIX = "LOAD DATA LOCAL INFILE ";	// NO I18N
	public static final String FIELDS = " FIELDS TERMINATED BY ";	// NO I18N
	public static final String ROWS = " LINES TERMINATED BY ";		// NO I18N
	public static final String INTOTABLE = " INTO TABLE ";			// NO I18N


	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");      // NO I18N
	private static DBDumpUtil dbDumpUtilOne = null;
	private static String cmdToExec = "cmd /c";
	private static boolean isWinAuthType = false;
	private static String serverName = "";		// NO I18N
	private static String userName = "";		// NO I18N
	private static String password = "";		// NO I18N
	private static String instanceName = "";	// NO I18N


	public static DBDumpUtil getInstance() {
		return dbDumpUtilOne;
	}

	static {
		// Created once at class load, so init() reads the system properties only once. Later
		// changes to them are not seen.
		dbDumpUtilOne = new DBDumpUtil();
	}

	private DBDumpUtil() {
		init();
	}

	/**
	 * Initialise the values needed for this class.
	 */
	private void init() {

		isWinAuthType = "true".equals(System.getProperty("isWinAuthType","false"));
		serverName = System.getProperty("SERVERNAME");
		userName = System.getProperty("USER");
		password = System.getProperty("PASSWORD");
		instanceName = System.getProperty("instanceName", "");
		// The instance name is appended with no separator, so any separator has to be part of the
		// instanceName property.
		serverName = serverName + instanceName;

		if (password == null) {
			password = "";
		}
		
		String osName = System.getProperty("os.name"); 		// NO I18N
		// The command prefix is chosen from the OS name and is only used to build the bcp command
		// line.
		if(osName.indexOf("95") >=0  || osName.indexOf("98") >= 0) {	   
			cmdToExec = "command.com /c ";						// NO I18N
		}
	}


	private Object copymgr = null;
	/**
	 * The instance is cached after the first success. A failure returns null and leaves the cache
	 * empty, so the next call tries again.
	 */
	public Object getCopyManager( ){
		if(copymgr != null )        {
			return copymgr;
		}
		try
		{
			Class copyMan = Class.forName("org.postgresql.copy.CopyManager");
			Class baseConn = Class.forName("org.postgresql.core.BaseConnection");
			Class copyParam = baseConn;
			copymgr = copyMan.getConstructor(copyParam).newInstance(baseConn.cast(RelationalAPI.getInstance().getConnection()) );  
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		return copymgr;

	}

	/**
	 * To load data from file to table for the configured database.
	 * @param <code>String</code> File path. 
	 * @param <code>String</code> Table Name.
	 * @param <code>String</code> Field delimitter.
	 * @param <code>String</code> Rows delimitter.
	 * @param <code>String</code> Format file or column names.
	 * @param <code>Statement</code> 
	 */

	public boolean loadDataFromFile(String filePath, String tableName, String fieldTerm, String rowTerm, String fmtFile, Statement stmt,boolean errorLog)
	{
		boolean isloaded = false; 

		// The codes are 0 PostgreSQL, 1 MSSQL, 2 MySQL and 3 Vectorwise. Vectorwise and unknown
		// codes load nothing and return false.
		switch(NetFlowUtil.dbType)
		{
		case NetFlowUtil.DBTYPE_PSQL: // PostgreSQL
			isloaded = loadPSqlTable(filePath,tableName,fieldTerm);
			break;
		case NetFlowUtil.DBTYPE_MSSQL: // MSSQL
			isloaded = loadMSSqlTable(filePath,tableName,fieldTerm,rowTerm,fmtFile,errorLog);
			break;
		case NetFlowUtil.DBTYPE_MYSQL: // MySQL
			isloaded = loadMySqlTable(filePath, tableName, fieldTerm,  rowTerm ,fmtFile, stmt);
			break;
		case NetFlowUtil.DBTYPE_VECTOR: // Vectorwise
			LOGGER.finest(" Vectorwise DB ");						// NO I18N
			break;
		default: LOGGER.finest(" Unknown Database ");				// NO I18N
		}
		return isloaded;
	}

	/**
	 * Load a PostgreSQL Table through the CopyManager. 
	 */

	private boolean loadPSqlTable(String filePath, String tableName, String fieldTerm)
	{
		FileReader filereader = null;
		try 
		{
			filereader = new FileReader(filePath);  
			Class[] arguments = new Class[]{String.class, Reader.class};
			Class copyMan = Class.forName("org.postgresql.copy.CopyManager");
			Method objMethod = copyMan.getMethod("copyIn",arguments); 
			objMethod.invoke(getCopyManager(), "COPY " + tableName + " FROM STDIN WITH DELIMITER '" + fieldTerm + "'", filereader);
		}
		catch (Exception nex)      	{
			nex.printStackTrace();
			return false;
		} finally {
			if (filereader != null)  {
				try {
					filereader.close();
				} catch (Exception ex)           {
					ex.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Loads a delimited file into a PostgreSQL table with COPY on the given pooled connection.
	 * columnList goes straight after the table name, so it carries its own parentheses; csvOptions
	 * follow the delimiter clause.
	 */
	public boolean loadPSqlTable(String filePath, String tableName, String fieldTerm, Connection conn, String columnList, String csvOptions)
	{
		FileReader filereader = null;
		try
		{
			filereader = new FileReader(filePath);
			CopyManager copyMan = new CopyManager((BaseConnection) ((LogicalConnection) conn).getPhysicalConnection());
			StringBuilder copyQuery = new StringBuilder("COPY ");
			copyQuery.append(tableName);
			if (columnList != null) {
				copyQuery.append(columnList);
			}
			copyQuery.append(" FROM STDIN WITH DELIMITER '").append(fieldTerm).append("'");
			if (csvOptions != null) {
				copyQuery.append(" ").append(csvOptions);
			}
			long rowCount = copyMan.copyIn(copyQuery.toString(), filereader);
			LOGGER.info("Loaded  : " + filePath + " to table " + tableName + ", rows:" + rowCount);
			return true;
		}
		catch (Exception nex)
		{
			nex.printStackTrace();
			return false;
		}
		finally
		{
			if (filereader != null) {
				try {
					filereader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * To Load Table in MySql Database.
	 * @param <code>String</code> File path. 
	 * @param <code>String</code> Table Name.
	 * @param <code>String</code> Field delimitter.
	 * @param <code>String</code> Rows delimitter.
	 * @param <code>String</code> Column Names.
	 * @param <code>Statement</code> 
	 */


	private boolean loadMySqlTable(String filePath, String tableName, String fieldTerm, String rowTerm ,String columnList,Statement stmt)
	{
		StringBuilder query = new StringBuilder();

		try
		{
			// All values are spliced in without escaping. filePath, fieldTerm and rowTerm are
			// wrapped in single quotes, so they must not contain one.
			query.append(LOADDATAPREFIX+"'"+filePath+"'"+INTOTABLE+" "+tableName);
			// MySQL requires the FIELDS clause before the LINES clause
			query.append( FIELDS + " " +"'"+fieldTerm+"'");
			if(rowTerm !=null)
				query.append( ROWS+ " "  + "'"+rowTerm+"'"); 
			// columnList is appended directly after the last quoted terminator, so it must begin
			// with a space or "(".
			if(columnList !=null)
				query.append(columnList);
			int z = stmt.executeUpdate(query.toString());
			LOGGER.finest("DBDumpUtil.loadMySqlTable Loaded Table :"+tableName+" No of Rows = "+ z);	// NO I18N
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			LOGGER.finest(" Exception while Loading Table"+tableName); // NO I18n

			return false;
		}
		return true;
	}

	/**
	 * To Load Table in MSSql Database.
	 * @param <code>String</code> File path. 
	 * @param <code>String</code> Table Name.
	 * @param <code>String</code> Field delimitter.
	 * @param <code>String</code> Rows delimitter.
	 * @param <code>String</code> Format file.
	 * @param <code>boolean</code> 
	 */


	private boolean loadMSSqlTable(String filePath, String tableName, String fieldTerm, String rowTerm , String fmtFile ,boolean errorLog) 
	{
		Process p = null;
		int pexitVal = -1;
		try
		{
			String cmdToEx = getMSSqlCmdToExec(filePath,tableName,fieldTerm,rowTerm ,fmtFile ,errorLog);
			// keep the database password out of the log
			String cmdToLog = (isWinAuthType || password.isEmpty()) ? cmdToEx : cmdToEx.replace(" -P " + password, " -P ****");
			LOGGER.finer("BCP Command to Exectue DBDumpUtil : "+cmdToLog); //NO I18N
			p = Runtime.getRuntime().exec(cmdToEx);
			// Both output streams are drained on their own threads before waitFor(), so bcp cannot
			// stall on a full pipe. The method returns true only when bcp exits with code 0.
			printProcess(p.getErrorStream());
			printProcess(p.getInputStream());
			pexitVal = p.waitFor();
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return pexitVal == 0;
	}




	/**
	 * Returns at once. The started thread logs each line at FINER until end of stream and then
	 * closes the reader. A null stream ends the thread without logging.
	 */
	public void printProcess(final InputStream inpStr)
	{
		new Thread(){
			public void run()   {
				BufferedReader br = null; 
				try {
					if (inpStr != null) {
						br = new BufferedReader(new InputStreamReader(inpStr));
						String line = null;   
						while ((line = br.readLine()) != null)   {
							LOGGER.finer(line);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				} finally {  
					try {
						if (br != null)
							br.close();
					}   catch (Exception exc){
						exc.printStackTrace();
					}
				}

			}   }.start();
	}


	/**
	 * To construct the bcp command for loading data from file to table.
	 * @param <code>String</code> File path. 
	 * @param <code>String</code> Table Name.
	 * @param <code>String</code> Field delimitter.
	 * @param <code>String</code> Rows delimitter.
	 * @param <code>String</code> format file.
	 * @param <code>boolean</code> errorlog 
	 */

	private String getMSSqlCmdToExec (String filePath, String tableName, String fieldTerm, String rowTerm, String fmtfile,boolean errorLog) {
		StringBuilder query = new StringBuilder();
		query.append(cmdToExec+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName
				+".dbo."+tableName+" in \""+filePath+"\"");
		if(isWinAuthType){
			query.append(" -S " + serverName + " -T ");	// NO I18N
		} else {
			query.append(" -S " + serverName + " -U " + userName + " -P " + password);	// NO I18N
		}
		// A format file takes precedence. fieldTerm and rowTerm are used only in character mode
		// (-c).
		if (fmtfile != null) {
			query.append( "  -f " + fmtfile );
		} else {
			query.append( " -c -t "+ fieldTerm + " -r "  + rowTerm );		// NO I18N	
		}
		if(errorLog){
			query.append(" -e .."+File.separator+"logs"+File.separator+"sqlerr.txt");	// NO I18N
		}
		return query.toString();
	}



}
