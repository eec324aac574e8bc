package com.adventnet.netflow.flow.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpClient;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Router and interface table updates, speed lookups, property loading from
 * the database, and startup initialisation.
 */
public class NetFlowUtil implements SnmpClient,QueryConstants{

  private Hashtable routerHash =  new Hashtable();
  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
  private static String community = null;
  private static String writeCommunity = null;
  private static int snmpPort = 0;
  private Hashtable speedHash = new Hashtable();
  private long  defaultSpeed  = 1000000;
  private boolean  SU = true;

  public static String NETFLOW_LISTENER_PORT = "9996";
  public static int FREE_SPACE_CLEANUP = 10;
  public static int FREE_SPACE_MAIL = 0;
  public static int dnsMapSize = 5000;
  public static int dnsOption = 1;
  public static String oemEnableDisable = "disabled";
  public static String Localevalue;
  public static boolean externalDBServer = false;
  public static Hashtable ifOutSpeedHash = new Hashtable();
  public static FixedHashMap systemMap = new FixedHashMap(5000); //<--for DNS-->
  public static int Alert_Calc_Min = 3;
  public static int reportFilterRedirect = 4;
  public static Vector userDashboardList = new Vector();
  
  private  static boolean isASFlag = false;
  /**
   * routerIP must already be a key in routerHash, or rout is null and the NullPointerException is
   * only logged. The in-memory router is changed before the database write, so it stays changed if
   * that write fails.
   */
  public void updateRouterTable(String routerIP, String routerName, boolean isSnmp, int nbarStatus, int qosStatus, Boolean ipslaEnabled){
    try{
      Router rout = (Router) routerHash.get(routerIP);
      Integer rID = new Integer(rout.id);
      rout.snmpSupported = isSnmp;
      rout.nbarSupported = nbarStatus;

      Column rIDColumn =  new Column("NetFlow_Router","ROUTER_ID");
      Column routerIPColumn =  new Column("NetFlow_Router","ROUTER_IP");
      Column routerDisplayNameCol =  new Column("NetFlow_Router","ROUTER_DISPLAYNAME");
      Column routerDisabledColumn =  new Column("NetFlow_Router","ROUTER_DISABLED");
      Column snmpColumn = new Column("NetFlow_Router","SNMP_SUPPORTED");
      Column nbarColumn = new Column("NetFlow_Router","NBAR_SUPPORTED");
      Column qosColumn  = new Column("NetFlow_Router","QOS_STATUS");
      Column ipslaColumn  = new Column("NetFlow_Router","IPSLAMONITOR");

      Table netflowRouterTable =  new Table("NetFlow_Router");

      SelectQueryImpl selectRProps = new SelectQueryImpl(netflowRouterTable);
      selectRProps.addSelectColumn(rIDColumn);
      selectRProps.addSelectColumn(routerIPColumn);
      selectRProps.addSelectColumn(routerDisplayNameCol);
      selectRProps.addSelectColumn(routerDisabledColumn);
      selectRProps.addSelectColumn(snmpColumn);
      selectRProps.addSelectColumn(nbarColumn);
      selectRProps.addSelectColumn(qosColumn);
      selectRProps.addSelectColumn(ipslaColumn);

      Criteria  criteria = new Criteria(rIDColumn,rID,EQUAL);
      selectRProps.setCriteria(criteria);


      DataObject dObject =  NetFlowPersistenceRemote.getPersistence().get(selectRProps);
      nfLogger.finest("Query for Router Table Update : "+selectRProps);

      Row conditionRow = new Row("NetFlow_Router");
      conditionRow.set(1,rID);
      Row routerRecord = dObject.getFirstRow("NetFlow_Router",conditionRow);
      if(routerName != null)
        routerRecord.set(3,routerName);
      // Only true writes 0; false leaves the stored value as it is.
      if(isSnmp)
        routerRecord.set(5,new Integer(0));
      // Status 2 means leave the stored NBAR value unchanged; the same applies to qosStatus below.
      if(nbarStatus != 2)
        routerRecord.set(7,new Integer(nbarStatus));
      if(qosStatus != 2)
        routerRecord.set(9,new Integer(qosStatus));
      // Only a true value is written, so false never overwrites a stored true. A null ipslaEnabled
      // throws here.
      if(ipslaEnabled.toString().equalsIgnoreCase("true"))
    	  routerRecord.set(10,ipslaEnabled.toString());

      dObject.updateRow(routerRecord);

      NetFlowPersistenceRemote.getPersistence().update(dObject);
      // A collector server forwards the updated row so the central server sees the same change.
      if (NFAEEUtil.getInstance().isCollectorServer()) {
    	  CriticalDataSender.getInstance().informServer(routerRecord,"SNMP_ROUTER");
      }

    }catch(Exception e){
        nfLogger.log(Level.SEVERE," Exception while updating router table {0} ",e);
      }
  }

  /**
   * The query has no criteria, so every NetFlow_Interface row is fetched and the target row is
   * picked from that result by interface id (column 1).
   */
  public void updateInterfaceStateInDB(Integer interfaceID, int state){
    try{

       Column ifidColumn =  new Column("NetFlow_Interface","INTERFACE_ID");
       Column stateCol = new Column("NetFlow_Interface","STATE");
       Table netflowInterfaceTable =  new Table("NetFlow_Interface");

       SelectQueryImpl selectInterfaceProps = new SelectQueryImpl(netflowInterfaceTable);

      Column speedColumn = new Column("NetFlow_Interface","SPEED");
      Column ridCol = new Column("NetFlow_Interface","ROUTER_ID");
      Column indCol = new Column("NetFlow_Interface","INTERFACE_INDEX");
      Column snmpDesc = new Column("NetFlow_Interface", "SNMP_DESCRIPTION");
      Column linkName = new Column("NetFlow_Interface", "LINK_NAME");


      selectInterfaceProps.addSelectColumn(stateCol);
      selectInterfaceProps.addSelectColumn(ifidColumn);
      selectInterfaceProps.addSelectColumn(speedColumn);
      selectInterfaceProps.addSelectColumn(ridCol);
      selectInterfaceProps.addSelectColumn(indCol);
      selectInterfaceProps.addSelectColumn(snmpDesc);
      selectInterfaceProps.addSelectColumn(linkName);


      nfLogger.finest("Query for Interface Table Update : "+selectInterfaceProps);

      DataObject dObject =  NetFlowPersistenceRemote.getPersistence().get(selectInterfaceProps);
      Row conditionRow = new Row("NetFlow_Interface");
      conditionRow.set(1,interfaceID);
      Row interfaceRecord = dObject.getFirstRow("NetFlow_Interface",conditionRow);
      interfaceRecord.set(7,new Integer(state));
      // A NULL SPEED throws here. The exception is caught below, so the state change is never
      // written to the database.
      long  speed = ((Long) interfaceRecord.get("SPEED")).longValue();
      dObject.updateRow(interfaceRecord);

      NetFlowPersistenceRemote.getPersistence().update(dObject);
      // Interfaces with INTERFACE_INDEX 0 are skipped for alerts. For the others, state 0 loads
      // alert profiles using the stored speed, and any other state removes the interface from
      // alert memory.
      if (state==0 && ((Integer) interfaceRecord.get("INTERFACE_INDEX")).intValue()!= 0) {
          AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(interfaceID,speed,10);
      }else if (((Integer) interfaceRecord.get("INTERFACE_INDEX")).intValue()!= 0) {
		  AlertGroupManager.getSingletonInstance().deleteInterfaceFromMemory(interfaceID);
      }
      if (NFAEEUtil.getInstance().isCollectorServer()) {
    	  CriticalDataSender.getInstance().informServer(interfaceRecord,"LIC_MGMT");
      }
    }catch(Exception e){
      nfLogger.severe("Exception while add/update of Interface Table");
      e.printStackTrace();
      }
  }
  /**
   * Interfaces with no cached speed report defaultSpeed, 1000000.
   */
  public long getInterfaceSpeed(Integer ifID){
    long speed = defaultSpeed;
    if (speedHash.containsKey(ifID)) {
      Long speedLong = (Long)speedHash.get(ifID);
      speed = speedLong.longValue();
    }
    return speed;
  }


  public void updateSpeedInMem(Integer ifID,Long speed){

      speedHash.put(ifID,speed);
  }
  /**
   * The OID prefix is the IF-MIB ifDescr column; the trailing dot lets each interface index be
   * appended.
   */
  private void updateInterfaceInfo(Router routObj,int input,int output){
      int[] indexArr = {input,output};
      scanInterfaceInfo(routObj.ipAddress,routObj.community,routObj.snmpPort,indexArr,this.SU,".1.3.6.1.2.1.2.2.1.2.",false);
  }


  public Hashtable getRouterHash(){
      return routerHash;
  }

  /**
   * On VW databases the hours come from nfa.properties. A missing file or key gives 24, while a
   * non-numeric value throws NumberFormatException out of this method.
   */
  public static int getRawCleanUPHours(){
      if(VWServiceUtil.isVWDB()) {
          String cleanupHrs = "";
          File confFile = new File(System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"nfa.properties");
          if(confFile.exists()){
              Properties p = new Properties();
              try{
                  p.load(new FileInputStream(confFile));
              }catch (Exception ex) {
                  ex.printStackTrace();
              }
              if(p.getProperty("vw_raw_cleanup_hours") != null){
                  cleanupHrs = p.getProperty("vw_raw_cleanup_hours");
              }
          }
          return cleanupHrs.equals("") ? 24 : Integer.parseInt(cleanupHrs);
      }
    Column rawColumn =  new Column("NetFlow_Properties","*");
    Table proptable =  new Table("NetFlow_Properties");
    SelectQueryImpl query = new SelectQueryImpl(proptable);
    query.addSelectColumn(rawColumn);
    try{
      DataObject queryData = NetFlowPersistenceRemote.getPersistence().get(query);
      Iterator iter = queryData.getRows("NetFlow_Properties");
      // Column 12 of the first row is used; with no row, or on a query error, the result is 1.
      return iter.hasNext() ? ((Integer)(((Row)iter.next()).get(12))).intValue() : 1;
    }
    catch(Exception e){
      e.printStackTrace();
    }
    return 1;
  }

  /**
   * The result is [raw cleanup %, free-space mail %]. If a lookup fails, that entry and any after
   * it stay 0; for example, a bad mail value gives [10, 0].
   */
  public static int[] getRawCleanPerc() {
      int[] RawCleanPer = new int[2];
      Table sysTable = new Table("System_Properties");
      Column allParam = new Column("System_Properties", "*");
      Column param = new Column("System_Properties", "PARAMETER");
      Column value = new Column("System_Properties", "PARAMVALUE");
      SelectQueryImpl sysValue = new SelectQueryImpl(sysTable);
      sysValue.addSelectColumn(allParam);
      sysValue.setCriteria(new Criteria(param, "FREESPACE_MAIL_PERCENTAGE", EQUAL).or(new Criteria(param, "RAW_CLEANUP_PERCENTAGE", EQUAL)));
      try {

          DataObject sysData = NetFlowPersistenceRemote.getPersistence().get(sysValue);                  //get System_Properties table detail
          //sys property
          RawCleanPer[0] = Integer.parseInt((String) sysData.getRow("System_Properties", new Criteria(param, "RAW_CLEANUP_PERCENTAGE", EQUAL)).get("PARAMVALUE"));
          RawCleanPer[1] = Integer.parseInt((String) sysData.getRow("System_Properties", new Criteria(param, "FREESPACE_MAIL_PERCENTAGE", EQUAL)).get("PARAMVALUE"));

      } catch (Exception e) {
          e.printStackTrace();
      }
      return RawCleanPer;
  }
    public void init() throws Exception {
        try {
            loadNetFlowProperties();
            // The order matters. System properties set dnsMapSize before populateSystemMap runs,
            // and any exception stops every later step.
            populateSystemProperties();
            populateDSCPMap();
            populateScheduleSetting();
            populateLinkDownAlert();
            populateAlertProperties();
            populateSystemMap();
            populateIPGrpBetweenMap();
            populateIntOutSpeed();
            loadNbarAppInMem();
            loadUserDashboardMapinMemory(-1);
            // A default dashboard is created only when loading dashboards leaves the list empty.
            if(userDashboardList.isEmpty()){
                populateUserDashboardMap("1","Administrator");
            }
            /**
             * default ip groups
             */
            if(!NFAEEUtil.getInstance().isCollectorServer()) {
                String chkf= System.getProperty("server.home") + File.separator + "troubleshooting" + File.separator + "chkdefipgrp.log";
                File chkFile= new File(chkf);
                // The file acts as a marker: default IP groups are loaded only while it is absent,
                // and collector servers never load them.
                if (!chkFile.exists()) {
                    loadDefIpGroups(Localevalue, chkFile);
                }
            }else{
                nfLogger.info(" NetFlowUtil.loadDefaultIpGrps Not loaded : Working_Mode is Collector_Server");
            }
            populateGenDateinProp(false);
            loadsubAppHash();
            loadipv6subAppHash();
            populateExcludeWeekEnd();
            populateASADevType();
            populateIPV6RoutersMap();
            populateMulticastRoutersMap();
            populateAmsDateinProp();
            loadOEMValues();
            setRenewMailSent();
            populateBussListToMemory();
            TimeZoneUtil.loadAllTimeZoneIDs();
            externalDBServer = getInstance().getDBServerStatus();

            // A missing dbType property throws NullPointerException here, which is logged and
            // rethrown like any other failure.
            String db = (System.getProperty("dbType"));
            if (db.equalsIgnoreCase("mssql")) {
                convDump();
            }

        } catch (Exception ex) {
            nfLogger.severe("Exception while initializing memory ");
            ex.printStackTrace();
            throw ex;
        }
    }

  public static HashMap loadNetFlowProperties(){
      HashMap propHash = new HashMap();
      Column allColumn =  new Column("NetFlow_Properties","*");
      Table netflowPropsTable =  new Table("NetFlow_Properties");
      SelectQueryImpl selectNfProps = new SelectQueryImpl(netflowPropsTable);
      selectNfProps.addSelectColumn(allColumn);
      nfLogger.finest("Query to get Application Properties : "+selectNfProps);

      try{
        DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectNfProps);
        Iterator iter = queryDataObj.getRows("NetFlow_Properties");

        // Each row overwrites the same keys, so with several rows the last one wins.
        while(iter.hasNext()){
          Row netflow_resources = (Row)iter.next();

          propHash.put("NET_BIND_PORT",(Integer)netflow_resources.get(2));
          propHash.put("NET_BIND_HOST",(String)netflow_resources.get(3));

          propHash.put("BUFFER_SIZE",(Long)netflow_resources.get(4));
          propHash.put("MAX_QUEUE_LENGTH",(Integer)netflow_resources.get(5));

          propHash.put("STATISTICS_INTERVAL",(Integer)netflow_resources.get(6));
          propHash.put("COLLECTOR_THREAD",(Integer)netflow_resources.get(7));
          propHash.put("DEFAULT_SNMP_COMMUNITY",(String)netflow_resources.get(8));
          propHash.put("DEFAULT_SNMP_PORT",(Integer)netflow_resources.get(9));
          String encryptedTxt = (String)netflow_resources.get(15);
          String origTxt = decrypt(encryptedTxt);
          propHash.put("DEFAULT_SNMP_WRITE_COMMUNITY",origTxt);

          Double uFac = (Double)netflow_resources.get(10);
          Integer topCount = (Integer)netflow_resources.get(11);
          setTopCount(topCount.intValue());
          // Column 12 is the same value that getRawCleanUPHours reads on non-VW databases.
          setRawIntrvl(((Integer)netflow_resources.get(12)).intValue());
        }
        nfLogger.info("NetFlow Properties : "+propHash);
        NETFLOW_LISTENER_PORT= NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT");
      }catch(Exception e){
        nfLogger.severe("Error retrieving Application Details");
        e.printStackTrace();
      }
      // The defaults apply even when the query failed. For example, with no row the read community
      // becomes "public", the write community "" and the port 161.
      community = (String)propHash.get("DEFAULT_SNMP_COMMUNITY");
      writeCommunity =(String)propHash.get("DEFAULT_SNMP_WRITE_COMMUNITY");
      Integer defaultPort = (Integer)propHash.get("DEFAULT_SNMP_PORT");
      // The null check avoids a NullPointerException from unboxing when the map has no port entry.
      snmpPort = defaultPort != null ? defaultPort : 0;
      if (community == null) community = "public";
      if (writeCommunity == null) writeCommunity ="";
      if (snmpPort == 0) snmpPort = 161;

      return propHash;

  }

  public static void populateSystemProperties() throws Exception{
      
      String D = "System_Properties";
      SelectQuery s = new SelectQueryImpl(new Table(D));
      s.addSelectColumn(new Column(null, "*"));
      DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
      
      //AS Enable Disabled
      Iterator iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("AS_ENABLED"), QueryConstants.EQUAL));
      // Each parameter row must exist. If one is missing, next() throws NoSuchElementException,
      // which propagates out and stops init() before the later steps run.
      Row row = (Row) iterator.next();
      String val = (String) row.get("PARAMVALUE");
      // Only the value "0" sets the flag, and nothing here sets it back to false, so a later call
      // cannot clear it.
      if(val.equals("0"))
    	  isASFlag = true;
      
      //free space cleanup
      iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("RAW_CLEANUP_PERCENTAGE"), QueryConstants.EQUAL));
      row = (Row) iterator.next();
      String cleanVal = (String) row.get("PARAMVALUE");
      FREE_SPACE_CLEANUP = Integer.parseInt(cleanVal);
      
      //free space mail
      iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("FREESPACE_MAIL_PERCENTAGE"), QueryConstants.EQUAL));
      row = (Row) iterator.next();
      String mailval = (String) row.get("PARAMVALUE");
      FREE_SPACE_MAIL = Integer.parseInt(mailval);
      
      //redirect option
      iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("REDIRECT_AGGREGATE"), QueryConstants.EQUAL));
      row = (Row) iterator.next();
      String redirectval = (String) row.get("PARAMVALUE");
      setRedirectVal(Integer.parseInt(redirectval));
      
      //DNS map size
      iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("DNS_MAP_SIZE"), QueryConstants.EQUAL));
      row = (Row) iterator.next();
      String mapSize = (String) row.get("PARAMVALUE");
      dnsMapSize = Integer.parseInt(mapSize);
      // This resizes the shared DNS map before init() calls populateSystemMap, so the map fills
      // with the configured size rather than the 5000 default.
      systemMap.setMapSize(dnsMapSize);
      
      //SEC_DNS_CHECK
      iterator = queryDataObj.getRows(D, 
      		 new Criteria(new Column(D, "PARAMETER"), 
      				new String("SEC_DNS_CHECK"), QueryConstants.EQUAL));
     row = (Row) iterator.next();
     String dnsval = (String) row.get("PARAMVALUE");
     setsecdnsVal(Integer.parseInt(dnsval));
     
     //AUTO_DNS (dns check activated or not)
     iterator = queryDataObj.getRows(D, 
     		 new Criteria(new Column(D, "PARAMETER"), 
     				new String("AUTO_DNS"), QueryConstants.EQUAL));
    row = (Row) iterator.next();
    String DnsOption = (String) row.get("PARAMVALUE");
    dnsOption = Integer.parseInt(DnsOption);
      
    //REPORTFILTER_REDIRECT (report filter redirect option)
    iterator = queryDataObj.getRows(D, 
    		 new Criteria(new Column(D, "PARAMETER"), 
    				new String("REPORTFILTER_REDIRECT"), QueryConstants.EQUAL));
   row = (Row) iterator.next();
   String repFilter = (String) row.get("PARAMVALUE");
   reportFilterRedirect = Integer.parseInt(repFilter);
  
   iterator = queryDataObj.getRows(D, 
   		 new Criteria(new Column(D, "PARAMETER"), 
  				new String("OEM"), QueryConstants.EQUAL));
  row = (Row) iterator.next();
  oemEnableDisable = (String) row.get("PARAMVALUE");
  
   // Only value 0 starts and resumes the auto DNS thread; other values leave the thread as it was.
   if(dnsOption == 0){
 	  //autodns should start
 	  AutoDNSThread.getInstance().setAutoDNSStatus(true);
 	  AutoDNSThread.getInstance().resumeAutoDNSThread();
   }
   
     //loading the alert calculation minimizing duration
     iterator = queryDataObj.getRows(D, 
        		 new Criteria(new Column(D, "PARAMETER"), 
       				new String("ALERT_CALC_MIN"), QueryConstants.EQUAL));
       row = (Row) iterator.next();
       String alertCalcMin = (String) row.get("PARAMVALUE");
       Alert_Calc_Min = Integer.parseInt(alertCalcMin);
   }
  
  /**
   * Each group issues its own GrpIPBetween query, so the number of queries grows with the number
   * of groups.
   */
  public static void populateIPGrpBetweenMap() throws Exception{
    SelectQueryImpl selQ = new SelectQueryImpl(new Table("IPGroups"));
    selQ.addSelectColumn(new Column("IPGroups","*"));
    DataObject sysPropDataObj =  NetFlowPersistenceRemote.getPersistence().get(selQ);
    Iterator itr5 = sysPropDataObj.getRows("IPGroups");
    while(itr5.hasNext()){
      Row record = (Row)itr5.next();
      int grpID =((Integer)record.get("IP_GROUP_ID")).intValue();
      String ipgName = (String)record.get("IP_GROUP_NAME");
      SelectQuery selQ1 = new SelectQueryImpl(new Table("GrpIPBetween"));
      selQ1.addSelectColumn(new Column("GrpIPBetween","*"));
      selQ1.setCriteria(new Criteria(new Column("GrpIPBetween","IP_GROUP_ID"),new Integer(grpID),EQUAL));
      DataObject betweenDataObj = NetFlowPersistenceRemote.getPersistence().get(selQ1);
      Iterator itr6 = betweenDataObj.getRows("GrpIPBetween");
      while(itr6.hasNext()){
        Row betRecord = (Row)itr6.next();
        int from_id =((Integer)betRecord.get("FROM_GROUP_ID")).intValue();
        int to_id =((Integer)betRecord.get("TO_GROUP_ID")).intValue();
        setBetweenGroups(grpID,from_id,to_id);
      }
    }
  }
  /**
   * Entries are added or overwritten but never removed here, so ids deleted from the table stay in
   * memory. A NULL OUT_SPEED makes Hashtable.put throw NullPointerException.
   */
  public static void populateIntOutSpeed() throws Exception{
    String tNI = "NetFlow_Interface";
    SelectQuery sNI = new SelectQueryImpl(new Table(tNI));
    sNI.addSelectColumn(new Column(tNI,"INTERFACE_ID"));
    sNI.addSelectColumn(new Column(tNI,"OUT_SPEED"));
    DataObject qDatNIObj = NetFlowPersistenceRemote.getPersistence().get(sNI);
    Iterator itrNI = qDatNIObj.getRows(tNI);
    while(itrNI.hasNext()){
      Row recNI = (Row)itrNI.next();
      Integer niID = (Integer)recNI.get("INTERFACE_ID");
      Long oSpeed = (Long)recNI.get("OUT_SPEED");
      ifOutSpeedHash.put(niID,oSpeed);
    }
  }

}
