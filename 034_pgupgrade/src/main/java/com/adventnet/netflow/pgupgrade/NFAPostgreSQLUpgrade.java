/*
 * Upgrades the bundled PostgreSQL server by overriding the base upgrade's prepare, migrate and
 * cleanup phases. prepare refuses to go on while a product-started server is still running,
 * records the installed version and empties stale extraction folders. migrate then unpacks the
 * patch archive into the backup location, checks the extracted version against the expected and
 * installed ones, settles the upgrade type, chooses a handler and delegates to it. State passes
 * through the shared PGUpgradeConfig and the startDBServer flag, so prepare must run before
 * migrate, and cleanup acts on whatever handler the config holds.
 */
package com.adventnet.netflow.pgupgrade;

import com.adventnet.db.adapter.postgres.DefaultPostgresDBInitializer;
import com.adventnet.persistence.ConfigurationParser;
import com.zoho.framework.utils.FileUtils;
import com.zoho.framework.utils.archive.SevenZipUtils;
import com.zoho.postgres.exception.UpgradeFailedException;
import com.zoho.postgres.upgrade.InstalledDBUpgrade;
import com.zoho.postgres.upgrade.PGUpgradeConfig;
import com.zoho.postgres.upgrade.PGUpgradeStatus;
import com.zoho.postgres.upgrade.PGVersion;
import com.zoho.postgres.upgrade.PipedDumpUpgrade;
import com.zoho.postgres.upgrade.PostgreSQLUpgrade;
import com.zoho.postgres.upgrade.PostgreSQLUpgradeUtil;
import com.zoho.postgres.upgrade.UpgradeType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PostgreSQLUpgrade class. This class is used to upgrade the bundled versions
 * of PostgreSQL server that supports both minor and major version migration.
 * <p>
 * A pipedDump upgrade is chosen when the DB server is started by the product
 * and the source database is PostgreSQL; otherwise an InstalledDb upgrade is used.
 * 
 * @see com.zoho.postgres.upgrade.PipedDumpUpgrade
 * @see com.zoho.postgres.upgrade.InstalledDBUpgrade
 * @see com.zoho.postgres.upgrade.PostgreSQLUpgradeUtil
 *
 */
public class NFAPostgreSQLUpgrade extends PostgreSQLUpgrade {
  private static final Logger LOGGER = Logger.getLogger(NFAPostgreSQLUpgrade.class.getName());
  /**
   * Set in prepare from the persistence configuration and read again in migrate to pick the
   * handler; it stays false if prepare has not run.
   */
  private boolean startDBServer;
  /**
   * The same object handed to the superclass, kept here so the overrides can read and update
   * versions, upgrade type and handler.
   */
  private final PGUpgradeConfig upgradeConfig;

  public NFAPostgreSQLUpgrade(PGUpgradeConfig upgradeConfig) {
    super(upgradeConfig);
    this.upgradeConfig = upgradeConfig;
  }

  @Override
  public void prepare() throws Exception {
    Path confFilePath = Paths.get(upgradeConfig.getServerHome(), "conf", "Persistence", "persistence-configurations.xml");
    ConfigurationParser cp = new ConfigurationParser(confFilePath.toString());
    // parseBoolean yields false for a missing key or any value other than "true", so the
    // running-server check below only happens when the product starts the server itself.
    startDBServer = Boolean.parseBoolean(cp.getConfigurationValue("StartDBServer"));
    if (startDBServer && upgradeConfig.getSrcDbAdapter().getDBType().equalsIgnoreCase("postgres")) {
      Properties srcDbParams = upgradeConfig.getSrcDbParams();
      // A true status means a server still answers on the source host, port and user, and
      // migrating files under a live server is refused by aborting here.
      if (((DefaultPostgresDBInitializer) upgradeConfig.getSrcDbAdapter().getDBInitializer()).checkServerStatus(srcDbParams.getProperty("Server"), ((Integer) srcDbParams.get("Port")).intValue(), srcDbParams.getProperty("username"))) {
        throw new Exception("PostgreSQL Server was not stopped properly");
      }
    }
    // Read from the existing DB home before any extraction, so it reflects the version currently
    // installed.
    upgradeConfig.setOldVersion(new PGVersion(PostgreSQLUpgradeUtil.getPostgresVersion(upgradeConfig.getDbHome().getAbsolutePath())));
    if (upgradeConfig.getBuildVersion() == null) {
      throw new Exception("Skipping pgsql migration..the patch version not specified in the genpatch xml ");
    }
    // A fresh backup location is created, and the mkdirs result is only logged. An existing one
    // has pgsql_old and pgsql removed so leftovers cannot mix with the new extraction.
    if (!new File(upgradeConfig.getBackupLocation()).exists()) {
      LOGGER.log(Level.INFO, "Creating Backup Location :: {0}", Boolean.valueOf(new File(upgradeConfig.getBackupLocation()).mkdirs()));
    } else {
      File pgsqlOld = new File(upgradeConfig.getBackupLocation() + File.separator + "pgsql_old");
      FileUtils.deleteDir(pgsqlOld);
      File pgsql = new File(upgradeConfig.getBackupLocation() + File.separator + "pgsql");
      FileUtils.deleteDir(pgsql);
    }
  }

  @Override
  public PGUpgradeStatus migrate() throws Exception {
    Class.forName("org.postgresql.Driver");
    // When the DB home does not exist, the skip checks below are bypassed and the archive is
    // extracted anyway.
    if (upgradeConfig.getDbHome().exists()) {
      LOGGER.log(Level.INFO, "Current Postgres version before DB migration ::: {0}", upgradeConfig.getOldVersion().version());
      // With the same version and both system properties true, execution falls through to perform
      // an upgrade that refreshes the CStore extension. Otherwise a known old version with
      // canMigrate false ends the phase as a success.
      if ((null != upgradeConfig.getOldVersion().version()) && upgradeConfig.getOldVersion().version().equals(upgradeConfig.getBuildVersion().version()) && Boolean.parseBoolean(System.getProperty("isHighPerfPgsqlSameVersion")) && Boolean.parseBoolean(System.getProperty("isHighPerfCStoreNeedsUpdate"))) {
        LOGGER.log(Level.INFO, "PostgreSQL old version {0} & new version {1} is same. HighPerf CStore extension needs to be updated", new Object[]{upgradeConfig.getOldVersion().version(), upgradeConfig.getBuildVersion().version()});
      } else if ((null != upgradeConfig.getOldVersion().version()) && (!upgradeConfig.canMigrate())) {
        LOGGER.info("Postgres database already migrated/canMigrate() returned false, hence ignoring DB migration steps.");
        return PGUpgradeStatus.SUCCESS;
      }
      // An inaccessible DB home only prints a stack trace and returns SUCCESS, so callers see the
      // migration as done.
      if (!upgradeConfig.isAccessible()) {
        new Exception("Postgres database migration skipped, dbHome located outside of the serverHome.").printStackTrace();
        return PGUpgradeStatus.SUCCESS;
      }
    }
    // extractZip clears backup/pgsql and unpacks the archive there, which is the folder the new
    // version is read from next.
    extractZip(upgradeConfig.getBuildLocation(), upgradeConfig.getBackupLocation());

    PGVersion newPGVersion = new PGVersion(PostgreSQLUpgradeUtil.getPostgresVersion(upgradeConfig.getBackupLocation() + File.separator + "pgsql"));
    upgradeConfig.setNewVersion(newPGVersion);
    // The check uses contains rather than equals, so an expected "10.12" is accepted for an
    // extracted "10.12.1". The notifier is told before the throw so listeners get the PREPARING
    // message.
    if (!newPGVersion.version().contains(upgradeConfig.getBuildVersion().version())) {
      String message = "Skipping pgsql migration. The patch version [" + newPGVersion.version() + "] in the ppm is not the expected pgsql version {" + upgradeConfig.getBuildVersion().version() + "} specified.";
      upgradeConfig.getUpgradeNotifier().notify(PGUpgradeStatus.PREPARING, message, new Object[0]);
      throw new Exception(message);
    }
    UpgradeType tempUpgradeType = PostgreSQLUpgradeUtil.getUpgradeType(newPGVersion, upgradeConfig.getOldVersion());
    LOGGER.log(Level.INFO, "Mickey Upgrade Type :: {0}", tempUpgradeType);
    // SAME is promoted to MINOR under the same two properties as the earlier check, so the handler
    // still runs to update the extension.
    if (tempUpgradeType == UpgradeType.SAME && Boolean.parseBoolean(System.getProperty("isHighPerfPgsqlSameVersion")) && Boolean.parseBoolean(System.getProperty("isHighPerfCStoreNeedsUpdate"))) {
      LOGGER.log(Level.INFO, "Postgres version is same, HighPerf CStore extension needs to be updated");
      tempUpgradeType = UpgradeType.MINOR;
    }
    upgradeConfig.setUpgradeType(tempUpgradeType);
    LOGGER.log(Level.INFO, "Final Upgrade Type :: {0}", upgradeConfig.getUpgradeType());
    // SAME, and any type without a case such as MINOR, falls through to handler selection. INVALID
    // ends with success and LOWER notifies and aborts.
    switch (upgradeConfig.getUpgradeType()) {
      case SAME:
        break;
      case INVALID:
        LOGGER.info("Skipping data folder migration since migration is supported only for bundled pgsql.");
        return PGUpgradeStatus.SUCCESS;
      case LOWER:
        String message = "Skipping pgsql migration..the patch version [" + newPGVersion.version() + "] is older to the current version [" + upgradeConfig.getOldVersion().version() + "]";
        upgradeConfig.getUpgradeNotifier().notify(PGUpgradeStatus.PREPARING, message, new Object[0]);
        throw new Exception(message);
    }
    String dbName = upgradeConfig.getSrcDbAdapter().getDBType();
    // A handler is chosen only when the config has none. PipedDumpUpgrade is used only for a
    // product-started postgres source, and InstalledDBUpgrade otherwise.
    if (upgradeConfig.getUpgradeHandler() == null) {
        if (startDBServer && dbName.equalsIgnoreCase("postgres")) {
            upgradeConfig.setUpgradeHandlerClass(PipedDumpUpgrade.class.getName());
        } else if (dbName.equalsIgnoreCase("mysql") || dbName.equalsIgnoreCase("mssql")) {
            upgradeConfig.setUpgradeHandlerClass(InstalledDBUpgrade.class.getName());
        } else {
            upgradeConfig.setUpgradeHandlerClass(InstalledDBUpgrade.class.getName());
        }
    }
    // The handler's status becomes the result of migrate.
    return upgradeConfig.getUpgradeHandler().doUpgrade(upgradeConfig);
  }

  @Override
  public void cleanup() throws UpgradeFailedException {
    upgradeConfig.getUpgradeHandler().cleanup();
  }

  /**
   * Makes the archive and the 7z binary executable, removes any existing pgsql under destDir, then
   * unpacks. A nonzero 7z status becomes an IOException, and every failure is logged before being
   * rethrown unchanged.
   */
  private void extractZip(String zipFileName, String destDir) throws InterruptedException, IOException {
    try {
      PostgreSQLUpgradeUtil.changePermissionOfFile(zipFileName, "755");
      PostgreSQLUpgradeUtil.changePermissionOfFile(SevenZipUtils.get7zPath(), "755");
      File zipFile = new File(zipFileName);
      LOGGER.log(Level.INFO, "Zip file to be extracted ::: {0}", zipFileName);
      LOGGER.log(Level.INFO, "Destination directory    ::: {0}", destDir);
      LOGGER.log(Level.INFO, "Is zip file exists ::: {0}", zipFile.exists());
    // Deletion happens before the existence check, so a missing archive still leaves destDir
    // without a pgsql folder.
    if (new File(destDir, "pgsql").exists()) {
      FileUtils.deleteDir(new File(destDir, "pgsql"));
    }
    if (!zipFile.exists()) {
      throw new FileNotFoundException("Postgres patch zip file not found. [" + zipFile.getAbsolutePath() + "]" );
    }
      int status = SevenZipUtils.unZip(zipFile, new File(destDir), null, null);
      LOGGER.log(Level.INFO, "Zip File [{0}] extracted with status [{1}]", new Object[]{zipFileName, Integer.valueOf(status)});
      if (status != 0) {
        throw new IOException("Postgres patch zip extraction failed with status [" + status + "] for [" + zipFile.getAbsolutePath() + "]");
      }
    } catch (InterruptedException | IOException ex) {
      LOGGER.log(Level.SEVERE, "Exception occurred while extracting zip", ex);
      throw ex;
    }
  }
}
