/*
 * Detects the cstore_fdw extension on a PostgreSQL database and keeps raw-flow storage in line
 * with the license. initializeCstore reads the extension version and creates metadata and config
 * tables when a marker trigger is missing. It then either enables raw mode, which rebuilds table
 * names, writer files and the raw dump, or marks it disabled, and finally starts migration
 * threads. checkAndDisableCstore reverts raw mode if the license add-on is gone. The installed,
 * raw and DPI flags and the cached version strings are static and shared by all callers.
 */
package com.adventnet.netflow.cstore;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.db.DPIDataDumper;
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

public class CstoreUtil {
	private static CstoreUtil instance = null;
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private static boolean isCstoreDPI = false;
	private static boolean isCstoreRaw = false;
	private static boolean isCstoreInstalled = false;
	/**
	 * Read once at class load, so changing CSTORE_QUERY_DEBUG later has no effect.
	 */
	public static boolean isCstoreQueryDebugEnabled = Boolean.parseBoolean(System.getProperty("CSTORE_QUERY_DEBUG", "false"));
	public static final String CSTORE_ENABLED_STR = "CstoreEnabled";
	public static final String HIGHPERF_VERSION_STR = "HighPerfVersion";
	public static final String CREATE_TABLE_IF_NOT_EXIST = "CREATE FOREIGN TABLE IF NOT EXISTS ";
	public static final String CREATE_CSTORE_SERVER = " SERVER CSTORE_SERVER";
	public static final String DROP_TABLE_IF_EXISTS = "DROP FOREIGN TABLE IF EXISTS ";
	public static final int CSTORE_MAX_ROW_COUNT = 10000000;
	public static String cstoreVersion = "NA";
	public static String highperfVersion = "NA";
	private static String highPerfSupportedVersionToInstall = "50002";

	private CstoreUtil() {

	}

	public static CstoreUtil getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (CstoreUtil.class) {
			if (instance == null) {
				instance = new CstoreUtil();
			}
		}
		return instance;
	}

	public static boolean isCstoreDPI() {
		return isCstoreDPI;
	}

	public static boolean isCstoreRaw() {
		return isCstoreRaw;
	}

	public void initializeCstore() {
		// dbType 0 is PostgreSQL
		if (NetFlowUtil.dbType != 0) {
			nfLogger.log(Level.INFO, "This is not a Pgsql installation, Cstore can't be enabled.");
			return;
		}
		// A result of "NA" means no extension row was found, so isCstoreInstalled stays false and
		// no further setup happens.
		String cstoreVer = getCstoreVersion();
		nfLogger.log(Level.INFO, "Installed HighPerf version:{0} Cstore version: {1}", new Object[] { getHighPerfVersion(), cstoreVer });
		if ("NA".equals(cstoreVer)) {
			return;
		}
		isCstoreInstalled = true;

		// The tables are created only while the copy_protocolmap trigger is absent, so later
		// starts skip this once it exists.
		if (DBQueryUtil.getInstance().executeQueryForSingleValue("select tgname from pg_trigger where tgname='copy_protocolmap'", null) == null) {
			CstoreDPIUtil.getInstance().createDPIMetaTable();
			CstoreInitUtil.getInstance().addCstoreConfigTables();
		}

		// This switch is checked after table setup. The tables still get created, but
		// CstoreEnabled is forced to false and no migration thread starts.
		if (Boolean.parseBoolean(System.getProperty("NFA_CSTORE_MANUAL_DISABLE", "false"))) {
			nfLogger.log(Level.INFO, "Cstore is disabled manually");
			NetFlowUtil.getInstance().updateSystemProp("CstoreEnabled", "false");
			return;
		}

		// Raw mode raises AllowedRawRetainPeriod to 4320 and sets isCstoreRaw first. The table
		// names, flow instance, temp files and raw dump are reinitialized after that.
		if (LicenseFrameWorkAPI.getInstance().isNetFlowCstoreRawAddonEnabled()) {
			NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "4320");
			NetFlowUtil.getInstance().updateSystemProp("CstoreEnabled", "true");
			isCstoreRaw = true;

			NetFlowTables.initCstoreTableNames();
			nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) - Changing FlowInstance & Reinitializing table structure");
			NetFlowUtil.getInstance().setFSInstance();
			NetFlowWriter.reInitTempFiles();
			new RawDump().initializeRawDump();

		} else {
			nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) is not available in license.xml, RawData will not be collected in CStore.");
			NetFlowUtil.getInstance().updateSystemProp("CstoreEnabled", "false");
		}
		if (!NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_CSTORE_MIGRATION_COMPLETED")) {
			Thread cstoreRawMigrationThread = new Thread(NFACstoreMigrationHandler.getInstance(), "CStoreMigrationThread");
			cstoreRawMigrationThread.start();
		}

		// This call acts only if the CStore migration was already complete. On a start that
		// launches that migration, the VW migration waits for a later call.
		startVWtoCStoreDataMigration();

	}

	public void checkAndDisableCstore() {
		if (!isCstoreInstalled) {
			nfLogger.log(Level.INFO, "Cstore is not installed");
			return;
		}

		// Reverts only when raw mode was on and the add-on is now missing. It clears the flag,
		// rebuilds the flow instance, temp files and raw dump, then lowers retention.
		if (isCstoreRaw && !LicenseFrameWorkAPI.getInstance().isNetFlowCstoreRawAddonEnabled()) {
			nfLogger.log(Level.INFO, "HighPerfCStore Addon (CstoreRaw) is not available in license.xml, Disabling CstoreRaw");
			NetFlowUtil.getInstance().updateSystemProp("CstoreEnabled", "false");
			isCstoreRaw = false;
			NetFlowUtil.getInstance().setFSInstance();
			NetFlowWriter.reInitTempFiles();
			new RawDump().initializeRawDump();
			updateRawRetainPeriod();
		}

	}

	/**
	 * Sets the allowance to 168 hours and caps RAW_CLEANUP_HOURS in the first NetFlow_Properties
	 * row at 168. For example, 336 becomes 168 while 72 is kept. Failures are printed and ignored.
	 */
	private void updateRawRetainPeriod() {
		NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "168");
		try {
			int rawRetainPeriod = 0;
			SelectQuery sq = new SelectQueryImpl(new Table("NetFlow_Properties"));
			sq.addSelectColumn(new Column("NetFlow_Properties", "*"));
			DataObject dObj = DataAccess.get(sq);
			if ((dObj != null) && dObj.containsTable("NetFlow_Properties")) {
				Row row = dObj.getFirstRow("NetFlow_Properties");
				rawRetainPeriod = (Integer) row.get("RAW_CLEANUP_HOURS");
				if (rawRetainPeriod > 168) {
					row.set("RAW_CLEANUP_HOURS", 168);
					dObj.updateRow(row);
					DataAccess.update(dObj);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean isCstoreInstalled() {
		return isCstoreInstalled;
	}

	public void stopCstore() {
		if (isCstoreDPI()) {
			DPIDataDumper.getInstance().setDPIDisableEnable(false);
		}
	}

	/**
	 * Caches the first value found. If no cstore_fdw row exists or the query fails, the value
	 * stays "NA" and the next call queries again. Non-PostgreSQL databases are never queried.
	 */
	public String getCstoreVersion() {
		if (cstoreVersion.equals("NA") && (NetFlowUtil.dbType == 0)) {
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			try {
				conn = RelationalAPI.getInstance().getConnection();
				stmt = conn.createStatement();
				rs = stmt.executeQuery("select extversion from pg_extension where extname = 'cstore_fdw'");
				if (rs.next()) {
					cstoreVersion = rs.getString(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (stmt != null) {
						stmt.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cstoreVersion;
	}

	/**
	 * Splits the stored digit string into the last three characters as patch, the one before them
	 * as minor and the rest as major, so "123456" becomes "12.3.456".
	 */
	public String getHighPerfVersion() {
		if(!"NA".equals(highperfVersion)) {
			return StringUtils.isNotBlank(highperfVersion) ? highperfVersion : "NA";
		}

		String temp = NetFlowUtil.getInstance().getSystemProp(HIGHPERF_VERSION_STR);
		if (StringUtils.isNotBlank(temp)) {
			int patchPosition = temp.length() - 3;
			int minorPosition = patchPosition - 1;
			int majorPosition = 0;
			highperfVersion = temp.substring(majorPosition, minorPosition) + "." + temp.substring(minorPosition, patchPosition) + "." + temp.substring(patchPosition);
		}else {
			// Caching an empty string rather than "NA" makes later calls return "NA" without
			// reading the property again.
			highperfVersion = "";
		}

		return StringUtils.isNotBlank(highperfVersion) ? highperfVersion : "NA";
	}

	public String getHighPerfSupportedVersionToInstall(){
		return highPerfSupportedVersionToInstall;
	}

	private boolean isVWMigrationStarted = false;

	public synchronized void startVWtoCStoreDataMigration() {

		if (NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_CSTORE_MIGRATION_COMPLETED")) {
			// Boolean.getBoolean reads the START_VW_CSTORE_MIGRATION system property. The thread
			// starts only when that is "true", the VW migration is not recorded as complete and no
			// thread was started yet; synchronization keeps the check and set together.
			if (Boolean.getBoolean("START_VW_CSTORE_MIGRATION") && !(NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_VW_CSTORE_MIGRATION_COMPLETED")) && !isVWMigrationStarted) {
				isVWMigrationStarted = true;
				Thread vwRAWMigThread = new Thread(NFAVWCstoreMigrationHandler.getInstance(), "NFAVWtoCstoreDataMigrationThread");
				vwRAWMigThread.start();
			}
		}

	}

}
