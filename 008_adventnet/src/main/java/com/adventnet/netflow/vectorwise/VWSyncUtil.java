/*
 * Creates tables with vectorwise structure through VWEngine's connection and copies configuration
 * rows into them from the RelationalAPI database. syncNetFlowTables runs the steps in a fixed
 * order: open up the tmp folder, create any missing meta tables, drop and recreate the
 * configuration tables, create and fill ProtocolMap if it is new, then fill the configuration
 * tables. Each load method exports one table into a comma-separated file under server.home/tmp,
 * using an export method chosen by dbType, then hands that file to VWEngine.executeVWLoad and
 * deletes it. Every step catches and prints its own exceptions, so a failed step does not stop the
 * ones after it.
 */
package com.adventnet.netflow.vectorwise;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableQueryInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Holds only static state, read from system properties once when the class loads, so changing
 * those properties later has no effect on these fields.
 */
public class VWSyncUtil {
	/**
	 * True only when the property is exactly "true", case-sensitive; it makes bcp use a trusted
	 * connection (-T) instead of passing -U and -P.
	 */
	private static boolean isWinAuthType = "true".equals(System.getProperty("isWinAuthType","false"));
	/**
	 * Prefix that runs the bcp command line through cmd, which also interprets the 2>&1 appended
	 * when the command is executed.
	 */
	private static String commandToExecute = "cmd  /c ";
	/**
	 * The two properties are joined with nothing between them, so any separator must already be
	 * part of one of them; the result is passed to bcp's -S option.
	 */
	private static String serverName = System.getProperty("SERVERNAME")+System.getProperty("instanceName");
	private static String userName = System.getProperty("USER");
	private static String password = System.getProperty("PASSWORD");
	private static VWEngineLogger vwLogger=VWEngineLogger.getInstance();
	/**
	 * Selects the export path in every load method and in getFormattedPath; when the property is
	 * unset this is null, and the first equalsIgnoreCase call in a load method throws, so that
	 * table is not loaded.
	 */
	private static String dbType=System.getProperty("dbType");
	/**
	 * Order matters: createConfTables recreates the configuration tables empty, so
	 * loadConfigTables has to run after it or the loaded rows would be dropped; ProtocolMap is
	 * instead kept across runs and is filled only on the run that creates it.
	 */
	public static void syncNetFlowTables(){		
		// On systems other than Windows, mode 1733 gives the owner full access and lets group and
		// others write to and enter the folder but not list it, with the sticky bit on top.
		if(!VWEngine.isWindows){
			// Export files under tmp are written by the database server or by bcp, not by this
			// JVM, so others may add files to the folder; the sticky bit keeps them from removing
			// or replacing files they do not own.
			VWEngine.getInstance().executeService(new ProcessBuilder().command("chmod","1733","../tmp"));
		}else{
			// Grants full control (:F) on ..\tmp to the SID given, applied to every file under it
			// (/T) and continuing past errors (/C); the icacls path is quoted in case the expanded
			// path contains spaces.
			VWEngine.getInstance().executeService(new ProcessBuilder().command("cmd","/C","\"%SystemRoot%\\system32\\icacls.exe\"", "..\\tmp","/T","/C","/grant","*S-1-5-11:F"));
		}
		// These four calls run one after another on the calling thread, and each opens and closes
		// its own connections.
		createRawMetaTables();
		createConfTables();
		syncProtocolMapTable();
		loadConfigTables();
	}
	/**
	 * Creates only the meta tables that are missing, the raw ones and the DPI ones. A table that
	 * already exists is left as it is and is never altered.
	 */
	public static void createRawMetaTables() {		
		Connection conn = null;
		Statement stmt = null;
		String createQry = "";
		try {
			// Every create method here uses the VWEngine connection, while the load methods read
			// through RelationalAPI instead.
			conn = VWEngine.getInstance().getVWConnection();
			stmt = conn.createStatement();
			NFMetaTable[] rawmetatables = NFTableQueryInfo.getInstance().getMetaTableList();
			// Any exception inside this loop jumps to the catch, so the remaining meta tables and
			// the DPI and OFFLINEPCAP tables are not created on that run.
			for (int j = 0;j < rawmetatables.length;j++) {
				String metatblname = rawmetatables[j].getMetaTableName();
				if (VWEngine.getInstance().isNotTableExists(metatblname) == true) {
					vwLogger.write(" Create MetaTable :"+metatblname);
					// The primary key includes the index range, but UNIQUE(LOOKUP_TABLENAME) on
					// its own already limits each lookup table to one row, so a second range for
					// the same LOOKUP_TABLENAME is rejected.
					createQry = "create table " + metatblname + "(START_INDEX integer8 NOT NULL, END_INDEX integer8 NOT NULL, LOOKUP_TABLENAME varchar(200) NOT NULL, DEVICE_ID integer8  NOT NULL, PRIMARY KEY(LOOKUP_TABLENAME,START_INDEX, END_INDEX), UNIQUE (LOOKUP_TABLENAME))with structure=vectorwise";
					stmt.executeUpdate(createQry);
				}
			}
			if (VWEngine.getInstance().isNotTableExists("DPI_MetaTable")) {
				// Same shape as the raw meta tables, with AGENT_ID in place of DEVICE_ID and a
				// TYPE column in the primary key; UNIQUE(LOOKUP_TABLENAME) still allows only one
				// row per lookup table, whatever its TYPE.
				createQry = "create table DPI_MetaTable (START_INDEX integer8 NOT NULL, END_INDEX integer8 NOT NULL, LOOKUP_TABLENAME varchar(200) NOT NULL, AGENT_ID integer8  NOT NULL, TYPE varchar(20) NOT NULL, PRIMARY KEY(LOOKUP_TABLENAME,START_INDEX, END_INDEX, TYPE), UNIQUE (LOOKUP_TABLENAME)) with structure=vectorwise";
				vwLogger.write("Create table called "+createQry);
				stmt.executeUpdate(createQry);
			}
			if (VWEngine.getInstance().isNotTableExists("OFFLINEPCAP_MetaTable")) {
				// Keyed by lookup table, file name and TYPE, with UPLOAD_TIME stored as integer8
				// and START_TIME and END_TIME as optional timestamps; here too each
				// LOOKUP_TABLENAME has only one row.
				createQry = "create table OFFLINEPCAP_MetaTable (FILE_NAME varchar(200) NOT NULL, LOOKUP_TABLENAME varchar(200) NOT NULL, UPLOAD_TIME integer8 NOT NULL, START_TIME timestamp, END_TIME timestamp, TYPE varchar(20) NOT NULL, PRIMARY KEY(LOOKUP_TABLENAME,FILE_NAME,TYPE), UNIQUE (LOOKUP_TABLENAME)) with structure=vectorwise";
				vwLogger.write("Create table called "+createQry);
				stmt.executeUpdate(createQry);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try{
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Written after the finally whether or not the statements succeeded, because failures are
		// only printed.
		vwLogger.write("VectorWise MetaTables created");

	}
	/**
	 * Unlike createRawMetaTables, this drops and recreates every configuration table on each call,
	 * so their contents are lost and must be reloaded by loadConfigTables. If a statement fails
	 * part way, the catch ends the method, and the tables after that point are left dropped or
	 * missing.
	 */
	public static void createConfTables() {
		Connection conn = null;
		Statement stmt = null;
		String createQry = "";
		String dropQry="";
		try {                   
			conn = VWEngine.getInstance().getVWConnection();
			stmt = conn.createStatement();			
			// Each Map table is dropped before its Info table, because the Map's foreign key
			// references the Info table.
			if (VWEngine.getInstance().isNotTableExists("DscpGroupMap") == false) {
				stmt.executeUpdate("drop table DscpGroupMap");
			}
			if (VWEngine.getInstance().isNotTableExists("DscpGroupInfo") == false) {
				dropQry = "drop table DscpGroupInfo";
				stmt.executeUpdate(dropQry);
			}
			// DscpGroupInfo has to exist before DscpGroupMap is created, because the map's
			// dscpgrp_cons constraint references its GROUP_ID.
			createQry = "create table DscpGroupInfo(GROUP_ID integer NOT NULL PRIMARY KEY, GROUP_NAME varchar(50) NOT NULL UNIQUE, GROUP_DESC varchar(100) NOT NULL) with structure=vectorwise";
			stmt.executeUpdate(createQry);
			
			if (VWEngine.getInstance().isNotTableExists("DscpGroupMap") == false) {
				dropQry = "drop table DscpGroupMap";
				stmt.executeUpdate(dropQry);
			}
			// Each (GROUP_ID, CODE_POINTS) pair can appear only once, and its GROUP_ID must match
			// a row in DscpGroupInfo.
			createQry = "create table DscpGroupMap(GROUP_ID integer NOT NULL CONSTRAINT dscpgrp_cons REFERENCES DscpGroupInfo(GROUP_ID),CODE_POINTS integer NOT NULL, PRIMARY KEY(GROUP_ID, CODE_POINTS)) with structure=vectorwise";
		    stmt.executeUpdate(createQry);
			
			if (VWEngine.getInstance().isNotTableExists("AppGroupMap") == false) {
				stmt.executeUpdate("drop table AppGroupMap");
			}
			if (VWEngine.getInstance().isNotTableExists("AppGroupInfo") == false) {
				dropQry = "drop table AppGroupInfo";
				stmt.executeUpdate(dropQry);
			}
			createQry = "create table AppGroupInfo(GROUP_ID integer NOT NULL, GROUP_NAME varchar(50) NOT NULL, GROUP_DESC varchar(100) NOT NULL, PRIMARY KEY(GROUP_ID), UNIQUE  (GROUP_NAME)) with structure=vectorwise";
			stmt.executeUpdate(createQry);

			if (VWEngine.getInstance().isNotTableExists("AppGroupMap") == false) {
				dropQry = "drop table AppGroupMap";
				stmt.executeUpdate(dropQry);
			}
			// An application name can appear once per group but can belong to several groups;
			// appgrp_cons ties each GROUP_ID to AppGroupInfo.
			createQry = "create table AppGroupMap (GROUP_ID integer NOT NULL, APP_NAME varchar(50) NOT NULL, PRIMARY KEY(GROUP_ID,APP_NAME), CONSTRAINT appgrp_cons FOREIGN KEY(GROUP_ID) REFERENCES AppGroupInfo(GROUP_ID)) with structure=vectorwise";
			 stmt.executeUpdate(createQry);
			
			if (VWEngine.getInstance().isNotTableExists("ApplicationNames") == false) {
				dropQry = "drop table ApplicationNames";
				stmt.executeUpdate(dropQry);
			}
			// The IP columns default to -1 when no value is given, and the UNIQUE key covers
			// protocol, port range and all five IP columns, so two rows with the same PROT_ID,
			// PORT and END_PORT are allowed as long as any IP column differs.
			createQry = "create table ApplicationNames(APP_ID integer NOT NULL, PROT_ID integer NOT NULL, PORT integer NOT NULL, END_PORT integer NOT NULL, APP_NAME varchar(255) NOT NULL, IP_ADDRESS varchar(255) NOT NULL default -1, IP_NETWORK varchar(255) NOT NULL default -1, IP_START_ADDRESS varchar(255)  NOT NULL default -1, IP_END_ADDRESS varchar(255)  NOT NULL default -1, IP_NETMASK varchar(255)  NOT NULL default -1, PRIMARY KEY(APP_ID), UNIQUE(PROT_ID,PORT,END_PORT,IP_ADDRESS,IP_NETWORK,IP_NETMASK,IP_START_ADDRESS,IP_END_ADDRESS)) with structure=vectorwise";
			stmt.executeUpdate(createQry);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		vwLogger.write("VectorWise Configuration tables created ");
	}

	/**
	 * Creates ProtocolMap only when it is absent and fills it straight after; an existing
	 * ProtocolMap keeps its current rows and is not reloaded.
	 */
	public static void syncProtocolMapTable(){
		Connection conn = null;
		Statement stmt = null;
		String createQry = "";
		try{
			conn = VWEngine.getInstance().getVWConnection();
			stmt = conn.createStatement();
			if (VWEngine.getInstance().isNotTableExists("ProtocolMap")) {
				createQry = "create table ProtocolMap(PROT_ID integer NOT NULL,PROTOCOLNAME varchar(255) NOT NULL, PRIMARY KEY(PROT_ID), UNIQUE(PROTOCOLNAME)) with structure=vectorwise";
				stmt.executeUpdate(createQry);
				// loadProtocolMapTable opens its own connection, so this statement and connection
				// stay open until it returns.
				loadProtocolMapTable();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			try{
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// Logged even when the table already existed and nothing was created or loaded.
		vwLogger.write("VectorWise protocolMap tables created and loaded");
	}		
	/**
	 * Each Info table loads before its Map table, because the Map's foreign key needs the
	 * referenced GROUP_ID rows to be present; each call still runs even if the one before it
	 * failed.
	 */
	public static void loadConfigTables(){
		loadDscpGroupInfoTable();
		loadDscpGroupMapTable();
		loadAppGroupInfoTable();
		loadAppGroupMapTable();	
		loadAppNamesTable();
	}
	/**
	 * Copies DscpGroupInfo from the RelationalAPI database into the table of the same name in
	 * three steps: export it to a text file, pass the file to executeVWLoad, then delete it. The
	 * other load methods follow the same steps for their own table and file.
	 */
	public static void loadDscpGroupInfoTable(){
		Connection conn =null;
		Statement stmt = null;
		String query="";
		try { 
			RelationalAPI rapi = RelationalAPI.getInstance();
			conn = rapi.getConnection();
			stmt = conn.createStatement();			
			// The unformatted path goes to executeVWLoad and cleanupFile; only the export command
			// uses the form returned by getFormattedPath.
			String fileName=System.getProperty("server.home")+File.separator+"tmp"+File.separator+"load_dscpgroupinfo.txt";
			String queryPath=getFormattedPath(fileName);
			if(dbType.equalsIgnoreCase("POSTGRES")){
				// COPY TO writes the file from the database server process, so the canonical path,
				// already quoted by getFormattedPath, must be writable by that server.
				query = "COPY DscpGroupInfo TO "+queryPath+" WITH DELIMITER AS "+"','";
				stmt.execute(query);
			}else if(dbType.equalsIgnoreCase("mysql")){
				// For MySQL, queryPath comes back without quotes, so the single quotes are added
				// here; INTO OUTFILE is also written by the database server.
				query = "select * from DscpGroupInfo into OUTFILE '"+queryPath+"' fields terminated by "+"',' lines terminated by "+"'\\n'";
				stmt.execute(query);
			}else{
				// Any other dbType runs bcp out through cmd: -t and -r set comma and newline
				// terminators, -e writes row errors to ../logs/vwloaderr.txt, and -c exports the
				// rows as character data.
				if(isWinAuthType){
						query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.DscpGroupInfo"+" out "+queryPath+"  -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";
				}else{
						query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.DscpGroupInfo"+" out "+queryPath+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";			
				}
				java.io.BufferedReader br1=null;
				java.io.BufferedReader br2=null;
				String err=null;
				String err1=null;
				// The 2>&1 becomes part of cmd's command line, so cmd merges bcp's error output
				// into its standard output.
				Process p=Runtime.getRuntime().exec(query+" 2>&1");
				br1 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
				br2 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getErrorStream()));
				// Because of ||, the error stream is read only after standard output has ended;
				// reading both streams to their end before finishProcess waits keeps bcp from
				// blocking on a full pipe.
				while(( err = br1.readLine()) != null || (err1 = br2.readLine()) != null) { 
					if(err!=null)
						vwLogger.write(err);
					if(err1!=null)
						vwLogger.write(err1);
				} 
				// A non-zero exit code throws here, so executeVWLoad and cleanupFile are skipped
				// for this table.
				finishProcess(p,br1,br2);
			}
			// For Postgres and MySQL this is reached as soon as the export statement returns,
			// since those branches start no process to wait on.
			VWEngine.getInstance().executeVWLoad(fileName,"DscpGroupInfo");
			// Reached only when neither the export nor executeVWLoad threw; removing the file lets
			// a later MySQL export write to the same path, because INTO OUTFILE does not overwrite
			// an existing file.
			cleanupFile(fileName);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		vwLogger.write("VectorWise dscpgroupinfo tables loaded ");
	}

	/**
	 * Same steps as loadDscpGroupInfoTable, for DscpGroupMap and load_dscpgroupmap.txt;
	 * loadConfigTables runs it after the Info table so the map's GROUP_ID values can be matched.
	 */
	public static void loadDscpGroupMapTable(){
		Connection conn =null;
		Statement stmt = null;
		String query="";
		try { 
			RelationalAPI rapi = RelationalAPI.getInstance();
			conn = rapi.getConnection();
			stmt = conn.createStatement();	
			String fileName=System.getProperty("server.home")+File.separator+"tmp"+File.separator+"load_dscpgroupmap.txt";
			String queryPath=getFormattedPath(fileName);
			if(dbType.equalsIgnoreCase("POSTGRES")){
				query = "COPY DscpGroupMap TO "+queryPath+" WITH DELIMITER AS "+"','";
				stmt.execute(query);
			}else if(dbType.equalsIgnoreCase("mysql")){
				query = "select * from DscpGroupMap into OUTFILE '"+queryPath+"' fields terminated by "+"',' lines terminated by "+"'\\n'";
				stmt.execute(query);
			}else{
				if(isWinAuthType){
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.DscpGroupMap"+" out "+queryPath+"  -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";
				}else{
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.DscpGroupMap"+" out "+queryPath+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";			
				}
				java.io.BufferedReader br1=null;
				java.io.BufferedReader br2=null;
				String err=null;
				String err1=null;
				Process p=Runtime.getRuntime().exec(query+" 2>&1");
				br1 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
				br2 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getErrorStream()));
				while(( err = br1.readLine()) != null || (err1 = br2.readLine()) != null) { 
					if(err!=null)
						vwLogger.write(err);
					if(err1!=null)
						vwLogger.write(err1);
				} 
				finishProcess(p,br1,br2);
			}
			VWEngine.getInstance().executeVWLoad(fileName,"DscpGroupMap");
			cleanupFile(fileName);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		vwLogger.write("VectorWise dscpgroupmap tables loaded ");		
	}
	
	/**
	 * Same export, load and delete steps, for AppGroupInfo and load_appgroupinfo.txt.
	 */
	public static void loadAppGroupInfoTable(){
		Connection conn =null;
		Statement stmt = null;
		String query="";
		try { 
			RelationalAPI rapi = RelationalAPI.getInstance();
			conn = rapi.getConnection();
			stmt = conn.createStatement();	
			String fileName=System.getProperty("server.home")+File.separator+"tmp"+File.separator+"load_appgroupinfo.txt";
			String queryPath=getFormattedPath(fileName);
			if(dbType.equalsIgnoreCase("POSTGRES")){
				query = "COPY AppGroupInfo TO "+queryPath+" WITH DELIMITER AS "+"','";
				stmt.execute(query);
			}else if(dbType.equalsIgnoreCase("mysql")){
				query = "select * from AppGroupInfo into OUTFILE '"+queryPath+"' fields terminated by "+"',' lines terminated by "+"'\\n'";
				stmt.execute(query);
			}else{
				if(isWinAuthType){
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.AppGroupInfo"+" out "+queryPath+"  -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";
				}else{
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.AppGroupInfo"+" out "+queryPath+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";			
				}
				java.io.BufferedReader br1=null;
				java.io.BufferedReader br2=null;
				String err=null;
				String err1=null;
				Process p=Runtime.getRuntime().exec(query+" 2>&1");
				br1 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
				br2 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getErrorStream()));
				while(( err = br1.readLine()) != null || (err1 = br2.readLine()) != null) { 
					if(err!=null)
						vwLogger.write(err);
					if(err1!=null)
						vwLogger.write(err1);
				} 
				finishProcess(p,br1,br2);
			}
			VWEngine.getInstance().executeVWLoad(fileName,"AppGroupInfo");
			cleanupFile(fileName);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		vwLogger.write("VectorWise appgroupinfo tables loaded ");		
	}
	
	/**
	 * Same steps for AppGroupMap; it runs after loadAppGroupInfoTable so that appgrp_cons finds
	 * each GROUP_ID.
	 */
	public static void loadAppGroupMapTable(){
		Connection conn =null;
		Statement stmt = null;
		String query="";
		try { 
			RelationalAPI rapi = RelationalAPI.getInstance();
			conn = rapi.getConnection();
			stmt = conn.createStatement();	
			String fileName=System.getProperty("server.home")+File.separator+"tmp"+File.separator+"load_appgroupmap.txt";
			String queryPath=getFormattedPath(fileName);
			if(dbType.equalsIgnoreCase("POSTGRES")){
				query = "COPY AppGroupMap TO "+queryPath+" WITH DELIMITER AS "+"','";
				stmt.execute(query);
			}else if(dbType.equalsIgnoreCase("mysql")){
				query = "select * from AppGroupMap into OUTFILE '"+queryPath+"' fields terminated by "+"',' lines terminated by "+"'\\n'";
				stmt.execute(query);
			}else{
				if(isWinAuthType){
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.AppGroupMap"+" out "+queryPath+"  -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";
				}else{
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.AppGroupMap"+" out "+queryPath+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";			
				}
				java.io.BufferedReader br1=null;
				java.io.BufferedReader br2=null;
				String err=null;
				String err1=null;
				Process p=Runtime.getRuntime().exec(query+" 2>&1");
				br1 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
				br2 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getErrorStream()));
				while(( err = br1.readLine()) != null || (err1 = br2.readLine()) != null) { 
					if(err!=null)
						vwLogger.write(err);
					if(err1!=null)
						vwLogger.write(err1);
				} 
				finishProcess(p,br1,br2);
			}
			VWEngine.getInstance().executeVWLoad(fileName,"AppGroupMap");
			cleanupFile(fileName);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		vwLogger.write("VectorWise appgroupmap tables loaded ");		
	}
	
	/**
	 * Same steps for ProtocolMap; syncProtocolMapTable calls it straight after it creates the
	 * table.
	 */
	public static void loadProtocolMapTable(){
		Connection conn =null;
		Statement stmt = null;
		String query="";
		try { 
			RelationalAPI rapi = RelationalAPI.getInstance();
			conn = rapi.getConnection();
			stmt = conn.createStatement();	
			String fileName=System.getProperty("server.home")+File.separator+"tmp"+File.separator+"load_protocolmap.txt";
			String queryPath=getFormattedPath(fileName);
			if(dbType.equalsIgnoreCase("POSTGRES")){
				query = "COPY ProtocolMap TO "+queryPath+" WITH DELIMITER AS "+"','";
				stmt.execute(query);
			}else if(dbType.equalsIgnoreCase("mysql")){
				query = "select * from ProtocolMap into OUTFILE '"+queryPath+"' fields terminated by "+"',' lines terminated by "+"'\\n'";
				stmt.execute(query);
			}else{
				if(isWinAuthType){
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.ProtocolMap"+" out "+queryPath+"  -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";
				}else{
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.ProtocolMap"+" out "+queryPath+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";			
				}
				java.io.BufferedReader br1=null;
				java.io.BufferedReader br2=null;
				String err=null;
				String err1=null;
				Process p=Runtime.getRuntime().exec(query+" 2>&1");
				br1 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
				br2 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getErrorStream()));
				while(( err = br1.readLine()) != null || (err1 = br2.readLine()) != null) { 
					if(err!=null)
						vwLogger.write(err);
					if(err1!=null)
						vwLogger.write(err1);
				} 
				finishProcess(p,br1,br2);
			}
			VWEngine.getInstance().executeVWLoad(fileName,"ProtocolMap");
			cleanupFile(fileName);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		vwLogger.write("VectorWise protocolMap tables loaded ");
	}

	/**
	 * Same steps for ApplicationNames with load_appnames.txt; it is the last call in
	 * loadConfigTables.
	 */
	public static void loadAppNamesTable(){
		Connection conn =null;
		Statement stmt = null;
		String query="";
		try { 
			RelationalAPI rapi = RelationalAPI.getInstance();
			conn = rapi.getConnection();
			stmt = conn.createStatement();	
			String fileName=System.getProperty("server.home")+File.separator+"tmp"+File.separator+"load_appnames.txt";
			String queryPath=getFormattedPath(fileName);
			if(dbType.equalsIgnoreCase("POSTGRES")){
				query = "COPY ApplicationNames TO "+queryPath+" WITH DELIMITER AS "+"','";
				stmt.execute(query);
			}else if(dbType.equalsIgnoreCase("mysql")){
				query = "select * from ApplicationNames into OUTFILE '"+queryPath+"' fields terminated by "+"',' lines terminated by "+"'\\n'";
				stmt.execute(query);
			}else{
				if(isWinAuthType){
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.ApplicationNames"+" out "+queryPath+"  -S "+serverName+" -T -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";
				}else{
					query = commandToExecute+".."+File.separator+"bin"+File.separator+"bcp.exe "+NetFlowUtil.dbName+".dbo.ApplicationNames"+" out "+queryPath+" -S "+serverName+" -U "+userName+" -P "+password+"  -t \",\" -r \"\\n\" -e .."+File.separator+"logs"+File.separator+"vwloaderr.txt  -c";			
				}
				java.io.BufferedReader br1=null;
				java.io.BufferedReader br2=null;
				String err=null;
				String err1=null;
				Process p=Runtime.getRuntime().exec(query+" 2>&1");
				br1 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
				br2 = new java.io.BufferedReader(new java.io.InputStreamReader(p.getErrorStream()));
				while(( err = br1.readLine()) != null || (err1 = br2.readLine()) != null) { 
					if(err!=null)
						vwLogger.write(err);
					if(err1!=null)
						vwLogger.write(err1);
				} 
				finishProcess(p,br1,br2);
			}
			VWEngine.getInstance().executeVWLoad(fileName,"ApplicationNames");
			cleanupFile(fileName);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(stmt!=null)stmt.close();
				if(conn!=null)conn.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}			
		}
		vwLogger.write("VectorWise applicationnames tables loaded ");
		
	}

	/**
	 * Builds the path in the form each export command needs; for the path C:\srv\tmp\a.txt,
	 * Postgres gets 'C:\srv\tmp\a.txt' after canonicalising, MySQL gets C:\srv\tmp\a.txt with
	 * every backslash doubled and no quotes, and bcp gets the path as given with every backslash
	 * doubled, wrapped in double quotes. A null return means resolving the canonical path threw.
	 */
	public static String getFormattedPath(String fPath){
		try{	
			// These matches ignore case, as the callers do when they choose their branch with
			// equalsIgnoreCase.
			if(dbType.equalsIgnoreCase("postgres"))
				return "'" + (new File(fPath)).getCanonicalPath() + "'";
			else if(dbType.equalsIgnoreCase("mysql"))
				return (new File(fPath)).getCanonicalPath().toString().replace(File.separator,"\\"+File.separator);
			
			// Unlike the two branches above, this uses fPath without resolving it, so any relative
			// segments in it are kept.
			return "\"" + fPath.replace(File.separator,"\\"+File.separator) + "\"";
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only after an exception from resolving the path, once its stack trace has been
		// printed.
		return null;
	}

	/**
	 * Waits for the export process, closes its streams, and throws if it exited with an error.
	 */
	private static void finishProcess(Process p, java.io.BufferedReader br1, java.io.BufferedReader br2) throws Exception {
		try {
			// Blocks until bcp ends; the caller has already read both of its output streams to the
			// end.
			int exitCode = p.waitFor();
			if (exitCode != 0) {
				throw new Exception("bcp exited with code " + exitCode);
			}
		} finally {
			br1.close();
			br2.close();
			// Also closes the process's standard input, so none of its three pipes stays open.
			p.getOutputStream().close();
		}
	}

	/**
	 * Deletes the file if it exists; a missing file is skipped, and a failed delete goes unnoticed
	 * because delete's result is not checked.
	 */
	public static void cleanupFile(String fileName){
        java.io.File fil = new java.io.File(fileName);
        if(fil.exists())
            fil.delete();  
    }
}
