/*
 * Drives a standalone PostgreSQL upgrade of the server's bundled pgsql. runStandAlone reads the
 * old superuser password from a system property, sets the backup path and the cstore property, and
 * builds a source DBAdapter from the persistence configuration merged with
 * conf/database_params.conf. It then hands a PGUpgradeConfig to PostgreSQLUpgrade for prepare,
 * migrate and cleanup. On success, product files are copied from the backup's pgsql_old tree into
 * the new pgsql, chmod is run on non-Windows hosts, and the saved password is applied through a
 * superuser connection. Any status other than SUCCESS moves the pgsql directory aside.
 */
package com.adventnet.netflow.pgupgrade;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.persistence.DBHealthPreCheck;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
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

public class NFAPGLauncher
{

    /**
     * Set only by initPgsqlBakupPath to <server.home>/PGBackup. The upgrade config and every copy
     * step read it, so it is null until runStandAlone has called initPreInvoke.
     */
    private String pgbackupDirPath = null;
    private final Logger logger = Logger.getLogger(NFAPGLauncher.class.getName());
    /**
     * Computed once when the class loads, matched case-insensitively in the English locale, so any
     * os.name containing "windows" counts. When true, changePermissionOfFile does nothing.
     */
    private static boolean isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0;
    
    public PGUpgradeStatus runStandAlone(final Properties insProp) throws Exception {
        // The password is read and then cleared before anything else, so it lives only in this
        // local and is not left in the JVM's system properties for the rest of the run.
        final String oldDBSuperUserPassword = System.getProperty("Old.db.password");
        System.clearProperty("Old.db.password");
        this.initPreInvoke();
        PersistenceInitializer.loadPersistenceConfigurations();
        final Properties srcDbParams = PersistenceInitializer.getDBProps(Paths.get(System.getProperty("server.home"), "conf", "database_params.conf").toString());
        final Properties properties = new Properties();
        properties.setProperty("superuser.password", "<SUPERUSER_PASSWORD>");
        properties.setProperty("test.sanity", "false");
        final String adapterType = PersistenceInitializer.getConfigurationValue("DSAdapter");
        final Properties configurationProps = PersistenceInitializer.getConfigurationProps(adapterType);
        // Cloned so that merging the file's parameters does not change the Properties held by
        // PersistenceInitializer. Keys from database_params.conf override the adapter defaults.
        final Properties dbProps = (Properties)configurationProps.clone();
        dbProps.putAll(srcDbParams);
        final DBAdapter srcDbAdapter = PersistenceInitializer.createDBAdapter(dbProps);
        srcDbAdapter.initialize(dbProps);
        final String newPgZipPath = this.getNewPgsqlZipPath(insProp);
        this.logger.log(Level.INFO, "New Pgsql.7z path : {0} ", newPgZipPath);
        // With no zip path in insProp this returns FAILURE before the upgrade object exists, so
        // neither cleanup nor the failure rename runs.
        if (newPgZipPath == null) {
            return PGUpgradeStatus.FAILURE;
        }
        final PGUpgradeNotifier nfaPgUpgradeNotifier = new NFAPGUpgradeNotifier();
        // The minimum version and the build version come from insProp keys, and a missing key
        // passes null to the builder. The skip handler is named by class, and migration progress
        // goes to NFAPGUpgradeNotifier.
        final PGUpgradeConfig upgradeConfig = new PGUpgradeConfig.Builder(dbProps).setBuildLocation(newPgZipPath).setBackupLocation(this.pgbackupDirPath).setOptionalProperties(properties).setMinimumVersions(new String[] { insProp.getProperty("NFACstore.oldPgsql.version") }).setBuildVersion(insProp.getProperty("pgsql.patch.version")).setMoveDirectoryRetries(20).setSkipTableHandler("com.adventnet.netflow.pgupgrade.NFACstoreMigrationSkipHandler").setUpgradeNotifier(nfaPgUpgradeNotifier).build();
        upgradeConfig.setSrcDbAdapter(srcDbAdapter);
        upgradeConfig.setDbHome(Paths.get(System.getProperty("server.home"), "pgsql").toFile());
        upgradeConfig.setServerHome(Paths.get(System.getProperty("server.home")).toFile().getAbsolutePath());
        final PostgreSQLUpgrade postgreSQLUpgrade = new PostgreSQLUpgrade(upgradeConfig);
        PGUpgradeStatus status = PGUpgradeStatus.FAILURE;
        try {
            postgreSQLUpgrade.prepare();
            status = postgreSQLUpgrade.migrate();
            // The follow-up steps run only on SUCCESS, in this order. Files go into the new pgsql
            // first, then the password step starts the database. An exception here, or a given old
            // password that could not be set again, makes the status FAILURE.
            if (status == PGUpgradeStatus.SUCCESS) {
                this.copyPgsqlProductConfigFiles();
                this.changePermissionForCstoreExt();
                this.copyPgsqlProductConfAndScriptDirs();
                if (!this.updateSuperUserPasswordInDB(oldDBSuperUserPassword) && oldDBSuperUserPassword != null && !oldDBSuperUserPassword.isEmpty()) {
                    status = PGUpgradeStatus.FAILURE;
                }
            }
        }
        catch (Exception e) {
            // If prepare, migrate or a follow-up step throws, status is FAILURE.
            status = PGUpgradeStatus.FAILURE;
            e.printStackTrace();
        }
        finally {
            // Runs whether migrate succeeded, returned another status or threw.
            postgreSQLUpgrade.cleanup();
        }
        this.logger.log(Level.INFO, "NFAPGLauncher :: pgupgrade status = " + status);
        // The rename runs after cleanup, so a failed upgrade leaves no pgsql directory in place.
        // The failed one is kept under a PGFailure name.
        if (status != PGUpgradeStatus.SUCCESS) {
            this.renamePGSQLDirOnFailure();
        }
        return status;
    }
    
    /**
     * Copies the conf and scripts directories from the backed-up pgsql_old into the new pgsql and
     * skips either one that is absent. It then runs chmod -R 755 on each top-level entry of the
     * destination, including entries that were there before the copy.
     */
    private void copyPgsqlProductConfAndScriptDirs() throws Exception {
        File srcDir = Paths.get(this.pgbackupDirPath, "pgsql_old", "conf").toFile();
        File dstDir = Paths.get(System.getProperty("server.home"), "pgsql", "conf").toFile();
        if (srcDir.exists() && srcDir.isDirectory()) {
            FileUtils.copyDirectory(srcDir, dstDir);
            String[] confFiles = dstDir.list();
            for (String confFile : confFiles) {
                this.changePermissionOfFile(Paths.get(dstDir.getPath(), confFile).toString(), "755");
            }
        }
        srcDir = Paths.get(this.pgbackupDirPath, "pgsql_old", "scripts").toFile();
        dstDir = Paths.get(System.getProperty("server.home"), "pgsql", "scripts").toFile();
        if (srcDir.exists() && srcDir.isDirectory()) {
            FileUtils.copyDirectory(srcDir, dstDir);
            String[] confFiles = dstDir.list();
            for (String confFile : confFiles) {
                this.changePermissionOfFile(Paths.get(dstDir.getPath(), confFile).toString(), "755");
            }
        }
    }
    
    /**
     * Copies only the regular files at the top level of pgsql_old/ext_conf, replacing same-named
     * files in the new ext_conf; subdirectories are skipped. If the source is not a directory,
     * nothing happens. The target ext_conf must already exist, or Files.copy throws.
     */
    private void copyPgsqlProductConfigFiles() throws Exception {
        final Path src = Paths.get(this.pgbackupDirPath, "pgsql_old", "ext_conf");
        final File srcDir = src.toFile();
        if (srcDir.isDirectory()) {
            String[] confFiles;
            for (int length = (confFiles = srcDir.list()).length, i = 0; i < length; ++i) {
                final String confFile = confFiles[i];
                final File srcFile = new File(srcDir, confFile);
                if (!srcFile.isDirectory()) {
                    this.logger.log(Level.INFO, "Copying {0} to pgsql/ext_conf", srcFile.getCanonicalPath());
                    Files.copy(srcFile.toPath(), Paths.get(System.getProperty("server.home"), "pgsql", "ext_conf", confFile), StandardCopyOption.REPLACE_EXISTING);
                    this.changePermissionOfFile(Paths.get(System.getProperty("server.home"), "pgsql", "ext_conf", confFile).toString(), "755");
                }
            }
        }
    }
    
    /**
     * Sets mode 755 on tt_cstore_ext.conf in the new ext_conf, whether or not the file came from
     * the backup.
     */
    private void changePermissionForCstoreExt() throws IOException, InterruptedException {
        this.changePermissionOfFile(Paths.get(System.getProperty("server.home"), "pgsql", "ext_conf", "tt_cstore_ext.conf").toString(), "755");
    }
    
    private void initPgsqlBakupPath() {
        this.pgbackupDirPath = System.getProperty("server.home") + File.separator + "PGBackup";
        this.logger.log(Level.INFO, "Pgsql Backup directory : {0} ", this.pgbackupDirPath);
    }
    
    /**
     * Returns null for a missing or empty value, which runStandAlone treats as failure. Any other
     * value is returned as given, passed through Paths.
     */
    private String getNewPgsqlZipPath(final Properties insProp) {
        final String newPgZipDir = insProp.getProperty("NFAPGLauncher_NEWPG_ZIP_PATH");
        if (newPgZipDir != null && !newPgZipDir.isEmpty()) {
            return Paths.get(newPgZipDir).toString();
        }
        return null;
    }
    
    /**
     * This is a JVM-wide system property, and it stays set for the rest of the process.
     */
    private void addCstoreEnableProperty() {
        System.setProperty("InstallCstoreExtension", "true");
    }
    
    /**
     * Moves <server.home>/pgsql to PGFailure. If PGFailure already exists, the target is
     * PGFailure_ plus the current milliseconds, so earlier failures are kept. If renameTo fails,
     * the failure is only logged.
     */
    private void renamePGSQLDirOnFailure() {
        this.logger.log(Level.INFO, "NFAPGLauncher :: Renaming failed pgsql dir to prevent corruption ");
        final File pgsqlDir = new File(System.getProperty("server.home") + File.separator + "pgsql");
        File pgsqlToDir = new File(System.getProperty("server.home") + File.separator + "PGFailure");
        if (pgsqlToDir.exists()) {
            pgsqlToDir = new File(System.getProperty("server.home") + File.separator + "PGFailure_" + System.currentTimeMillis());
        }
        if (!pgsqlDir.renameTo(pgsqlToDir)) {
            this.logger.log(Level.SEVERE, "NFAPGLauncher :: Unable to rename {0} to {1}", new Object[] { pgsqlDir.getAbsolutePath(), pgsqlToDir.getAbsolutePath() });
        }
    }
    
    /**
     * Must run first in runStandAlone, because the upgrade config and the copy steps read the
     * backup path.
     */
    private void initPreInvoke() {
        this.initPgsqlBakupPath();
        this.addCstoreEnableProperty();
    }
    
    /**
     * Runs chmod -R with the given mode on the path and waits for it to finish. On Windows it
     * returns without doing anything.
     */
    private void changePermissionOfFile(final String filePath, final String permission) throws IOException, InterruptedException {
        if (!NFAPGLauncher.isWindows) {
            this.logger.log(Level.INFO, "NFAPGLauncher : Change the permission for the file :: {0}", filePath);
            final List<String> commandList = new ArrayList<String>();
            commandList.add("chmod");
            commandList.add("-R");
            commandList.add(permission);
            commandList.add(filePath);
            final ProcessBuilder process = new ProcessBuilder(commandList);
            this.executeProcess(process);
        }
    }
    
    /**
     * Merges stderr into stdout and logs each output line, reading until the stream ends before
     * waiting, so the child cannot stall on a full output pipe. A non-zero exit code does not
     * throw.
     */
    public void executeProcess(final ProcessBuilder processBuilder) throws IOException, InterruptedException {
        processBuilder.redirectErrorStream(true);
        final Process process = processBuilder.start();
        final InputStream is = process.getInputStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        while ((line = reader.readLine()) != null) {
            this.logger.log(Level.INFO, line);
        }
        process.waitFor();
        process.destroy();
    }
    
    @Deprecated
    private Connection getSuperUserConnection(final DBParamsParser dbParser) {
        Connection conn = null;
        try {
            String superUserPass = null;
            final SelectQuery sq = new SelectQueryImpl(new Table("DBCredentialsAudit"));
            sq.addSelectColumn(new Column("DBCredentialsAudit", "*"));
            sq.setCriteria(new Criteria(new Column("DBCredentialsAudit", "USERNAME"), "postgres", 0));
            final DataObject dObject = DataAccess.get(sq);
            if (!dObject.isEmpty()) {
                final Row row = dObject.getRow("DBCredentialsAudit");
                superUserPass = (String) row.get("PASSWORD");
            }
            if (superUserPass != null) {
                conn = DriverManager.getConnection(dbParser.getURL(), "postgres", superUserPass);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }
    
    /**
     * Returns false for a null or empty password without touching the database. Otherwise it
     * starts the database, connects as postgres with the stored password and calls change_password
     * on the server. Only when that returns true does it write the new password and the current
     * time into DBCredentialsAudit. The finally block closes the JDBC objects and stops the
     * database on every path, including the early false return.
     */
    private boolean updateSuperUserPasswordInDB(final String superUserPass) {
        if (superUserPass == null || superUserPass.isEmpty()) {
            return false;
        }
        Connection superUserConn = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            // The database must be running before the superuser connection can be opened.
            DBHealthPreCheck.getInstance().startDB();
            final DBParamsParser dbParser = DBParamsParser.getInstance(new File(PureUtils.rootDir + "conf" + File.separator + "database_params.conf"));
            superUserConn = this.getSuperUserConnection(dbParser);
            if (superUserConn == null) {
                throw new Exception("Unable to obtain postgres superuser connection for password change");
            }
            stmt = superUserConn.prepareStatement("SELECT change_password(?::TEXT)");
            stmt.setString(1, superUserPass);
            resultSet = stmt.executeQuery();
            // An empty result or a false result returns false and leaves DBCredentialsAudit
            // unchanged.
            if (!resultSet.next() || !resultSet.getBoolean(1)) {
                return false;
            }
            this.logger.log(Level.INFO, "Cstore migration - Change password succeded");
            final UpdateQueryImpl updateQuery = new UpdateQueryImpl("DBCredentialsAudit");
            updateQuery.setUpdateColumn("PASSWORD", superUserPass);
            updateQuery.setUpdateColumn("LAST_MODIFIED_TIME", new Timestamp(System.currentTimeMillis()));
            updateQuery.setCriteria(new Criteria(Column.getColumn("DBCredentialsAudit", "USERNAME"), "postgres", 0));
            DataAccess.update(updateQuery);
            this.logger.log(Level.INFO, "Cstore migration - Update password succeded");
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (superUserConn != null) {
                    superUserConn.close();
                }
                DBHealthPreCheck.getInstance().stopDB();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }
    
}
