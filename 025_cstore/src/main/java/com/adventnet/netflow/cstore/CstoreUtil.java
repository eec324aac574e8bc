/*
 * Decides at startup whether the columnar-store mode is used, and keeps that decision in static
 * flags that the rest of the program reads. initializeCstore checks the database type, the
 * cstore_fdw extension version, the license and a manual-disable system property in that order. On
 * a first setup it creates the meta and config tables. It then records CstoreEnabled as a system
 * property, switches the flow instance and may start a migration thread. checkAndDisableCstore
 * undoes this when the license no longer allows the addon, resetting raw-dump state and capping
 * raw retention at 168 hours. Version strings are cached in static fields after the first
 * successful lookup.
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

    /**
     * Created once by getInstance, which is the only caller of the private constructor.
     */
    private static CstoreUtil instance = null;

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * isCstore becomes true only at the end of initializeCstore, after every check passes, and is
     * cleared only by checkAndDisableCstore; isCstoreInstalled becomes true whenever the extension
     * version is found, even if the license or manual disable later stops cstore.
     */
    private static boolean isCstore = false;
    private static boolean isCstoreInstalled = false;

    /**
     * Read once when the class loads; a missing property gives false.
     */
    public static boolean isCstoreQueryDebugEnabled = Boolean.parseBoolean(System.getProperty("CSTORE_QUERY_DEBUG", "false"));

     public static final String CSTORE_ENABLED_STR = "CstoreEnabled";
     public static final String HIGHPERF_VERSION_STR = "HighPerfVersion";
     public static final String CREATE_TABLE_IF_NOT_EXIST = "CREATE FOREIGN TABLE IF NOT EXISTS "; 
     public static final String CREATE_CSTORE_SERVER = " SERVER CSTORE_SERVER";
     public static final String DROP_TABLE_IF_EXISTS =  "DROP FOREIGN TABLE IF EXISTS " ;
     public static final int CSTORE_MAX_ROW_COUNT = 10000000;
     /**
      * "NA" marks a value not yet found; both version getters repeat their lookup on every call
      * while the field still holds "NA".
      */
     public static String cstoreVersion = "NA";
     public static String highperfVersion = "NA";
     private static String highPerfSupportedVersionToInstall = "50001";

    private CstoreUtil() {}

 /**
     * Used to get instance of CstoreUtil class
     *
     * @return CstoreUtil CstoreUtil instance
     */
    public static CstoreUtil getInstance() {
        // Fast path that skips the lock once the instance exists.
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

    /**
     * Used to check cstore enabled or not.
     *
     * @return boolean true if cstore enabled  otherwise false
     */
    public static boolean isCstore() {
        return isCstore;
    }
    
    public void initializeCstore() {
        // Only dbType 0 goes on, which the log names as a Pgsql installation; getCstoreVersion
        // queries pg_extension only under the same condition.
        if (NetFlowUtil.dbType != 0) {
             nfLogger.log(Level.INFO,"This is not a Pgsql installation, Cstore can't be enabled.");
            return;
        }
        // "NA" here means the cstore_fdw row was absent or the query failed, so the method stops
        // and isCstoreInstalled stays false.
        if("NA".equals(getCstoreVersion())){
             nfLogger.log(Level.INFO,"Installed HighPerf version:{0} Cstore version: {1}", new Object[]{getHighPerfVersion(), getCstoreVersion()});
            return;
        }else {
             nfLogger.log(Level.INFO,"Installed HighPerf version:{0} Cstore version: {1}", new Object[]{getHighPerfVersion(), getCstoreVersion()});
            isCstoreInstalled = true;
        }
        // Without the license addon the stored status is forced to false, but the static isCstore
        // flag is not touched here.
        if(!LicenseFrameWorkAPI.getInstance().isNetFlowCstoreAvailable()) {
             nfLogger.log(Level.INFO,"Cstore Addon is not available in license.xml");
            updateCstoreStatus(CSTORE_ENABLED_STR, "false");
            return;
        }else{
             nfLogger.log(Level.INFO,"Cstore Addon is available in license.xml");
        }
        // The presence of this trigger is taken as a sign that setup already ran; when the query
        // returns null, the meta tables and config tables are created and AllowedRawRetainPeriod
        // is set to 4320.
        String qry = "select tgname from pg_trigger where tgname='copy_protocolmap'";
        Object output = DBQueryUtil.getInstance().executeQueryForSingleValue(qry, null);
        if (output == null) {
            CstoreDPIUtil.getInstance().createDPIMetaTable();
            CstoreInitUtil.getInstance().addCstoreConfigTables();
            NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "4320");
        }
        // This check comes after table creation, so the tables exist even when cstore is disabled
        // manually.
        boolean nfaCstoreDisable = Boolean.parseBoolean(System.getProperty("NFA_CSTORE_MANUAL_DISABLE", "false"));
        if(nfaCstoreDisable) {
            nfLogger.log(Level.INFO,"Cstore is disabled");
             updateCstoreStatus(CSTORE_ENABLED_STR, "false");
            return;
        }

       // The status, the flag and the table names are all set before the flow instance is
       // switched.
       updateCstoreStatus(CSTORE_ENABLED_STR, "true");
        isCstore = true;
        NetFlowTables.initCstoreTableNames();

        nfLogger.log(Level.INFO,"Cstore - Changing FlowInstance & Reinitializing table structure" );
        NetFlowUtil.getInstance().setFSInstance();

        // Migration runs on its own thread, so initializeCstore returns without waiting for it.
        if(!NetFlowUtil.getInstance().getMigrationStatus("DATAMIGRATION", "NFA_CSTORE_MIGRATION_COMPLETED")){
            Thread cstoreRawMigrationThread = new Thread(NFACstoreMigrationHandler.getInstance());
            cstoreRawMigrationThread.start();
        }

        if (LicenseFrameWorkAPI.getInstance().isModulePresent("DPI")) {
            DPIConfHandler.getDPIEnDis();
        }
    }

    /**
     * Acts only when the license lacks the addon, the extension is installed and cstore is
     * currently running; in every other case it returns and leaves all state as it is.
     */
    public void checkAndDisableCstore() {
        if (LicenseFrameWorkAPI.getInstance().isNetFlowCstoreAvailable()){
            return;
        }
        if (!isCstoreInstalled) {
            nfLogger.log(Level.INFO,"Cstore is not installed");
            return;
        }
        if (!isCstore) {
            nfLogger.log(Level.INFO,"Cstore is not enabled (running)");
            return;
        }
        nfLogger.log(Level.INFO,"Cstore Addon is not available in license.xml, Disabling cstore addon");
        updateCstoreStatus(CSTORE_ENABLED_STR, "false");
        // The flag is cleared before the flow instance, temp files and raw dump are reinitialized.
        isCstore = false;
        NetFlowUtil.getInstance().setFSInstance();
        NetFlowWriter.reInitTempFiles();

        (new RawDump()).initializeRawDump();

        NetFlowUtil.getInstance().updateSystemProp("AllowedRawRetainPeriod", "168");

        //Modify the RAW_CLEANUP_HOURS to 168 if the previous value is higher than 168
        try {
            // Only the first row of NetFlow_Properties is read; for example, 720 is lowered to
            // 168, while 100 is kept. Any exception, including a null cast of RAW_CLEANUP_HOURS,
            // is printed and ignored.
            int rawRetainPeriod = 0;
            SelectQuery sq = new SelectQueryImpl(new Table("NetFlow_Properties"));
            sq.addSelectColumn(new Column("NetFlow_Properties", "*"));
            DataObject dObj = DataAccess.get(sq);
            if (dObj != null && dObj.containsTable("NetFlow_Properties")) {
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

    private void updateCstoreStatus(String parameter, String paramValue) {
        NetFlowUtil.getInstance().updateSystemProp(parameter, paramValue);
    }

    /**
    * Used to disable DPI data dumping when cstore is running
    */
    public void stopCstore() {
        // Does nothing unless cstore is running.
        if(!isCstore()){
            return;
        }
        DPIDataDumper.getInstance().setDPIDisableEnable(false);
    }

    
    
    public String getCstoreVersion() {
        // A failed or empty lookup leaves "NA", so a later call tries again; a version found once
        // is never refreshed.
        if (cstoreVersion.equals("NA")) {
                    if ((NetFlowUtil.dbType == 0)) {
                        java.sql.Connection conn = null;
                        Statement stmt = null;
                        ResultSet rs = null;
                        try {
                            conn = RelationalAPI.getInstance().getConnection();
                            stmt = conn.createStatement();
                            // Reads the installed version of the cstore_fdw extension.
                            String query = "select extversion from pg_extension where extname = 'cstore_fdw'";
                            rs = stmt.executeQuery(query);
                            if (rs.next()) {
                                cstoreVersion = rs.getString(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Each resource is closed in its own try block, so a failure closing
                            // one does not skip the others.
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
        }
        return cstoreVersion;
    }

    public String getHighPerfVersion() {
        if (highperfVersion.equals("NA")) {
            String temp = NetFlowUtil.getInstance().getSystemProp(CstoreUtil.HIGHPERF_VERSION_STR);
            if (StringUtils.isNotBlank(temp)) {
                // Splits the digit string into major, one minor digit and a three-digit patch. For
                // example, "50001" (length 5) gives patchPosition 2 and minorPosition 1, which
                // yields "5"+"."+"0"+"."+"001" = "5.0.001". A string needs at least four
                // characters for minorPosition to be non-negative.
                int patchPosition = temp.length() - 3, minorPosition = patchPosition - 1, majorPosition =0;
                highperfVersion = temp.substring(majorPosition, minorPosition) + "." + temp.substring(minorPosition, patchPosition) + "." + temp.substring(patchPosition);
            }
        }
            // Stays "NA" while the HighPerfVersion property is blank.
            return highperfVersion;
    }

	public String getHighPerfSupportedVersionToInstall() {
		return highPerfSupportedVersionToInstall;
	}
}
