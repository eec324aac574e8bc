package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpClient;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Loads router, interface and AS data from the database into in-memory caches, creates database
 * helper functions, and reconciles flow data files against FileMetaTable.
 */
public class NetFlowUtil implements SnmpClient ,QueryConstants
{
	private Hashtable routerHash = new Hashtable();

	private static Logger nfLogger = 
					Logger.getLogger("com.adventnet.netflow");

  private static String community = null;
  private static String writeCommunity = null;
  private static int snmpPort = 0;
  private long serverStartTime = 0;

	public static long totalDiskSpace = 0;
	private static boolean diskFlag = false;

	IfInfo info = IfInfo.getIfInfoInstance();
  
  /**
   * Registers the IPv6 conversion functions from a native library: the .so file on Linux, the .dll
   * on any other OS. Failures are printed and not rethrown.
   */
  public static void createUserDefinedFunction() {
    String osName = System.getProperty("os.name");
    ResultSet rs = null;
    Connection conn = null;
    Statement stmt = null;
    String fName = "mysqlipv6.dll";
    try{
      conn = RelationalAPI.getInstance().getConnection();
      stmt = conn.createStatement();
      if(osName.startsWith("Linux")){
        fName = "mysqlipv6.so";
      }
      // Both statements share one try, so if this CREATE fails the second function is never
      // created.
      stmt.execute("CREATE FUNCTION inetipv6_ntop RETURNS STRING SONAME '"+fName+"'");
      stmt.execute("CREATE FUNCTION inetipv6_pton RETURNS STRING SONAME '"+fName+"'");
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
         if(rs != null)rs.close();
        if(stmt != null)stmt.close();
        if(conn != null)conn.close();
      }catch(Exception ee){ ee.printStackTrace();}
    }
  }  
    
  public static void createEncryptionFunction() {
    ResultSet rs = null;
    Connection conn = null;
    Statement stmt = null;
    try{
      conn = RelationalAPI.getInstance().getConnection();
      stmt = conn.createStatement();
      // PostgreSQL rejects CREATE EXTENSION when the extension already exists. That error, like
      // any other, is printed and ignored.
      stmt.execute("CREATE EXTENSION pgcrypto");
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
         if(rs != null)rs.close();
        if(stmt != null)stmt.close();
        if(conn != null)conn.close();
      }catch(Exception ee){ }
    }
  }  

  public long getServerStartTime () {
    return serverStartTime;
  }

  public void setServerStartTime(long serverStartTime) {
    this.serverStartTime = serverStartTime;
  }
  public static long getTotalDiskSpace(){
		// Computed once. diskFlag stays set even if getSpace returned 0, so a zero result is never
		// retried.
		if(!diskFlag && totalDiskSpace == 0 ) {
			totalDiskSpace = GetDiskSpace.getSpace();
			diskFlag = true;
			return totalDiskSpace;
		}
  	return totalDiskSpace;
  }

  /**
   * Whether the MetaTable has been found populated; null until checked.
   */
  private static Boolean isMetaTablePopulated = null;


  /**
   * This method will verify if the MetaTable contains the relevant 
   * information or not.
   *
   */
  public static synchronized boolean isMetaTablePopulated(){
    // The result is cached only after a successful query. If the query throws, the field stays
    // null and the next call queries again.
    if(isMetaTablePopulated==null){
      nfLogger.finest ("Check if MetaTable is Populated");
      final String META_TABLE = "MetaTable";
      Table metaTable = new Table(META_TABLE);
      Column idColumn = new Column (META_TABLE,"ARCHIVED_ID");
      Column tblNameColumn = new Column (META_TABLE,"TABLE_NAME");
      Column startColumn = new Column (META_TABLE,"START_INDEX");
      Column endColumn = new Column (META_TABLE,"END_INDEX");

      String tblName = "NetFlowRaw";
      Criteria primaryTablesCriteria = new Criteria(
      		tblNameColumn,tblName, 3);
      SelectQueryImpl selectMetaQuery = new SelectQueryImpl(metaTable);
      selectMetaQuery.addSelectColumn(idColumn);
      selectMetaQuery.addSelectColumn(tblNameColumn);
      selectMetaQuery.addSelectColumn(startColumn);
      selectMetaQuery.addSelectColumn(endColumn);
      selectMetaQuery.setCriteria(new Criteria(tblNameColumn,"NetFlowRaw", 3));

      nfLogger.finest ("Query for checking if MetaTable is populated : "+
          selectMetaQuery);

    
      try{
        DataObject queryDataObj = NetFlowPersistenceRemote.
          getPersistence().get(selectMetaQuery);
        if(queryDataObj.isEmpty())isMetaTablePopulated = Boolean.FALSE;
        else{isMetaTablePopulated = Boolean.TRUE;}
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    nfLogger.finest("Check for MetaTable populated returns: "+isMetaTablePopulated);
    return isMetaTablePopulated;
  }

  public static Boolean coldStart = null;
  private static final String NETFLOW_ROUTER = "NetFlow_Router";
  private static final String ROUTER_SNMP_MAP = "Router_Snmp_Map";
  private static final String SNMP_CONNECTION = "Snmp_Connection";
  private static final String CREDENTIAL_MAPPING = "CredentialMapping";
  private static final String NETFLOW_PROPERTIES = "NetFlow_Properties";
  private static final String NETFLOW_INTERFACE = "NetFlow_Interface";

  public static boolean isColdStart(String appName){
    // appName is ignored. coldStart must be assigned before this is called, because unboxing a
    // null Boolean throws.
    return coldStart;
  }
 
  /**
   * Order matters. The router index must be built first, because both later caches look up a
   * Router through the ID-to-IP map it returns.
   */
  public void populateCache() {
    nfLogger.finest ("Started Populating Interface Cache");
		Hashtable idVsIp = populateRouterIndex();
    populateInterfaceCache(idVsIp);
		populateASCache(idVsIp);
	}


/**
 * Closes out flow files left open, where END_INDEX is -1. A file whose last record matches its
 * expected end gets the end recorded and is made read-only. Otherwise the file and its row are
 * removed.
 */
public void populateFileMetaTableEndIndex(){

    Table fileMetaTable = new Table("FileMetaTable");
    Column ID = new Column("FileMetaTable","ID");
    Column ifID = new Column("FileMetaTable","INTERFACE_ID");
    Column fileName = new Column("FileMetaTable","FILENAME");
    Column stTime = new Column("FileMetaTable","START_INDEX");
    Column endIndex = new Column("FileMetaTable","END_INDEX");
    Criteria endIndexCri = new Criteria(endIndex,new Long(-1),EQUAL);
    SelectQueryImpl selectFileNameQry = 
						new SelectQueryImpl(fileMetaTable);
    selectFileNameQry.addSelectColumn(ID);
    selectFileNameQry.addSelectColumn(ifID);
    selectFileNameQry.addSelectColumn(fileName);
    selectFileNameQry.addSelectColumn(stTime);
    selectFileNameQry.setCriteria(endIndexCri);
    String dName = null;
    try{
      DataObject dataObject = 
							NetFlowPersistenceRemote.getPersistence().get(selectFileNameQry);
			Iterator iterator = dataObject.getRows("FileMetaTable");
      while(iterator.hasNext()){
        Row fileMetaRow = (Row)iterator.next();
        Integer ifId = (Integer)fileMetaRow.get("INTERFACE_ID");
			  String fName = (String)fileMetaRow.get("FILENAME");
				// START_INDEX and the stored end index are epoch milliseconds, as the minute
				// arithmetic below requires.
				long startTime = ((Long)fileMetaRow.get("START_INDEX")).longValue();
				Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(ifId);
        // An interface with no router ID is stored under an IP group directory named after the
        // interface ID.
        if(rId != null) {
          dName = "Router_"+String.valueOf(rId.intValue());  
        }
        else{
          dName = "IPGRP_"+String.valueOf(ifId.intValue());  
        }        
		     String ifIdS = ifId.toString();
         // Layout: <server.home>/data/<Router_n or IPGRP_n>/<FILENAME>.txt.
         String fPath = System.getProperty("server.home") + File.separator +
                          "data" + File.separator + dName + 
                          File.separator + fName + ".txt";
         File dataf = new File(fPath);
				 long lenOfFile = 0;
         // The file holds 40-byte records, one per minute; the last record starts with its end index
         if(dataf.exists()){
					 // A trailing partial record is ignored. For example, a length of 1030 is
					 // treated as 1000, which is 25 whole records.
					 lenOfFile = dataf.length() - (dataf.length()%40L);
				   // A file with no complete record cannot be reconciled, so it is deleted along
				   // with its row.
				   if( lenOfFile  >= 40L  ){
             RandomAccessFile rFilePtr = new RandomAccessFile(dataf, "r");
             long len = (long)lenOfFile;
				     // The last whole record starts 40 bytes before the rounded length. For 1000
				     // bytes it starts at offset 960.
				     long readFrom = len - 40L;
             rFilePtr.seek(readFrom);
	 					   long endIndex1 = rFilePtr.readLong();
             rFilePtr.close();
						 // The first record is at START_INDEX, so N records span N-1 minutes. For
						 // 1000 bytes that is 24 minutes.
						 long availMin = ((lenOfFile-40L)/40L);
				     // For example, with 24 minutes the expected end is startTime + 24 * 60000 =
				     // startTime + 1,440,000 ms.
				     long expectedEndIndex = startTime + (availMin*60L*1000L);
						 // A mismatch means the file does not hold one record per minute, so it is
						 // discarded instead of being trusted.
						 if(expectedEndIndex == endIndex1){
               fileMetaRow.set("END_INDEX",new Long(endIndex1));
               dataObject.updateRow(fileMetaRow);
							dataf.setReadOnly();
						}
           else{
 					dataf.delete(); 
  					NetFlowPersistenceRemote.getPersistence().delete(fileMetaRow);        
					}
				}
				 else{
					dataf.delete();
  					NetFlowPersistenceRemote.getPersistence().delete(fileMetaRow);        
						continue;
					}
        }
				else{
				NetFlowPersistenceRemote.getPersistence().delete(fileMetaRow);        
					continue;
				}
      }
      // Persists the END_INDEX values set on rows kept in dataObject. Deleted rows were removed
      // directly above.
      NetFlowPersistenceRemote.getPersistence().update(dataObject);
			// Runs only after reconciliation succeeds without an exception.
			FlowLogger.cleanupOldFiles();
    }
    catch(Exception exception){
      exception.printStackTrace();
    }
	}



  private void populateInterfaceCache(Hashtable idVsIp) {
    Table interfaceTable  = new Table(NETFLOW_INTERFACE);

    Column ifIDColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_ID");
    Column routerIDColumn = new Column(NETFLOW_INTERFACE,"ROUTER_ID");
    Column ifIndexColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_INDEX");
    Column ifStateColumn = new Column(NETFLOW_INTERFACE,"STATE");
    Column ifSampRtColumn = new Column(NETFLOW_INTERFACE,"SAMPLING_RATE");
    Column ifTypeColumn = new Column(NETFLOW_INTERFACE,"INTERFACE_TYPE");

    ArrayList columnList = new ArrayList();
    columnList.add(ifIDColumn);
    columnList.add(routerIDColumn);
    columnList.add(ifIndexColumn);
    columnList.add(ifStateColumn);
    columnList.add(ifSampRtColumn);
    columnList.add(ifTypeColumn);

		SelectQueryImpl selectInterfaceQuery = 
							new SelectQueryImpl(interfaceTable);
		selectInterfaceQuery.addSelectColumns(columnList);

		nfLogger.finest ("Query for Interface Population: "+
					selectInterfaceQuery);

    try{
      DataObject queryDataObj = NetFlowPersistenceRemote.
						getPersistence().get(selectInterfaceQuery);
      Iterator iter = queryDataObj.getRows(NETFLOW_INTERFACE);
      while(iter.hasNext()){
        Row interfaceRecord = (Row)iter.next();

        // Each interface's ROUTER_ID must resolve through idVsIp to a Router in routerHash. A
        // missing router throws, and the catch then skips all remaining interfaces.
        Integer id = (Integer)interfaceRecord.get(1);
        Integer routerID = (Integer)interfaceRecord.get(2);
        Integer ifIndex = (Integer)interfaceRecord.get(3);
        Integer manage_state = (Integer)interfaceRecord.get(7);
        Integer sampRt = (Integer)interfaceRecord.get(12);
        Integer ifType = (Integer)interfaceRecord.get(14);

        nfLogger.finest("Interface Records :--- ");
        nfLogger.finest("Interface ID = "+id);
        nfLogger.finest("Router ID = "+routerID);
        nfLogger.finest("IFIndex   = "+ ifIndex);
        nfLogger.finest("Interface Manage State   = "+manage_state);
        nfLogger.finest("Sampling Rate   = "+sampRt);
        nfLogger.finest("ifType  = "+ ifType);

        ((Router)routerHash.get(idVsIp.get(routerID))).
                                            ifHash.put(ifIndex,id);

        int ifState = manage_state.intValue();
        // Only interfaces with STATE 0 are counted in IfInfo.
        if(ifState == 0){
          info.incrementInterfaceCount();          
        }
        addInterfaceDetails(id,3,0,ifState);
        updateSamplingRateInMem(id, sampRt);
      }
      // Runs once, after all interfaces are in the cache.
      updateIfTypeHash();
    }catch(Exception e){
      nfLogger.severe("Exception populating Interface Cache");
      e.printStackTrace();
    }
  }

	private void populateASCache(Hashtable idVsIp){
		//populate asHash in router.
		Table netFlowASTable  = new Table("NetFlow_AS");

		SelectQueryImpl selectASQuery = 
							new SelectQueryImpl(netFlowASTable);

    selectASQuery.addSelectColumn(new Column("NetFlow_AS","AS_ID"));
    selectASQuery.addSelectColumn(new Column("NetFlow_AS","ROUTER_ID"));
    selectASQuery.addSelectColumn(new Column("NetFlow_AS","AS_NUMBER"));
				
		nfLogger.finest ("Query for AS Population: "+
					selectASQuery);
    try{
		DataObject dataObject =	NetFlowPersistenceRemote.getPersistence().
      get(selectASQuery);
    	Iterator iterator = dataObject.getRows("NetFlow_AS");
		while(iterator.hasNext()){
    	Row netFlowASRow = (Row)iterator.next();
		  // AS entries are keyed by AS number within their router. As with interfaces, an unknown
		  // router stops the loop.
		  Integer asID = (Integer) netFlowASRow.get(1);
			Integer routerID = (Integer)netFlowASRow.get(2);
			Integer asNumber = (Integer)netFlowASRow.get(3);
			nfLogger.finest("AS Records :--- ");
    	nfLogger.finest("AS ID = "+asID);
    	nfLogger.finest("Router ID = "+routerID);
    	nfLogger.finest("AS Number   = "+ asNumber);
    	((Router)routerHash.get(idVsIp.get(routerID))).
                                            asHash.put(asNumber,asID);
    	}
		}
    catch(Exception e){
      nfLogger.severe ("Exception populating AS Cache");
      e.printStackTrace();
    }
	}

  /**
   * Returns routerID to a Vector of [IP, display name]. The result is empty if the query fails.
   */
  public Hashtable getRouterDetails(){
    Hashtable ht = new Hashtable();
    Table routerTable = new Table(NETFLOW_ROUTER);
    SelectQuery selectRouterInfoQuery = new SelectQueryImpl(routerTable);
    Column routerIDColumn = new Column(NETFLOW_ROUTER, "ROUTER_ID");                                        ;
    selectRouterInfoQuery.addSelectColumn(routerIDColumn);
    Column ipColumn = new Column(NETFLOW_ROUTER, "ROUTER_IP");
    selectRouterInfoQuery.addSelectColumn(ipColumn);
    Column nameColumn = new Column(NETFLOW_ROUTER, "ROUTER_DISPLAYNAME");
    selectRouterInfoQuery.addSelectColumn(nameColumn);
    try{
      DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().
        get(selectRouterInfoQuery);
      Iterator routerIterator = queryDataObj.getRows(NETFLOW_ROUTER);
      while(routerIterator.hasNext()){
        Row routerRow = (Row)routerIterator.next();
        Integer routerID = (Integer) routerRow.get(1);
        String routerIP = (String) routerRow.get(2);
        String routerName = (String) routerRow.get(3);
        Vector v = new Vector();
        v.add(routerIP);
        v.add(routerName);
        ht.put(routerID,v);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return ht;
  }

  /**
   * Builds routerHash keyed by router IP and returns routerID to IP for the later caches. Any
   * failure ends the loop, leaving only the routers processed so far.
   */
  private Hashtable populateRouterIndex() {
    RouterFilter rFilter = RouterFilter.getSingletonInstance();
    nfLogger.finest ("Populating Router Cache");
    Hashtable toRet = new Hashtable();
    Table routerTable = new Table(NETFLOW_ROUTER);
    SelectQuery selectRouterInfoQuery = new SelectQueryImpl(routerTable);
    Column routerIDColumn = new Column(NETFLOW_ROUTER, "ROUTER_ID");                                        ;
    selectRouterInfoQuery.addSelectColumn(routerIDColumn);

    Column ipColumn = new Column(NETFLOW_ROUTER, "ROUTER_IP");
    selectRouterInfoQuery.addSelectColumn(ipColumn);

    Column routerDisabledColumn = 
                new Column(NETFLOW_ROUTER,"ROUTER_DISABLED");
    selectRouterInfoQuery.addSelectColumn(routerDisabledColumn);

    Column ssColumn = new Column(NETFLOW_ROUTER,"SNMP_SUPPORTED");
    selectRouterInfoQuery.addSelectColumn(ssColumn);

    Column snmpID = new Column(SNMP_CONNECTION,"SNMP_ID");
    selectRouterInfoQuery.addSelectColumn(snmpID);

		Column snmpType = new Column(SNMP_CONNECTION,"SNMP_TYPE");
    selectRouterInfoQuery.addSelectColumn(snmpType);

    Column communityCol = new Column(SNMP_CONNECTION,"COMMUNITY");
    selectRouterInfoQuery.addSelectColumn(communityCol);
    
    Column writeCommCol = new Column(SNMP_CONNECTION,"WRITECOMMUNITY");
    selectRouterInfoQuery.addSelectColumn(writeCommCol);

    Column portColumn = new Column(SNMP_CONNECTION,"SNMP_PORT");
    selectRouterInfoQuery.addSelectColumn(portColumn);

    Column mapID = new Column(ROUTER_SNMP_MAP, "ROUTER_ID");
    selectRouterInfoQuery.addSelectColumn(mapID);
    selectRouterInfoQuery.addSelectColumn(
                new Column(ROUTER_SNMP_MAP,"SNMP_ID"));
    selectRouterInfoQuery.addJoin(new Join(NETFLOW_ROUTER, ROUTER_SNMP_MAP,
                                new String[]{"ROUTER_ID"}, new String[]{"ROUTER_ID"}, 2));
    selectRouterInfoQuery.addJoin(new Join(ROUTER_SNMP_MAP, SNMP_CONNECTION,
                                new String[]{"SNMP_ID"}, new String[]{"SNMP_ID"}, 2));
    nfLogger.finest ("Query to populate router info cache : "+
				selectRouterInfoQuery); 
    try{
      DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().
        get(selectRouterInfoQuery);
      Iterator routerIterator = queryDataObj.getRows(NETFLOW_ROUTER);
      nfLogger.finest ("The Router Info DO holds : "+
				queryDataObj); 
      while(routerIterator.hasNext()){
        Row routerRow = (Row)routerIterator.next(); 
        Integer routerID = (Integer) routerRow.get(1);
        String routerIP = (String) routerRow.get(2);
        // Index 3, ROUTER_DISABLED, is read at position 4. The positions follow the Row layout,
        // not the select order.
        Integer routerFilter = (Integer)routerRow.get(4);
        Integer snmpSupported = (Integer)routerRow.get(5);
        Iterator snmpRouterIter = queryDataObj.getRows( ROUTER_SNMP_MAP, 
                new Criteria( new Column(ROUTER_SNMP_MAP, "ROUTER_ID"), routerID,
                QueryConstants.EQUAL));
        // Every router must have a Router_Snmp_Map row, and that row must have a matching
        // Snmp_Connection row. Otherwise next() throws.
        Row snmpRouterMap = (Row)snmpRouterIter.next();
        Integer snmpId = (Integer) snmpRouterMap.get("SNMP_ID");

        Iterator snmpIterator = queryDataObj.getRows( SNMP_CONNECTION, 
                new Criteria( new Column(SNMP_CONNECTION, "SNMP_ID"), snmpId,
                QueryConstants.EQUAL));
        Row snmpRow = (Row)snmpIterator.next();
        // These locals shadow the static community, port and writeCommunity fields, which this
        // method leaves unchanged.
        String community = (String) snmpRow.get("COMMUNITY");
        int snmpPort = ((Integer) snmpRow.get("SNMP_PORT")).intValue();
        String snmptype = (String) snmpRow.get("SNMP_TYPE");
        String writeCommunity = (String) snmpRow.get("WRITECOMMUNITY");
        // Only a non-blank write community is decrypted. The read community is used as stored.
        if(writeCommunity != null && !writeCommunity.trim().equals("")){
          writeCommunity = (String)NetFlowUtil.decrypt(writeCommunity);
        }

        toRet.put(routerID, routerIP);

        Router rout = null;
        // Any SNMP_TYPE other than V1 or V3 leaves rout null. Hashtable.put then throws on the
        // null value, ending the loop.
        if ( snmptype.equals("V1") ) {
          rout = new Router(routerIP,routerID.intValue(),community,
                          snmpPort,snmpSupported.intValue(),writeCommunity);
        }
        else if ( snmptype.equals("V3") ) {
          // Load the v3 credentials reflectively
          Class rBean = Class.forName("com.adventnet.netflow.utils.CredentialValidation");
          Class[] rParams = { int.class };
          Object rO = rBean.newInstance() ;
          // getV3Credentials takes an int. invoke unboxes the Integer snmpId to match.
          Method rM = rBean.getMethod("getV3Credentials", rParams);
          Object[] rOA = {snmpId};
          Snmpv3Credential v3CredentialObj = (Snmpv3Credential)
				rM.invoke( rO, rOA );
          rout = new Router(routerIP,routerID.intValue(),community,
                          snmpPort,snmpSupported.intValue() , v3CredentialObj);
          nfLogger.finest("v3CredentialObj    : "+v3CredentialObj);
        }                                                                                                
        routerHash.put(routerIP, rout);        	
        // A ROUTER_DISABLED value of 1 is mirrored into RouterFilter so the router starts out
        // disabled.
        if(routerFilter.intValue() == 1){
          rFilter.disableRouter(routerIP);
        }
        nfLogger.finest("Router Cache : ");
        nfLogger.finest("Router IP    : "+routerIP);
        // Only whether a community is set is logged, never its value.
        nfLogger.finest("Community    : "+(community != null ? "****" : null));
        nfLogger.finest("SNMP Port    : "+snmpPort);
				
      }      
    }catch(Exception e){
      nfLogger.severe ("Exception retrieving Router Information");
      e.printStackTrace();
    }
    return toRet;
  }
 
}
