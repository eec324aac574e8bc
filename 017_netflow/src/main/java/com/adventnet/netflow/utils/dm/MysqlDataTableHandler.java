/*
 * Runs a one-time MySQL maintenance pass on a background thread. The pass adds missing indexes to
 * NetFlow lookup tables and then drops the foreign keys on the weekly tables' lookup tables.
 * startThread starts the singleton only when a marker file under server.home/troubleshooting
 * exists and NetFlowUtil.dbType is 2, and run deletes that file once it finishes. In run, initMap
 * fills the column maps before createIndex reads them, and dropAllFkConstraints follows. The
 * static query helpers each open and close their own connection, and they print errors instead of
 * throwing them.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MysqlDataTableHandler implements Runnable {
    /**
     * Created lazily by getInstance and returned unchanged on every later call.
     */
    private static MysqlDataTableHandler dataTH = null;
    private String filePath = null;
    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.netflow");
    /**
     * Base table names matched against NFA_MetaTable; names starting with "Conversation" get the
     * convMap indexes and all others get the appMap indexes.
     */
    private String[] indexTabList = {"ConversationWeekly", "ApplicationInWeekly", "ApplicationOutWeekly", "Conversation24Hour", "ApplicationIn24Hour", "ApplicationOut24Hour", "Conversation6Hour", "ApplicationIn6Hour", "ApplicationOut6Hour", "ConversationHourly", "ApplicationInHourly", "ApplicationOutHourly", "Conversation10Min", "ApplicationIn10Min", "ApplicationOut10Min"};
    
    private MysqlDataTableHandler(){
    	filePath = getFileName();
    }
    
    public static MysqlDataTableHandler getInstance(){
    	if(dataTH != null){
    		return dataTH;    		
    	}else{
    		return dataTH = new MysqlDataTableHandler();
    	}
    }
    
    public void startThread(){    	
    	// Because run deletes the marker file at its end, a later call finds no file and starts no
    	// thread.
    	if(isFileExists() && NetFlowUtil.dbType == 2){
    		Thread th = new Thread(getInstance(), "MysqlCreateIndexThread");
    		th.start();    		
    		NFLOGGER.info("MysqlCreateIndexThread is started...");
    	}
    }
    
    private String getFileName(){    	
    	return System.getProperty("server.home")+File.separator+"troubleshooting"+File.separator+"MysqlCreateIndexTableNames.txt";
    }
    
    private boolean isFileExists(){
    	return (new File(filePath)).exists();    	
    }
    
    public String[] getIndexTabList(){
    	return indexTabList;
    }
    
    /**
     * Flattens every row, column by column, into one list: 2 rows of 2 columns give [r1c1, r1c2,
     * r2c1, r2c2]. A null or empty query returns an empty list without connecting. On an error it
     * prints the trace and returns the values read so far.
     */
    public static ArrayList<String> getResult(String query){
    	ArrayList<String> resultArrLst = new ArrayList<String>();    	
    	if(query != null && !query.isEmpty()) {
	    	Connection conn = null;
	    	Statement stmt = null;
	    	ResultSet rs = null;
	    	ResultSetMetaData rsmd = null;
	    	try {
	    		conn = RelationalAPI.getInstance().getConnection();
	    		stmt = conn.createStatement();
				NFLOGGER.log(Level.INFO, "MysqlCreateIndex Selecting : "+query);
				rs = stmt.executeQuery(query);
				rsmd = rs.getMetaData();
				long count = rsmd.getColumnCount();
	    		while(rs.next()) {
	    			for(int i=1; i<=count; i++){
	    				resultArrLst.add(rs.getString(i));
	    			}
	    		}
			}catch(Exception exx) {
				exx.printStackTrace();    			
			}finally {
				try {
					if(rs != null){
						rs.close();
					}
					if(stmt != null){
						stmt.close();
					}
					if(conn != null){
						conn.close();
					}
		    	}catch(Exception ee){
		    		ee.printStackTrace();
		    	}
			}
    	}
    	return resultArrLst;
    }
    
    /**
     * Same flow as getResult, but each row becomes its own String array sized to the column count,
     * so callers can pick columns by position.
     */
    public static ArrayList<String[]> getResultRecord(String query){
    	ArrayList<String[]> resultArrLst = new ArrayList<String[]>();    	
    	if(query != null && !query.isEmpty()) {
	    	Connection conn = null;
	    	Statement stmt = null;
	    	ResultSet rs = null;
	    	ResultSetMetaData rsmd = null;
	    	try {
	    		conn = RelationalAPI.getInstance().getConnection();
	    		stmt = conn.createStatement();
				NFLOGGER.log(Level.INFO, "MysqlCreateIndex Selecting : "+query);
				rs = stmt.executeQuery(query);
				rsmd = rs.getMetaData();
				long count = rsmd.getColumnCount();
	    		while(rs.next()) {
	    			String [] resArr = new String[(int)count];
	    			for(int i=1; i<=count; i++){
	    				resArr[i-1] = rs.getString(i);
	    			}
	    			resultArrLst.add(resArr);
	    		}
			}catch(Exception exx) {
				exx.printStackTrace();    			
			}finally {
				try {
					if(rs != null){
						rs.close();
					}
					if(stmt != null){
						stmt.close();
					}
					if(conn != null){
						conn.close();
					}
		    	}catch(Exception ee){
		    		ee.printStackTrace();
		    	}
			}
    	}
    	return resultArrLst;
    }
    
    /**
     * Each string is split on ";" and each piece runs through one shared Statement, so "A;B"
     * executes A and then B. The catch sits outside both loops, so the first failing statement
     * skips all the rest in the list.
     */
    public static void updateGivenQuery(List<String> query) {
    	if(query != null && !query.isEmpty()) {    	
	    	Connection conn = null;
			Statement stmt = null;
			try {
				conn = RelationalAPI.getInstance().getConnection();
				stmt = conn.createStatement();
				long size = query.size();
				String qry = null;
				String[] splittedQry = null;
				long splitedSize = 0;
				for(int i=0; i<size; i++) {
					splittedQry = query.get(i).split(";");
					splitedSize = splittedQry.length; 
					for(int j=0; j<splitedSize; j++) {				
						qry = splittedQry[j];
						NFLOGGER.log(Level.INFO, "MysqlCreateIndex Executing : "+qry);
						stmt.executeUpdate(qry);
					}
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}finally {
				try {
					if(stmt != null){
						stmt.close();
					}
					if(conn != null){
						conn.close();
					}
		    	}catch(Exception ee){
		    		ee.printStackTrace();
		    	}
			}
    	}
    }
    
    /**
     * Used with replaceAll on the $TABNME placeholder; it lists one row per column of each
     * non-primary index.
     */
    private final String indexConstraintQry = "SHOW INDEX FROM $TABNME where Key_name!='PRIMARY'";
    private final String selectLikeMetaQry = "select LOOKUP_TABLENAME from NFA_MetaTable where DATASPACE='NFA0' and TABLE_NAME like '$TABNME' order by TABLE_NAME";    
    private final String tableExistsQry = "SELECT * FROM INFORMATION_SCHEMA.tables WHERE TABLE_SCHEMA='$DBNME' AND TABLE_NAME='$TABNME' LIMIT 1";
    /**
     * LinkedHashMap keeps insertion order, so the ALTER statements come out in IDX0, IDX1, ...
     * order; each key becomes the index name suffix.
     */
    private final LinkedHashMap<String, String> convMap = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, String> appMap = new LinkedHashMap<String, String>();
	private final String dbName = NetFlowUtil.dbName;
    
    /**
     * Called on every run, but the puts reuse fixed keys, so repeated calls overwrite entries
     * instead of adding more.
     */
    private void initMap(){
    	convMap.put("IDX0", "SRC_IF");
    	convMap.put("IDX1", "DST_IF");
    	convMap.put("IDX2", "APP_ID");
    	convMap.put("IDX3", "IP_GROUP_ID");
    	
        appMap.put("IDX0", "IF_ID");
        appMap.put("IDX1", "APP_ID");
    }
    
    /**
     * Position 4 of a SHOW INDEX row is Column_name, so the result holds every column covered by a
     * non-primary index, including each column of a composite index.
     */
    private ArrayList<String> getIndexColNames(String tblNm){
    	ArrayList<String[]> indexDetArr = getResultRecord(indexConstraintQry.replaceAll("\\$TABNME", tblNm));
    	ArrayList<String> indexNames = new ArrayList<String>();    
    	for(String [] indexDetInd:indexDetArr){
    		indexNames.add(indexDetInd[4]);
    	}
    	return indexNames;
    }
    
    /**
     * For table T, key IDX2 and column APP_ID this yields ALTER TABLE `T` ADD INDEX `T_IDX2`
     * (`APP_ID`).
     */
    private String formCreateIndexQry(String tableNm, String indexName, String indexCol){
    	return "ALTER TABLE `"+tableNm+"` ADD INDEX `"+tableNm+"_"+indexName+"`  (`"+indexCol+"`)";
    }
    
    /**
     * True when INFORMATION_SCHEMA has at least one row for this table in dbName; it guards
     * against metadata entries whose tables are gone.
     */
    private boolean isTableExists(String tabName){
    	return !(getResultRecord(tableExistsQry.replaceAll("\\$TABNME", tabName).replaceAll("\\$DBNME", dbName)).isEmpty());
    }
    
    /**
     * The case-insensitive match means a column counts as indexed whatever case SHOW INDEX
     * reports.
     */
    private boolean isColNameNotExist(String colName, ArrayList<String> indexNames){
    	boolean isNotExists = true;
    	for(String indName : indexNames){
    		if(colName.equalsIgnoreCase(indName)){
    			isNotExists = false;
    			break;
    		}
    	}
    	return isNotExists;
    }
    
    /**
     * Adds an ALTER only for mapped columns that no existing non-primary index covers, so a rerun
     * produces no duplicate indexes.
     */
    private void addMissingIndexQry(String tblNm, LinkedHashMap<String,String> indexMap, ArrayList<String> queries){
    	ArrayList<String> indexNames = getIndexColNames(tblNm);
    	Iterator<Map.Entry<String, String>> entry = indexMap.entrySet().iterator();
    	while(entry.hasNext()){
    		Map.Entry<String, String> ind = entry.next();
    		String colName = ind.getValue();
    		if(isColNameNotExist(colName, indexNames)){
    			queries.add(formCreateIndexQry(tblNm, ind.getKey(), colName));
    		}
    	}
    }
    
	private void createIndex() {
		ArrayList<String> tableList = null;
		ArrayList<String> queriesArr = new ArrayList<String>();    	
		LinkedHashMap<String,String> indexMap = null;
		for (String indTabList : indexTabList) {
			tableList = getResult(selectLikeMetaQry.replaceAll("\\$TABNME", indTabList));
			indexMap = (indTabList.startsWith("Conversation")) ? convMap : appMap;
			for (String tabNm : tableList) {
				if(isTableExists(tabNm)){
					// The list is cleared per table so each table's ALTERs run in a separate
					// updateGivenQuery call; a failure on one table stops only its remaining
					// statements.
					queriesArr.clear();
					addMissingIndexQry(tabNm, indexMap, queriesArr);
					updateGivenQuery(queriesArr);
				}
			}
		}
	}
	
	//for weekly tables...
    String[] fkTables = {"ConversationWeekly","ApplicationInWeekly","ApplicationOutWeekly","SrcIfWeekly","DstIfWeekly"};
    /**
     * Exact TABLE_NAME match, unlike the LIKE form used for indexing.
     */
    private final String selectMetaQry = "select LOOKUP_TABLENAME from NFA_MetaTable where DATASPACE='NFA0' and TABLE_NAME='$TABNME'";
    /**
     * DISTINCT is needed because key_column_usage lists a multi-column foreign key once per
     * column; the non-null REFERENCED_TABLE_NAME limits rows to foreign keys.
     */
    private final String fkConstraintQry = "select distinct CONSTRAINT_NAME from INFORMATION_SCHEMA.key_column_usage where TABLE_SCHEMA='$DBNME' and TABLE_NAME='$TABNME' and REFERENCED_TABLE_NAME is not NULL";
        
    protected ArrayList<String> getFkNames(String lookupTableName){    	
    	ArrayList<String> constraints = getResult(fkConstraintQry.replaceAll("\\$TABNME", lookupTableName).replaceAll("\\$DBNME", dbName));
    	return constraints;
    }
    
    protected String getFkDropQry(String lookupTableName, String constraintName){
    	return "ALTER TABLE `"+lookupTableName+"`  DROP FOREIGN KEY `"+constraintName+"`";
    }
    
    private void addFkConstraintsQry(ArrayList<String> queriesArr, String lookupTableName){
    	ArrayList<String> constraintsName = getFkNames(lookupTableName);
    	long size = constraintsName.size();
    	for(int i=0; i<size; i++){
    		queriesArr.add(getFkDropQry(lookupTableName, constraintsName.get(i)));
    	} 
    }
    
    /**
     * Appends drop statements for every lookup table of one weekly table into the caller's shared
     * list.
     */
    private void getDropFkQry(String tableName, ArrayList<String> queriesArr){
    	ArrayList<String> lookupTableNames = getResult(selectMetaQry.replaceAll("\\$TABNME", tableName));
    	long size = lookupTableNames.size();
    	for (int i=0; i<size; i++) {
    		addFkConstraintsQry(queriesArr,lookupTableNames.get(i));
    	}
    }
    
    /**
     * All drops for all fkTables run in a single updateGivenQuery call, so one failing drop skips
     * every drop after it.
     */
    private void dropAllFkConstraints() {
    	ArrayList<String> queriesArr = new ArrayList<String>();    	
    	long size = fkTables.length;
    	for(int i=0; i<size; i++) {
    		getDropFkQry(fkTables[i], queriesArr);    		
    	}    	
    	updateGivenQuery(queriesArr);
    }
    
    /**
     * The log shows delete's boolean; if it is false, the file remains and the next startThread
     * call runs the whole pass again.
     */
    private void deleteFile(){
    	File fl = new File(filePath);
    	NFLOGGER.info("MysqlCreateIndex - "+filePath+" is deleted : "+fl.delete());
    }
    
    @Override
	public void run() {
    	//create index for following table...
    	NFLOGGER.log(Level.INFO, "MysqlCreateIndex - Create index is started...");
    	// initMap must come before createIndex; with empty maps no index statements would be
    	// built.
    	initMap();
		createIndex();
		
		NFLOGGER.log(Level.INFO, "MysqlCreateIndex - Removing fkeys for weekly tables...");
		dropAllFkConstraints();
		// The file is removed even when statements failed, since the helpers catch their own
		// exceptions.
		deleteFile();
		NFLOGGER.log(Level.INFO, "MysqlCreateIndexThread is completed.");
	}
}
