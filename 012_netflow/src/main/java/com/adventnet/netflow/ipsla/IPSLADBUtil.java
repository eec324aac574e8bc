/*
 * Reads and updates database records for network probes: their paths and hops, routers,
 * interfaces, alarms, thresholds and poll settings. Most read methods open a connection from
 * RelationalAPI and run either raw SQL or the library's SelectQuery objects. Raw SQL often goes
 * through the shared executeQuery helpers at the end, which turn each result row into a Properties
 * keyed by column label. Errors are caught and printed, so callers get an empty collection, null,
 * -1, or whatever was gathered before the failure. The write methods change PolledData activity,
 * push the new state to PollAPI, and then recount monitors into the static ipsla_MonitorCount
 * field.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.dbutils.Encrypt;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.wifi.mediation.beans.IpslaMonitorBean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no instance fields, only static constants, a logger and the dbType setting, so the single
 * object from getInstance carries no state of its own between calls.
 */
public class IPSLADBUtil {
  
  /**
   * Probe-type tokens. ECHO also builds alarm entity prefixes in getAlarmLastModifiedTime and
   * getTroubleshootData, and both ECHO and VOIP_JITTER are what getCollectorType(Long) returns in
   * place of the stored type names.
   */
  public static final String ECHO           = "IPSLA_ECHO";
  public static final String VOIP_JITTER    = "IPSLA_VOIPJITTER";
  public static final String PATH_ECHO      = "IPSLA_PATHECHO";
  
/**
 * String codes for voice quality levels, with "0" marking a monitor whose quality is not tracked.
 */
public static final String VOIP_GOOD		="1";
public static final String VOIP_FAIR ="2";
public static final String VOIP_POOR="3";
public static final String VOIP_NOT_MONITORED = "0";
  
  /**
   * Collector type ids compared against COLLECTORTYPE_ID values; getAllThresholdLimits picks a
   * threshold set by them and getCollectorType(bean) maps operation types onto them.
   */
  public static final int UDP_ECHO_INT      = 1;
  public static final int PATH_ECHO_INT     = 2;
  public static final int VOIP_JITTER_INT   = 3;
  public static final int VIDEO_INT         = 22;
  
  /**
   * Each name is both display text and a column suffix: getThresholdMap looks up RISING_<name> and
   * FALLING_<name>, so RTT reads RISING_RTT and FALLING_RTT. IJ_THRESHOLD_NAME is display text
   * only; its columns use the separate suffix "IJ".
   */
  public static final String RTT_THRESHOLD_NAME = "RTT";
  public static final String MOS_THRESHOLD_NAME = "MOS";
  public static final String JITTER_THRESHOLD_NAME = "JITTER";
  public static final String PACKETLOSS_THRESHOLD_NAME = "PACKETLOSS";
  public static final String LATENCY_THRESHOLD_NAME = "LATENCY";
  public static final String IPDV_THRESHOLD_NAME = "IPDV Jitter";
  public static final String IJ_THRESHOLD_NAME = "IA JITTER";

  /**
   * Units shown beside each threshold; MOS and packet loss have none, so their UNIT entry is the
   * empty string.
   */
  public static final String RTT_THRESHOLD_UNIT = "msec";
   public static final String MOS_THRESHOLD_UNIT = "";
    public static final String JITTER_THRESHOLD_UNIT = "msec";
     public static final String PACKETLOSS_THRESHOLD_UNIT = "";
      public static final String LATENCY_THRESHOLD_UNIT = "msec";
      
      
      /**
       * Collector type names as stored in CollectorType.COLLECTORTYPE. getCollectorType(Long)
       * turns "Echo" and "VoipJitter" into ECHO and VOIP_JITTER, and getAlarmLastModifiedTime
       * compares its monitorType argument with VOIP_MONITOR.
       */
      public static final String WAN_MONITOR = "Echo";
      public static final String VOIP_MONITOR = "VoipJitter";
      public static final String VIDEO_MONITOR = "Video";
   
  /**
   * Singleton created on first getInstance call.
   */
  private static IPSLADBUtil handle   = null;

  /**
   * Read once, when the class loads. executeQuery calls dbType.equals for every row, so the
   * "dbType" system property has to be set before this class is first used.
   */
  private static String dbType = System.getProperty("dbType");
  
  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

  public static final int IPSLA_ACTIVE_MONITOR = 0;
  public static final int IPSLA_INACTIVE_MONITOR = 1;

  private IPSLADBUtil(){
  }
        
  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized IPSLADBUtil getInstance(){
    if( handle == null ){
      handle = new IPSLADBUtil();
    }
    return handle;
  }
  
  /**
   * Finds the deepest hop level recorded for a trigger's paths. It filters Path rows by PROBE_ID,
   * which holds trigger ids here (getPathEchoMapUrl joins Path.PROBE_ID to
   * TriggerOperDetails.TRIGGER_ID), groups them by PROBE_ID and takes the maximum PathHop.LEVEL.
   * It returns 0 when there are no rows or the query fails.
   */
  public int getMaximumHops( String triggerId ) throws Exception{
    
    int hopCount = 0;
    Connection conn = null;
    DataSet ds = null;
    try{
      RelationalAPI relAPI = RelationalAPI.getInstance();
      SelectQuery hopSQ = new SelectQueryImpl( new Table( "PathHop" ) );
      hopSQ.addSelectColumn( new Column( "Path", "*" ) );
      hopSQ.addSelectColumn( new Column( "PathHop", "*" ) );
      
      // The alias lets the loop below read the aggregate back by the name MAX_LEVEL.
      Column c1 = new Column( "PathHop", "LEVEL" ).maximum();
      c1.setColumnAlias("MAX_LEVEL");
      hopSQ.addSelectColumn( c1 );
      
      Criteria colCriteria = new Criteria( new Column( "Path", "PROBE_ID" ), triggerId, 0 );
      hopSQ.setCriteria( colCriteria );
      
      hopSQ.addJoin( new Join( "PathHop", "Path", new String[] { "PATH_ID" }, new String[] { "PATH_ID" }, 2 ) );
      
      hopSQ.addGroupByColumn( new Column( "Path", "PROBE_ID" ) );
      conn = relAPI.getConnection();
      ds = relAPI.executeQuery( hopSQ, conn );
      // With a single PROBE_ID in the filter and grouping on that column, at most one group is
      // expected; if several come back, the last one read wins. A null MAX_LEVEL makes the
      // unboxing throw, and the catch then returns the value held so far.
      while( ds.next() ){
        Integer hopCnt = (Integer)ds.getValue( "MAX_LEVEL" );
        hopCount = hopCnt.intValue();
      }
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting maxhops in IPSLA" );
      e.printStackTrace();
    }
    finally{
      try{
         if( ds != null ){ ds.close(); }
         if( conn != null ){conn.close(); }
      }
      catch( Exception ee ){
        ee.printStackTrace() ;
      }
    }
    return hopCount;
  }
  
  /**
   * Returns the path ids for a probe, ordered by PATHINDEX. It returns null, never an empty array,
   * when there are no paths or the query fails, so callers must check for null.
   */
  public Long[] getPathsForProbe( String probeId ){
    
    try{
      String query = "SELECT Path.PATH_ID FROM Path WHERE (Path.PROBE_ID = ?) ORDER BY Path.PATHINDEX";
      List list = IPSLADBUtil.executeQuery( query, new Object[]{ probeId } );
      Iterator it = null;
      if( list.isEmpty() ){
        return null;
      }
      else{
        it = list.iterator();
      }
      // The array is sized from the list, and executeQuery drops rows with no non-null values, so
      // every slot gets filled. The Long cast depends on the driver returning PATH_ID as a Long.
      Long[] pathArr = new Long[ list.size() ];
      int i = 0;
      while( it.hasNext() ){
        Properties pathRow = (Properties)it.next();
        Long pathId = (Long)pathRow.get( "PATH_ID" );
        pathArr[i] = pathId;
        i++;
      }
      return pathArr;
    }
    catch( Exception e ){
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Builds an ordered map from path id (in array order) to an ordered map from hop IP to that
   * hop's statistics: level, average RTT, and the attempt, completion, error and over-threshold
   * totals. Statistics are read for a five-minute window that starts at curTime. A null array or a
   * failure part way through ends the loop, and the caller gets the paths finished so far.
   */
  public LinkedHashMap getAllHopsInPaths( Long[] pathArr,String rttTable,String totalStatsTable,Timestamp curTime ) throws Exception{
   
    LinkedHashMap hopMap = new LinkedHashMap();
    
    try{
      for( int i=0;i<pathArr.length;i++ ){
        LinkedHashMap ipMap = new LinkedHashMap();
        Long eachPathId     = pathArr[i];
        
      // Formats in the JVM default time zone, and the generated queries compare against these
      // strings.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String curTimeStr = dateFormat.format(curTime);
      
      String getTimeQry = IpslaQueryGenerator.getInstance().getPathHopStartTime(rttTable,eachPathId+"",curTimeStr);
      List timeVal = IPSLADBUtil.executeQuery( getTimeQry );
      Timestamp nextPollTime = null;
      String minTimeStr = "";
      String maxTimeStr = "";   
      for( int j=0;j<timeVal.size();j++ ){
        Properties props = (Properties)timeVal.get(j);
        nextPollTime = IPSLADBUtil.getTimestamp(props.get("COLLECTIONTIME"));
      }   
      nextPollTime = curTime;
      if(nextPollTime!=null){
              // The window is [curTime, curTime + 5 minutes]. Calendar is lenient, so setting the
              // minute past 59 rolls into the next hour: 10:58:00 gives a window ending at
              // 11:03:00.
              Calendar min = Calendar.getInstance();
              min.setTime(nextPollTime);
              Calendar max = Calendar.getInstance(); 
              max.setTime(nextPollTime);
              max.set(Calendar.MINUTE,min.get(Calendar.MINUTE) + 5);
              minTimeStr = dateFormat.format(min.getTime());
              maxTimeStr = dateFormat.format(max.getTime());
      }
        
      String qry = IpslaQueryGenerator.getInstance().getAllHopsInPaths(rttTable,totalStatsTable,eachPathId,minTimeStr,maxTimeStr);
        List list = IPSLADBUtil.executeQuery( qry );
        Iterator it = list.iterator();
        // Keys are hop IPs, so if one IP appears twice in the same path, the later row replaces
        // the earlier one. Insertion order follows the query's row order.
        while( it.hasNext() ){
          Properties temp = (Properties)it.next();
          HashMap valMap = new HashMap();
          
          Integer level = (Integer)temp.get( "LEVEL" );
          valMap.put( "LEVEL", level );
          
          String ipAddress = (String)temp.get( "IPADDRESS" );
          valMap.put( "IPADDRESS", ipAddress );

          Double avgRtt = (Double)temp.get( "AVERAGE" );
          valMap.put( "AVGRTT", avgRtt );

          Long totAtt = (Long)temp.get( "TOTALATTEMPTS" );
          valMap.put( "TOTALATTEMPTS", totAtt );

          Long totComp = (Long)temp.get( "TOTALCOMPLETIONS" );
          valMap.put( "TOTALCOMPLETIONS", totComp );

          Long totErr = (Long)temp.get( "TOTALERRORS" );
          valMap.put( "TOTALERRORS", totErr );

          Long totThresh = (Long)temp.get( "TOTALOVERTHRESHOLD" );
          valMap.put( "TOTALOVERTHRESHOLD", totThresh );
          
          ipMap.put( ipAddress, valMap );
        }
        hopMap.put( eachPathId, ipMap );
      }
    }//end try
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting IPSLA HOPS count:" );
      e.printStackTrace();
    }
    return hopMap;
  }
  
  /**
   * True when at least one ProbeGroup row joins to an IpEcho row. executeQuery always returns an
   * ArrayList, so the cast holds.
   */
  public static boolean isWANMonitorExist(){
    ArrayList list = (ArrayList) getAllEchoProbes();
    return !list.isEmpty();
  }

  /**
   * Maps router id (as a string) to display name, for routers whose IPSLAMONITOR column is 'true'.
   * executeQuery leaves out null columns, and concatenating with "" turns such a missing value
   * into the text "null".
   */
  public static Map getAllRouters(){
    String qry = "select ROUTER_ID as name, ROUTER_DISPLAYNAME as displayname from NetFlow_Router where NetFlow_Router.IPSLAMONITOR = 'true'";
    
    List list = IPSLADBUtil.executeQuery( qry );
    Map map = new HashMap();
    int size = list.size();
    for( int i=0;i<size;i++ ){
      Map props = (Map)list.get(i);
      String moName = props.get("name")+"";
      String displayName = props.get("displayname")+"";
      map.put( moName, displayName );
    }
    return map;
  }
  
  /**
   * Same map as getAllRouters, but for every router, with no monitoring-flag filter.
   */
  public static Map getAllCustomCategoryRouters(){
    String qry = "select ROUTER_ID as name, ROUTER_DISPLAYNAME as displayname from NetFlow_Router";
    
    List list = IPSLADBUtil.executeQuery( qry );
    Map map = new HashMap();
    int size = list.size();
    for( int i=0;i<size;i++ ){
      Map props = (Map)list.get(i);
      String moName = props.get("name")+"";
      String displayName = props.get("displayname")+"";
      map.put( moName, displayName );
    }
    return map;
  }
  
  /**
   * Lists flagged routers that have at least one interface with STATE 0 and a non-zero
   * INTERFACE_INDEX. Grouping gives one row per router. A placeholder entry ("--select--" /
   * "none") goes in at index 0, so the list is never empty and its first element is never a real
   * router.
   */
  public static List getAllCiscoRouters(){

    Map map = new HashMap();
    map.put( "ROUTER_DISPLAYNAME", "--select--" );
    map.put( "ROUTER_ID", "none" );
    String qry = "select NetFlow_Router.ROUTER_ID, NetFlow_Router.ROUTER_DISPLAYNAME from NetFlow_Router, NetFlow_Interface"
                  + " where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID and NetFlow_Router.IPSLAMONITOR = 'true'"
                  + " and NetFlow_Interface.STATE = 0 and NetFlow_Interface.INTERFACE_INDEX != 0"
                  + " group by NetFlow_Router.ROUTER_ID, NetFlow_Router.ROUTER_DISPLAYNAME";

    List list = IPSLADBUtil.executeQuery( qry );
    
    // Rows use the selected column names as keys, the same keys the placeholder map uses, so a
    // drop-down can read every entry alike.
    list.add( 0, map );
   

    return list;
  }
  
  /**
   * First checks for an object in category 'Router' whose router TYPE matches the LIKE pattern in
   * the query. Only when that finds nothing does it run the second query, which accepts categories
   * whose parent category is 'Router'.
   */
  public static boolean isCiscoRouter( String moName ){

    String qry = "select NetFlow_Router.ROUTER_DISPLAYNAME as Name,DisplayName from OpManagerObject join NetFlow_Router on NetFlow_Router.ROUTER_DISPLAYNAME = OpManagerObject.name where OpManagerObject.category = 'Router' and NetFlow_Router.TYPE like '%cisco%' and NetFlow_Router.ROUTER_DISPLAYNAME=?;";
    List list = IPSLADBUtil.executeQuery( qry, new Object[]{ moName } );
    boolean ciscoRouter = list.size()>0? true:isCiscoCustomCategoryRouter(moName);
    return ciscoRouter;
  }

  public static boolean isCiscoCustomCategoryRouter( String moName ){
    String qry = "select NetFlow_Router.ROUTER_DISPLAYNAME as Name,DisplayName from OpManagerObject join NetFlow_Router on NetFlow_Router.ROUTER_DISPLAYNAME = OpManagerObject.name " 
            + " left join CategoryDefinition on CategoryDefinition.CATEGORYNAME = OpManagerObject.category left join ParentCategory on ParentCategory.CATEGORYID = CategoryDefinition.CATEGORYID" 
            + " where ParentCategory.PARENTNAME = 'Router' and NetFlow_Router.TYPE like '%cisco%' and NetFlow_Router.ROUTER_DISPLAYNAME=?;";
    List list = IPSLADBUtil.executeQuery( qry, new Object[]{ moName } );
    boolean ciscoRouter = list.size()>0;
    return ciscoRouter;
  }

  /**
   * Appends each matching row to the caller's list in place and returns nothing, so the list
   * passed in must be non-null and mutable.
   */
  public static void getAllCiscoCustomCategoryRouters( List list ){
    String qry = "select NetFlow_Router.ROUTER_DISPLAYNAME as Name,DisplayName from OpManagerObject join NetFlow_Router on NetFlow_Router.ROUTER_DISPLAYNAME = OpManagerObject.name "
            + "left join CategoryDefinition on CategoryDefinition.CATEGORYNAME = OpManagerObject.category left join ParentCategory on ParentCategory.CATEGORYID = CategoryDefinition.CATEGORYID"
            + " where ParentCategory.PARENTNAME = 'Router' and NetFlow_Router.TYPE like '%cisco%';";
    List list1 = IPSLADBUtil.executeQuery( qry );
    
    int size = list1.size();
    for( int i=0;i<size;i++ ){
      Map props = (Map)list1.get(i);
      list.add(props);
    }
  }
  
  /**
   * Lists active interfaces (STATE 0) paired with their IP addresses on router id and interface
   * index. An interface with several addresses gives several rows.
   */
  public static List getAllRouterInterfaces(){
    String qry = "select A.INTERFACE_ID, A.LINK_NAME, A.ROUTER_ID, A.SNMP_DESCRIPTION, B.INTERFACE_IPADDRESS from NetFlow_Interface as A, InterfaceIPAddress as B where A.ROUTER_ID=B.ROUTER_ID and A.INTERFACE_INDEX=B.INTERFACE_INDEX and A.STATE = 0";
    List list = IPSLADBUtil.executeQuery( qry );
    return list;
  }
  
  /**
   * Returns the addresses of the active interfaces on one router, as strings. The source argument
   * is bound as a string and compared with ROUTER_ID. On error the list holds whatever was read
   * before the failure.
   */
  public static ArrayList getAllManagedRouterInterfaces(String source){
      ArrayList hopList = new ArrayList();

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    
	  String qry = "select INTERFACE_IPADDRESS from InterfaceIPAddress as A  join NetFlow_Interface as B on  A.INTERFACE_INDEX=B.INTERFACE_INDEX and A.ROUTER_ID=B.ROUTER_ID where B.STATE=0 and A.ROUTER_ID=?";
    try{
      conn = RelationalAPI.getInstance().getConnection();
      PreparedStatement ps = conn.prepareStatement( qry );
      stmt = ps;
      ps.setString( 1, source );
      rs = ps.executeQuery();
        while( rs.next() ){
            hopList.add(rs.getString("INTERFACE_IPADDRESS"));
        }

    }
    catch( Exception e ){
      e.printStackTrace();
    }
    finally{
      try{
        if( rs != null ){ rs.close(); }
        if( stmt != null ){ stmt.close(); }
        if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        e.printStackTrace();
      }
    }
    return hopList;
  }
  
  /**
   * Links interfaces in the given STATE, through their addresses and SourceInterface, to the probe
   * groups that use those addresses as a source. Each row carries the interface details plus
   * PROBEGROUP_ID, OPERATION_ID and PROBE_ID.
   */
  public List getIPSLAIdList(int status){
    String qry= "select A.INTERFACE_ID, A.LINK_NAME, A.ROUTER_ID, A.SNMP_DESCRIPTION, B.INTERFACE_IPADDRESS,C.PROBEGROUP_ID ,D.OPERATION_ID, D.PROBE_ID"
            + " from NetFlow_Interface as A, InterfaceIPAddress as B ,SourceInterface as C ,"
                    + "ProbeGroup as D " 
            + " where A.ROUTER_ID=B.ROUTER_ID and A.INTERFACE_INDEX=B.INTERFACE_INDEX and C.SOURCEINTERFACE=B.INTERFACE_IPADDRESS and D.PROBEGROUP_ID=C.PROBEGROUP_ID and A.STATE =" + status;
    
    List list = IPSLADBUtil.executeQuery( qry );
    nfLogger.log(Level.FINER,"Debug jan30: IPSLA ID List for a unmanged interfaces only see {0}",list);
    return list;
    
  }
  
  /**
   * Returns the same rows as getAllRouterInterfaces.
   */
  public static List getAllCustomRouterInterfaces(){
  
    String qry = "select A.INTERFACE_ID, A.LINK_NAME, A.ROUTER_ID, A.SNMP_DESCRIPTION, B.INTERFACE_IPADDRESS from NetFlow_Interface as A, InterfaceIPAddress as B where A.ROUTER_ID=B.ROUTER_ID and A.INTERFACE_INDEX=B.INTERFACE_INDEX and A.STATE = 0";

    List list = IPSLADBUtil.executeQuery( qry );
    return list;
  }
  
  /**
   * Looks up one active interface and its addresses by INTERFACE_ID; the id is bound as a string
   * parameter.
   */
  public static List getRouterInterface( String moid ){
    
    String qry = "select A.INTERFACE_ID, A.LINK_NAME, A.ROUTER_ID, A.SNMP_DESCRIPTION, B.INTERFACE_IPADDRESS from NetFlow_Interface as A, InterfaceIPAddress as B where A.ROUTER_ID=B.ROUTER_ID and A.INTERFACE_INDEX=B.INTERFACE_INDEX and A.INTERFACE_ID = ? and A.STATE = "+ 0;
    List list = IPSLADBUtil.executeQuery( qry, new Object[]{ moid } );
    return list;
  }
  
  /**
   * Same lookup as getRouterInterface.
   */
  public static List getCustomRouterInterface( String moid ){
    
    String qry = "select A.INTERFACE_ID, A.LINK_NAME, A.ROUTER_ID, A.SNMP_DESCRIPTION, B.INTERFACE_IPADDRESS from NetFlow_Interface as A, InterfaceIPAddress as B where A.ROUTER_ID=B.ROUTER_ID and A.INTERFACE_INDEX=B.INTERFACE_INDEX and A.INTERFACE_ID = ? and A.STATE = "+ 0;
    List list = IPSLADBUtil.executeQuery( qry, new Object[]{ moid } );
    return list;
  }
  
  /**
   * The inner joins keep only probe groups that have a voice-jitter details row, a collector, a
   * source router and a target. Source and target names come back as SOURCENAME and TARGETNAME,
   * sorted by collector name.
   */
  public static List getAllVoipProbes(){
    String qry = "select ProbeGroup.PROBEGROUP_ID,COLLECTORNAME,PROBE_ID,NetFlow_Router.ROUTER_DISPLAYNAME as SOURCENAME,TARGETNAME from ProbeGroup join IpslaVOIPJitterDetails on IpslaVOIPJitterDetails.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID ORDER BY COLLECTORNAME";
    List list = IPSLADBUtil.executeQuery( qry );
    return list;
  }
  
  /**
   * Counts probe rows joined to collector, type, source and router. When srcName is non-null, only
   * probes whose source router display name matches it are counted, and srcName is the only bound
   * parameter. The count is the list size, so rows that executeQuery drops for having only null
   * values are not counted.
   */
  public static int getIPSLAMonitorsCount( String monitorType,String srcName ){
    String whereClause = "";
    String srcWhereCondition = "";
    if(srcName!=null){
      srcWhereCondition = "where NetFlow_Router.ROUTER_DISPLAYNAME=?";
    }  
    whereClause = whereClause + srcWhereCondition;
    
    String qry = "select PROBE_ID from ProbeGroup "+
                 "join Collector on ProbeGroup.PROBEGROUP_ID=Collector.PROBEGROUP_ID "+
                 "join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID " +
                 "join Source on Source.SOURCE_ID=Collector.SOURCE_ID "+
                 "join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID " + whereClause;
	
    List list = srcName!=null ? IPSLADBUtil.executeQuery(qry, new Object[]{ srcName }) : IPSLADBUtil.executeQuery(qry);
    return list.size();
  }
  
  /**
   * Lists probes whose collector type id equals probeType (compare with UDP_ECHO_INT and the other
   * constants), with source and target names, sorted by collector name.
   */
  public static List getAllProbeList( int probeType ){
    String qry = "select ProbeGroup.PROBEGROUP_ID,COLLECTORNAME,PROBE_ID,NetFlow_Router.ROUTER_DISPLAYNAME as SOURCENAME,TARGETNAME from ProbeGroup join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where Collector.COLLECTORTYPE_ID = "+probeType+" ORDER BY COLLECTORNAME;";
    List list = IPSLADBUtil.executeQuery( qry );
    return list;
  }
  
  /**
   * One row per probe id that appears in both ProbeGroup and IpEcho.
   */
  public static List getAllEchoProbes(){
    String qry = "select IpEcho.PROBE_ID from ProbeGroup join IpEcho on IpEcho.PROBE_ID = ProbeGroup.PROBE_ID";
    List list = IPSLADBUtil.executeQuery( qry );
    return list;
  }
  
  /**
   * Probe ids belonging to one probe group; the group id is bound as a string.
   */
  public static List getAllProbeId( String probegroup_id ){
    String qry = "select PROBE_ID from ProbeGroup where PROBEGROUP_ID = ?";
    List list = IPSLADBUtil.executeQuery( qry, new Object[]{ probegroup_id } );
    return list;
    
  }
  
  /**
   * Returns each distinct hop IP across the given paths once, ordered by the deepest level at
   * which it appears, so hops come out roughly in path order. An empty array produces "IN ()",
   * which the database rejects; the catch then returns an empty list.
   */
  public ArrayList getAllDistinctHops( Long[] pathArr ) throws Exception{
    ArrayList hopList = new ArrayList();
    String pathIds    = "";
    int len           = pathArr.length;
    // Joins the ids with commas, so {5, 7, 9} becomes "5,7,9" for the IN clause.
    for( int i=0;i<len;i++ ){
      Long id = pathArr[i];
      pathIds = pathIds + id;
      if( i < ( len-1 ) ){
        pathIds = pathIds + ",";
      }
    }

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String qry = "select IPADDRESS as IPADDRESS,max(LEVEL) as maxLevel FROM PathHop "
                 +"INNER JOIN HopAddress ON PathHop.HOP_ID=HopAddress.HOP_ID INNER JOIN Path ON "
                 +"PathHop.PATH_ID=Path.PATH_ID where PathHop.PATH_ID IN ("+pathIds+") group by IPADDRESS order by maxLevel;";  
    try{
      conn = RelationalAPI.getInstance().getConnection();
      stmt = conn.createStatement();
      rs = stmt.executeQuery( qry );
      while( rs.next() ){
        hopList.add( rs.getString("IPADDRESS") );
      }
    }
    catch( Exception e ){
      e.printStackTrace();
    }
    finally{
      try{
        if( rs != null ){ rs.close(); }
        if( stmt != null ){ stmt.close(); }
        if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        e.printStackTrace();
      }
    }
    return hopList;
  }
  
  /**
   * Passes a null time, so the entries carry no currTime.
   */
  public LinkedHashMap getPathLatency( Long[] pathArr,String linkPrefix,String rttTable ) throws Exception{
    return this.getPathLatency(pathArr, linkPrefix, rttTable, null);
  }
  
  
  /**
   * For each path, sums the AVERAGE of the RTT rows whose probe matches one of the path's hop echo
   * ids, and takes the earliest COLLECTIONTIME. Rows are sorted by that time ascending, then by
   * the sum descending, and capped at as many rows as there are paths. The result is keyed by
   * PATHINDEX, so paths sharing an index overwrite each other.
   */
  public LinkedHashMap getPathLatency( Long[] pathArr,String linkPrefix,String rttTable ,String curTimeStr) throws Exception{
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(2);
    LinkedHashMap latMap = new LinkedHashMap();
    // Appended after the path id. It begins by closing a quote, so linkPrefix is expected to leave
    // a quoted argument open.
    String linkSuffix = "','hopsGraph',900,640,'yes','center')";
    Connection conn = null;
    DataSet ds = null;
    try{
      RelationalAPI relAPI = RelationalAPI.getInstance();
      SelectQuery colSQ = new SelectQueryImpl( new Table( "PathHop" ) );
      colSQ.addSelectColumn( new Column( "PathHop", "PATH_ID" ) );
     
      Column minTime=new Column(rttTable, "COLLECTIONTIME").minimum();
      minTime.setColumnAlias("minTime");
      colSQ.addSelectColumn(minTime);
      
      colSQ.addSelectColumn( new Column("Path","PATHINDEX" ));
      
      Column c1 = new Column( rttTable, "AVERAGE" ).summation();
      c1.setColumnAlias("TOT_AVG");
      colSQ.addSelectColumn( c1 );
      
      // Operator code 8 takes the whole array as its value, so one query covers every path.
      Criteria colCriteria = new Criteria( new Column( "PathHop", "PATH_ID" ), pathArr, 8 );
      colSQ.setCriteria( colCriteria );
      
      colSQ.addJoin( new Join( "PathHop", rttTable, new String[] { "PATHECHO_ID" }, new String[] { "PROBE_ID" }, 1 ) );
      colSQ.addJoin( new Join( "PathHop", "Path", new String[] { "PATH_ID" }, new String[] { "PATH_ID" }, 2 ) );
     
      SortColumn sortCol1 = new SortColumn( minTime, true );
      colSQ.addSortColumn( sortCol1 );
      SortColumn sortCol2 = new SortColumn(c1,false);
      colSQ.addSortColumn( sortCol2 );

      colSQ.addGroupByColumn( new Column( "PathHop", "PATH_ID" ) );
      colSQ.addGroupByColumn( new Column( "Path","PATHINDEX" ) );
      
      colSQ.setRange( new Range( 0, pathArr.length ) );
      relAPI.getSelectSQL( (Query)colSQ );
      conn = relAPI.getConnection();
      ds = relAPI.executeQuery( colSQ, conn );
        // A null TOT_AVG makes the division throw; the catch then returns the entries built so
        // far.
        while( ds.next() ){
          HashMap dataMap = new HashMap();
          Long pathIndex = (Long)ds.getValue( "PATHINDEX" );
          Long pathId = (Long)ds.getValue("PATH_ID");
          Double totAvg = (Double)ds.getValue("TOT_AVG");
          // The sum is divided by 1000 and shown with at most two fraction digits, so 15342.0
          // becomes "15.34". Val keeps the raw sum.
          String avgStr = nf.format(totAvg/1000.0);
          dataMap.put( "Val", totAvg );
          dataMap.put("ValStr",avgStr);
          if( linkPrefix != null ){
			  String when="";
			  if(curTimeStr!=null){
				  when="&currTime="+curTimeStr;
			  }
			  String link = linkPrefix + "&PathId=" + pathId+when  + linkSuffix;
			  link=linkPrefix + "&PathId=" + pathId + linkSuffix;
			  dataMap.put( "Link", link );
		  }	 
		  else{
			  dataMap.put( "PathID", pathId );
		  }
		  // The time is stored in the entry whether or not a link was built.
		  if(curTimeStr!=null){
			  dataMap.put("currTime",curTimeStr);
		  }
          latMap.put( pathIndex, dataMap );
        }
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting Path Latency" );
      e.printStackTrace( );
    }
    finally{
      try{
         if( ds != null ){ ds.close(); }
         if( conn != null ){conn.close(); }
      }
      catch( Exception ee ){
        ee.printStackTrace() ;
      }
    }
    return latMap;
  }
  
  /**
   * Finds probes whose source router display name or target name is one of the two given names. It
   * maps probe id to "source - target", in collector-name order. A probe that comes back more than
   * once keeps the last label but its first position.
   */
  public LinkedHashMap getCollectorsForDevices( String deviceName1, String deviceName2 ) throws Exception{
    LinkedHashMap collMap = new LinkedHashMap();
    String devArray [] = new String[2];
    devArray[0] = deviceName1;
    devArray[1] = deviceName2;
    Connection conn = null;
    DataSet ds = null;
    try{
      RelationalAPI relAPI = RelationalAPI.getInstance();
      SelectQuery colSQ = new SelectQueryImpl( new Table( "Collector" ) );
      colSQ.addSelectColumn( new Column( "Collector", "*" ) );
      colSQ.addSelectColumn( new Column( "Source", "*" ) );
      colSQ.addSelectColumn( new Column( "Target", "*" ) );
      colSQ.addSelectColumn( new Column( "IpEcho", "*" ) );
      colSQ.addSelectColumn( new Column( "NetFlow_Router", "*" ) );

      Criteria colCrit1 = new Criteria( new Column( "NetFlow_Router", "ROUTER_DISPLAYNAME" ), devArray, 8 );
      Criteria colCrit2 = new Criteria( new Column( "Target", "TARGETNAME" ), devArray, 8 );
      Criteria orCrit = colCrit1.or( colCrit2 );
      colSQ.setCriteria( orCrit );
      colSQ.addJoin( new Join( "Collector", "Source", new String[] { "SOURCE_ID" }, new String[] { "SOURCE_ID" }, 2 ) );
      colSQ.addJoin( new Join( "Collector", "ProbeGroup", new String[] { "PROBEGROUP_ID" }, new String[] { "PROBEGROUP_ID" }, 2 ) );
      colSQ.addJoin( new Join( "ProbeGroup", "IpEcho", new String[] { "PROBE_ID" }, new String[] { "PROBE_ID" }, 2 ) );
      colSQ.addJoin( new Join( "IpEcho", "Target", new String[] { "TARGET_ID" }, new String[] { "TARGET_ID" }, 2 ) );
      colSQ.addJoin( new Join( "Source", "NetFlow_Router", new String[] { "SRC_ROUTER_ID" }, new String[] { "ROUTER_ID" }, 2 ) );

      SortColumn sortCol1 = new SortColumn( new Column( "Collector", "COLLECTORNAME" ), true );
      colSQ.addSortColumn( sortCol1 );

      relAPI.getSelectSQL( (Query)colSQ );
      conn = relAPI.getConnection();
      ds = relAPI.executeQuery( colSQ, conn );
      while( ds.next() ){
        Long probeId      = (Long)ds.getValue( "PROBE_ID" );
        String probeName  = (String)ds.getValue("COLLECTORNAME");
        String srcName    = (String)ds.getValue( "ROUTER_DISPLAYNAME" );
        String tgtName    = (String)ds.getValue( "TARGETNAME" );
        collMap.put( probeId, srcName + " - " + tgtName );
      }
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting Collector Info" );
      e.printStackTrace();
    }
    finally{
      try{
              if( ds != null ){ ds.close(); }
              if( conn != null ){ conn.close(); }
      }
      catch( Exception ee ){
        ee.printStackTrace();
      }
    }
    return collMap;
  }

  /**
   * With both times given, returns every RTT row in the window, oldest first, each paired with its
   * total-stats row on probe id and collection time. With either time missing, it sorts newest
   * first and limits the range to (0, 1), which yields the latest row. The rows are turned into
   * maps by getDataFromDO.
   */
  public LinkedHashMap getTableValues( String probeId, Timestamp stTime, Timestamp endTime,String rttTable,String totalStatsTable ){

    DataObject colDo = null;
    try{
      SelectQuery colSQ = new SelectQueryImpl( new Table( rttTable ) );
      colSQ.addSelectColumn( new Column( rttTable, "*" ) );
      colSQ.addSelectColumn( new Column( totalStatsTable, "*" ) );
      Criteria colCriteria = new Criteria( new Column( rttTable, "PROBE_ID" ), probeId, 0 );

      SortColumn sortCol = null;
      if( ( stTime != null ) && ( endTime != null ) ){
        colCriteria = colCriteria.and( new Column( rttTable,"COLLECTIONTIME" ), stTime, 4 );
        colCriteria = colCriteria.and( new Column( rttTable, "COLLECTIONTIME" ), endTime, 6 );
        sortCol = new SortColumn( new Column( rttTable, "COLLECTIONTIME" ), true );
      }
      else{
        sortCol = new SortColumn( new Column( rttTable, "COLLECTIONTIME" ), false );
        colSQ.setRange( new Range( 0, 1 ) );
      }

      colSQ.setCriteria( colCriteria );
      colSQ.addJoin( new Join( rttTable, totalStatsTable, new String[]{ "PROBE_ID", "COLLECTIONTIME" }, new String[]{ "PROBE_ID", "COLLECTIONTIME" }, 2 ) );
      colSQ.addSortColumn( sortCol );
      // If this fails, colDo stays null, getDataFromDO throws inside its own catch, and the caller
      // gets an empty map.
      colDo = DataAccess.get( colSQ );
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting Table Values" );
      e.printStackTrace();
    }
    // Uses the same test as the query branch above, so a single-row query is always stored under
    // the fixed key.
    boolean getRecent = true;
    if( ( stTime != null ) && ( endTime != null ) ){
      getRecent = false;
    }
    LinkedHashMap dataMap = getDataFromDO( colDo,getRecent,rttTable,totalStatsTable );
    return dataMap;
  }
  
  /**
   * Turns each RTT row into a map of formatted time, max, min and average latency, plus attempts,
   * completions and errors from the stats row sharing its key. In recent mode every row goes under
   * "TableValues", so the last one wins. Otherwise rows are keyed by time label.
   */
  private LinkedHashMap getDataFromDO( DataObject colDo,boolean getRecent ,String rttTable,String totalStatsTable){
    
    SimpleDateFormat sdf = null;
    sdf = new SimpleDateFormat( "dd-MMM HH:mm" );
    
    LinkedHashMap dataMap = new LinkedHashMap();
    try{
      Iterator it = colDo.getRows( rttTable );
      while( it.hasNext() ){
        Row temp = (Row)it.next();
        Timestamp collTime = (Timestamp)temp.get( "COLLECTIONTIME" );
        // The label stops at the minute, so rows at 14:05:10 and 14:05:50 on the same day share a
        // key, and the later one replaces the earlier.
        String collTimeStr = sdf.format(collTime);

        Long maxVal = (Long)temp.get( "MAXLATENCY" );
        Long minVal = (Long)temp.get( "MINLATENCY" );
        Double avgVal = (Double)temp.get( "AVERAGE" );

        HashMap tempMap = new HashMap();
        tempMap.put( "CollectionTime", collTimeStr );
        tempMap.put( "MaxTime", maxVal );
        tempMap.put( "MinTime", minVal );
        tempMap.put( "Average", avgVal );
        
        // The RTT row itself is the lookup condition. If no stats row matches, the next line
        // throws, and the remaining rows are lost to the catch.
        Row statsRow = colDo.getRow( totalStatsTable,temp );
        
        Long totalAtt = (Long)statsRow.get( "TOTALATTEMPTS" );
        Long totalComp = (Long)statsRow.get( "TOTALCOMPLETIONS" );
        Long totalErrors = (Long)statsRow.get( "TOTALERRORS" );
        
        tempMap.put( "Attempts", totalAtt );
        tempMap.put( "Completions", totalComp );
        tempMap.put( "Errors", totalErrors );

        if( getRecent ){
          dataMap.put( "TableValues", tempMap );
        }
        else{
          dataMap.put( collTimeStr, tempMap );
        }
      }
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while Processing data" );
      e.printStackTrace();
    }
    return dataMap;
  }
  
  /**
   * Runs the generator's last-hour query for the probe, in the given time zone. It copies latency,
   * jitter and packet loss for both directions into the caller's mapLink, changing it in place,
   * and returns that same object. With no rows, mapLink is left as it was, including no monitorTyp
   * entry. If several rows come back, the last one wins.
   */
  public static Properties getLastHourVoipData( String probeId,Properties mapLink,String tZone){
      Properties  values = new Properties();
      Connection conn = null;
      Statement stmt =null;
      ResultSet rs =null;
    try{
      TimeObject to = IPSLAUtil.getLastHour(tZone);
      String qry = IpslaQueryGenerator.getInstance().getCallPathLatencyHistory(to, probeId);
        conn = RelationalAPI.getInstance().getConnection();
        stmt = conn.createStatement();
        rs=stmt.executeQuery(qry);
        
      while(rs.next()){
        mapLink.setProperty("monitorTyp","Voip");
        mapLink.setProperty("latencySD",rs.getString("avgVal"));
        mapLink.setProperty("latencyDS",rs.getString("avgValDS"));
        mapLink.setProperty("avgJitterSD", rs.getString("avgJitterSD"));
        mapLink.setProperty("avgJitterDS", rs.getString("avgJitterDS"));
        mapLink.setProperty("packetlossSD", rs.getString("packetlossSD"));
        mapLink.setProperty("packetlossDS", rs.getString("packetlossDS"));
      }
      }
       catch(Exception ex){
        ex.printStackTrace();

      }finally{
        try{
                 if( rs != null ){ rs.close(); }
                 if( stmt != null ){ stmt.close(); }
                 if( conn != null ){ conn.close(); }
         }catch( Exception ee ){
                 ee.printStackTrace();
         }
     }
    return mapLink;
  }
  /**
   * Tries the exact-time query first and falls back to the nearest-time query. It returns "" when
   * neither finds a row; otherwise it returns Timestamp.toString of COLLECTIONTIME. There is no
   * catch here, so a row without COLLECTIONTIME throws to the caller.
   */
  public static String getCollectionTimeforTriggerId(String probeId,long time){
      Properties props = new Properties();
      String qry = IpslaQueryGenerator.getCollTimeforTriggerId(probeId,time);
      List list = IPSLADBUtil.executeQuery( qry );
      
      if(list==null || list.size()==0){
        String qry1 = IpslaQueryGenerator.getNearestCollTimeforTriggerId(probeId,time);
        List list1 = IPSLADBUtil.executeQuery( qry1 );
        if(list1!=null && list1.size()>0){
            props = (Properties)list1.get(0);
        }else{
            return "";
        }
    }else{
        props = (Properties)list.get(0);
    }
    
   
    Timestamp collTime = (Timestamp)props.get("COLLECTIONTIME");
    return collTime.toString();
  }
  
  /**
   * Looks at the three hours before trigTime; the upper bound is exclusive, so a trigger exactly
   * at trigTime is left out. Rows are grouped per trigger and ordered by each trigger's earliest
   * time, and the first trigger is returned, or null when there are none. With trigTime 10,800,000
   * ms the window starts at 0.
   */
  public static Long getTriggerIdForInterval(String probeId,long trigTime){
    long THREE_HOUR_INT = 3 * 60 * 60 * 1000L;
    long lowerLimit = trigTime - THREE_HOUR_INT;
    Timestamp lowerLimitTst = new Timestamp(lowerLimit);
    Timestamp currTime = new Timestamp(trigTime);
    // The bounds are written into the SQL through Timestamp.toString, so they are in the JVM
    // default time zone.
    String qry = "select TRIGGER_ID,min(triggertime) as minTime from TriggerOperDetails where triggertime >= '"+lowerLimitTst+"'" +
           " and triggertime < '"+currTime+"' and probe_id = ? group by  TRIGGER_ID order by minTime;";
    
    List list = IPSLADBUtil.executeQuery( qry, new Object[]{ probeId } );
    
    if(list==null || list.size()==0){
        return null;
    }else{
        Properties props = (Properties)list.get(0);
        return (Long)props.get("TRIGGER_ID");
    }
  }
  
  /**
   * Builds a map-view link for the probe's newest path-echo collection. It picks the RTT table
   * covering [time, time + 3 hours], then asks for the one newest row joined through trigger, path
   * and hop. If that gives no link, it falls back to trigger details without the RTT join and
   * builds a link with no currTime. The result holds url ("" when nothing matched), target, and
   * updatedTime formatted from the last trigger time read, or from time itself.
   */
  public static Map getPathEchoMapUrl(String name ,long time,String probeId){
      Connection conn = null;
      Statement statement = null;
      ResultSet rs=null;
      String qry = "";
      Timestamp startTime = new Timestamp(time);
      // 3*60*60*1000 is 10,800,000, which fits in an int before it is added to the long.
      Timestamp endTime = new Timestamp(time+3*60*60*1000);
      
      LinkedHashMap map = new LinkedHashMap();
      
      String url = "";
      Timestamp updTime = new Timestamp(time);
      String target = "";
    try{
        String rttTable = DynamicTableHandler.getInstance().getRttTable(startTime,endTime);
        IpslaQueryGenerator queryGen = IpslaQueryGenerator.getInstance();
      // Row-limit fragments for one row: one goes right after select and one at the end, since
      // each database places the limit differently.
      String limitPrefix = queryGen.getLimitPrefix(1), limitSuffix = queryGen.getLimitSuffix(1);
      qry = "select "+limitPrefix+" COLLECTIONTIME,MIN(POLLINTERVAL) as POLLINTERVAL,MIN(COLLECTORNAME) as COLLECTORNAME,MIN(TriggerOperDetails.TRIGGER_ID) as TRIGGER_ID,MIN(TARGETNAME) as TARGETNAME,MIN(TriggerOperDetails.PROBE_ID) as PROBEID,MIN(TRIGGERTIME) as TRIGGERTIME " +
		  "from TriggerOperDetails " +
		  "join ProbeGroup on ProbeGroup.PROBE_ID=TriggerOperDetails.PROBE_ID " +
		  "join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID " +
		  "join Target on  Target.TARGET_ID=ProbeGroup.TARGET_ID " +
		  "join Path on Path.PROBE_ID=TriggerOperDetails.TRIGGER_ID " +
		  "join PathHop on PathHop.PATH_ID=Path.PATH_ID " +
		  "join "+rttTable+" on PathHop.PATHECHO_ID="+rttTable+".PROBE_ID " +
		  "where TriggerOperDetails.PROBE_ID=? group by COLLECTIONTIME order by TRIGGERTIME DESC,COLLECTIONTIME DESC "+limitSuffix+";"; 
			  
      conn = RelationalAPI.getInstance().getConnection();
      PreparedStatement ps = conn.prepareStatement(qry);
      statement = ps;
      ps.setString(1, probeId);
      rs=ps.executeQuery();
      
      while(rs.next()){
        target = rs.getString("TARGETNAME");   
        url = "/devices/ipslaMap.do?collectorName="+rs.getString("COLLECTORNAME")+"&probeId="+rs.getString("PROBEID")+"&deviceName="+name+"&target="+target+"&pollInterval="+rs.getString("POLLINTERVAL")+"&currTime="+rs.getString("COLLECTIONTIME")+"&triggerId="+rs.getString("TRIGGER_ID");
        
        updTime = rs.getTimestamp("TRIGGERTIME");
      }
      
      // An empty url means the first query found no row.
      if(url.equals("")){
          qry = "select MIN(TRIGGERTIME) as TRIGGERTIME,MIN(POLLINTERVAL) as POLLINTERVAL,"+
				"COLLECTORNAME,MIN(TriggerOperDetails.TRIGGER_ID) as TRIGGER_ID,MIN(TARGETNAME) as TARGETNAME,"+
				"MIN(TriggerOperDetails.PROBE_ID) as PROBEID from TriggerOperDetails "+
				"left join ProbeGroup on ProbeGroup.PROBE_ID=TriggerOperDetails.PROBE_ID "+
				"left join Target on Target.TARGET_ID=ProbeGroup.TARGET_ID "+
				"left join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID "+
				"where TriggerOperDetails.PROBE_ID=? group by COLLECTORNAME";
          // Closing the first statement also closes its result set under JDBC. The variable then
          // points at the second statement, so the finally block closes that one.
          statement.close();
          ps = conn.prepareStatement(qry);
          statement = ps;
          ps.setString(1, probeId);
          rs=ps.executeQuery();
          while(rs.next()){
              target = rs.getString("TARGETNAME");   
              url = "/devices/ipslaMap.do?collectorName="+rs.getString("COLLECTORNAME")+"&probeId="+rs.getString("PROBEID")+"&deviceName="+name+"&target="+target+"&pollInterval="+rs.getString("POLLINTERVAL")+"&triggerId="+rs.getString("TRIGGER_ID");
              updTime = rs.getTimestamp("TRIGGERTIME");
          }
      }
    }  
    catch(Exception ex){
      ex.printStackTrace();
      
    }finally{
      try{
         if( rs != null ){ rs.close(); }
         if( statement != null ){ statement.close(); }
         if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        e.printStackTrace();
      }
    }
   
    SimpleDateFormat sdf = new SimpleDateFormat( "hh:mm:ss a MMM dd,yy" );
    String updatedTime = sdf.format(updTime).toString();
    
    map.put("updatedTime",updatedTime);
    map.put("target",target);
    map.put("url",url);
    
    return map;
  }
  
  /**
   * Returns MODTIME and a shortened message of the newest alert whose entity starts with
   * "<type>_<probeId>_" and whose severity is not '5'. The properties are empty when there is no
   * such alert.
   */
  public Properties getAlarmLastModifiedTime( String monitorType, String probeId ) throws Exception{
    Connection conn = null;
    Statement statement = null;
    ResultSet rs = null;
    
    Properties lastAlarmProp = new Properties();

    IpslaQueryGenerator queryGen = IpslaQueryGenerator.getInstance();
    String limitPrefix = queryGen.getLimitPrefix(1), limitSuffix = queryGen.getLimitSuffix(1);

    String type = ECHO;
    if( monitorType.equals(VOIP_MONITOR) ){
      type = "IPSLA_VOIP";
    }
    String qry = "select "+limitPrefix+" ENTITY,MMESSAGE,MODTIME from Alert where ENTITY like ? and SEVERITY!='5' order by MODTIME desc "+limitSuffix+"";

    try{
      conn = RelationalAPI.getInstance().getConnection();
      PreparedStatement ps = conn.prepareStatement(qry);
      statement = ps;
      // The backslash makes the last underscore literal, so the probe id must end exactly there.
      // For probe 12 the pattern "IPSLA_ECHO_12\_%" matches "IPSLA_ECHO_12_x" but not
      // "IPSLA_ECHO_123_x".
      ps.setString(1, type+"_"+probeId+"\\_%");
      rs=ps.executeQuery();
      
      while(rs.next()){
        lastAlarmProp.setProperty("MODTIME", rs.getString("MODTIME"));
        String str = rs.getString("MMESSAGE");
        // Keeps text up to and including the first ". ", so "Link down. Check cable" becomes "Link
        // down.". Without one, a message over 38 characters is cut to 37 characters plus " ...",
        // and a message of 38 characters or fewer is kept whole.
        if (str.indexOf(". ") != -1) {
          lastAlarmProp.setProperty("MMESSAGE", str.substring(0, str.indexOf(". ")+1));
        } else if (str.length() > 38) {
          lastAlarmProp.setProperty("MMESSAGE", str.substring(0,37) + " ...");
        } else {
          lastAlarmProp.setProperty("MMESSAGE", str );
        }
      }
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting ALARM" );
      e.printStackTrace();
    }
    finally{
      try{
        if( rs != null ){ rs.close(); }
        if( statement != null ){ statement.close(); }
        if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        e.printStackTrace();
      }
    }
    return lastAlarmProp;
  }

  /**
   * Finds the probe's newest trigger joined to its trap type, using a descending sort and range
   * (0, 1). Returns LastAlarm as the trap type text and LastTime as a Timestamp, or empty
   * properties when there is none.
   */
  public Properties getLastAlarm( String probeId ) throws Exception{
    Properties lastAlarmProps = new Properties();
    String lastAlarm = null;
    Timestamp lastTime = null;
    Connection conn = null;
    DataSet ds = null;
    try{
      RelationalAPI relAPI = RelationalAPI.getInstance();
      SelectQuery colSQ = new SelectQueryImpl( new Table( "TriggerOperDetails" ) );
      colSQ.addSelectColumn( new Column( "TriggerOperDetails", "*" ) );
      colSQ.addSelectColumn( new Column( "TrapType", "*" ) );

      Criteria colCriteria = new Criteria( new Column( "TriggerOperDetails", "PROBE_ID" ), probeId, 0 );
      colSQ.setCriteria( colCriteria );
      colSQ.addJoin( new Join( "TriggerOperDetails", "TrapType", new String[] { "TRAP_ID" }, new String[] { "TRAP_ID" }, 2 ) );

      SortColumn sortCol1 = new SortColumn( new Column( "TriggerOperDetails", "TRIGGERTIME" ), false);
      colSQ.addSortColumn( sortCol1 );

      colSQ.setRange( new Range( 0, 1 ) );
      relAPI.getSelectSQL( (Query)colSQ );
      conn = relAPI.getConnection();
      ds = relAPI.executeQuery( colSQ, conn );
      while( ds.next() ){
        lastAlarm = (String)ds.getValue( "TRAPTYPE" );
        lastTime = (Timestamp)ds.getValue( "TRIGGERTIME" );
        lastAlarmProps.setProperty( "LastAlarm", lastAlarm );
        // Uses put rather than setProperty because the value is a Timestamp, not a String.
        lastAlarmProps.put( "LastTime", lastTime );
      }
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting ALARM x" );
      e.printStackTrace();
    }
    finally{
      try{
        if( ds != null ){ ds.close(); }
        if( conn != null ){ conn.close(); }
      }
      catch( Exception ee ){
        ee.printStackTrace();
      }
    }
    return lastAlarmProps;
  }
  
  /**
   * Lists the measured hops in eachMap's order, then inserts a placeholder map (IPADDRESS plus
   * ICONTYPE "DISABLED") at the index of each hop in hopList that has no data. Example: eachMap
   * holds A and C, hopList is [A, B, C]; posList starts as [A, C], B is missing at index 1, and
   * the result is [A, B, C].
   */
  public ArrayList getHopPositions( ArrayList hopList,LinkedHashMap eachMap ){
    ArrayList posList = new ArrayList( hopList.size() );
    LinkedHashMap invalidMap = new LinkedHashMap();

    Set eachMapKeys = eachMap.keySet();
    int n =0;
    Iterator it = eachMapKeys.iterator();
    while( it.hasNext() ){
      HashMap valMap = (HashMap)eachMap.get((String)it.next());
      posList.add( n, valMap );
      n++;
    }
    for( int i=0;i<hopList.size();i++ ){
      String eachIp = (String)hopList.get( i );
      HashMap valMap = (HashMap)eachMap.get( eachIp );
      if( valMap == null ){
        invalidMap.put( new Integer(i), eachIp );
      }
    }
    // invalidMap is filled in ascending index order, so each insert lands after the earlier ones
    // have already shifted the list. An index past the end is appended instead of inserted.
    Set invKeys = invalidMap.keySet();
    Iterator it1 = invKeys.iterator();
    while( it1.hasNext() ){
      Integer ind = (Integer)it1.next();
      String eachIp = (String)invalidMap.get(ind);
      HashMap newMap = new HashMap();
      newMap.put("IPADDRESS", eachIp);
      newMap.put("ICONTYPE", "DISABLED");
      int insertIndex = ind.intValue();
      if( insertIndex < posList.size() ){
        posList.add(insertIndex, newMap );
      }
      else{
        posList.add( newMap );
      }
    }
    return posList;
  }

  /**
   * Returns the IP of the hop at the given level of one path, or null if there is none. If several
   * hops share the level, the last one read wins.
   */
  public String getHopForLevel( Long pathId, int level ) throws Exception{
    String ipAddress = null;
    Connection conn = null;
    DataSet ds = null;
    try{
      RelationalAPI relAPI = RelationalAPI.getInstance();
      SelectQuery colSQ = new SelectQueryImpl( new Table( "HopAddress" ) );
      colSQ.addSelectColumn( new Column( "HopAddress", "*" ) );
      colSQ.addSelectColumn( new Column( "PathHop", "*" ) );

      Criteria colCriteria = new Criteria( new Column( "PathHop", "PATH_ID" ), pathId, 0 );
      colCriteria = colCriteria.and( new Column( "PathHop","LEVEL" ),new Integer( level ),0 );
      colSQ.setCriteria( colCriteria );

      colSQ.addJoin( new Join( "HopAddress", "PathHop", new String[] { "HOP_ID" }, new String[] { "HOP_ID" }, 2 ) );
      relAPI.getSelectSQL( (Query)colSQ );

      conn = relAPI.getConnection();
      ds = relAPI.executeQuery( colSQ, conn );
      while( ds.next() ){
        ipAddress = (String)ds.getValue( "IPADDRESS" );
      }
    }
    catch( Exception e ){
      e.printStackTrace();
    }
    finally{
      try{
        if( ds != null ) { ds.close(); }
        if( conn != null ) { conn.close(); }
      }
      catch( Exception ee ){
        ee.printStackTrace();
      }
    }
    return ipAddress;
  }
  
  /**
   * Returns the probe's rising RTT threshold and collector timeout as strings, taken from the last
   * row read; a null column becomes "null". With no rows, both values are null. It returns null
   * only when the query itself fails.
   */
  public static Map getCollectorDetails( String probeId ){
    
    Map map = new HashMap();
    
    Connection conn = null;
    DataSet ds = null;
    try{
      String threshold = null;
      String timeout = null;
      RelationalAPI relAPI = RelationalAPI.getInstance();
      SelectQuery colSQ = new SelectQueryImpl( new Table("Collector"));
      colSQ.addSelectColumn( new Column("ThresholdValues","RISING_RTT") );
      colSQ.addSelectColumn( new Column("Collector","TIMEOUT") );

      colSQ.addJoin( new Join("Collector","ThresholdValues",new String[]{ "PROBEGROUP_ID" },new String[]{ "PROBEGROUP_ID" },2));
      colSQ.addJoin( new Join("ThresholdValues","ProbeGroup",new String[]{ "PROBEGROUP_ID" },new String[]{ "PROBEGROUP_ID" },2));

      Criteria colCriteria = new Criteria( new Column("ProbeGroup","PROBE_ID"),probeId,0);
      colSQ.setCriteria( colCriteria );
      conn = relAPI.getConnection();
      ds = relAPI.executeQuery( colSQ,conn );
      while( ds.next() ){
        threshold = ds.getValue( "RISING_RTT" ) +"";
        timeout   = ds.getValue( "TIMEOUT" ) +"";
      }
      map.put( "risingThreshold",threshold );
      map.put( "timeout",timeout );
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting IPSLA Threshold Value" );
      e.printStackTrace();
      return null;
    }  
    finally{
      try{
        if( ds != null ){ ds.close(); }
        if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        nfLogger.finer("Warning:: getCollectorDetails exception No Issues It Will Run");
        e.printStackTrace();
      }
    }
    return map;
  }
  
  /**
   * Returns the first row of the generator's probe-details query, or null when there is none. The
   * row must carry an Integer COLLECTORTYPE_ID; otherwise the cast or unboxing throws to the
   * caller, since nothing here catches it.
   */
  public static Map getProbeDetails( String probeId ){
    String qry = IpslaQueryGenerator.getInstance().getProbeDetails( probeId );
    List list = IPSLADBUtil.executeQuery( qry );
    if( list.isEmpty() ){
      return null;
    }
    Map collectorProps = (Map)list.get(0);
    int operationType = ( (Integer)collectorProps.get( "COLLECTORTYPE_ID" ) ).intValue();
    return collectorProps;
  }
  
  /**
   * First row of the voice-jitter details query, or null when there is none.
   */
  public static Map getVoipMonitorDetails( String probeId ){
	  Map voipDetails = null;
	  String voipQry = IpslaQueryGenerator.getInstance().getVoipMonitorDetails( probeId );
	  List data = IPSLADBUtil.executeQuery( voipQry );
	  if( !data.isEmpty() ){
	    voipDetails = (Map)data.get(0);
	  }
	  return voipDetails;
  }
  
  /**
   * Returns null instead of an empty list, which getAllThresholdLimits checks for.
   */
  public static List getThresholdValues( String probeGroupId ){
    String qry = IpslaQueryGenerator.getInstance().getThresholdValues( probeGroupId );
    List list = IPSLADBUtil.executeQuery( qry );
    if( list.isEmpty() ){
      return null;
    }
    return list;
  }
  
  /**
   * Builds one property set per alarm row: severity, entity, formatted time, the map link, target
   * and update time from getPathEchoMapUrl, source and display name. The list is stored as the
   * request attribute "TroubleshootData", even when a failure cut it short. Each row opens a
   * second connection inside getPathEchoMapUrl while this one stays open.
   */
  public static void getTroubleshootData( String size, HttpServletRequest request ){
    Vector TroubleshootData = new Vector();
    Connection conn = null;
    Statement statement = null;
    ResultSet rs=null;
    
    try{
	    String qry = IpslaQueryGenerator.getInstance().getAllIpPathEchoMonitors(size);
	    conn = RelationalAPI.getInstance().getConnection();
	    statement = conn.createStatement();
	    rs=statement.executeQuery(qry);   
	    while(rs.next()){
	      Properties prop = new Properties();
	      prop.put("severity",rs.getString("SEVERITY"));
	      prop.put("entity",rs.getString("ENTITY"));
	      // MODTIME is read as epoch milliseconds. The same value is passed on as the start of
	      // getPathEchoMapUrl's three-hour window.
	      long time=rs.getLong("MODTIME");
	      Date aDate= new Date(time);
	      SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a MMM dd,yy");
	      prop.put("time",dateFormat.format(aDate));
	      
	        String entity = rs.getString("ENTITY");
	        String probeId = "";
	        // The probe id is the text between the type prefix and the last underscore. When the
	        // entity contains ECHO, index 11 skips "IPSLA_ECHO_", so "IPSLA_ECHO_42_RTT" gives
	        // "42". Otherwise the first six characters are skipped. An entity with no underscore
	        // after that point throws and ends the loop.
	        if(entity.indexOf(IPSLADBUtil.ECHO)!=-1){
	            probeId = entity.substring(11,entity.lastIndexOf('_'));
	        }else{
	            probeId = entity.substring(6,entity.lastIndexOf('_'));
	        }
	      
	    Map map = getPathEchoMapUrl(rs.getString("DISPLAYNAME"),time,probeId);
	    
	      prop.put("url",map.get("url"));
	      prop.put("target",map.get("target"));
	      prop.put("updatedTime",map.get("updatedTime"));
	      
          prop.put("source",rs.getString("SOURCE"));
          prop.put("displayname",rs.getString("DISPLAYNAME"));
	      TroubleshootData.add(prop);
      
     }       
    }catch(Exception ex){
      ex.printStackTrace();
      
    }finally{
      try{
        if( rs != null ){ rs.close(); }
        if( statement != null ){ statement.close(); }
        if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        e.printStackTrace();
      }
    }
    request.setAttribute("TroubleshootData",TroubleshootData);
  }
  
  /**
   * Collects recent alarms of the given node type, with their message and target name. The vector
   * is stored as request attribute "viewData", holding whatever rows were read before any failure.
   */
  public static void populateRecentIpslaAlarms(String nodeType,String size,HttpServletRequest request){
      Vector IpslaDataVector = new Vector();
      Connection conn=null;
      Statement statement=null;
      ResultSet rs=null;
      try{
          String qry = IpslaQueryGenerator.getInstance().populateRecentIpslaAlarmsQry(nodeType,size);
          conn = RelationalAPI.getInstance().getConnection();
          statement = conn.createStatement();
          rs=statement.executeQuery(qry);
          while(rs.next()){
              Properties prop = new Properties();
              prop.put("severity",rs.getString("SEVERITY"));
              prop.put("entity",rs.getString("ENTITY"));
              long time=rs.getLong("MODTIME");
              Date aDate= new Date(time);
              // Unlike getTroubleshootData, this pattern starts with a space, so every time string
              // has a leading blank.
              SimpleDateFormat dateFormat = new SimpleDateFormat(" hh:mm:ss a MMM dd,yy");
              prop.put("time",dateFormat.format(aDate));
            	String str = rs.getString("MMESSAGE");
              prop.put("message", str);
              
            		prop.put("source",rs.getString("SOURCE"));
              prop.put("displayname",rs.getString("DISPLAYNAME"));
              prop.put("targetname", rs.getString("TARGETNAME"));
             IpslaDataVector.add(prop);
              
          }
          
      }catch(Exception ex){
          ex.printStackTrace();
          
      }finally{
          try{
              if( rs != null ){ rs.close(); }
              if( statement != null ){ statement.close(); }
              if( conn != null ){ conn.close(); }
          }
          catch( Exception e ){
              e.printStackTrace();
          }
      }
      
      request.setAttribute("viewData",IpslaDataVector);
      
  }
  
  /**
   * Returns the earliest trigger time for the probe and trigger pair, using an ascending sort and
   * range (0, 1). Returns null when there is none or the lookup fails.
   */
  public Timestamp getTriggerTime( String probeId,String triggerId ){
    
    Timestamp trigTime = null;
    try{
      SelectQuery colSQ = new SelectQueryImpl( new Table("TriggerOperDetails"));
      colSQ.addSelectColumn(new Column("TriggerOperDetails","*"));

      Criteria colCriteria = new Criteria(new Column( "TriggerOperDetails", "PROBE_ID"),probeId,0);
      colCriteria = colCriteria.and( new Column( "TriggerOperDetails","TRIGGER_ID" ), triggerId,0 );
      colSQ.setCriteria( colCriteria );
      
      SortColumn sortCol = new SortColumn( new Column( "TriggerOperDetails","TRIGGERTIME" ), true );
      colSQ.addSortColumn( sortCol );
      colSQ.setRange( new Range( 0,1 ) );

      DataObject colDo = DataAccess.get( colSQ );
      Iterator it = colDo.getRows("TriggerOperDetails");
      while( it.hasNext() ){
        Row trigRow = (Row)it.next();
        trigTime = (Timestamp)trigRow.get("TRIGGERTIME");
      }
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting IPSLA Trigger Time" );
      e.printStackTrace();
      return null;
    }
    return trigTime;
  }
  
  /**
   * Runs only when checkForPolldataUpdate finds poll rows whose ACTIVE differs from status. It
   * then writes status to the poll data of every probe whose collector type name equals probeType.
   * The status is written as given: true activates and false deactivates.
   */
  public void deActivateIpslaProbes( boolean status, String probeType ){
    
    try{
        if( checkForPolldataUpdate( status ) ){
            String qry = "select PROBE_ID,OPERATION_ID from ProbeGroup join Collector on ProbeGroup.PROBEGROUP_ID=Collector.PROBEGROUP_ID join CollectorType on Collector.COLLECTORTYPE_ID=CollectorType.COLLECTORTYPE_ID where CollectorType=? order by PROBE_ID;";
            List list = IPSLADBUtil.executeQuery(qry, new Object[]{ probeType });
            if( list.size() > 0 ){
                    for(int i=0;i<list.size();i++){
                        Properties prop = (Properties)list.get(i);
                        updatePollData(prop.get("OPERATION_ID")+"",status);
                    }                
            }
        }
    }
    catch( Exception e ){
            nfLogger.finer("Error:Cannot get IPSLA probes to deactivate polldata");
            e.printStackTrace();
    }
  }
  
  /**
   * Sets ACTIVE to the text "true" or "false" on poll rows of policy 'IPSLA' whose OID ends in "."
   * followed by the operation id, then recounts monitors into the static ipsla_MonitorCount field.
   * The count is redone on every call, so a loop over many operations recounts each time.
   */
  public void updatePollData( String oprId, boolean status ){
    Connection conn = null;
    PreparedStatement ps = null;
    try{
      String qry = "update PolledData set ACTIVE='"+status+"' where OID like ? and POLICYNAME='IPSLA';";
      conn = RelationalAPI.getInstance().getConnection();
      ps = conn.prepareStatement( qry );
      // The dot before the id stops partial matches: for id 17, "%.17" matches "...3.17" but not
      // "...3.117".
      ps.setString( 1, "%."+oprId );
      ps.executeUpdate();
      NetFlowUtil.ipsla_MonitorCount = getIPSLAMonitorsCount("IPSLA");
    }
    catch(Exception e){
      nfLogger.finer("Error:Cannot deactivate polldata for IPSLA probes"+e);
      e.printStackTrace();
    }
    finally{
      try{
        if( ps != null ){ ps.close(); }
        if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        e.printStackTrace();
      }
    }
  }
  
  /**
   * True when at least one 'IPSLA' poll row has ACTIVE equal to the opposite of status, meaning an
   * update would change something. With status true it looks for 'false' rows.
   */
  public boolean checkForPolldataUpdate(boolean status){
    boolean update = false;
    String qry = "select * from PolledData where POLICYNAME='IPSLA' and ACTIVE='"+!status+"'";
    List list = IPSLADBUtil.executeQuery(qry);
    if(list.size() > 0 ){
            update = true;
    }
    return update;
  }
  
  /**
   * Joins poll rows to probes by OID ending in the operation id, and counts probes whose ACTIVE is
   * "false" in any letter case. Grouping includes ACTIVE, so a probe with mixed rows appears
   * twice. executeQueryForAString keeps only the last status read for each probe id, so such a
   * probe's result depends on row order.
   */
  public int getNoOfDisabledMonitors()
  {
	  int no0fDisabledMonitors=0;
	  String qry ="select ProbeGroup.OPERATION_ID,ProbeGroup.PROBE_ID,ACTIVE from PolledData join ProbeGroup on PolledData.OID like concat('%' , ProbeGroup.OPERATION_ID) group by ACTIVE, ProbeGroup.OPERATION_ID,ProbeGroup.PROBE_ID";
	  // Read directly from the system property; it must be set, or this call throws.
	  if(System.getProperty("dbType").equalsIgnoreCase("mssql")){
                qry ="select ProbeGroup.OPERATION_ID,ProbeGroup.PROBE_ID,ACTIVE from PolledData join ProbeGroup on PolledData.OID like + '%' + convert(nvarchar,ProbeGroup.OPERATION_ID) + '%' group by ACTIVE, ProbeGroup.OPERATION_ID,ProbeGroup.PROBE_ID";
          }
    
	  HashMap probeVsStatus = executeQueryForAString(qry);
	  
	  List allprobelist=new ArrayList(probeVsStatus.keySet());
	  
	  for(int i=0;i<allprobelist.size();i++)
	  {
		  String probeid=(String)allprobelist.get(i);
		  
		  String status=(String)probeVsStatus.get(probeid);
		  
		  if("false".equalsIgnoreCase(status))
		  {
			  no0fDisabledMonitors++;
		  }
	  }
	  return no0fDisabledMonitors;
  }
  
  /**
   * Adds NetFlowUtil.ipslaCumulativeCount to the current count of enabled monitors.
   */
  public int getAllIPSLACount() throws Exception{
    int monCnt = getIPSLAMonitorsCount(null);
    return monCnt+NetFlowUtil.ipslaCumulativeCount;
  }
   
  /**
   * Counts probe groups that have a collector and collector type, then subtracts the disabled
   * monitors found by getNoOfDisabledMonitors. That second count uses a different join (through
   * poll rows), so the two counts come from different row sets.
   */
  public int getIPSLAMonitorsCount( String type )  throws Exception{
    int monCnt = 0;
    Connection conn = null;
    DataSet ds = null;
    try{
      RelationalAPI relAPI = RelationalAPI.getInstance();
      SelectQuery colSQ = new SelectQueryImpl( new Table( "ProbeGroup" ) );
      Column c1 = new Column( "ProbeGroup", "PROBE_ID" );
      Column c2 = c1.count();
      c2.setColumnAlias("MONITORSCOUNT");
      colSQ.addSelectColumn( c2 );
      
      colSQ.addJoin( new Join( "ProbeGroup", "Collector", new String[] { "PROBEGROUP_ID" }, new String[] { "PROBEGROUP_ID" }, 2 ) );
      colSQ.addJoin( new Join( "Collector", "CollectorType", new String[] { "COLLECTORTYPE_ID" }, new String[] { "COLLECTORTYPE_ID" }, 2 ) );
      
      conn = relAPI.getConnection();
      ds = relAPI.executeQuery( colSQ, conn );
        while( ds.next() ){
          // Reading the count as an Integer depends on the query library's type mapping.
          Integer monitCnt = (Integer)ds.getValue("MONITORSCOUNT");
          monCnt = monitCnt.intValue();
        }
    }
    catch( Exception e ){
      nfLogger.finer( "Error: Exception while getting monitors count:" );
      e.printStackTrace();
    }
    finally{
      try{
         if( ds != null ){ ds.close(); }
         if( conn != null ){conn.close(); }
      }
      catch( Exception ee ){
        ee.printStackTrace() ;
      }
    }
	
	int disabledmoncount=IPSLADBUtil.getInstance().getNoOfDisabledMonitors();
	nfLogger.log(Level.FINER,"Actual monitor count {0}",monCnt);
	monCnt=monCnt-disabledmoncount;
	nfLogger.log(Level.FINER,"Monitor count after subracting disabled monitor count{0}",monCnt);
    return monCnt;
  }
  
  
  
  /**
   * Applies enableIPSLA to the first noOfPolls operation ids, or to all of them when noOfPolls is
   * -1. Zero and other negative values change nothing. Each id goes through PollAPI, the database
   * poll rows, the PollAPI status, and a poll reload, in that order. The monitor count is
   * refreshed in finally, so it runs even after a failure.
   */
  public void enableDisableIPSLAMonitors(boolean enableIPSLA, int noOfPolls) {
		Statement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		 try {
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			if (noOfPolls > 0 || noOfPolls == -1) {
			  String query = "";
			  // SQL Server limits rows with "top N" after select; the other databases use "limit
			  // N" at the end.
			  if(System.getProperty("dbType").equalsIgnoreCase("mssql")){
			    query = "select ";
			    if( noOfPolls!=-1 ){
			      query += "top "+noOfPolls;
			    }
			    query += " OPERATION_ID from ProbeGroup";
			  }
			  else{//for PG and MYSQL
			      query += "select OPERATION_ID from ProbeGroup";
			      if(noOfPolls!=-1){
				  query+=" limit "+noOfPolls;
			      }
			  }
			  
			  rs = stmt.executeQuery(query);
			  while (rs.next()) {
				String opertaionID = rs.getString(1);
				PollAPI.getInstance().disablePolledData(opertaionID, enableIPSLA);
                                updatePollData(opertaionID, enableIPSLA);
				PollAPI.getInstance().changeStatus(opertaionID, enableIPSLA);
				PollAPI.getInstance().populatePollData("true");
			  }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    try{
		      NetFlowUtil.ipsla_MonitorCount = IPSLADBUtil.getInstance().getIPSLAMonitorsCount( null );
		      if (rs != null) {
				  rs.close();
			  }
			  if (stmt != null) {
				  stmt.close();
			  }
			  if (conn != null) {
				  conn.close();
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	 }
  }
  
  /**
   * Returns true when the check query finds no rows, and also when it fails, so an error reads as
   * an empty table.
   */
  public static boolean isTableEmpty( String tableName ){
    try{
      String qry = IpslaQueryGenerator.getInstance().getTableEmptyCheck( tableName );
      List list = IPSLADBUtil.executeQuery( qry );
      if( ( list == null) || ( list.size() == 0 ) ){
        return true;
      }
      return false;
    }
    catch( Exception e ){
      e.printStackTrace();
      return true;
    }
  }
  
  /**
   * Builds an ordered map from time label to defaultVal for every step of timeUnit from start to
   * end, inclusive. For day units, or a subtitle containing "Last 24", the first label is one step
   * past the start. With hourly steps from 10:00 to 13:00 and subtitle "Last 24 Hours", the labels
   * are 11:00, 12:00 and 13:00; otherwise 10:00 through 13:00.
   */
  public static Map getDummyDataMap( TimeObject timeObject, Object defaultVal, String timeZone ){
    
    Map toRet = new LinkedHashMap();
    Timestamp stTime = timeObject.startTime;
    Timestamp endTime = timeObject.endTime;
    int field = timeObject.getInt( "timeUnit" );
    int delta = 1;
    
    TimeZone tz = TimeZone.getTimeZone( timeZone );
    SimpleDateFormat df = new SimpleDateFormat( timeObject.timeFormat );
    df.setTimeZone( tz );
    
    List list = new ArrayList();
    
    Calendar roll = Calendar.getInstance();
    roll.setTimeZone( tz );
    roll.setTime( stTime );
    if( ( field == Calendar.DAY_OF_WEEK ) || (field == Calendar.DATE ) || ( timeObject.subTitle.indexOf("Last 24") != -1 ) ){
      roll.add( field, delta );
    }
    Date rollDate = roll.getTime();
    while( ( rollDate.compareTo( endTime ) <= 0 ) || ( rollDate.equals( endTime ) ) ){
      Date time = roll.getTime();
      // Labels use the given zone, and equal labels collapse into one key. For example, an
      // hour-only format over more than a day repeats its labels.
      String label = df.format( time );
      roll.add( field, delta );
      rollDate = roll.getTime();
      toRet.put( label, defaultVal );
    }
    return toRet;
  }
  
  /**
   * Expects column 2 to be a probe id and column 3 its status. A probe id seen again replaces its
   * earlier status, so the last row wins.
   */
  private HashMap executeQueryForAString( String query ){
    Statement stmt = null;
    ResultSet rs = null;
    Connection conn = null;
    HashMap probeVsStatus=new HashMap();
    try{
      conn = RelationalAPI.getInstance().getConnection();
      stmt = conn.createStatement();
      rs = stmt.executeQuery( query );
      while( rs.next() ){  
          String probeId=rs.getString(2);
          String status=rs.getString(3);
          probeVsStatus.put(probeId, status);
      }   
    }
    catch( Exception e ){
      e.printStackTrace();
    }
    finally{
      try{
         if( rs != null ){ rs.close(); }
         if( stmt != null ){ stmt.close(); }
         if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        nfLogger.finer("Warning:: execute Query exception disableddd");
        e.printStackTrace();
      }
    }
    return probeVsStatus;
  }
  
  /**
   * An empty parameter array sends the query through a plain Statement instead of a
   * PreparedStatement.
   */
  public static List executeQuery( String query ){
    return executeQuery( query, new Object[0] );
  }
  
  /**
   * Runs a query and returns each row as a Properties keyed by column label, so aliases become
   * keys. Params bind to placeholders in order, starting at 1. Null values are left out, so
   * callers see them as missing keys. A row with no non-null values is dropped entirely. On
   * failure the list holds the rows read so far.
   */
  static List executeQuery( String query, Object[] params ){
    List list = new ArrayList(2);
    Statement stmt = null;
    ResultSet rs = null;
    Properties props = new Properties();
    Connection conn = null;
    try{
      conn = RelationalAPI.getInstance().getConnection();
      if( params.length == 0 ){
        stmt = conn.createStatement();
        rs = stmt.executeQuery( query );
      }
      else{
        PreparedStatement ps = conn.prepareStatement( query );
        stmt = ps;
        for( int p = 0; p < params.length; p++ ){
          ps.setObject( p + 1, params[p] );
        }
        rs = ps.executeQuery();
      }
      ResultSetMetaData rsmd = rs.getMetaData();
      int numColumns = rsmd.getColumnCount();
      if( numColumns > 0 ){
        while( rs.next() ){
          // A fresh object per row keeps rows from sharing entries. On postgres the
          // PostgresProperties type is used instead.
          props = dbType.equals("postgres") ? new PostgresProperties() : new Properties();
          for (int i = 1; i < numColumns + 1; i++) {
	          String columnName = rsmd.getColumnLabel(i);
	          Object value = null;
	          // citext columns are read as strings directly; every other value passes through
	          // formatValue.
	          if(rsmd.getColumnTypeName(i).equalsIgnoreCase("citext")){
	        	  value  = rs.getString(i);
	          }
	          else {
	        	 value = rs.getObject(i);
		         value = formatValue(value);
	          }
	          if(value != null){
	        	  props.put( columnName, value );
	          }
          }
          if( ( props != null ) && !props.isEmpty() ){
            list.add( props );
          }
        }
      }
    }
    catch( Exception e ){
      e.printStackTrace();
    }
    finally{
      try{
         if( rs != null ){ rs.close(); }
         if( stmt != null ){ stmt.close(); }
         if( conn != null ){conn.close(); }
      }
      catch( Exception e ){
        nfLogger.finer("Warning:: executeQuery exception No Issues It Will Run");
        e.printStackTrace();
      }
    }
    return list;
  }
  
  /**
   * Converts BigDecimal to Double rounded to two fraction digits, e.g. 3.14159 becomes 3.14; other
   * values pass through unchanged. Grouping is off because new Double cannot parse separators, so
   * 12345.678 becomes "12345.68" rather than "12,345.68".
   */
  private static Object formatValue( Object val ){
    if( val instanceof BigDecimal ){
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMaximumFractionDigits( 2 );
      nf.setGroupingUsed( false );
      String decimalStr = nf.format( ((Number )val).doubleValue() );
      val = new Double( decimalStr );
    }
    return val;
  }

   /**
    * Builds a MySQL DATE_FORMAT expression that labels a time column by hour, weekday, day of
    * month or month name. For example, table T, column COLLECTIONTIME and Calendar.HOUR give
    * "DATE_FORMAT(T.COLLECTIONTIME,'%H')". Any other unit returns null.
    */
   public static String getMysqlDateFormat(String table, String timeColumn, int timeUnit) {
      String format = null;
      if (timeUnit == Calendar.HOUR || timeUnit == Calendar.HOUR_OF_DAY) {
          format = "%H";
      } else if (timeUnit == Calendar.DAY_OF_WEEK) {
          format = "%a";
      } else if (timeUnit == Calendar.DAY_OF_MONTH) {
          format = "%d";
      } else if (timeUnit == Calendar.MONTH) {
          format = "%b";
      } else {
          return null;
      }

      String prefix = "DATE_FORMAT(" + table + "." + timeColumn + ",";
      String suffix = "'" + format + "')";

      return prefix + suffix;
  }

  /**
   * Builds the matching group-by expression. Both day units group on "%y-%m-%d", so two different
   * days with the same weekday or day of month stay apart. Units not handled return null.
   */
  public static String getMysqlGroupByExpression(String table, String timeColumn, int timeUnit) {

      String groupByExpression = null;

      if (timeUnit == Calendar.HOUR || timeUnit == Calendar.HOUR_OF_DAY) {
          groupByExpression = "%H";
      } else if (timeUnit == Calendar.DAY_OF_WEEK || timeUnit == Calendar.DAY_OF_MONTH) {
          groupByExpression = "%y-%m-%d";
      } else if (timeUnit == Calendar.MONTH) {
          groupByExpression = "%m";
      } else {
          return null;
      }

      String prefix = "DATE_FORMAT(" + table + "." + timeColumn + ",";
      String suffix = "'" + groupByExpression + "')";

      return prefix + suffix;
  }

  /**
   * Availability bands as text, from highest to lowest.
   */
  public static List getAvailabilityCategory(){
    
    List toRet = new ArrayList();
    toRet.add("99.99-100");
    toRet.add("99-99.99");
    toRet.add("90-99");
    toRet.add("50-90");
    toRet.add("10-50");
    toRet.add("0-10");
    return toRet;
  }
  
/**
 * A Timestamp is returned as it is. Anything else is turned into text, given ".0" if it has no dot
 * (so "…10:15:00" becomes "…10:15:00.0"), and parsed. Null becomes the text "null", and
 * Timestamp.valueOf throws for it.
 */
public static Timestamp getTimestamp(Object obj) throws Exception{
      if(obj instanceof java.sql.Timestamp){
            return (Timestamp)obj; 
      }
      String str = obj+"";
      
      if(str.indexOf(".")<0){
          str=str+".0";
      }
      
      return Timestamp.valueOf(str);
      
}
  
/**
 * Types 1 and 2 map to themselves, type 9 maps to VOIP_JITTER_INT, and any other operation type
 * comes back unchanged.
 */
public static int getCollectorType( IpslaMonitorBean bean ){
  int operation_id=bean.getIpslaOperationType();
 
  switch( operation_id ){
    		case UDP_ECHO_INT   :  operation_id =      UDP_ECHO_INT;
  					       break;
    		case PATH_ECHO_INT  :  operation_id =      PATH_ECHO_INT;
  					       break;
  			    
    		// operation type 9 is stored as the VoIP jitter collector type
    		case 9              :  operation_id =      VOIP_JITTER_INT;
  					       break;
  }
    return operation_id;
}  

/**
 * Returns the probe's collector type id, or -1 when nothing matches or the query fails. If several
 * rows match, the last one wins.
 */
public static int getCollectorType( String probeId ){
  Connection conn = null;
  DataSet ds = null;
  try{
    int type = -1;
    RelationalAPI relAPI = RelationalAPI.getInstance();
    SelectQuery colSQ = new SelectQueryImpl( new Table( "ProbeGroup" ) );
    colSQ.addSelectColumn( new Column( "CollectorType", "COLLECTORTYPE_ID" ) );
    
    colSQ.addJoin( new Join("ProbeGroup","Collector",new String[]{ "PROBEGROUP_ID" },new String[]{ "PROBEGROUP_ID" }, 2));
    colSQ.addJoin( new Join("Collector","CollectorType",new String[]{ "COLLECTORTYPE_ID" },new String[]{ "COLLECTORTYPE_ID" }, 2));
    
    Criteria colCriteria = new Criteria( new Column("ProbeGroup","PROBE_ID"),probeId,0);
    colSQ.setCriteria( colCriteria );
    conn = relAPI.getConnection();
    ds = relAPI.executeQuery( colSQ,conn );
    relAPI.getSelectSQL( (Query)colSQ );
    while( ds.next() ){
      type = ((Integer)ds.getValue( "COLLECTORTYPE_ID" )).intValue();   
    }
    return type;  
  }
  catch( Exception e ){
    nfLogger.finer( "Warning:: exception while getting threshold value" );
    e.printStackTrace();
    return -1;
  }
  finally{
    try{
      if( ds != null ){ ds.close(); }
      if( conn != null ){ conn.close(); }
    }
    catch( Exception e ){
      nfLogger.finer( "Warning:: getCollectorType exception No Issues It Will Run" );
      e.printStackTrace();
    }
  }
}
/**
 * Same lookup as getCollectorType(String), keyed by OPERATION_ID instead of PROBE_ID.
 */
public static int getCollectorTypeFromOPID( String opeID ){
  Connection conn = null;
  DataSet ds = null;
  try{
    int type = -1;
    RelationalAPI relAPI = RelationalAPI.getInstance();
    SelectQuery colSQ = new SelectQueryImpl( new Table( "ProbeGroup" ) );
    colSQ.addSelectColumn( new Column( "CollectorType", "COLLECTORTYPE_ID" ) );
    
    colSQ.addJoin( new Join("ProbeGroup","Collector",new String[]{ "PROBEGROUP_ID" },new String[]{ "PROBEGROUP_ID" }, 2));
    colSQ.addJoin( new Join("Collector","CollectorType",new String[]{ "COLLECTORTYPE_ID" },new String[]{ "COLLECTORTYPE_ID" }, 2));
    
    Criteria colCriteria = new Criteria( new Column("ProbeGroup","OPERATION_ID"),opeID,0);
    colSQ.setCriteria( colCriteria );
    conn = relAPI.getConnection();
    ds = relAPI.executeQuery( colSQ,conn );
    relAPI.getSelectSQL( (Query)colSQ );
    while( ds.next() ){
      type = ((Integer)ds.getValue( "COLLECTORTYPE_ID" )).intValue();
    }
    return type;
  }
  catch( Exception e ){
    nfLogger.finer( "Warning:: exception while getting threshold value" );
    e.printStackTrace();
    return -1;
  }
  finally{
    try{
      if( ds != null ){ ds.close(); }
      if( conn != null ){ conn.close(); }
    }
    catch( Exception e ){
      nfLogger.finer( "Warning:: getCollectorType exception No Issues It Will Run" );
      e.printStackTrace();
    }
  }
}
/**
 * Returns the collector type name for the probe, with "Echo" turned into ECHO and "VoipJitter"
 * into VOIP_JITTER. Other names, such as "Video", come back as stored. Returns null when nothing
 * matches or the query fails.
 */
public static String getCollectorType( Long probeId ){
  Connection conn = null;
  DataSet ds = null;
  try{
    String type=null;
    RelationalAPI relAPI = RelationalAPI.getInstance();
    SelectQuery colSQ = new SelectQueryImpl( new Table( "ProbeGroup" ) );
    colSQ.addSelectColumn( new Column( "CollectorType", "COLLECTORTYPE" ) );
    
    colSQ.addJoin( new Join("ProbeGroup","Collector",new String[]{ "PROBEGROUP_ID" },new String[]{ "PROBEGROUP_ID" }, 2));
    colSQ.addJoin( new Join("Collector","CollectorType",new String[]{ "COLLECTORTYPE_ID" },new String[]{ "COLLECTORTYPE_ID" }, 2));
    
    Criteria colCriteria = new Criteria( new Column("ProbeGroup","PROBE_ID"),probeId,0);
    colSQ.setCriteria( colCriteria );
    conn = relAPI.getConnection();
    ds = relAPI.executeQuery( colSQ,conn );
    relAPI.getSelectSQL( (Query)colSQ );
    
    while( ds.next() ){
	    type = ds.getValue( "COLLECTORTYPE" )+"";
	    if(type.equals(WAN_MONITOR)){
		    type = IPSLADBUtil.ECHO;
	    }else if(type.equals(VOIP_MONITOR)){
		    type = IPSLADBUtil.VOIP_JITTER;
	    }
    }
    return type;
  }
  catch( Exception e ){
    nfLogger.finer( "Warning:: exception while getting threshold value x" );
    e.printStackTrace();
    return null;
  }
  finally{
    try{
      if( ds != null ){ ds.close(); }
      if( conn != null ){ conn.close(); }
    }
    catch( Exception e ){
      nfLogger.finer( "Warning:: FINALLY DB CONNECTION NOT CLOSED" );
    }
  }
}
/**
 * Builds threshold maps from the group's first threshold row. Voice jitter gets MOS, jitter,
 * packet loss, latency and RTT, in that order. Echo gets RTT only. Video gets jitter, packet loss,
 * latency and inter-arrival jitter. Any other type gives an empty list, and no threshold rows
 * gives null. An entry is null when its rising and falling columns are both missing.
 */
public static List getAllThresholdLimits( String probeGroupId, int collectorType ){
  List thresholdLimits = new ArrayList();
  List list = IPSLADBUtil.getThresholdValues(probeGroupId);
  if( (list == null) || list.isEmpty() ){
    return null;
  }
  Map props = (Map)list.get(0);
  Map rttMap = getThresholdMap( props, RTT_THRESHOLD_NAME,RTT_THRESHOLD_NAME,RTT_THRESHOLD_UNIT);
  Map mosMap = getThresholdMap( props, MOS_THRESHOLD_NAME,MOS_THRESHOLD_NAME,MOS_THRESHOLD_UNIT);
  Map jitterMap = getThresholdMap( props, JITTER_THRESHOLD_NAME,JITTER_THRESHOLD_NAME,JITTER_THRESHOLD_UNIT);
  Map packetLossMap = getThresholdMap( props, PACKETLOSS_THRESHOLD_NAME,PACKETLOSS_THRESHOLD_NAME,PACKETLOSS_THRESHOLD_UNIT);
  Map latencyMap = getThresholdMap( props, LATENCY_THRESHOLD_NAME,LATENCY_THRESHOLD_NAME,LATENCY_THRESHOLD_UNIT);
  Map iajMap = getThresholdMap(props,"IJ",IJ_THRESHOLD_NAME,JITTER_THRESHOLD_UNIT);

  if( collectorType ==IPSLADBUtil.VOIP_JITTER_INT ){
    thresholdLimits.add( mosMap );
    thresholdLimits.add( jitterMap );
    thresholdLimits.add( packetLossMap );
    thresholdLimits.add( latencyMap );
    thresholdLimits.add( rttMap);
  }else if(collectorType==IPSLADBUtil.UDP_ECHO_INT){
    thresholdLimits.add( rttMap );
  }else if(collectorType==IPSLADBUtil.VIDEO_INT){
    thresholdLimits.add( jitterMap );
    thresholdLimits.add( packetLossMap );
    thresholdLimits.add( latencyMap );
    thresholdLimits.add( iajMap );
  }
  return thresholdLimits;
}

/**
 * Reads RISING_<colName> and FALLING_<colName> from the row and returns null when both are absent.
 * A single missing value is stored as the text "null". For example, "RTT" with only RISING_RTT =
 * 500 gives RISINGTHRESHOLD "500", FALLINGTHRESHOLD "null", DISPLAYTEXT "RTT", UNIT "msec".
 */
private static Map getThresholdMap( Map thresholdLimits, String colName,String displayText,String unit ){
  String th_rising = thresholdLimits.get( "RISING_"+colName ) == null ? null : thresholdLimits.get( "RISING_"+colName ) +"";
  String th_falling = thresholdLimits.get( "FALLING_" +colName ) == null ? null : thresholdLimits.get( "FALLING_" +colName )+"";
  if( ( th_rising == null ) && ( th_falling == null ) ){
    return null;
  }
  Map thMap = new HashMap();
  thMap.put( "RISINGTHRESHOLD", th_rising+"" );
  thMap.put( "FALLINGTHRESHOLD", th_falling+"" );
  thMap.put( "DISPLAYTEXT",displayText);
  thMap.put( "UNIT",unit);
  return thMap;
}
  /**
   * srcName is parsed as a router id. Text that is not a number throws inside the try, and like no
   * match at all, that returns "".
   */
  public static String getDisplayName( String srcName ){
    
    Connection conn = null;
    Statement statement = null;
    ResultSet rs=null;
    String result = "";
    String qry = "select ROUTER_DISPLAYNAME as DISPLAYNAME from NetFlow_Router where ROUTER_ID=?";
    try{
      conn = RelationalAPI.getInstance().getConnection();
      PreparedStatement ps = conn.prepareStatement(qry);
      statement = ps;
      ps.setInt(1, Integer.parseInt(srcName));
      rs=ps.executeQuery();
      
      while(rs.next()){
        result = rs.getString("DISPLAYNAME");
      }
      
      rs.close();
      statement.close();
    }
    catch(Exception ex){
      nfLogger.finer("Warning:: exception while getting Cisco routers");
      ex.printStackTrace();
      
    }finally{
      try{
        if( rs != null ){ rs.close(); }
        if( statement != null ){ statement.close(); }
        if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Looks up a router's display name by its IP. Returns null when there is no match; if several
   * match, the last one wins.
   */
  public static String getDeviceName( String ipAddress  ){
    String result = null;
    Connection conn = null;
    Statement statement = null;
    ResultSet rs=null;
    String qry = "select ROUTER_DISPLAYNAME as NAME from NetFlow_Router where ROUTER_IP = ?";
    try{
        conn = RelationalAPI.getInstance().getConnection();
        PreparedStatement ps = conn.prepareStatement(qry);
        statement = ps;
        ps.setString(1, ipAddress);
        rs=ps.executeQuery();
        while(rs.next()){
          result = rs.getString("NAME");
        }
        rs.close();
        statement.close();
    }
    catch(Exception ex){
      nfLogger.finer("Warning:: exception while getting device name");
      ex.printStackTrace();
    }finally{
      try{
        if( rs != null ){ rs.close(); }
        if( statement != null ){ statement.close(); }
        if( conn != null ){ conn.close(); }
      }
      catch( Exception e ){
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Only names that isIpslaTarget recognises are changed. A leading run of digits and an
   * underscore is removed, so "12_core-sw" becomes "core-sw". If nothing follows the underscore,
   * as in "12_", the original name is kept.
   */
  public String getIpslaDeviceName(String source){
   
      if(isIpslaTarget(source)){
          String regEx = "(^\\d+)_(.*)";
          Pattern pattern = Pattern.compile(regEx);
          Matcher matcher = pattern.matcher(source);
          if(matcher.find()){
              String src = matcher.group(2);
              if(src!=null && !src.equals("")){
                  source=src;
              }
          }
      }
      return source;
  }
  
  /**
   * True when some router row has the target TYPE in the query and NAME equal to the given name.
   */
  public boolean isIpslaTarget(String name){
      boolean result = false;
      String qry = "select * from NetFlow_Router where  TYPE= 'IpSlaTarget' and NAME =?";
      List list = IPSLADBUtil.executeQuery(qry, new Object[]{ name });
       if(list.size() > 0 ){
          result  = true;
      }
      return result;
  }
   
  /**
   * An entity of "name", in any letter case, looks up by display name as a string; anything else
   * treats routerID as a numeric ROUTER_ID. Returns "" on no match, on a non-numeric id, or on a
   * query error.
   */
  public String getRouterIP(String routerID, String entity){
      String whereClause = "";

      if(entity.equalsIgnoreCase("name")){
        whereClause = "where ROUTER_DISPLAYNAME = ?";
      }else{
        whereClause = "where ROUTER_ID = ?";
      }
      
      String rIP = "";
      
      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      
      try{
          conn = RelationalAPI.getInstance().getConnection();
          String query = "select ROUTER_IP from "+
                        "NetFlow_Router "+
                        whereClause;
          PreparedStatement ps = conn.prepareStatement(query);
          stmt = ps;
          if(entity.equalsIgnoreCase("name")){
            ps.setString(1, routerID);
          }else{
            ps.setInt(1, Integer.parseInt(routerID));
          }
          rs = ps.executeQuery();
          while(rs.next()){
              rIP = rs.getString("ROUTER_IP");
          }
      }catch(Exception ee){
          ee.printStackTrace();
      }finally{
          try{
              if(rs!=null){
                  rs.close();
                  rs = null;
              }
	      if(stmt!=null){
                  stmt.close();
                  stmt = null;
              }
	      if(conn!=null){
                  conn.close();
                  conn = null;
              }
          }catch(Exception e){
              e.printStackTrace();
          }
      }//end finally
    return rIP;
  }
  
  /**
   * Copies the mail server settings into properties keyed emailid, fromEmailid, mailServer,
   * mailServerPort, userName and password. If several rows exist, the last one wins. A null column
   * makes Properties.put throw, and the catch keeps whatever was stored before it.
   */
  public Properties getRunTimeInfo(){
            Properties mailProp = new Properties();
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            
            try{
                 conn = RelationalAPI.getInstance().getConnection();
                 stmt = conn.createStatement();
                 String query = "select * from MailServerSettings";
                    rs = stmt.executeQuery(query);
                    while(rs.next()){
                        String mailServer = rs.getString("SMTPSERVER");
                        String mailServerPort = rs.getString("SMTPSERVERPORT");
                        String uName = rs.getString("USERNAME");
                        String pass = rs.getString("PASSWORD");
                        String fromMail = rs.getString("DEFAULT_FROM_ADDR");
                        String toMail = rs.getString("DEFAULT_EMAIL_ADDR");
                        mailProp.put("emailid",toMail);
                        mailProp.put("fromEmailid",fromMail);
                        mailProp.put("mailServer",mailServer);
                        mailProp.put("mailServerPort",mailServerPort);
                        mailProp.put("userName",uName);
                        mailProp.put("password",pass);
                        
                    }
            }catch(Exception ee){
                ee.printStackTrace();
            }finally{
                  try{
                        if(rs!=null){
                            rs.close();
                            rs = null;
                        }
                          if(stmt!=null){
                              stmt.close();
                              stmt = null;
                          }
                          if(conn!=null){
                              conn.close();
                              conn = null;
                          }
                      
                  }catch(Exception e){
                      e.printStackTrace();
                  }
            }
            return mailProp;
        }// end getRuntimeInfo()

	/**
	 * Returns one property set for each notification profile associated with the given agent name:
	 * profile and action names, criteria id and profile id as strings. imageUrl is always the
	 * empty string.
	 */
	public Vector getAssociatedProfile(String objectName){
            Vector v = new Vector();
            
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try{
		conn = RelationalAPI.getInstance().getConnection();
                
		String query = "SELECT PROFILENAME,ACTIONNAME, ProfileAssociation.CRITERIAID, AGENT,ProfileAssociation.PROFILEID FROM NotificationProfile, ProfileCriteria,ProfileAssociation WHERE ProfileAssociation.PROFILEID=NotificationProfile.PROFILEID AND ProfileCriteria.CRITERIAID=ProfileAssociation.CRITERIAID AND AGENT=?";
                
		PreparedStatement ps = conn.prepareStatement(query);
		stmt = ps;
		ps.setString(1, objectName);
		rs = ps.executeQuery();
                
		while(rs.next()){
                    Properties p = new Properties();
                    p.setProperty("profileName",rs.getString("PROFILENAME"));
                    p.setProperty("actionName",rs.getString("ACTIONNAME"));
                    String image = "";
                    if(image != null ){
                        p.setProperty("imageUrl",image);
                    }
                    p.setProperty("criteriaId",rs.getInt("CRITERIAID")+"");
                    p.setProperty("profileId",rs.getInt("PROFILEID")+"");
                    
                    v.add(p);
		}
            }catch(Exception e){
		e.printStackTrace();
            }finally{
                try{
                    if( rs != null ){ rs.close(); }
                    if( stmt != null ){ stmt.close(); }
                    if( conn != null ){ conn.close(); }
                }catch( Exception e ){
                    e.printStackTrace();
                }
            }
            return v;
	}//end getAssociatedProfile(String)

    /**
     * Deletes the ProfileAssociation row for this profile and device. Returns true only when the
     * lookup and delete run without an exception.
     */
    public boolean deleteAssociatedProfile(int profileId,String deviceName ){
        boolean flag = false;
        try{
	    DataObject data = getAssociatedProfileDO(profileId,deviceName);
	    Row row = data.getRow("ProfileAssociation");
	    DataAccess.delete(row);
	    flag = true;
        }catch(Exception e ){
            e.printStackTrace();
        }
        return flag;
    }//end deleteAssociatedProfile()

    /**
     * Matches PROFILEID against the id in text form, and AGENT against the device name. Returns
     * null when the lookup fails.
     */
    public DataObject getAssociatedProfileDO(long profileID,String deviceName){
        try{
	    Criteria idCriteria = new Criteria(new Column("ProfileAssociation","PROFILEID"),profileID+"",0);
	    Criteria idCriteria2 = new Criteria(new Column("ProfileAssociation","AGENT"),deviceName,0);
	    return DataAccess.get("ProfileAssociation",idCriteria.and(idCriteria2));
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }//end getAssociatedProfileDO()
      
  /**
   * Returns archive table names, each formed as lookUpTable followed directly by the row's
   * ARCHIVETABLENAME, in ascending FROMTIME order. Rows are filtered by lookup table name, by
   * FROMTIME against the advanced end time, and by ENDTIME against startTime or the value -1. An
   * empty list means no match or an error.
   */
  public List getTableListForTimeFrame(Long startTime, Long endTime, String lookUpTable){
    
    List tablesList = new ArrayList();
    
    //Increment "endTime" to the next day (0:00)
    endTime = new Long(getNextDay(endTime.longValue()));
      
    SelectQueryImpl selQuery = new SelectQueryImpl(new Table("SLA_MetaTable"));
    selQuery.addSelectColumn(new Column("SLA_MetaTable","*"));
    selQuery.addSortColumn(new SortColumn("SLA_MetaTable","FROMTIME",true));
    selQuery.setCriteria((new Criteria(new Column("SLA_MetaTable","LOOKUPTABLENAME"),lookUpTable,0)).and(new Criteria(new Column("SLA_MetaTable","FROMTIME"),endTime,7)).and((new Criteria(new Column("SLA_MetaTable","ENDTIME"),startTime,5)).or(new Criteria(new Column("SLA_MetaTable","ENDTIME"),new Long(-1),0))));
    
    try {
	RelationalAPI relAPI = RelationalAPI.getInstance();
	relAPI.getSelectSQL(selQuery);
	DataObject dObj = DataAccess.get(selQuery);
	
	if(dObj.isEmpty() == false){
	    Iterator it = dObj.getRows("SLA_MetaTable");
	    while (it.hasNext()) {
		Row tableRow = (Row)it.next();	
		tablesList.add(lookUpTable+(String)tableRow.get("ARCHIVETABLENAME"));
		
	    }
	} else{
	    nfLogger.finer("Unable to find the table "+lookUpTable);
	}
    } catch (Exception exp) {
	exp.printStackTrace();
    }
    
    return tablesList;
  }
    
    /**
     * Returns midnight at the start of the next day, in the default time zone. Calendar is
     * lenient, so adding one to the last day of a month rolls into the first day of the following
     * month.
     */
    private long getNextDay(long time){
	Calendar cal = Calendar.getInstance();
	cal.setTimeInMillis(time);
	cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+1);
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	cal.set(Calendar.MILLISECOND, 0);
	return cal.getTimeInMillis();
    }
  
  /**
   * Finds the cached Router by IP and updates each of its SNMP connection rows, both in the cache
   * and in the database. A write community is kept in plain form on the router and stored
   * encrypted unless it is null or empty; a read community is stored as given. An IP missing from
   * the cache throws inside the try, and nothing is updated.
   */
  public void updateSNMP(String routerIP, String community, boolean write){

    try{   
      Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
	  Router rout = (Router)routerHash.get(routerIP);
	  Criteria cri1 = new Criteria(new Column("Router_Snmp_Map","ROUTER_ID"),rout.id, 0);
          DataObject dobj1  = DataAccess.get("Router_Snmp_Map",cri1);

	  Iterator rows1  = dobj1.getRows("Router_Snmp_Map");	
		
  	  while (rows1.hasNext()) {
	    Row row1 = (Row) rows1.next();	
	    Integer snmpID  = (Integer)row1.get("SNMP_ID");
	    Criteria cri2 = new Criteria(new Column("Snmp_Connection","SNMP_ID"),snmpID,0);
	    DataObject dobj2  = DataAccess.get("Snmp_Connection",cri2);

	    Iterator rows2  = dobj2.getRows("Snmp_Connection");
	    if(rows2.hasNext()){
	      Row row2 = (Row)rows2.next();	
	      if(write){
		rout.writeCommunity = community;
		String encryptComm = community;
               if(community != null && !community.equals("")){
                   encryptComm = Encrypt.encrypt(community);
               }
		row2.set("WRITECOMMUNITY", encryptComm);
	      }else{ 
		rout.community = community;
		row2.set("COMMUNITY",community);
	      }	
	      dobj2.updateRow(row2);
	      DataAccess.update(dobj2);
	    }
	  }
    }
    catch(Exception ee){
      ee.printStackTrace();
    }
  }

  /**
   * For each probe operation id, reads ACTIVE from the poll row whose OID is the fixed prefix plus
   * "." plus the id, and passes it to PollAPI.changeStatus. Boolean.valueOf gives true only for
   * "true" in any letter case. A second statement is needed because the inner query runs while the
   * outer result set is still open.
   */
  public void populateStatusMap(){
	  Connection conn = null;
      Statement stmt = null;
	  Statement stmt1 = null;
      ResultSet rs = null;
	  ResultSet rs1 = null;
	  String oid = ".1.3.6.1.4.1.9.9.42.1.3.3.1.2";
	  
      try{
    	  String query = "select OPERATION_ID from ProbeGroup";
    	  conn = RelationalAPI.getInstance().getConnection();
    	  stmt = conn.createStatement();
		  stmt1 = conn.createStatement();
    	  rs = stmt.executeQuery(query);
        while(rs.next()){
        	long operationID = rs.getLong("OPERATION_ID");
			String innerquery = "select ACTIVE from PolledData where OID = '"+oid+"."+operationID +"'";
			// Running a new query on the same statement closes the previous inner result set, so
			// only one is open at a time.
			rs1 = stmt1.executeQuery(innerquery);
			while(rs1.next())
			{
				PollAPI.getInstance().changeStatus((new Long(operationID)).toString(), Boolean.valueOf(rs1.getString("ACTIVE")));
			}	
    	}
      }catch(Exception ee){
    	  ee.printStackTrace();
      }finally{
          try{
          	if( rs != null ){ rs.close(); }
          	if( rs1 != null ){ rs1.close(); }
              if( stmt != null ){ stmt.close(); }
              if( stmt1 != null ){ stmt1.close(); }
              if( conn != null ){ conn.close(); }
          }catch( Exception e){
        	  e.printStackTrace();
          }
      }
  }
  /**
   * Sets ACTIVE to 'true' on every poll row, with no policy filter, then reloads poll data.
   * populateStatusMap runs after the update so that the statuses it pushes come from the new
   * values.
   */
  public void enableAllPoll(){
    Connection conn = null;
      Statement stmt = null;
      
      try{
        conn = RelationalAPI.getInstance().getConnection();
        stmt = conn.createStatement();
        
        String query = "update PolledData set ACTIVE = 'true'";
        stmt.executeUpdate(query);
        
        PollAPI.getInstance().populatePollData("true");
        populateStatusMap();
      }catch(Exception ee){
        ee.printStackTrace();
      }finally{
          try{
              if( stmt != null ){ stmt.close(); }
              if( conn != null ){ conn.close(); }
          }catch( Exception e){
            e.printStackTrace();
          }
      }
  }
  
  /**
   * Returns each voice-jitter SOURCE_PORT as an Integer, duplicates included. JDBC getLong turns a
   * SQL NULL into 0.
   */
  public ArrayList getAllPortList(){
    ArrayList portList = new ArrayList();
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    
    try{
      conn = RelationalAPI.getInstance().getConnection();
      stmt = conn.createStatement();
      String query = "select SOURCE_PORT from "+"IpslaVOIPJitterDetails";
      rs = stmt.executeQuery(query);
      while( rs.next() ){
        long dstPort = rs.getLong(1);
        portList.add(new Integer((int)dstPort));
      }
    }
    catch(Exception ee){
      ee.printStackTrace();
    }finally{
          try{
              if( rs != null ){ rs.close(); }
              if( stmt != null ){ stmt.close(); }
              if( conn != null ){ conn.close(); }
          }catch( Exception e){
            e.printStackTrace();
          }
      }
    return portList;
  }
  
  /**
   * Returns column 1 of the last row, or null when there are no rows or the query fails.
   */
  public static String getSingleValueString(String query){
    
    Statement stmt = null;
    ResultSet rs = null;
    Connection conn = null;
    String valueStr = null;
    try{
        conn = RelationalAPI.getInstance().getConnection();
        stmt = conn.createStatement();
        rs = stmt.executeQuery( query);
        while( rs.next() ){
          valueStr = rs.getString(1);
        }
    }
    catch( Exception e ){
        e.printStackTrace();
    }
    finally{
        try{
            if( rs != null ){ rs.close(); }
            if( stmt != null ){ stmt.close(); }
            if( conn != null ){ conn.close(); }
            
        }catch( Exception e ){
        	nfLogger.finer("Warning:: FINALLY DB CONNECTION NOT CLOSED 1");
        }
    }
    return valueStr;
  }
}
