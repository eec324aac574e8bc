/*
 * Detects the cstore_fdw extension on a PostgreSQL database and turns column-store raw-flow
 * storage and DPI on or off according to the license. initializeCstore runs the startup path: it
 * checks the extension, creates the setup tables, applies the license, rebuilds the raw storage
 * and starts the migration threads. checkAndDisableCstore can later switch both features off but
 * never on. The feature flags and the cached version strings are static, so every caller shares
 * the same state. getInstance lazily creates one shared object using double-checked locking.
 */
package com.adventnet.netflow.cstore;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.utils.DPIConfHandler;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.NetFlowWriter;
import com.adventnet.netflow.flow.util.RawDump;
import com.adventnet.netflow.pgupgrade.NFACstoreMigrationHandler;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.vwmigration.NFAVWCstoreMigrationHandler;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class CstoreUtil  {
  private static CstoreUtil instance;
  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
  /**
   * isCstoreDPI and isCstoreRaw are set true only in initializeCstore and set false only in
   * checkAndDisableCstore.
   */
  private static boolean isCstoreDPI = false;
  private static boolean isCstoreRaw = false;
  private static boolean isCstoreInstalled = false;
  /**
   * Read once when the class loads. It is true only when the CSTORE_QUERY_DEBUG system property is
   * "true".
   */
  public static boolean isCstoreQueryDebugEnabled = Boolean.parseBoolean(System.getProperty("CSTORE_QUERY_DEBUG", "false"));
  public static final String CSTORE_ENABLED_STR = "CstoreEnabled";
  public static final String HIGHPERF_VERSION_STR = "HighPerfVersion";
  
  public static final String CREATE_TABLE_IF_NOT_EXIST = "CREATE FOREIGN TABLE IF NOT EXISTS ";
  public static final String CREATE_CSTORE_SERVER = " SERVER CSTORE_SERVER";
  public static final String DROP_TABLE_IF_EXISTS = "DROP FOREIGN TABLE IF EXISTS ";
  public static final int CSTORE_MAX_ROW_COUNT = 100000000;
  public static final int CSTORE_MAX_DPI_ROW_COUNT = 100000000;
  /**
   * "NA" means the extension version has not been found yet. getCstoreVersion keeps querying for
   * it while the value is still "NA".
   */
  public static String cstoreVersion = "NA";
  /**
   * "NA" means the property has not been read yet. An empty string means it was read and was
   * blank.
   */
  public static String highperfVersion = "NA";
  
  private static String highPerfSupportedVersionToInstall = "50100";
  
  private CstoreUtil() {
  }
  
  public static CstoreUtil getInstance() {
        // The first check is done without a lock for speed. The second check inside the lock stops
        // two threads from each creating an instance.
        if (instance != null) {
            return instance;
        }
        synchronized (CstoreUtil.class) {
            if (instance == null) {
                instance = new CstoreUtil();
            }
            return instance;
        }
    }
  
  public static boolean isCstoreDPI(){
    return isCstoreDPI;
  }
  
  public static boolean isCstoreRaw(){
    return isCstoreRaw;
  }
  
  
  /**
   * Initializes Cstore on a PgSQL installation that has the cstore_fdw extension.
   * Creates the Cstore meta and config tables if needed.
   * License check is made for DPI and rawdata cstore addon.
   * For Cstore raw, the system property CstoreEnabled is set to true,
   * the flow instance and temp files are reinitialized and the raw dump is initialized.
   */
  public void initializeCstore() {
    // If the database is not PgSQL, cstore is irrelevant.
    if(NetFlowUtil.dbType != 0) {
      nfLogger.log(Level.INFO, "This is not a Pgsql installation, Cstore can't be enabled.");
      return;
    }

    // Without the cstore_fdw extension there is nothing to initialize.
    String cstoreVer = getCstoreVersion();
    nfLogger.log(Level.INFO, "Installed HighPerf version:{0} Cstore version: {1}", new Object[]{getHighPerfVersion(), cstoreVer});

    if("NA".equals(cstoreVer)) {
      return;
    }

    // Set as soon as the extension is found, before the manual-disable and license checks that can
    // end the method early.
    isCstoreInstalled = true;
    // The copy_protocolmap trigger is used as the sign that setup has already run. While the
    // trigger is absent, the DPI meta table and the config tables are created on every call.
    String latestTriggerInstalled ="select tgname from pg_trigger where tgname='copy_protocolmap'";
    Object latestRun = DBQueryUtil.getInstance().executeQueryForSingleValue(latestTriggerInstalled,null);
    if(latestRun == null){
    CstoreDPIUtil.getInstance().createDPIMetaTable();
    CstoreInitUtil.getInstance().addCstoreConfigTables();
    }

    // Returning here skips every license check, so neither feature flag is set and no migration
    // thread starts.
    if(Boolean.parseBoolean(System.getProperty("NFA_CSTORE_MANUAL_DISABLE", "false"))){
      nfLogger.log(Level.INFO, "Cstore is disabled manually");
      NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "false");
      return;
    }    

    if(LicenseFrameWorkAPI.getInstance().isNetFlowCstoreRawAddonEnabled()) {
      // The property defaults to true, so the raw retain period becomes 4320 hours (180 days)
      // unless it is turned off.
      if(Boolean.parseBoolean(System.getProperty("NFA_UPDATE_RAW_RETAIN_PERIOD", "true"))){
    	  NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "4320");
      }
      NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "true");
      isCstoreRaw = true;
      // The flag and table names are set first. The flow instance, temp files and raw dump that
      // follow are then rebuilt with cstore raw already marked on.
      NetFlowTables.initCstoreTableNames();
      nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) - Changing FlowInstance & Reinitializing table structure");
      NetFlowUtil.getInstance().setFSInstance();
      NetFlowWriter.reInitTempFiles();
      RawDump dumper = new RawDump();
      dumper.initializeRawDump();
    }else {
      nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) is not available in license.xml, RawData will not be collected in CStore.");
      NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "false");
    }
	// This check runs whether or not the raw addon is licensed. A new thread is started on each
	// call while the status is not complete.
	if (!NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_CSTORE_MIGRATION_COMPLETED")) {
        Thread cstoreRawMigrationThread = new Thread(NFACstoreMigrationHandler.getInstance(), "CStoreMigrationThread");
        cstoreRawMigrationThread.start();
    }
    
    // checkAndDisableCstore later clears this flag using the opposite test (count below 1).
    if(LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20) > 0){
      isCstoreDPI = true;
      nfLogger.log(Level.INFO, "DPI Addon Enabled");
    }else {
      nfLogger.log(Level.INFO, "DPI Addon is not available in license.xml, DPI is disabled.");
    }
    DPIConfHandler.getDPIEnDis();
    // This call does nothing unless the cstore migration is already recorded as complete.
    startVWtoCStoreDataMigration();
    
  }
  
  public void checkAndDisableCstore(){
    if(!isCstoreInstalled){
      nfLogger.log(Level.INFO, "Cstore is not installed");
      return;
    }
    // Reverses the raw branch of initializeCstore: it clears the flag, rebuilds the flow instance,
    // temp files and raw dump, and then caps retention.
    if(isCstoreRaw && !LicenseFrameWorkAPI.getInstance().isNetFlowCstoreRawAddonEnabled()){
      nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) is not available in license.xml, Disabling CstoreRaw");
      NetFlowUtil.getInstance().updateSystemProp(CSTORE_ENABLED_STR, "false");
      isCstoreRaw = false;
      NetFlowUtil.getInstance().setFSInstance();
      NetFlowWriter.reInitTempFiles();
      RawDump dumper = new RawDump();
      dumper.initializeRawDump();
      updateRawRetainPeriod();
    }
    if(isCstoreDPI && LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20) < 1){
      nfLogger.log(Level.INFO, "DPI is not available in license.xml, Disabling DPI");
      isCstoreDPI = false;
    }
  }

	// When cstore raw gets disabled, the amount of raw data is limited to 168 hours or less (7x24)
	private void updateRawRetainPeriod()
	{
		// The system property is set before the table update. If the update fails, the property is
		// still 168.
		NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "168");
		try
		{
			int rawRetainPeriod = 0;
			SelectQuery sq = new SelectQueryImpl(new Table("NetFlow_Properties"));
			sq.addSelectColumn(new Column("NetFlow_Properties", "*"));
			DataObject dObj = DataAccess.get(sq);
			if(dObj != null && dObj.containsTable("NetFlow_Properties"))
			{
				// Only the first row of NetFlow_Properties is read and changed.
				Row row = dObj.getFirstRow("NetFlow_Properties");
				// A null RAW_CLEANUP_HOURS fails the unboxing to int and ends up in the catch
				// block.
				rawRetainPeriod = (Integer)row.get("RAW_CLEANUP_HOURS");
				// Example: a stored value of 4320 is lowered to 168. A stored value of 100 is left
				// unchanged.
				if(rawRetainPeriod > 168){
					row.set("RAW_CLEANUP_HOURS", 168);
					dObj.updateRow(row);
					DataAccess.update(dObj);
				}
			}
		}
		catch (Exception ex)
		{
			// The error is printed and not rethrown, so checkAndDisableCstore carries on normally.
			ex.printStackTrace();
		}
	}

	
	public boolean isCstoreInstalled(){
	  return isCstoreInstalled;
	}

  public void stopCstore(){
    // Only DPI dumping is stopped here. Raw cstore state is left as it is.
    if(isCstoreDPI()){
      DPIDataDumper.getInstance().setDPIDisableEnable(false);
    }
  }
 
  public String getCstoreVersion() {
    // Once a version has been read, the cached value is returned without a query. If the extension
    // is absent the value stays "NA", and each later call queries again.
    if(cstoreVersion.equals("NA") && NetFlowUtil.dbType == 0) {
      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      try {
        conn = RelationalAPI.getInstance().getConnection();
        stmt = conn.createStatement();
        rs = stmt.executeQuery("select extversion from pg_extension where extname = 'cstore_fdw'");
        if(rs.next()) {
          cstoreVersion = rs.getString(1);
        }
      } catch(Exception e) {
        e.printStackTrace();
      } finally {
        // Each resource is closed in its own try block, so a failure closing one does not stop the
        // others from closing.
        try {
          if(rs != null)
          {
            rs.close();
          }
        } catch(Exception e) {
          e.printStackTrace();
        }
        try {
          if(stmt != null)
          {
            stmt.close();
          }
        } catch(Exception e) {
          e.printStackTrace();
        }
        try {
          if(conn != null)
          {
            conn.close();
          }
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
      return cstoreVersion;
    }
    return cstoreVersion;
  }
  
  public String getHighPerfVersion() {
    if(!"NA".equals(highperfVersion)) {
      // A blank cached value, recorded after a blank property, returns "NA" without reading the
      // property again.
      return StringUtils.isNotBlank(highperfVersion) ? highperfVersion : "NA";
    }
    String temp = NetFlowUtil.getInstance().getSystemProp(HIGHPERF_VERSION_STR);
    if(StringUtils.isNotBlank(temp)) {
      // The property is split into major, minor and patch parts, with the last three characters as
      // the patch. For example, "50100" gives "5", "0" and "100", which makes "5.0.100". Any value
      // shorter than four characters cannot be split this way.
      int patchPosition = temp.length() - 3;
      int minorPosition = patchPosition - 1;
      int majorPosition = 0;
      highperfVersion = temp.substring(majorPosition, minorPosition) + "." + temp.substring(minorPosition, patchPosition) + "." + temp.substring(patchPosition);
    }else {
      highperfVersion = "";
    }
    return StringUtils.isNotBlank(highperfVersion) ? highperfVersion : "NA";
  }
  
  public String getHighPerfSupportedVersionToInstall() {
    return highPerfSupportedVersionToInstall;
  }
  
  public int getHighPerfBuildNum() {
    // Read fresh on every call, with no caching. Example: "50100" returns 50100. A value that is
    // not numeric throws NumberFormatException.
    String temp = NetFlowUtil.getInstance().getSystemProp(HIGHPERF_VERSION_STR);
    if(StringUtils.isNotBlank(temp)) {
      return Integer.valueOf(temp);
    }    
    return 0;
  }
  
  /**
   * Once set, this flag is never reset, so at most one VW migration thread is started per
   * instance.
   */
  private boolean isVWMigrationStarted = false;
	/**
	 * synchronized so that two callers cannot both pass the flag check before it is set.
	 */
	public synchronized void startVWtoCStoreDataMigration() {
		if(NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_CSTORE_MIGRATION_COMPLETED")){
			// Boolean.getBoolean reads the START_VW_CSTORE_MIGRATION system property and is true
			// only when its value is "true", ignoring case.
			if (Boolean.getBoolean("START_VW_CSTORE_MIGRATION")) {
				if (!NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_VW_CSTORE_MIGRATION_COMPLETED")) {
					if (isVWMigrationStarted) {
						return;
					}
					isVWMigrationStarted = true;
					Thread vwRAWMigThread = new Thread(NFAVWCstoreMigrationHandler.getInstance(),
							"NFAVWtoCstoreDataMigrationThread");
					vwRAWMigThread.start();
				}
			}
		}
	}
}
