/*
 * Copies tables from an old PostgreSQL installation, kept in a backup location, into the currently
 * configured database. Callers set the backup location first: that fixes the old server's home and
 * writes a shell or batch script that pipes pg_dump of the old server into psql on the new one.
 * startBackupPostgresServer then loads the database settings, finds a free port above the new
 * server's port and starts the old server there, rewriting the shared dbParams url and Port to
 * point at it. Per table, getMigrationCodeForTable decides whether to create, migrate or skip, and
 * execpgDumpAndMigrationScript runs the script and scans its output for error text.
 * stopBackupPostgresServer stops the old server and deletes the script.
 */
package com.adventnet.netflow.pgupgrade;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.postgres.DefaultPostgresDBInitializer;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.mfw.Starter;
import com.adventnet.persistence.PersistenceInitializer;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances carry state between calls, so one instance must see setPostgresBackupLocation, then
 * startBackupPostgresServer, then the per-table calls, then stopBackupPostgresServer.
 */
public class NFACstoreMigrationUtil {

	private static final Logger LOGGER = Logger.getLogger(NFACstoreMigrationUtil.class.getName());
	/**
	 * Set by setPostgresBackupLocation and deleted in stopBackupPostgresServer's finally block.
	 */
	private String migrationScriptFile = null;
	/**
	 * Its data subdirectory is what getConnection(true) compares against the running server's
	 * data_directory.
	 */
	private String oldPGhome = null;
	/**
	 * Null until startBackupPostgresServer runs; after it succeeds, url and Port point at the old
	 * server, and username, password, Server and DBName are read from it by the later calls.
	 */
	private Properties dbParams = null;
	/**
	 * Holds the new server's port; the initial value is replaced by the configured Port in
	 * startBackupPostgresServer and is later passed to the script as psql's target port.
	 */
	private long newPort = 13306;
	/**
	 * Chooses .bat or .sh, cmd /c or sh, and %n or $n script placeholders throughout.
	 */
	private static boolean isWindows = (System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).contains("windows"));

	/**
	 * Passed as the script's seventh argument, which lands among the pg_dump options; the empty
	 * value adds no flag, so both schema and data are dumped.
	 */
	public static final String FULL_MIGRATION = "";
	public static final String SCHEMA_ONLY_MIGRATION = "-s";  // No i18n
	public static final String DATA_ONLY_MIGRATION = "-a";  // No i18n
	
	
	/**
	 * Return codes of getMigrationCodeForTable.
	 */
	public static final long CREATE_AND_MIGRATE_TABLE = 1l;
	public static final long MIGRATE_ONLY_TABLE = 2l;
	public static final long SKIP_TABLE = 3l;
	
	/**
	 * Writes the script immediately, so this must run before execpgDumpAndMigrationScript;
	 * startBackupPostgresServer also needs the oldPGhome set here.
	 */
	public void setPostgresBackupLocation(String backUpLocation) throws Exception {
		this.migrationScriptFile = backUpLocation + File.separator + "pgDumpAndMigrate"  + (isWindows ? ".bat" : ".sh"); 
		this.oldPGhome = backUpLocation +  File.separator + "pgsql_old";
		this.createScriptFileForDumpAndMigration();
	}
	
	/**
	 * Returns false when no free port turns up within the check count, throws when the port number
	 * passes 65535 or the server fails to start, and otherwise leaves dbParams pointing at the
	 * running old server.
	 */
	public boolean startBackupPostgresServer() throws Exception  {
		String dbParamsLoc = System.getProperty("server.home") + File.separator + "conf" + File.separator + "database_params.conf"; 
		PersistenceInitializer.loadPersistenceConfigurations();
		dbParams = PersistenceInitializer.getDBProps(dbParamsLoc);
		String URL = dbParams.getProperty("url");
		String adapterType = PersistenceInitializer.getConfigurationValue("DSAdapter");
		Properties dsConfigProps = PersistenceInitializer.getConfigurationProps(adapterType);
		
		// Merging into a clone keeps the database params out of the Properties object returned by
		// getConfigurationProps.
		Properties dbProps = (Properties)dsConfigProps.clone();
		dbProps.putAll(dbParams);
		
		DBAdapter srcDbAdapter = (DBAdapter)PersistenceInitializer.createDBAdapter(dbProps) ;
		srcDbAdapter.initialize(dbProps);
		// Adds the parsed URL parts into dbParams; Port, Server and DBName are read from these
		// entries later.
		dbParams.putAll(srcDbAdapter.splitConnectionURL(URL));	
		
		Properties oldPg_props = new Properties();
		// Points the Postgres initializer at the old installation's home instead of the current
		// one.
		oldPg_props.setProperty("db.home", this.oldPGhome);
		((DefaultPostgresDBInitializer)(Object)srcDbAdapter.getDBInitializer()).initialize(oldPg_props);
		


		//Find a free port for the old server, starting from the new port + 1 (max count from oldpg.port.check.count, default 20)
		this.newPort = (Integer)dbParams.get("Port");
		// Example: with a new port of 13306, the first candidate is 13307.
		long oldPort = (this.newPort + 1);
		long portCheckCount = Long.parseLong(System.getProperty("oldpg.port.check.count", "20"));
		
		
		LOGGER.log(Level.INFO, "New PgSQL port number ::: {0}", this.newPort);
		LOGGER.log(Level.INFO, "Port check count ::: {0}", portCheckCount);
		
		// Each busy port advances oldPort and decrements the count; with the default of 20 and a
		// start of 13307, the count turns negative after 21 busy ports (13307 through 13327), and
		// the method returns false. The 65535 check is tested first.
		while(!Starter.isPortFree((int)oldPort)){
			oldPort++;
			--portCheckCount;
			if(oldPort > 65535){
				throw  new Exception("Port is not available for starting old postgres");
			}else if(portCheckCount < 0){ 
				//No free port found, so historical data is not restored.
				LOGGER.log(Level.INFO, "First {0} ports were checked from {1} and none of them are free (for starting the old postgres), hence historical data will not be migrated.", 
							new Object[] {System.getProperty("oldpg.port.check.count", "20"), (oldPort + 1)});
				return false;
			}

		}
		LOGGER.log(Level.INFO, "Available port number for starting old PgSQL ::: {0}", oldPort);
		// replaceAll treats the port digits as a regex and replaces every occurrence in the URL,
		// e.g. host:13306/db becomes host:13307/db.
		String newURL = dbParams.getProperty("url").replaceAll(""+dbParams.get("Port").toString(), ""+oldPort);
		dbParams.put("url", newURL);
		// Stored as a Long (oldPort is long), which the cast in execpgDumpAndMigrationScript
		// relies on.
		dbParams.put("Port",oldPort);
		return this.startDBServer(new File(this.oldPGhome), oldPort);
	}
	
	/**
	 * Runs the startPgSQL script with the home and port, then proves the server is up with
	 * getConnection(true), which retries and checks the data directory; any failure is logged and
	 * rethrown wrapped in a new Exception.
	 */
	private boolean  startDBServer (File pg_Home , long port) throws Exception  {
		Connection conn = null;
		try{
			LOGGER.log(Level.INFO, "Going to start the postgres DB server of {0} in {1}", new Object[] {pg_Home.getAbsolutePath(), port}); 
			String startPgsqlPath = System.getProperty("server.home") + File.separator+ "bin" + File.separator + "startPgSQL" + (isWindows ? ".bat" : ".sh");
			List<String> commandList = new ArrayList<>(); 
			String quote ="";
			if(!isWindows){
				commandList.add("sh");
			}else{
				commandList.add("cmd");
				commandList.add("/c");
				// The extra leading quote on the script path and the trailing quote after the port
				// wrap the whole command line in an outer pair of quotes, which cmd /c strips
				// before running it.
				quote = "\"";
			}
			commandList.add(quote+quote+startPgsqlPath+quote);
			commandList.add(quote+pg_Home.getAbsolutePath()+quote);
			commandList.add(String.valueOf(port)+quote);
			String[] cmdArr = new String[commandList.size()];			
			cmdArr = commandList.toArray(cmdArr);
			LOGGER.log(Level.INFO, "startDbServer command ::: "+ commandList);

			Properties result = OpmCommonUtil.getInstance().executeCommand(cmdArr);
			LOGGER.log(Level.INFO, "startDbServer result ::: {0}", result.getProperty("output"));
			LOGGER.log(Level.INFO, "Going to check connection for old db server");
			//now check connection
			conn = this.getConnection(true);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception occured while starting the DB server | pg_Home ::: {0} | port ::: {1}",new Object[] {pg_Home.getAbsolutePath(),port});
			LOGGER.log(Level.INFO, "Exception occured while starting the DB server ",e);
			throw new Exception("Unable to start old PostgreSQL server for historical migration", e);
		}finally{
			if(conn != null){
				try{ conn.close();
				}catch(Exception e){ e.printStackTrace();}
			}
		}
	}

	/**
	 * Makes up to 10 attempts at the URL in dbParams, sleeping 5 seconds after each of the first 9
	 * failures (45 seconds at most), and rethrows the tenth failure. The caller owns and must
	 * close the returned connection.
	 */
	public Connection getConnection(boolean checkDataDirectory) throws Exception
	{
		if(checkDataDirectory){    LOGGER.log(Level.INFO,"NFACstoreMigrationUtil.getConnection() :: Going to get connection from old db server");  }
		Connection conn = null;
		long retryCount = 0;
		while(retryCount != 10 ){
			try{
				retryCount++;
				conn = DriverManager.getConnection(dbParams.getProperty("url"), dbParams.getProperty("username"), decryptPassword(dbParams.getProperty("password")));
				break;
			}catch(Exception e){
				LOGGER.log(Level.INFO,"NFACstoreMigrationUtil.getConnection() :: retryCount ::: {0}", retryCount);
				if(retryCount == 10){
					throw e;
				}else if(conn == null){
					try{  Thread.sleep(5000l);  }catch(Exception e1){ LOGGER.log(Level.INFO,"NFACstoreMigrationUtil.getConnection() :: exception in sleep Thread ",e1);  }
				}
			}
		}
		// Rejects a different Postgres that already answers on this port by comparing its
		// data_directory with oldPGhome/data.
		if(checkDataDirectory)
		{
			try{
			String dataDir =  getDBSystemProperty(conn,"data_directory");
			File connDataDirFile = new File(dataDir);
			File dataDirFile = new File(this.oldPGhome+File.separator+"data");
			LOGGER.log(Level.INFO,"NFACstoreMigrationUtil.getConnection() : currConDataDir :: {0}",connDataDirFile.getCanonicalPath());
			LOGGER.log(Level.INFO,"NFACstoreMigrationUtil.getConnection() : dataDirFile :: {0}",dataDirFile.getCanonicalPath());
			// Canonical paths make equivalent paths compare equal even when they are spelled
			// differently, such as one with a relative segment.
			if(!connDataDirFile.getCanonicalPath().equals(dataDirFile.getCanonicalPath())){
				throw new Exception("another instance of postgres is running in this port");
			}
			}catch(Exception e){
				// Closing here keeps a rejected connection from leaking, since the caller never
				// receives it.
				try{ conn.close(); }catch(Exception e1){ LOGGER.log(Level.INFO,"NFACstoreMigrationUtil.getConnection() :: exception while closing connection ",e1); }
				throw e;
			}
		}
		return conn;
	}
	/**
	 * SHOW returns one row with one column; when no row comes back, null is returned.
	 */
	private String getDBSystemProperty(Connection conn,String property) throws Exception
	{
		String value = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String query = "SHOW "+property;
			LOGGER.log(Level.INFO,"NFACstoreMigrationUtil.getDBSystemProperty() :: Query to be executed :: {0}",query);
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				value = rs.getString(1);
			}
			else
			{
				LOGGER.log(Level.INFO,"NFACstoreMigrationUtil.getDBSystemProperty() :: Could not fetch the result for the property : {0}.",property);
			}
		}
		finally
		{
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
		}
		return value;
	}
	/**
	 * A null or empty value, or any decryption failure, yields an empty password, so a bad
	 * password surfaces later as a connection failure.
	 */
	private String decryptPassword(String encrytedPass) {
		try{
			if((encrytedPass == null) || (encrytedPass.equalsIgnoreCase(""))){
				return "";
			}
			return CryptoUtil.decrypt(encrytedPass,2);
		}
		catch(Exception ex){
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Never throws: failures are logged and reported as false. The finally block deletes the
	 * script whether or not the stop worked, so setPostgresBackupLocation must run again before
	 * any further migration.
	 */
	public boolean stopBackupPostgresServer()   {
		try{
			LOGGER.log(Level.INFO, "Going to stop the postgres DB server of {0}", this.oldPGhome); 
			String stopPgsqlPath = System.getProperty("server.home") + File.separator+ "bin" + File.separator + "stopPgSQL" + (isWindows ? ".bat" : ".sh");
			List<String> commandList = new ArrayList<>(); 
			String quote ="";
			if(!isWindows){
				commandList.add("sh");
			}else{
				commandList.add("cmd");
				commandList.add("/c");
				quote = "\"";
			}
			commandList.add(quote+quote+stopPgsqlPath+quote);
			// As in startDBServer, the quotes around the first and last arguments form an outer
			// pair for cmd /c.
			commandList.add(quote+this.oldPGhome + quote+quote);
			String[] cmdArr = new String[commandList.size()];			
			cmdArr = commandList.toArray(cmdArr);

			Properties result = OpmCommonUtil.getInstance().executeCommand(cmdArr);
			LOGGER.log(Level.INFO, "stopDbServer result ::: {0}", result.getProperty("output"));
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception occured while stoping the DB server ::: {0}", this.oldPGhome);
			e.printStackTrace();
			return false;
		}finally{
			if(this.migrationScriptFile != null && new File(this.migrationScriptFile).exists()) new File(this.migrationScriptFile).delete();
		}
	}

	/**
	 * Looks up the lower-cased name in the new database's information_schema (foreign_tables when
	 * isForeignTable). If it is absent, the result is CREATE_AND_MIGRATE_TABLE; if present, row
	 * counts decide. Example: old 500 and new 500 gives SKIP_TABLE, while old 500 and new 120
	 * gives MIGRATE_ONLY_TABLE.
	 */
	public long getMigrationCodeForTable(Connection oldConn,Connection newConn, String tableName, boolean isForeignTable) throws Exception 
	{

		ResultSet rs = null;
		PreparedStatement stmt = null;
		boolean isTablePresent = false;
		try{
			if(isForeignTable) {
				stmt = newConn.prepareStatement("select foreign_table_name from information_schema.foreign_tables where foreign_table_name=?");
			}
			else{
				stmt = newConn.prepareStatement("select table_name from information_schema.tables where table_name=?");
			}
			stmt.setString(1, tableName.toLowerCase());
			rs = stmt.executeQuery();
			isTablePresent = rs.next();
		}finally{
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();

		}
		if(isTablePresent){
			long oldRowCount  = 0;

			try{
				// The unquoted name is folded to lower case by Postgres, which matches the
				// lower-cased lookup above.
				stmt = oldConn.prepareStatement("select count(*) from "+tableName);
				rs = stmt.executeQuery();
				if(rs.next()){
					oldRowCount = rs.getLong(1);
				}
			}finally{
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();

			}

			try{
				stmt = newConn.prepareStatement("select count(*) from "+tableName);
				rs = stmt.executeQuery();
				if(rs.next() && (oldRowCount <= rs.getLong(1))){
					return SKIP_TABLE; 
				}
				else{
					return MIGRATE_ONLY_TABLE;
				}
			}finally{
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			}
		}
		return CREATE_AND_MIGRATE_TABLE; 
	}



	/**
	 * FileWriter without append truncates any existing script, so each call rewrites it from
	 * scratch.
	 */
	private File createScriptFileForDumpAndMigration() throws Exception{
		BufferedWriter buffWriter = null;
		File scriptFileForMigration;
		try{
			scriptFileForMigration = new File(this.migrationScriptFile);
			if(!scriptFileForMigration.exists()) scriptFileForMigration.createNewFile();
			buffWriter = new BufferedWriter(new FileWriter(scriptFileForMigration));
			//This is to set to UTF-8 character set for the bat file on Windows
			if(isWindows)
			{
				buffWriter.write("SET PGCLIENTENCODING=utf-8" + "\n");
				// Boolean.getBoolean reads the system property ignore.chcp; setting it to true
				// leaves the console code page unchanged.
				if(!Boolean.getBoolean("ignore.chcp"))
				{
					buffWriter.write("chcp 65001" + "\n");//change the code page to UTF-8
				}
			}
			buffWriter.write(writeCommandForPgDumpRestore());
			buffWriter.write("\n");
			buffWriter.flush();
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "NFACstoreMigrationUtil : Cannot create {0} for migration.", this.migrationScriptFile);  
			throw e;
		}
		finally{
			if (buffWriter != null) {
				buffWriter.close();
			}
		}
		return scriptFileForMigration;
	}
	/**
	 * The script's arguments map as 1 user, 2 old port, 3 host, 4 table, 5 database, 6 new port
	 * and 7 migration flag. pg_dump comes from the old home and psql from server.home/pgsql. -x
	 * drops privilege commands and -w forbids password prompts, so both tools rely on the
	 * PGPASSWORD environment variable.
	 */
	private String writeCommandForPgDumpRestore() throws Exception{
		StringBuilder cmdBuilder = new StringBuilder();
		cmdBuilder.append("\""+this.oldPGhome+File.separator+"bin"+File.separator+(isWindows?"pg_dump.exe":"pg_dump")+"\"");
		cmdBuilder.append(" -U ");cmdBuilder.append(isWindows?"%1":"$1");
		cmdBuilder.append(" -p ");cmdBuilder.append(isWindows?"%2":"$2");
		cmdBuilder.append(" -h ");cmdBuilder.append(isWindows?"%3":"$3");
		cmdBuilder.append(" -t ");cmdBuilder.append(isWindows?"%4":"$4");
		cmdBuilder.append(isWindows? " %7 " : " $7 "); // -a for data only migration -s for schema only migration
		cmdBuilder.append(" -x ");
		cmdBuilder.append(" -w ");cmdBuilder.append(isWindows?"%5":"$5");
		cmdBuilder.append(" | ");
		cmdBuilder.append("\""+System.getProperty("server.home")+File.separator+"pgsql"+File.separator+"bin"+File.separator+(isWindows?"psql.exe":"psql")+"\"");

		cmdBuilder.append(" -U ");cmdBuilder.append(isWindows?"%1":"$1");
		cmdBuilder.append(" -p ");cmdBuilder.append(isWindows?"%6":"$6");
		cmdBuilder.append(" -h ");cmdBuilder.append(isWindows?"%3":"$3");
		cmdBuilder.append(" -w ");cmdBuilder.append(isWindows?"%5":"$5");
		// When running as root, the pipeline runs as the postgres user from the PGBackup
		// directory; -m keeps the environment, including PGPASSWORD, and the script's own shell
		// expands $1 to $7 before su runs the command.
		if(!isWindows && isCurrentUserLinuxRootUser()) {
			String changeDir = "cd \""+System.getProperty("server.home")+File.separator+"PGBackup\";";
			return "su postgres -m -c \""+changeDir + cmdBuilder.toString() + "\"";
		}
		return cmdBuilder.toString();
	}
	/**
	 * Tests the user ID printed by "id -u". Only a first line of "0"
	 * counts.
	 */
	private static boolean isCurrentUserLinuxRootUser() throws Exception {
		String currentUserID = getUserID(null);
		LOGGER.log(Level.FINE, "NFACstoreMigrationUtil : currentuser :::: {0}", new Object[]{currentUserID});
		return currentUserID.trim().equals("0");
	}
	/**
	 * Reads only the first line of id -u output, then waits for the process and destroys it.
	 */
	private static String getUserID(String userName) throws Exception {
		List<String> commandToBeExecuted = new ArrayList<>();
		commandToBeExecuted.add("/usr/bin/id");
		commandToBeExecuted.add("-u");
		if(userName != null) {
			commandToBeExecuted.add(userName); 
		}

		ProcessBuilder process = new ProcessBuilder(commandToBeExecuted);
		Process start = process.start();
		String id = new BufferedReader(new InputStreamReader(start.getInputStream())).readLine();
		start.waitFor();
		start.destroy();            
		return id;
	}
	/**
	 * Requires a successful startBackupPostgresServer, since it reads the old port from dbParams
	 * as a Long. migrationType should be one of the *_MIGRATION constants. Returns true only when
	 * the script output contains no error phrase.
	 */
	public boolean execpgDumpAndMigrationScript(String tableName,String migrationType) throws Exception {

		String userName = dbParams.getProperty("username");
		long oldPort = (Long)dbParams.get("Port");
		// Only the literal name localhost is resolved to its numeric address; any other value is
		// passed through unchanged.
		String hostName = getHostAddress((String)dbParams.get("Server"));
		String dbName = dbParams.getProperty("DBName");
		String password = this.decryptPassword(dbParams.getProperty("password"));
		Properties result = execpgDumpAndMigrationScript(userName, oldPort, newPort, hostName, tableName, dbName, password,migrationType);
		return checkForErrorDuringUpgrade(result);	

	}
	private String getHostAddress(String hostName) throws UnknownHostException {
		if(hostName != null && hostName.equals("localhost")) {
			return InetAddress.getByName(hostName).getHostAddress();
		}
		return hostName;
	}
	/**
	 * Builds the arguments in the order the script's placeholders expect and passes the password
	 * only through PGPASSWORD, never on the command line. Runs in server.home with a limit of
	 * 60*1000, retries once after 2 seconds on IOException only, and logs and rethrows any other
	 * exception.
	 */
	private Properties execpgDumpAndMigrationScript(String userName, long oldPort, long newPort,String hostName, String tableName, String dbName, String password,String migrationType) throws Exception {
		try{
			List<String> commandList = new ArrayList<>(); 
			String quote ="";
			if(!isWindows){
				commandList.add("sh");
			}else{
				commandList.add("cmd");
				commandList.add("/c");
				quote ="\"";
			}
			commandList.add(quote+quote+ this.migrationScriptFile +quote);
			commandList.add(quote+userName+quote);
			commandList.add(quote+oldPort+quote);
			commandList.add(quote+hostName+quote);
			commandList.add(quote+tableName+quote);
			commandList.add(quote+dbName+quote);
			commandList.add(quote+newPort+quote);
			// The trailing quote closes the outer quoting opened before the script path on
			// Windows; for FULL_MIGRATION, the seventh placeholder expands to nothing.
			commandList.add(migrationType+quote);
			String[] cmdArr = new String[commandList.size()];			
			cmdArr = commandList.toArray(cmdArr);
			Map<String,String> envMap = new HashMap<>();
			envMap.put("PGPASSWORD", password);
			Properties result = new Properties();
			try{
			result = OpmCommonUtil.getInstance().executeCommand(cmdArr,System.getProperty("server.home"), envMap, 60*1000);
			} catch (IOException e) {
				LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : I/O error while executing command. Going to retry after 2 secs for {0}", System.getProperty("server.home"));
				Thread.sleep(2000);
				result = OpmCommonUtil.getInstance().executeCommand(cmdArr,System.getProperty("server.home"), envMap, 60*1000);
			}
			return result;
		}catch(Exception e){
			LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : Exception occured while executing {0}", this.migrationScriptFile);
			throw e;
		}
	}
	/**
	 * Matches lowercased script output line by line. Null output counts as success. A line with
	 * an ignore phrase passes, even if it also contains error text.
	 */
	private boolean checkForErrorDuringUpgrade(Properties result) {

		// Phrases match as substrings of each lower-cased line. Example: "psql: error: connection
		// failed" contains "error:" and yields false, while "ERROR: must be owner of extension
		// plpgsql" contains "owner of extension" and passes.
		List<String> errMsgList = new ArrayList<String>();
		errMsgList.add( " ignored.");
		errMsgList.add("error:");
		errMsgList.add("fatal:");
		errMsgList.add("failed: could not connect to server");
		errMsgList.add("no matching tables were found");

		List<String> ignoreMsgList = new ArrayList<String>();
		ignoreMsgList.add("owner of extension");
		String line = result.getProperty("output");
		LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : scriptOutput ::: {0}", line);
		try {
			if(line != null){
				for(String outputLine : line.split("\\r?\\n")){
				boolean toIgnore=false;
				if(ignoreMsgList!=null) {
					for(String ignoreMsg : ignoreMsgList ) {
						if(outputLine.toLowerCase(Locale.ENGLISH).contains(ignoreMsg)){
							toIgnore=true;
						}
					}
				}
				if(errMsgList != null&&!toIgnore){   
					for(String errMsg:errMsgList){
						if(outputLine.toLowerCase(Locale.ENGLISH).contains(errMsg)){
							// Logs the whole output, not only the matching line, so the
							// surrounding context is kept.
							LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : Error ::: {0}", line);
							return false;
						}
					}
				}
				}
			}
		} catch (Exception e) {
			// Any exception while scanning counts as a failed migration.
			LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : Error ::: {0}", e.getMessage());
			return false;
		}
		return true;
	}

}
