/*
 * Copies NetFlow tables from a backup Postgres server into the current database and, once every
 * table is accounted for, records completion and starts the column-store data migration. run
 * starts the backup server and opens one connection to it and one to the current database. It
 * counts the tables named in the metatables, then startTableMigration walks the same lists and
 * hands each table to migrateTable. The static counters and flag it updates are what the progress
 * getters report. getInstance must be called before run, because it creates migrationUtil and the
 * raw sub-table map that run relies on.
 */
package com.adventnet.netflow.pgupgrade;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Runnable singleton whose state lives in static fields, so progress getters on the instance
 * reflect the run in progress or the last finished run.
 */
public class NFACstoreMigrationHandler implements Runnable{
	private static final Logger LOGGER = Logger.getLogger(NFACstoreMigrationHandler.class.getName());
	private static NFACstoreMigrationHandler thisInstance = null;
	/**
	 * Created in getInstance; run, migrateTable and stopOldDBServerOnShutDown all use it without a
	 * null check except the last.
	 */
	private static NFACstoreMigrationUtil migrationUtil = null;
	/**
	 * Maps the lowercase prefix of a raw table name, the text before its first underscore, to the
	 * table definition used to build that table's DDL.
	 */
	private static HashMap<String, String> nfaRawSubTablesMap = null;
	
	/**
	 * Raw metatables, read only when raw migration is enabled; every row in them names an imported
	 * raw table.
	 */
	private static String[] rawMetaTableList = { "RawMetaTable", "WLCFlow_MetaTable", "UrlFlow_MetaTable", "MEDIANET_MetaTable", "QoSFlow_MetaTable", "ArtFlow_MetaTable", "QoSDrop_MetaTable", "APPFLOW_MetaTable" };
	/**
	 * Aggregate metatables; only rows whose END_INDEX is not -1 are counted and migrated.
	 */
	private static String[] aggMetaTableList = { "NFA_MetaTable", "NBAR_MetaTable", "QOS_MetaTable", "MATCH_QOS_MetaTable", "TopStatsMetaTable", "AvcAppMetaTable", "WlcMetaTable", "WLCTopStatsMetaTable", "TopDboardMetaTable", "TopDboard6HourMetaTable", "TopDboard24HourMetaTable" };
	
	private static boolean migrateRawTables = false;
	
	/**
	 * Run reports success only when migratedTablesCount reaches this total; both are reset at the
	 * start of each run.
	 */
	private static long totalTablesCount = 0;
	private static long migratedTablesCount = 0;
	
	private static boolean isRunning = false;
	
	private NFACstoreMigrationHandler() {
	}
	
	/**
	 * The first call builds all shared state; later calls return the same instance.
	 */
	public static NFACstoreMigrationHandler getInstance() {
		if(thisInstance == null) {
			thisInstance = new NFACstoreMigrationHandler();
			migrationUtil = new NFACstoreMigrationUtil();
			nfaRawSubTablesMap = new HashMap<String, String>();
			nfaRawSubTablesMap.put("urlflow","HTTP_URL_Flow");
			nfaRawSubTablesMap.put("medianet","MediaNet_Flow");
			nfaRawSubTablesMap.put("qosstats","QOS_Flow");
			nfaRawSubTablesMap.put("artflow","ART_Flow");
			nfaRawSubTablesMap.put("qosdrop","QOS_DROPS_Flow");
			nfaRawSubTablesMap.put("appflow","App_Flow");
			nfaRawSubTablesMap.put("wlcflow","WLC_Flow");
			// Table metadata is loaded here because raw migration asks it for router and sub-table
			// definitions.
			if(!NFTableQueryInfo.getInstance().isInit()) {
				NFTableQueryInfo.getInstance().reinitAll();
			}
		}
		return thisInstance;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : Migration started");
		isRunning = true;
		totalTablesCount = 0;
		migratedTablesCount = 0;
		Connection oldConn = null;
		Connection newConn = null;
		boolean migrationRan = false;
		try {
			// Boolean.getBoolean is true only when the system property is set to "true" (case
			// ignored).
			if(Boolean.getBoolean("NFA_START_CSTORE_RAW_MIGRATION")) {
				migrateRawTables = true;
			}
						
			migrationUtil.setPostgresBackupLocation(System.getProperty("server.home") + File.separator + "PGBackup");
			
			// Start backup server
			if(!migrationUtil.startBackupPostgresServer()) {
				LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : Unable to start postgres backup - Trying to stop and restart old postgres");
				if(!migrationUtil.stopBackupPostgresServer()) {
					LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : Unable to stop postgres backup");
				}
				if(!migrationUtil.startBackupPostgresServer()) {
					LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : Unable to start postgres backup - Exiting");
					return;
				}
			}
			
			// false is passed to getConnection for the backup (old) server; newConn is the current
			// database.
			oldConn = migrationUtil.getConnection(false);
			newConn = RelationalAPI.getInstance().getConnection();

			// Totals are computed before any copying, so callers polling progress have a
			// denominator while tables migrate.
			for(String metatable : aggMetaTableList) {
				totalTablesCount += getTotalTablesCount(oldConn, metatable, false);
			}
			if(migrateRawTables) {
				for(String metatable : rawMetaTableList) {
					totalTablesCount += getTotalTablesCount(oldConn, metatable, true);
				}
			}
			LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : totalTablesCount - "+totalTablesCount);
			startTableMigration(oldConn, newConn);
			// Reached only if counting and migration threw no exception.
			migrationRan = true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			isRunning = false;
			try {
				if(oldConn != null){oldConn.close();}
				if(newConn != null){newConn.close();}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			if(!migrationUtil.stopBackupPostgresServer()) {
				LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : Unable to stop postgres backup on exit");
			}
			else {
				LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : Stopped postgres backup on exit");
			}
		}	
		LOGGER.log(Level.INFO,"NFACstoreMigrationHandler Migration time = "+ (System.currentTimeMillis()-startTime));
		// Both checks are needed: a run that threw stops before migratedTablesCount reaches the
		// total, and a table that failed is never counted.
		if(migrationRan && totalTablesCount == migratedTablesCount) {
			LOGGER.log(Level.INFO,"NFACstoreMigrationHandler Migration completed");
			// The completion flag is written first, then the next migration stage is started.
			updateSystemProperty();
			CstoreUtil.getInstance().startVWtoCStoreDataMigration();
		}
		else {
			LOGGER.log(Level.INFO,"NFACstoreMigrationHandler Migration Failed");
		}
	}

	/**
	 * Stores DATAMIGRATION / NFA_CSTORE_MIGRATION_COMPLETED = "true" in System_Properties; errors
	 * are only printed, so run proceeds to the column-store migration either way.
	 */
	private void updateSystemProperty() {
		try {
			Row sysConfStatus = new Row("System_Properties");
			sysConfStatus.set("CATEGORY", "DATAMIGRATION");
			sysConfStatus.set("PARAMETER", "NFA_CSTORE_MIGRATION_COMPLETED");
			sysConfStatus.set("PARAMVALUE", "true");
			DataObject sysDataObj = DataAccess.constructDataObject();
			sysDataObj.addRow(sysConfStatus);
			DataAccess.update(sysDataObj);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same END_INDEX filter as getTableListForMetatable so the total matches the lists
	 * migrated later; a count query yields one row, so the loop keeps that single value.
	 */
	private static long getTotalTablesCount(Connection conn, String metatable, boolean isRawTable) throws Exception {
		long tableCount = 0;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			String query = "select count(LOOKUP_TABLENAME) from " + metatable + (!isRawTable ? " where END_INDEX != -1" : "");
			stmt = conn.prepareStatement(query);
			LOGGER.log(Level.INFO,"NFACstoreMigrationHandler.getTableListForMetatable() :: Query to be executed :: {0}",query);
			rs  = stmt.executeQuery();
			while(rs.next()) {
				tableCount = rs.getLong(1);
			}
		}
		finally {
			if(rs != null) {
				rs.close();
			}
			if(stmt != null) {
				stmt.close();
			}
		}
		return tableCount;
	}

	private void startTableMigration(Connection oldConn, Connection newConn) throws Exception{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		/****************************************
		 * NFA Aggregate Migration Handling
		 ****************************************
		 */
		for(String metatable : aggMetaTableList) {
			ArrayList<String> tableList = getTableListForMetatable(oldConn, metatable, false);
			for(String tableName : tableList) {
				// A failed table doesn't stop the loop; it is just not counted, which makes the
				// whole run report failure.
				if(migrateTable(oldConn, newConn, tableName)) {
					migratedTablesCount++;
					LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : migrateTable completed - "+tableName+" : migratedTablesCount - "+migratedTablesCount);
				}
				else {
					LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : migrateTable failed - "+tableName+" : migratedTablesCount - "+migratedTablesCount);
				}
			}
		}
		
		/*****************************************
		 * NFA Raw Migration Handling - Imported 
		 *****************************************
		 */
		if(migrateRawTables) {
			for(String metatable : rawMetaTableList) {
				String createQuery = null;
				ArrayList<String> tableList = getTableListForMetatable(oldConn, metatable, true);
				for(String tableName : tableList) {
					createQuery = null;
					long startTime = System.currentTimeMillis();
					long endTime = System.currentTimeMillis();
					long rID = -1;
					long rType = -1;
					
					try {
						// Reads the metatable row for this table: column 1 is its start time, 2
						// its end time and 4 its router id.
						stmt = oldConn.prepareStatement("select * from "+metatable+ " where LOOKUP_TABLENAME = ?");
						stmt.setString(1, tableName);
						rs = stmt.executeQuery();
						rs.next();
						
						startTime = rs.getLong(1);
						endTime = rs.getLong(2);
						rID = rs.getLong(4);
					}
					finally {
						if(rs != null) {
							rs.close();
						}
						if(stmt != null) {
							stmt.close();
						}
					}
					
					try {
						// Router flow type in the backup database; -1 when that router no longer
						// exists there.
						stmt = oldConn.prepareStatement("select FLOW_TYPE from NetFlow_Router where ROUTER_ID = ?");
						stmt.setLong(1, rID);
						rs = stmt.executeQuery();
						rType=(rs.next()) ? rs.getLong(1) : -1;
					}
					finally {
						if(rs != null) {
							rs.close();
						}
						if(stmt != null) {
							stmt.close();
						}
					}
					
					try {
						// DDL is built only if the router also exists in the current database with
						// the same flow type. Otherwise createQuery stays null, and migrateTable
						// returns false for it.
						stmt = newConn.prepareStatement("select FLOW_TYPE from NetFlow_Router where ROUTER_ID = ?");
						stmt.setLong(1, rID);
						rs = stmt.executeQuery();
						if(rs.next() && rType == rs.getLong(1)) {
							NFTableDef tbl = null;
							tbl = NFTableQueryInfo.getInstance().getRouterNFTable(rType);
							
							// A sub-table prefix overrides the router's default table definition,
							// e.g. "UrlFlow_7" gives "urlflow", which selects the HTTP_URL_Flow
							// definition.
							if(nfaRawSubTablesMap.containsKey(tableName.substring(0,tableName.indexOf("_")).toLowerCase())) {
								String subTableName = nfaRawSubTablesMap.get(tableName.substring(0,tableName.indexOf("_")).toLowerCase());
								tbl = NFTableQueryInfo.getInstance().getTableDef(subTableName);
							}
							
							createQuery = tbl.getCreateTableQuery("PSQL");
							String tabName = tbl.getTableName();
							// The definition's table name in the DDL is replaced by the actual raw
							// table name.
							createQuery = NbaUtil.findAndReplace(createQuery,tabName, tableName);
						}
					}
					finally {
						if(rs != null) {
							rs.close();
						}
						if(stmt != null) {
							stmt.close();
						}
					}

					// Tables whose router is gone from the backup database are skipped but counted
					// as migrated, so they don't block completion.
					if(rType == -1) {
						migratedTablesCount++;
						LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : migrateTable skipped - "+tableName+" : migratedTablesCount - "+migratedTablesCount);
						continue;
					}
				
					if(migrateTable(oldConn, newConn,tableName,true, createQuery)) {
						boolean executeInsert = true;
						try {
							// Skips the insert when the current metatable already has a row for
							// this table, avoiding a duplicate entry.
							stmt = newConn.prepareStatement("select LOOKUP_TABLENAME from "+metatable+ " where LOOKUP_TABLENAME = ?");
							stmt.setString(1, tableName);
							rs = stmt.executeQuery();
							if(rs.next()) {
								executeInsert = false;
							}
						}
						finally {
							if(rs != null) {
								rs.close();
							}
							if(stmt != null) {
								stmt.close();
							}
						}
						
						try {
							if(executeInsert) {
								stmt = newConn.prepareStatement("insert into " + metatable + " values (?,?,?,?)");
								stmt.setLong(1, startTime);
								// An end time of -1 is stored as the current time.
								stmt.setLong(2, endTime==-1 ? System.currentTimeMillis() : endTime);
								stmt.setString(3, tableName);
								stmt.setLong(4, rID);
								stmt.executeUpdate();
							}
						}
						finally {
							if(stmt != null) {
								stmt.close();
							}
						}
						
						migratedTablesCount++;
						LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : migrateTable completed - "+tableName+" : migratedTablesCount - "+migratedTablesCount);
					}
					else {
						LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : migrateTable failed - "+tableName+" : migratedTablesCount - "+migratedTablesCount);
					}
				}
			}
		}
	}
	
	private ArrayList<String> getTableListForMetatable(Connection conn, String metatable, boolean isRawTable) throws Exception{
		ArrayList<String> tableList = new ArrayList<String>();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			String query = "select LOOKUP_TABLENAME from " + metatable + (!isRawTable ? " where END_INDEX != -1" : "");
			stmt = conn.prepareStatement(query);
			LOGGER.log(Level.INFO,"NFACstoreMigrationHandler.getTableListForMetatable() :: Query to be executed :: {0}",query);
			rs  = stmt.executeQuery();
			while(rs.next()) {
				tableList.add(rs.getString(1));
			}
		}
		finally {
			if(rs != null) {
				rs.close();
			}
			if(stmt != null) {
				stmt.close();
			}
		}
		return tableList;
	}

	/**
	 * Aggregate path: no foreign-table DDL is supplied, so code 1 goes straight to a full pg_dump
	 * migration.
	 */
	private boolean migrateTable(Connection oldConn, Connection newConn, String tableName) throws Exception{
		return migrateTable(oldConn, newConn, tableName, false, null);
	}
	
	// migrateAsForeignTable - To capture imported tables
	private boolean migrateTable(Connection oldConn, Connection newConn, String tableName, boolean migrateAsForeignTable, String foreignTableCreateQuery) throws Exception{
		// Raw tables with no DDL, for instance when the router check failed, are reported as
		// failed.
		if(migrateAsForeignTable && StringUtils.isEmpty(foreignTableCreateQuery)) {
			return false;
		}
		PreparedStatement stmt = null;
		long migrationCode = migrationUtil.getMigrationCodeForTable(oldConn, newConn, tableName, migrateAsForeignTable);
		if(migrationCode == 3) { // table needs no migration
			return true;
		}
		try {
			if(migrateAsForeignTable && migrationCode == 1) {
				stmt = newConn.prepareStatement(foreignTableCreateQuery);
				stmt.executeUpdate();
				// Switching to code 2 sends the newly created table through the
				// clear-and-load-data step below.
				migrationCode = 2;
			}
			else if(migrationCode == 1) {
				return migrationUtil.execpgDumpAndMigrationScript(tableName,"");
			}
		}
		finally {
			if(stmt != null) {
				stmt.close();
			}
		}
		try {
			if(migrationCode == 2) {
				// Rows are deleted first so the data-only load starts from an empty table.
				stmt = newConn.prepareStatement("delete from "+tableName);
				stmt.executeUpdate();
				return migrationUtil.execpgDumpAndMigrationScript(tableName,"-a");
			}
		}
		finally {
			if(stmt != null) {
				stmt.close();
			}
		}
		return true;
	}
	
	/**
	 * Static progress fields are written by run; these getters only read them.
	 */
	public boolean isMigrationAlive() { 
		return isRunning;
	}
	
	public long getCountOfTablesToBeMigrated() { 
		return totalTablesCount;
	}
	
	public long getCountOfMigratedTables() { 
		return migratedTablesCount;
	}
	
	/**
	 * Attempts the stop only once getInstance has created migrationUtil.
	 */
	public void stopOldDBServerOnShutDown() {
		if(migrationUtil != null && !migrationUtil.stopBackupPostgresServer()) {
			LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : Unable to stop postgres backup on shutdown");
		}
		else {
			LOGGER.log(Level.INFO,"NFACstoreMigrationHandler : Stopped postgres backup on shutdown");
		}
	}
}
