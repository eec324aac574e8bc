/*
 * Runs a standalone PostgreSQL upgrade of the database under server.home. It builds a persistence
 * DB adapter and a PGUpgradeConfig from JVM system properties and the install properties, then
 * hands both to NFAPostgreSQLUpgrade for prepare, migrate and cleanup. Only when migrate reports
 * SUCCESS does it copy files kept under PGBackup/pgsql_old into the new pgsql tree, applying mode
 * 755 on non-Windows hosts. It then starts the database, either resets the superuser password or
 * updates the cstore_fdw extension, and stops the database again. Any other outcome moves pgsql
 * aside to a PGFailure directory. The backup path, the major-update flag and the captured old
 * password are instance state set at the start of runStandAlone and read by the later steps.
 */
package com.adventnet.netflow.pgupgrade;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.operations.server.ppm.checks.NFACStoreDBHandler;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.tools.update.installer.ConsoleOut;
import com.zoho.postgres.upgrade.PGUpgradeConfig;
import com.zoho.postgres.upgrade.PGUpgradeNotifier;
import com.zoho.postgres.upgrade.PGUpgradeStatus;
import com.zoho.postgres.upgrade.PostgreSQLUpgrade;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class NFAPGLauncher {

	private String pgbackupDirPath = null;
	private final Logger logger = Logger.getLogger(NFAPGLauncher.class.getName());
	/**
	 * Computed once at class load from os.name; when true, changePermissionOfFile does nothing.
	 */
	private static boolean isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0;
	/**
	 * Set only by addCstoreEnableProperty; after a successful migration it chooses the password
	 * reset over the extension update.
	 */
	private boolean isHighPerfPgsqlMajorUpdate = false;
	/**
	 * Captured at the start of runStandAlone and later passed to updateSuperUserPasswordInDB.
	 */
	private String oldDBSuperUserPassword = null;

	/**
	 * Returns SUCCESS only when migrate reports SUCCESS and every post-migration step completes.
	 * Exceptions inside the try are printed and turn into FAILURE. Exceptions from the setup
	 * before it, such as adapter creation, propagate to the caller.
	 */
	public PGUpgradeStatus runStandAlone(Properties insProp) throws Exception{
		oldDBSuperUserPassword = System.getProperty("Old.db.password");
		// The old password is read once, and the property is then cleared so that it no longer
		// sits in the system properties.
		System.clearProperty("Old.db.password");
		// Both calls must run before the config is built: the backup path feeds setBackupLocation,
		// and the major-update flag later picks the post-install step.
		initPgsqlBakupPath();
		addCstoreEnableProperty();

		PersistenceInitializer.loadPersistenceConfigurations();
		Properties dbParamsProp = PersistenceInitializer.getDBProps(Paths.get(System.getProperty("server.home"), "conf", "database_params.conf").toString());

		Properties optionalProps = new Properties();
		optionalProps.setProperty("superuser.password", "<SUPERUSER_PASSWORD>");
		optionalProps.setProperty("test.sanity", "false");

		String adapterName = PersistenceInitializer.getConfigurationValue("DSAdapter");
		Properties adapterProps = PersistenceInitializer.getConfigurationProps(adapterName);

		// The adapter properties are cloned so that merging database_params does not alter the map
		// returned by PersistenceInitializer; on a key clash the database_params value wins.
		Properties props = (Properties)adapterProps.clone();
		props.putAll(dbParamsProp);

		DBAdapter adapter = PersistenceInitializer.createDBAdapter(props);

		adapter.initialize(props);

		String pgBuildPath = getNewPgsqlZipPath(insProp);
		logger.log(Level.INFO, "New Pgsql.7z path : {0} ", pgBuildPath);

		// Without a build location no upgrade is attempted; the adapter has already been
		// initialised, but nothing on disk has changed.
		if(pgBuildPath == null) {
			return PGUpgradeStatus.FAILURE;
		}

		ConsoleOut.println("\n\n");

		PGUpgradeNotifier pgUpgradeNotifier = new NFAPGUpgradeNotifier();

		// NFACstore.oldPgsql.version is a comma-separated list, so "9.4,10" becomes two minimum
		// versions. If that property is absent, split throws a NullPointerException before any
		// upgrade step runs.
		PGUpgradeConfig config = new PGUpgradeConfig.Builder(props)
				.setBuildLocation(pgBuildPath)
				.setBackupLocation(pgbackupDirPath)
				.setOptionalProperties(optionalProps)
				.setMinimumVersions(System.getProperty("NFACstore.oldPgsql.version").split(","))
				.setBuildVersion(System.getProperty("pgsql.patch.version"))
				.setMoveDirectoryRetries(20)
				.setSkipTableHandler("com.adventnet.netflow.pgupgrade.NFACstoreMigrationSkipHandler")
				.setUpgradeNotifier(pgUpgradeNotifier)
				.build();

		// The source adapter, pgsql home and absolute server home are set on the built config
		// rather than through the builder.
		config.setSrcDbAdapter(adapter);
		config.setDbHome(Paths.get(System.getProperty("server.home"), "pgsql").toFile());
		config.setServerHome(Paths.get(System.getProperty("server.home")).toFile().getAbsolutePath());

		PostgreSQLUpgrade upgrade = new NFAPostgreSQLUpgrade(config);

		// Starts as FAILURE, so an exception or a non-SUCCESS migrate result leaves it that way.
		PGUpgradeStatus status = PGUpgradeStatus.FAILURE;
		try {
			upgrade.prepare();
			PGUpgradeStatus mickeymigrate = upgrade.migrate();

			logger.log(Level.INFO, "NFAPGLauncher :: pgupgrade mickey status {0} ", mickeymigrate);

			// The steps run in order: ext_conf files, the cstore config permission, the conf and
			// scripts directories, then the database work. A throw at any step skips the rest and
			// leaves status FAILURE.
			if(mickeymigrate == PGUpgradeStatus.SUCCESS){

				//NetFlow products
				copyPgsqlProductConfigFiles();
				changePermissionForCstoreExt();
				copyPgsqlProductConfAndScriptDirs();
				postInstallationChangesWithDBConnection();

				status = PGUpgradeStatus.SUCCESS;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Cleanup runs whether migrate succeeded, failed or threw.
			upgrade.cleanup();
		}

		logger.log(Level.INFO, "NFAPGLauncher :: pgupgrade final status {0} ", status);

		// On failure, pgsql is moved aside only after cleanup has finished.
		if(status != PGUpgradeStatus.SUCCESS){
			renamePGSQLDirOnFailure();
		}
		ConsoleOut.println("\n");
		return status;
	}

	/**
	 * Copies conf and then scripts from the old install's backup over the new pgsql tree, merging
	 * directories and overwriting same-named files. Each copy is skipped when its source directory
	 * is missing.
	 */
	private void copyPgsqlProductConfAndScriptDirs() throws Exception{

		File source = Paths.get(pgbackupDirPath, "pgsql_old", "conf").toFile();
		File target = Paths.get(System.getProperty("server.home"), "pgsql", "conf").toFile();

		if (source.exists() && source.isDirectory()) {
			FileUtils.copyDirectory(source, target);

			// target.list() returns every top-level entry of the target, including files that came
			// with the new build, so those get 755 too. chmod -R carries the mode into
			// subdirectories.
			String[] targetFiles = target.list();

			for(String file : targetFiles) {
				changePermissionOfFile(Paths.get(target.getPath(), file).toString(), "755");
			}
		}

		source = Paths.get(pgbackupDirPath, "pgsql_old", "scripts").toFile();
		target = Paths.get(System.getProperty("server.home"), "pgsql", "scripts").toFile();

		if (source.exists() && source.isDirectory()) {
			FileUtils.copyDirectory(source, target);

			String[] targetFiles = target.list();

			for(String file : targetFiles) {
				changePermissionOfFile(Paths.get(target.getPath(), file).toString(), "755");
			}
		}
	}
	/**
	 * Copies only regular files directly inside pgsql_old/ext_conf, replacing same-named files in
	 * pgsql/ext_conf; subdirectories are skipped. Files.copy does not create parent directories,
	 * so pgsql/ext_conf must already exist or the copy throws.
	 */
	private void copyPgsqlProductConfigFiles() throws Exception {

		Path originPath = Paths.get(pgbackupDirPath, "pgsql_old", "ext_conf");
		File srcFolder = originPath.toFile();

		if(srcFolder.isDirectory()) {
			String[] files = srcFolder.list();

			for (String file : files) {
				//construct the src file
				File srcFile = new File(srcFolder, file);
				if(!srcFile.isDirectory()) {
					//copy the file content from one place to another
					logger.log(Level.INFO, "Copying {0} to pgsql/ext_conf", srcFile.getCanonicalPath());
					Files.copy(srcFile.toPath(), Paths.get(System.getProperty("server.home"), "pgsql", "ext_conf", file), StandardCopyOption.REPLACE_EXISTING);
					changePermissionOfFile(Paths.get(System.getProperty("server.home"), "pgsql", "ext_conf", file).toString(), "755");
				}
			}
		}
	}

	private void changePermissionForCstoreExt() throws IOException, InterruptedException {
		// Runs even if tt_cstore_ext.conf was not among the copied files; chmod then only logs its
		// error output, because the exit value is not read.
		changePermissionOfFile(Paths.get(System.getProperty("server.home"), "pgsql", "ext_conf", "tt_cstore_ext.conf").toString(), "755");
	}

	/**
	 * With server.home set to /opt/app this yields /opt/app/PGBackup. The same directory is given
	 * to the upgrade as its backup location and is where the pgsql_old copies are read from.
	 */
	private void initPgsqlBakupPath(){
		pgbackupDirPath = System.getProperty("server.home") + File.separator + "PGBackup";
		logger.log(Level.INFO, "Pgsql Backup directory : {0} ", pgbackupDirPath );
	}

	/**
	 * Returns null when the key is missing or empty, which makes runStandAlone return FAILURE.
	 * Otherwise the value passes through Paths.get, which throws InvalidPathException on a
	 * malformed path.
	 */
	private String getNewPgsqlZipPath(Properties insProp){
		
		String newPgZipDir = insProp.getProperty("NFAPGLauncher_NEWPG_ZIP_PATH");
		if(newPgZipDir != null && !newPgZipDir.isEmpty()){
			return Paths.get(newPgZipDir).toString();
		}
		return null;
	}

	/**
	 * Only a value that Boolean.parseBoolean accepts as true, ignoring case, selects the
	 * major-update path. A null or any other value leaves the flag false and the extension-update
	 * path in effect.
	 */
	private void addCstoreEnableProperty() {
		String isHighPerfPgsqlMajorUpdateStr = System.getProperty("isHighPerfPgsqlMajorUpdate");
		logger.log(Level.INFO, "NFAPGLauncher isHighPerfPgsqlMajorUpdate : {0} ", isHighPerfPgsqlMajorUpdateStr);
		if (Boolean.parseBoolean(isHighPerfPgsqlMajorUpdateStr)){

			logger.log(Level.INFO, "Going to invoke PGLauncher for Postgres Major Upgrade with CStore Extension creation.");
			System.setProperty("InstallCstoreExtension", "true");
			isHighPerfPgsqlMajorUpdate = true;
		}
		else {
			logger.log(Level.INFO, "Going to invoke PGLauncher for Postgres Minor Upgrade or CStore Extension update.");
		}
	}

	/**
	 * Moves pgsql to PGFailure, or to PGFailure_ plus the current millisecond count when PGFailure
	 * already exists. A failed rename is only logged.
	 */
	private void renamePGSQLDirOnFailure(){
		logger.log(Level.INFO, "NFAPGLauncher :: Renaming failed pgsql dir to prevent corruption ");
		File pgsqlDir = new File(System.getProperty("server.home") + File.separator + "pgsql");
		File pgsqlToDir = new File(System.getProperty("server.home") + File.separator + "PGFailure");
		if (pgsqlToDir.exists()) {
			pgsqlToDir = new File(System.getProperty("server.home") + File.separator + "PGFailure_" + System.currentTimeMillis());
		}
		if (!pgsqlDir.renameTo(pgsqlToDir)) {
			logger.log(Level.SEVERE, "NFAPGLauncher :: Unable to rename pgsql dir to {0}", pgsqlToDir.getAbsolutePath());
		}
	}

	/**
	 * On non-Windows hosts this runs /bin/chmod -R, so a mode of 755 on a directory also reaches
	 * everything inside it. The arguments are passed separately, so no shell parses the path.
	 */
	private void changePermissionOfFile(String path, String permission) throws IOException, InterruptedException {
		if(!isWindows) {
			logger.log(Level.INFO,"NFAPGLauncher : Change the permission for the file :: {0}", path);

			List<String> command = new ArrayList<>();
			command.add("/bin/chmod");
			command.add("-R");
			command.add(permission);
			command.add(path);

			ProcessBuilder process = new ProcessBuilder(command);

			executeProcess(process);
		}
	}

	/**
	 * Merges stderr into stdout and logs each output line before waiting, which drains the pipe so
	 * the child does not block on full output. The exit value is not read, so a failing command
	 * shows only through its logged output.
	 */
	public void executeProcess(ProcessBuilder pb) throws IOException, InterruptedException{
		pb.redirectErrorStream(true);
		Process process = pb.start();
		InputStream is = process.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		while ((line = reader.readLine()) != null) {
			logger.log(Level.INFO,line);
		}

		process.waitFor();
		process.destroy();
	}

	/**
	 * Reads the postgres row from DBCredentialsAudit through the persistence layer and opens a
	 * JDBC connection with that password to the URL from the given parser. Returns null when the
	 * row or its password is absent, or when any step throws; a throw is only printed.
	 */
	@Deprecated
	private Connection getSuperUserConnection(DBParamsParser dbParamsParser)	{
		Connection superUserConn = null;
		try	{
			String superUserName = "postgres";
			String superPassword = null;

			SelectQuery getDBUserQuery = new SelectQueryImpl(new Table("DBCredentialsAudit"));
			getDBUserQuery.addSelectColumn(new Column("DBCredentialsAudit", "*"));
			getDBUserQuery.setCriteria(new Criteria(new Column("DBCredentialsAudit", "USERNAME"), superUserName, 0));

			DataObject DBCredDO = DataAccess.get(getDBUserQuery);

			if(!DBCredDO.isEmpty()) {
				Row row =DBCredDO.getRow("DBCredentialsAudit");
				superPassword = (String)row.get("PASSWORD");
			}

			if(superPassword != null) {
				superUserConn = DriverManager.getConnection(dbParamsParser.getURL(), superUserName, superPassword);
			}

		}
		catch	(Exception e) {
			e.printStackTrace();
		}

		return superUserConn;
	}

	/**
	 * The chosen step runs only while NFACStoreDBHandler has the database started, and stopDB is
	 * attempted even when that step throws. A failure in stopDB is printed and does not replace
	 * the step's exception.
	 */
	private void postInstallationChangesWithDBConnection() throws Exception	{
		try	{
			NFACStoreDBHandler.getInstance().startDB();
			if(isHighPerfPgsqlMajorUpdate){
				updateSuperUserPasswordInDB(oldDBSuperUserPassword);
			}
			else {
				updateCstoreExtension();
			}
		}
		finally	{
			try {
				NFACStoreDBHandler.getInstance().stopDB();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false without touching the database when no old password was given. Returns true
	 * only after change_password reports success and the audit row is updated; a refused change
	 * throws.
	 */
	private boolean updateSuperUserPasswordInDB(String oldSuperUserPassword) throws Exception{
		if(oldSuperUserPassword == null || oldSuperUserPassword.isEmpty()){
			return false;
		}

		logger.log(Level.INFO, "NFAPGLauncher :: Going to change password");
		boolean isUpdated = false;
		Connection superUserConn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		try {
			// PureUtils.rootDir is joined directly to "conf", so it must already end with a file
			// separator.
			DBParamsParser dbParams = DBParamsParser.getInstance(new File(PureUtils.rootDir +"conf" +File.separator+ "database_params.conf"));

			superUserConn = getSuperUserConnection(dbParams);
			if (superUserConn == null) {
				throw new Exception("Unable to obtain postgres superuser connection for password change");
			}

			// The password is bound as a parameter and cast to TEXT before being passed to the
			// database function change_password.
			stmt = superUserConn.prepareStatement("SELECT change_password(?::TEXT)");
			stmt.setString(1, oldSuperUserPassword);
			resultSet = stmt.executeQuery();

			// The audit row is rewritten only after change_password returns true, so
			// getSuperUserConnection then reads a password the database accepts.
			if (resultSet.next() && resultSet.getBoolean(1)){
				UpdateQueryImpl query = new UpdateQueryImpl("DBCredentialsAudit");
				query.setUpdateColumn("PASSWORD", oldSuperUserPassword);
				query.setUpdateColumn("LAST_MODIFIED_TIME", new Timestamp(System.currentTimeMillis()));
				query.setCriteria(new Criteria(Column.getColumn("DBCredentialsAudit", "USERNAME"), "postgres", 0));
				DataAccess.update(query);
				isUpdated = true;
				logger.log(Level.INFO, "Cstore migration - Update password succeeded");
			}else{
				logger.log(Level.INFO, "Cstore migration - Change password failed");
				throw new Exception("postgres superuser password change was refused");
			}
		}

		finally	{
			try {

				if(resultSet!=null){
					resultSet.close();
				}
				if(stmt!=null){
					stmt.close();
				}
				if(superUserConn!=null){
					superUserConn.close();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return isUpdated;
	}

	/**
	 * Runs ALTER EXTENSION "cstore_fdw" UPDATE as the postgres superuser. With no TO clause,
	 * PostgreSQL moves the extension to the default version of the installed build. Throws when no
	 * superuser connection can be opened, and closes the statement and connection either way.
	 */
	private void updateCstoreExtension() throws Exception{
		logger.log(Level.INFO, "Going to update CStore extension");

		DBParamsParser dbParams = null;
		String alterUpgradeCstoreExt		= "ALTER EXTENSION \"cstore_fdw\" UPDATE";

		Connection superUserConn = null;
		PreparedStatement pstmt = null;

		try {
			dbParams = DBParamsParser.getInstance(new File(PureUtils.rootDir +"conf" +File.separator+ "database_params.conf"));
			logger.log(Level.INFO, "Going to execute {0}", alterUpgradeCstoreExt);

			superUserConn = getSuperUserConnection(dbParams);
			if (superUserConn == null) {
				throw new Exception("Unable to obtain postgres superuser connection for CStore extension update");
			}
			pstmt = superUserConn.prepareStatement(alterUpgradeCstoreExt);
			pstmt.executeUpdate();
			logger.log(Level.INFO, "CStore extension updated successfully");
		}
		finally	{
			try {
				if(pstmt!=null){
					pstmt.close();
				}
				if(superUserConn!=null){
					superUserConn.close();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

}
