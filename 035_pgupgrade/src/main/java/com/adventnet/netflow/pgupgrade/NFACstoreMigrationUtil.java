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
 * Migration util class for NFA/ACstore data migration between PostgreSQL instances.
 *
 */
public class NFACstoreMigrationUtil {	

	/**
	 * <p>Default Java Logger</p>
	 */
	private static final Logger LOGGER = Logger.getLogger(NFACstoreMigrationUtil.class.getName());
	
    /**
     * <p>Migration script file which will be used to dump and restore the data</p>
     */
    private String migrationScriptFile = null;
    
    /**
     * <p>Old PostgreSQL home from where data will be dumped and then subsequently restored in the new PostgreSQL</p>
     */
    private String oldPGhome = null;
    
    /**
     * <p>DB params for backup PgSQL</p>
     */
    private Properties dbParams = null;	
    
    /**
     * <p>Current db port number which we will use as destination port where the previous version data will be restored</p>
     */
    private int newPort = 13306;
    
    /**
     * <p>Check if OS is windows</p>
     */
    private static boolean isWindows = (System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).contains("windows"))?true:false;
	
	/**
     * <p>pg_dump and psql command parameters</p>
     */
	public static final String  FULL_MIGRATION = "";
	
	/**
	 * Passed as the seventh script argument, right after the table name in the pg_dump command. -s
	 * dumps the table's schema only.
	 */
	public static final String SCHEMA_ONLY_MIGRATION = "-s";
	
	/**
	 * -a dumps rows only, for tables that already exist in the new database.
	 */
	public static final String DATA_ONLY_MIGRATION = "-a";
	
	/**
	 * <p>Table to be created and migrated.</p>
	 */
	public static final int CREATE_AND_MIGRATE_TABLE = 1;
	
	/**
	 * <p>Only migrate table.</p>
	 */
	public static final int MIGRATE_ONLY_TABLE = 2;
	
	/**
	 * <p>Skip table.</p>
	 */
	public static final int SKIP_TABLE = 3;

	/**
	 * <p>Setter method for backup PgSQL path.</p>
	 * 
	 * @param backUpLocation {@link String} - backup PgSQL path.
	 * @throws Exception
	 */
	public void setPostgresBackupLocation(String backUpLocation) throws Exception{
		// The script lives in the backup location with a shell or batch extension to match the OS.
		migrationScriptFile = backUpLocation+File.separator+"pgDumpAndMigrate"+(isWindows?".bat":".sh");
		oldPGhome = backUpLocation+File.separator+"pgsql_old";
        // oldPGhome must be set before this call, because the generated script embeds it. The
        // script must exist before any migration runs.
        createScriptFileForDumpAndMigration();
	}

	/**
	 * <p>Used to start the backup postgres server from which data will be migrated to the new PostgreSQL instance.</p>
	 * @return <code>true</code> if pg starts successfully, else <code>false</code>
	 * @throws Exception
	 */
	public boolean startBackupPostgresServer() throws Exception {
		
        String dbParamsLoc = System.getProperty("server.home")+File.separator+"conf"+File.separator+"database_params.conf";
		PersistenceInitializer.loadPersistenceConfigurations();
		dbParams = PersistenceInitializer.getDBProps(dbParamsLoc);
		String url = dbParams.getProperty("url");
		
		String adapterType = PersistenceInitializer.getConfigurationValue("DSAdapter");
        Properties configurationProps = PersistenceInitializer.getConfigurationProps(adapterType);
        
        // Cloned so putAll does not change the shared configuration properties.
        Properties dbProps=  (Properties) configurationProps.clone();
        
        dbProps.putAll(dbParams);
		
		DBAdapter srcDbAdapter = PersistenceInitializer.createDBAdapter(dbProps);
		srcDbAdapter.initialize(dbProps);

		// Later steps read "Port", "Server" and "DBName" from dbParams, so they must come from
		// this split of the URL.
		dbParams.putAll(srcDbAdapter.splitConnectionURL(url));

		Properties oldPg_props= new Properties();
		oldPg_props.setProperty("db.home", oldPGhome);

		((DefaultPostgresDBInitializer)srcDbAdapter.getDBInitializer()).initialize(oldPg_props);

		// The cast assumes the split stored the port as an Integer. The old server is tried from
		// the next port up.
		newPort = (Integer)dbParams.get("Port");
		int oldPort = newPort+1;
		// Limit on busy ports tried, settable through oldpg.port.check.count.
		int portCheckCount = Integer.parseInt(System.getProperty("oldpg.port.check.count", "20"));

		LOGGER.log(Level.INFO, "New PgSQL port number ::: {0}",new Object[]{newPort});
		LOGGER.log(Level.INFO, "Port check count ::: {0}",new Object[]{portCheckCount});
		
		// Each busy port uses up one check. With the default 20 and newPort 13306, ports 13307 to
		// 13327 (21 ports) are tried, then false is returned. Passing 65535 throws instead, and
		// that is tested first.
		while(!Starter.isPortFree(oldPort)){
			oldPort = oldPort + 1;
			portCheckCount = portCheckCount - 1;
			if (oldPort > 65535) {
				throw new Exception("Port is not available for starting old postgres");
			} else if(portCheckCount < 0) {
				LOGGER.log(Level.INFO, "First {0} ports were checked from {1} and none of them are free (for starting the old postgres), hence historical data will not be migrated.",
						new Object[]{System.getProperty("oldpg.port.check.count", "20"), oldPort+1});
				return false;
			}
		}

		LOGGER.log(Level.INFO, "Available port number for starting old PgSQL ::: {0}", new Object[]{oldPort});
		// From here on dbParams describes the old server, while newPort keeps the current one.
		// getConnection and execpgDumpAndMigrationScript depend on this switch.
		String newURL = dbParams.getProperty("url").replaceAll(""+dbParams.get("Port").toString(), ""+oldPort);
        dbParams.put("url", newURL);
        dbParams.put("Port", oldPort);
		
        return startDBServer(new File(oldPGhome), oldPort);
    }

	/**
	 * <p>Method to start postgres server.</p>
	 * @param pg_Home {@link File} - Location of backup PgSQL files.
	 * @param port {@link Integer} - port number on which backup PgSQL has to start. 
	 * @return <code>true</code> if pg starts successfully, else <code>false</code>
	 * @throws Exception
	 */
	private boolean startDBServer(File pg_Home, int port) throws Exception {

		Connection conn = null;
		try {
			
			LOGGER.log(Level.INFO, "Going to start the postgres DB server of {0} in {1}", new Object[]{pg_Home.getAbsolutePath(),port});

			String startPgsqlPath = System.getProperty("server.home")+ File.separator+"bin"+ File.separator+"startPgSQL"+ (isWindows?".bat":".sh");
			List<String> commandList = new ArrayList<>();
			String quote = "";
			if(!isWindows) {
				commandList.add("sh");
			} else {
				commandList.add("cmd");
				commandList.add("/c");
				quote = "\"";
			}
			// On Windows the doubled leading quote and the trailing quote on the last argument
			// wrap the whole line, because cmd /c strips the first and last quote. Elsewhere quote
			// is empty and nothing changes.
			commandList.add(quote+quote+startPgsqlPath+quote);
			commandList.add(quote+pg_Home.getAbsolutePath()+quote);
			commandList.add(String.valueOf(port)+quote);

			String[] cmdArr = new String[commandList.size()];
			cmdArr = commandList.toArray(cmdArr);
			LOGGER.log(Level.INFO, "startDbServer command ::: "+commandList);
			Properties result = OpmCommonUtil.getInstance().executeCommand(cmdArr);
			LOGGER.log(Level.INFO, "startDbServer result ::: {0}", new Object[]{result.getProperty("output")});
			
			LOGGER.log(Level.INFO, "Going to check connection for old db server");
			// The connection only proves the old server is reachable and is its own instance. The
			// finally block closes it.
			conn = getConnection(true);
			return true;

		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception occured while starting the DB server | pg_Home ::: {0} | port ::: {1}", new Object[]{pg_Home.getAbsolutePath(), port});
			LOGGER.log(Level.INFO, "Exception occured while starting the DB server ", e);
			// Any failure, including a foreign server on the port, ends up as this exception.
			throw new Exception("Unable to start old PostgreSQL server for historical migration", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * <p>Used to test DB server access with the username, password and URL mentioned in the <code>dbParams</code> object.</p>
	 * @param checkDataDirectory - <code>true</code> if data directory to be compared, else <code>false</code>.</p>
	 * @return The <code>Connection</code> object on successful connection
	 * @throws Exception
	 */
	public Connection getConnection(boolean checkDataDirectory) throws Exception {

		if(checkDataDirectory){
			LOGGER.log(Level.INFO, "NFACstoreMigrationUtil.getConnection() :: Going to get connection from old db server");
		}

		Connection conn = null;
		int retryCount = 0;
		// Up to 10 attempts with 5 seconds between them, about 45 seconds of waiting in all. After
		// the last attempt fails, its exception is rethrown.
		while (retryCount != 10) {
			try {
				retryCount++;
				conn = DriverManager.getConnection(dbParams.getProperty("url"), dbParams.getProperty("username"), decryptPassword(dbParams.getProperty("password")));
				break;
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "NFACstoreMigrationUtil.getConnection() :: retryCount ::: {0}", new Object[]{retryCount});
				if (retryCount == 10) {
					throw e;
				} else {
					if(conn == null) {
						try {
							Thread.sleep(5000);
						} catch(Exception e1) {
							LOGGER.log(Level.INFO, "NFACstoreMigrationUtil.getConnection() :: exception in sleep Thread ", e1);
						}
					}
				}
			}
		}	
		
		// Matching canonical data directories proves the server on this port is the old instance,
		// not another postgres that was already listening.
		if(checkDataDirectory){
			try {
			String dataDir = getDBSystemProperty(conn, "data_directory");
			File connDataDirFile = new File(dataDir);
			File dataDirFile = new File(oldPGhome+File.separator+"data"); 
			
			LOGGER.log(Level.INFO, "NFACstoreMigrationUtil.getConnection() : currConDataDir :: {0}", new Object[]{connDataDirFile.getCanonicalPath()});
			LOGGER.log(Level.INFO, "NFACstoreMigrationUtil.getConnection() : dataDirFile :: {0}", new Object[]{dataDirFile.getCanonicalPath()});
			
			if(!(connDataDirFile.getCanonicalPath()).equals(dataDirFile.getCanonicalPath())){
				throw new Exception("another instance of postgres is running in this port");
			}
			} catch (Exception e) {
				try {
					conn.close();
				} catch (Exception e1) {
					LOGGER.log(Level.INFO, "NFACstoreMigrationUtil.getConnection() :: exception while closing connection ", e1);
				}
				throw e;
			}
		}
		return conn;
	}

	private String getDBSystemProperty(Connection conn,String property) throws Exception{
		
		String value=null;
		PreparedStatement stmt = null;
		ResultSet rs=null;
		try{
			// SHOW cannot take bind parameters, so the name is concatenated. The only shown caller
			// passes "data_directory".
			String query = "SHOW "+property;
			LOGGER.log(Level.INFO, "NFACstoreMigrationUtil.getDBSystemProperty() :: Query to be executed :: {0}",query);
			stmt = conn.prepareStatement(query);
			rs=stmt.executeQuery();
			// Returns null when SHOW yields no row.
			if(rs.next()){
				value=rs.getString(1);
			}
			else{
				LOGGER.log(Level.INFO, "NFACstoreMigrationUtil.getDBSystemProperty() :: Could not fetch the result for the property : {0}.",property);
			}
		}
		finally{
			if(rs!=null){
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		return value;
	}

	private String decryptPassword(String encrytedPass) {
		try {
			// A null or empty value gives an empty password. A decryption failure also gives an
			// empty password rather than an exception.
			if (encrytedPass == null || encrytedPass.equalsIgnoreCase("")) {
				return "";
			} else {
				return CryptoUtil.decrypt(encrytedPass, 2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * <p>Method used to stop the backup PgSQL post data migration.</p>
	 * @return <code>true</code> if pg stops successfully, else <code>false</code>
	 */
	public boolean stopBackupPostgresServer() {
        try {
			LOGGER.log(Level.INFO, "Going to stop the postgres DB server of {0}", new Object[]{oldPGhome});
			String stopPgsqlPath = System.getProperty("server.home")+ File.separator+"bin"+ File.separator+"stopPgSQL"+ (isWindows?".bat":".sh");
			List<String> commandList = new ArrayList<>();
			String quote = "";
			if(!isWindows) {
				commandList.add("sh");
			} else {
				commandList.add("cmd");
				commandList.add("/c");
				quote = "\"";
			}
			commandList.add(quote+quote+stopPgsqlPath+quote);
			// The extra quote closes the outer quoting that cmd /c strips.
			commandList.add(quote+oldPGhome+quote+quote); 
			String[] cmdArr = new String[commandList.size()];
			cmdArr = commandList.toArray(cmdArr);
			Properties result = OpmCommonUtil.getInstance().executeCommand(cmdArr);
			LOGGER.log(Level.INFO, "stopDbServer result ::: {0}", new Object[]{result.getProperty("output")});
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception occured while stoping the DB server ::: {0}", new Object[]{oldPGhome});
			e.printStackTrace();
		} finally {
            // The script is deleted whether or not the stop succeeded. setPostgresBackupLocation
            // must run again before any further migration.
            if (migrationScriptFile != null && new File(migrationScriptFile).exists()) {
                new File(migrationScriptFile).delete();
            }
        }
		return false;
	}

	/**
	 * <p>Used to fetch the migration which needs to be performed for Netflow table.</p>
	 * @param oldConn - {@link Connection} instance for DB connection of old PgSQL
	 * @param newConn - {@link Connection} instance for DB connection of new PgSQL
	 * @param tableName - {@link String} - Netflow table name for which migration value has to be fetched.
	 * @param isForeignTable - If the tableName refers to a foreign table, else <code>false</code>
	 * @return The migration value (int) based on the predefined integer constants.
	 * @throws Exception
	 */
	public int getMigrationCodeForTable(Connection oldConn,Connection newConn,String tableName,boolean isForeignTable) throws Exception{
        
        ResultSet rs=null;
        PreparedStatement stmt=null;
        boolean isTablePresent=false;
        
        try{
        	if(isForeignTable){
        		stmt = newConn.prepareStatement("select foreign_table_name from information_schema.foreign_tables where foreign_table_name=?");
        	}
        	else{
        		stmt = newConn.prepareStatement("select table_name from information_schema.tables where table_name=?");
        	}
            // information_schema holds unquoted identifiers in lower case. The count queries use
            // the unquoted name, which PostgreSQL folds the same way.
            stmt.setString(1,tableName.toLowerCase());
            rs=stmt.executeQuery();
            isTablePresent=rs.next();
        }finally{
        	if(rs!=null){
        		rs.close();
        	}
        	if(stmt != null){
        		stmt.close();
        	}
        }
        
        // Old row count at or below the new count gives SKIP_TABLE, for example 500 old and 500
        // new. A shortfall gives MIGRATE_ONLY_TABLE, for example 500 old and 120 new. A table that
        // is present but empty in the old database is always skipped.
        if(isTablePresent){
        	long oldRowCount=0;
        	try{
        		stmt=oldConn.prepareStatement("select count(*) from "+tableName);
        		rs=stmt.executeQuery();
        		if(rs.next()){
        			oldRowCount=rs.getLong(1);
        		}
        	}finally{
        		if(rs!=null){
        			rs.close();
        		}
        		if(stmt != null){
        			stmt.close();
        		}
        	}

        	try{
        		stmt=newConn.prepareStatement("select count(*) from "+tableName);
        		rs=stmt.executeQuery();
        		// If the new count returns no row, the table is migrated.
        		if(rs.next() && oldRowCount <= rs.getLong(1)) {
        			return SKIP_TABLE;
        		}
        		return MIGRATE_ONLY_TABLE;
        	}finally{
        		if(rs!=null){
        			rs.close();
        		}
        		if(stmt != null){
        			stmt.close();
        		}
        	}
        }
        // Table not found in the new database at all.
        return CREATE_AND_MIGRATE_TABLE;
    }

	/**
	 * <p>Data dump and restore script file will be created here.</p>
	 * @return The script file {@link File} which will be executed for data migration.
	 * @throws Exception
	 */
	private File createScriptFileForDumpAndMigration() throws Exception {
		BufferedWriter buffWriter = null;
		File scriptFileForMigration = null;
		try {
			
			scriptFileForMigration = new File(migrationScriptFile);
			if(!scriptFileForMigration.exists()){
				scriptFileForMigration.createNewFile();
			}
			// FileWriter replaces any earlier content of the script.
			buffWriter = new BufferedWriter(new FileWriter(scriptFileForMigration));

			if(isWindows) {
				//To set client encoding
				buffWriter.write("SET PGCLIENTENCODING=utf-8\n");
				// To support UTF-8 input to psql
				if(!Boolean.getBoolean("ignore.chcp")) {
					// Switches the console code page to UTF-8. This is skipped when the system
					// property ignore.chcp is true.
					buffWriter.write("chcp 65001\n");
				}
			}

			buffWriter.write(this.writeCommandForPgDumpRestore());
			buffWriter.write("\n"); //No I18N
			buffWriter.flush();
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "NFACstoreMigrationUtil : Cannot create {0} for migration.", new Object[]{migrationScriptFile});
			throw e;
		} finally {
			if (buffWriter != null) {
				buffWriter.close();
		    }
		}
		return scriptFileForMigration;
	}
	
	/**
	 * <p>Writes the data dump and restore script file commands to be executed.</p>
	 * @return {@link String} instance which holds the data dump and restore script 
	 * @throws Exception
	 */
	private String writeCommandForPgDumpRestore() throws Exception{
		
		StringBuilder cmdBuilder = new StringBuilder();
		
		// Script arguments: 1 user, 2 old port, 3 host, 4 table, 5 database name, 6 new port, 7
		// migration flag. This order must match the commandList built in
		// execpgDumpAndMigrationScript. pg_dump runs from the old home so it matches the old
		// server, and psql from the current server home.
		cmdBuilder.append("\""+oldPGhome+File.separator+"bin"+File.separator+(isWindows?"pg_dump.exe":"pg_dump")+"\"");
		cmdBuilder.append(" -U ");
		cmdBuilder.append((isWindows?"%1":"$1"));
		cmdBuilder.append(" -p ");
		cmdBuilder.append((isWindows?"%2":"$2"));
		cmdBuilder.append(" -h ");
		cmdBuilder.append((isWindows?"%3":"$3"));
		cmdBuilder.append(" -t ");
		cmdBuilder.append((isWindows?"%4":"$4"));
		cmdBuilder.append((isWindows?" %7 ":" $7 "));
		// -x leaves out privilege commands. -w never prompts for a password, so the password must
		// arrive through PGPASSWORD.
		cmdBuilder.append(" -x ");
		cmdBuilder.append(" -w ");
		cmdBuilder.append((isWindows?"%5":"$5"));
		cmdBuilder.append(" | ");
		
		cmdBuilder.append("\""+System.getProperty("server.home")+File.separator+"pgsql"+File.separator+"bin"+File.separator+(isWindows?"psql.exe":"psql")+"\"");
		cmdBuilder.append(" -U ");
		cmdBuilder.append((isWindows?"%1":"$1"));
		cmdBuilder.append(" -p ");
		cmdBuilder.append((isWindows?"%6":"$6"));
		cmdBuilder.append(" -h ");
		cmdBuilder.append((isWindows?"%3":"$3"));
		cmdBuilder.append(" -w ");
		cmdBuilder.append((isWindows?"%5":"$5"));

        // The test is on the user id from "id -u". When it is 0, the pipeline
        // runs as the postgres user from inside PGBackup. -m keeps the environment, so PGPASSWORD
        // set by the caller still reaches pg_dump and psql.
        if (!isWindows && isCurrentUserLinuxRootUser()) {
            String changeDir = "cd \"" + System.getProperty("server.home") + File.separator + "PGBackup\";";
            return "su postgres -m -c \"" + changeDir + cmdBuilder.toString() + "\"";
        } else {
            return cmdBuilder.toString();
        }
	}
	
	/**
	 * <p>Used to identify linux root user (user id 0)</p>.
	 * @return <code>true</code> if current user id is zero, else <code>false</code>
	 * @throws Exception
	 */
    private static boolean isCurrentUserLinuxRootUser() throws Exception {

        String currentUserID = getUserID(null);
        LOGGER.log(Level.FINE, "NFACstoreMigrationUtil : currentuser :::: {0}", new Object[]{currentUserID});
        return currentUserID.trim().equals("0");
    }

	/**
	 * <p>Method to fetch the user ID of a user via <code>id -u</code>.</p>
	 * @param userName - {@link String} - User name.
	 * @return Returns the user ID
	 * @throws Exception
	 */
	private static String getUserID(String userName) throws Exception {
        List<String> commandToBeExecuted = new ArrayList<String>();
        commandToBeExecuted.add("id");
        commandToBeExecuted.add("-u");
        if(userName != null) {
        	commandToBeExecuted.add(userName);
        }
        ProcessBuilder process = new ProcessBuilder(commandToBeExecuted);
        Process start = process.start();
        // Only the first line of output is read, and it holds the id.
        String id = new BufferedReader(new InputStreamReader(start.getInputStream())).readLine(); //No I18N
        start.waitFor();
        start.destroy();
        return id;
    }
	
	private String getHostAddress(String hostName) throws UnknownHostException{
		// Only "localhost" is resolved to an address. Any other host name is passed on unchanged.
		if((hostName != null) && (hostName.equals("localhost"))){
            return InetAddress.getByName(hostName).getHostAddress();
        }
		return hostName;
	}

	/**
	 * <p>Method to create scripts and execute it to perform migration</p>
	 * @param tableName - {@link String} - Table name to be migrated
	 * @param migrationType - {@link String} - type of migration - full, Schema-only or Data-only
	 * @return <code>true</code> if migration is successfully performed, else <code>false</code>
	 * @throws Exception
	 */
	public boolean execpgDumpAndMigrationScript(String tableName,String migrationType) throws Exception {
		
		String userName = dbParams.getProperty("username");        
		// The port here is the old server's only after startBackupPostgresServer has rewritten
		// dbParams. The new port comes from the field.
		int oldPort = (Integer)dbParams.get("Port");
		String hostName = getHostAddress((String)dbParams.get("Server"));
		String dbName = dbParams.getProperty("DBName");
		String password = decryptPassword(dbParams.getProperty("password"));
		
		Properties result = execpgDumpAndMigrationScript(userName, oldPort, newPort, hostName, tableName, dbName, password,migrationType);
		return checkForErrorDuringUpgrade(result);
	}
	
	/**
	 * <p>Method to execute migration script</p>.
	 * @param userName - {@link String} - PgSQL username
	 * @param oldPort - {@link Integer} - port number of old PgSQL where from data will be dumped.
	 * @param newPort - {@link Integer} - port number of new PgSQL where from data will be restored.
	 * @param hostName - {@link String} - Host IP address of PgSQL.
	 * @param tableName - {@link String} - table file to be migrated.
	 * @param dbName - {@link String} - DB name where table will be restored post data migration.
	 * @param password - {@link String} - PgSQL password of the corresponding username.
	 * @param migrationType - {@link String} - type of migration - full, Schema-only or Data-only
	 * @return The output from the script execution which holds the success and error msgs if any.
	 * @throws Exception
	 */
	private Properties execpgDumpAndMigrationScript(String userName,
			int oldPort,int newPort, String hostName, String tableName, String dbName,
			String password, String migrationType) throws Exception {
		
		try {
			List<String> commandList = new ArrayList<String>();				
			String quote = "";
			if(!isWindows) {
				commandList.add("sh");
			} else {
				commandList.add("cmd");
				commandList.add("/c");
				quote = "\"";
			}
			commandList.add(quote+quote+migrationScriptFile+quote);
			commandList.add(quote+userName+quote);
			commandList.add(quote+oldPort+quote);
			commandList.add(quote+hostName+quote);
			commandList.add(quote+tableName+quote);
			commandList.add(quote+dbName+quote);
			commandList.add(quote+newPort+quote);
			// The flag gets no opening quote. Its trailing quote only closes the outer cmd /c
			// quoting.
			commandList.add(migrationType+quote);
			String[] cmdArr = new String[commandList.size()];
			cmdArr = commandList.toArray(cmdArr);
			Map<String, String> envMap = new HashMap<>();
			// The password goes through the environment, not the command line. This pairs with -w
			// in the script.
			envMap.put("PGPASSWORD", password);
			Properties result = new Properties();
			try{
				result = OpmCommonUtil.getInstance().executeCommand(cmdArr,System.getProperty("server.home"),envMap,Integer.valueOf(60000));
			} catch(IOException e){
				LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : I/O error while executing command. Going to retry after 2 secs for {0}", new Object[] {System.getProperty("server.home")});
				Thread.sleep(2000);
				result = OpmCommonUtil.getInstance().executeCommand(cmdArr,System.getProperty("server.home"),envMap,Integer.valueOf(60000));
			}
			return result;
			
		} catch (Exception e) {
            LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : Exception occured while executing {0}", new Object[] {migrationScriptFile});
            throw e;
		}
	}
	
	/**
	 * <p>Identifies the error message during migration from the result object based on predefined lists 
	 * of success and error message strings.</p>
	 * @param result - {@link Properties} object - holds the data migration console output.
	 * @return <code>true</code> if no matching errorMsg is found, else <code>false</code>.
	 */
	private boolean checkForErrorDuringUpgrade(Properties result){
		List<String> errMsgList = new ArrayList<>();
		errMsgList.add(" ignored.");
		errMsgList.add("error:");
		errMsgList.add("fatal:");
		errMsgList.add("failed: could not connect to server");
		errMsgList.add("no matching tables were found");
		List<String> ignoreMsgList = new ArrayList<String>();
		ignoreMsgList.add("owner of extension");
		// Null output counts as success. Matching is case-insensitive because the output is
		// lowercased.
		String line = result.getProperty("output");
		LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : scriptOutput ::: {0}", new Object[] {line});
		try{
			if(line != null){
				for (String outputLine : line.split("\\r?\\n")) {
				boolean toIgnore = false;
				// An "owner of extension" line turns off the error checks for that line only.
				if(ignoreMsgList != null) {
					for (String ignoreMsg : ignoreMsgList) {
						if(outputLine.toLowerCase(Locale.ENGLISH).contains(ignoreMsg)) {
							toIgnore = true;
						}
					}
				}
				if(errMsgList != null && !toIgnore) {
					for (String errMsg : errMsgList) {
						if(outputLine.toLowerCase(Locale.ENGLISH).contains(errMsg)){
							LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : Error ::: {0}", new Object[] {line});
							return false;
						}
					}
				}
				}
			}
			return true;
		} catch(Exception ex){
			LOGGER.log(Level.INFO, "NFACstoreMigrationUtil : Error ::: {0}", new Object[] {ex.getMessage()});
			return false;
		}
	}	
}
