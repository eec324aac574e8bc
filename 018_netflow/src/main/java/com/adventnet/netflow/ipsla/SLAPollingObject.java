/*
 * Provides shared data-access helpers for IP SLA polling. Static methods build OID lists from
 * configured name-to-OID maps, load source routers and collector records from the database, and
 * derive jitter error OIDs. Each of these catches any exception, prints it and returns what it had
 * gathered so far, possibly an empty Vector. Instance methods match the trimmed OIDs of polled
 * varbinds against PollAPI's pollDataMap and record matching values in a CollectedInfo. The dump
 * methods pass a non-empty CollectedInfo on to IPSLADataStorer.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SLAPollingObject 
  {
  /**
   * Shared by every SLAPollAction, this stays false until the MIBs have been loaded once.
   */
  private static boolean firstTime=false;
  public static Logger sysout = Logger.getLogger("systemprint");
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
  
  public static Vector getVoipJitterObject()
    {
    Vector pollDataVector = new Vector();
    try
      {
      Iterator itr = null;      
      Map oidSet = ConfigureIPSLAMonitor.getNameOidMapForVoipJitter();
      // Only the OID values are kept, in the map's iteration order, and the names are dropped; the
      // same OID under two names is added twice.
      for(itr=oidSet.keySet().iterator();itr.hasNext();)
    {
        String name = (String)itr.next();
          String oid = (String)oidSet.get(name);          
      pollDataVector.add(oid);
        }  
      }
      catch(Exception ee)
        {
        ee.printStackTrace();
        }
        return pollDataVector;
    }
  
    public static Vector getRttMonObject()
    {
    Vector pollDataVector = new Vector();
      try
        {
        Iterator itr = null;      
      // This follows the same pattern as getVoipJitterObject, over the WAN name-to-OID map.
      Map oidSet = ConfigureIPSLAMonitor.getNameOidMap();
      for(itr=oidSet.keySet().iterator();itr.hasNext();)
    {
        String name = (String)itr.next();
          String oid = (String)oidSet.get(name);
      pollDataVector.add(oid);
        }
        }
      catch(Exception ee)
        {
        ee.printStackTrace();
        }
    return pollDataVector;
    } 
    
    public static Vector getVideoMonObject()
      {
      Vector pollDataVector = new Vector();
      try
        {
        Iterator itr = null;      
        // This follows the same pattern, over the video name-to-OID map.
        Map oidSet = ConfigureIPSLAMonitor.getNameOidMapForVideo();
    for(itr=oidSet.keySet().iterator();itr.hasNext();)
      {
        String name = (String)itr.next();
        String oid = (String)oidSet.get(name);
        pollDataVector.add(oid);
        }
      }
      catch(Exception ee)
        {
        ee.printStackTrace();
        }
      return pollDataVector;
      }
         
    public static Vector getAllSource()
      {
      Vector sourceVect = new Vector();
      Properties moProp= null;
      String source = "Source";
      String router="NetFlow_Router";
      try
       {
        SelectQuery ss = new SelectQueryImpl(new Table(source));
        ss.addSelectColumn(new Column(null,"*"));
        String[] col1 = {"ROUTER_ID"};
        String[] col2 = {"SRC_ROUTER_ID"};
        // Joins each Source row to its router through SRC_ROUTER_ID and ROUTER_ID.
        ss.addJoin(new Join(source,router,col2,col1,1));
        DataObject sourceDo = NetFlowPersistenceRemote.getPersistence().get(ss);     
        // Each router row yields one property set, looked up by ROUTER_IP; SLAPollAction later
        // reads ipAddress, name, community and snmpport from it.
        Iterator itr = sourceDo.getRows(router);

        while(itr.hasNext()){

          Row row = (Row)itr.next();
          String sourceIP = (String)row.get("ROUTER_IP");
          moProp = ConfigureIPSLAMonitor.getMOPropsFromIP(sourceIP);
          sourceVect.add(moProp);  
          }
       
      }// try
    catch(Exception ee)
      {
      ee.printStackTrace();
      }
    return sourceVect;
    }
   
  public void saveData(CollectedInfo collInfo, Vector dataVector)
    {
    HashMap oidMap=PollAPI.getInstance().pollDataMap;
    SnmpVarBind varbind = null;
    String oidString=null;
    Object obj = null;
    String key = null;
    Enumeration e = dataVector.elements();
    while (e.hasMoreElements())
      {
      varbind = (SnmpVarBind) e.nextElement();
      oidString = varbind.getObjectID().toString();
      // Drops the last sub-identifier, so .1.3.6.1.4.1.9.9.42.1.3.3.1.2.5 is looked up as
      // .1.3.6.1.4.1.9.9.42.1.3.3.1.2. Varbinds whose trimmed OID is not a key are skipped.
      String oidTrim = oidString.substring(0,oidString.lastIndexOf("."));
      SnmpVar snmpVar = varbind.getVariable();
     if(oidMap.containsKey(oidTrim))
      {
      obj = snmpVar.getVarObject();
       PolledData pd = (PolledData)oidMap.get(oidTrim);
      collInfo.setAgent(pd.getAgent());
      // The key is the PolledData name followed by the text after the last dot of its OID, e.g.
      // name rtt with an OID ending .7 gives rtt7. The key is also stored back on the shared
      // PolledData.
      key = pd.getName()+ pd.getOid().substring(pd.getOid().lastIndexOf(".")+1,pd.getOid().length());
      pd.setKey(key); 
       nfLogger.finer(" voip/video-Key :: "+key+" voip/video-Value :: "+obj+" obj-Type"+obj.getClass().getName());
      collInfo.setValue(pd,key,obj);
      }
   }
  }
  
  public void dumpData(CollectedInfo collInfo)
    {
    // Nothing is stored when collInfo is null or holds no polled data.
    if(collInfo != null && collInfo.getAllPolledData().size()>0)
    {
    IPSLADataStorer.getInstance().storeData(collInfo);    
    }
    }

    public void dumpDataForWan(CollectedInfo collInfo)
      {
      if(collInfo != null && collInfo.getAllPolledData().size()>0)
        {
        IPSLADataStorer.getInstance().storeDataForWan(collInfo);
        }
      }
      
    public void saveDataWan(CollectedInfo collInfo, Vector dataVector)
      {
      HashMap oidMap=PollAPI.getInstance().pollDataMap;
      SnmpVarBind varbind = null;
      String oidString=null;
      Object obj = null;
      String key = null;
      Enumeration e = dataVector.elements();
      while (e.hasMoreElements())
        {
        varbind = (SnmpVarBind) e.nextElement();
        oidString = varbind.getObjectID().toString();
        String oidTrim = "";
        // Unlike saveData, which strips only the last sub-identifier, this looks up the prefix
        // before the 16th dot.
        oidTrim=getOidTrim(oidString);
        SnmpVar snmpVar = varbind.getVariable();
       if(oidMap.containsKey(oidTrim))
        {
        obj = snmpVar.getVarObject();
         PolledData pd = (PolledData)oidMap.get(oidTrim);
        collInfo.setAgent(pd.getAgent());
        key = pd.getName()+ pd.getOid().substring(pd.getOid().lastIndexOf(".")+1,pd.getOid().length());
        pd.setKey(key); 
       nfLogger.log(Level.FINER," wan-Key :: {0} wan-Value :: {1} obj-Type{2} ",new Object[]{key,obj,obj.getClass().getName()});
        collInfo.setValue(pd,key,obj);
        }
     }
    }
         
         
// keeps the OID up to (not including) its 16th dot
public static String getOidTrim(String oidString)
  {
  // For example, .1.3.6.1.4.1.9.9.42.1.3.3.1.2.5.6 has its 16th dot just before the final 6, so
  // the result is .1.3.6.1.4.1.9.9.42.1.3.3.1.2.5. An OID with 15 dots or fewer is returned whole.
  StringBuffer oidbuffer = new StringBuffer();
  char pointchar;
  int count=0;
  for(int i =0; i < oidString.length() ; i++)
    {
    pointchar = oidString.charAt(i);
    // Once the 16th dot is counted, count stays at 16 and the remaining characters are ignored.
    if(count <=15)
      {
      if(pointchar=='.')
        {
        count++;
        }
      if(count!=16)
        {
        oidbuffer.append(pointchar);
        }
      }
    }
  return oidbuffer.toString();
  }



public static Vector getTriggerAgents()
  {
  Vector colVect = new Vector();
  String collectorTable = "Collector";
  String probeGroupTable="ProbeGroup";
  String sourceTable = "Source";
  String targetTable = "Target";
  try
    {
    SelectQuery colInfo= new SelectQueryImpl(new Table(collectorTable));       
    colInfo.addSelectColumn(new Column(null,"*") );
      String[] col1 = {"PROBEGROUP_ID"};
      String[] col2={"SOURCE_ID"};
      String[] col3={"TARGET_ID"};
      // Each collector row is joined to its probe group and its source, and each probe group to
      // its target.
      colInfo.addJoin(new Join(collectorTable,probeGroupTable,col1, col1, 1));
      colInfo.addJoin(new Join(collectorTable,sourceTable,col2, col2, 1));
      colInfo.addJoin(new Join(probeGroupTable, targetTable,col3, col3, 1)); 
    DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(colInfo);
    Iterator collector = queryDataObj.getRows(collectorTable);
    while(collector.hasNext())
      {
      // There is one map per collector row, holding Agent, OperationID and Target; if several rows
      // match a lookup, the last one read wins.
      HashMap sourceMap = new HashMap();
      Row colRow = (Row)collector.next(); 
      Long probeID =(Long) colRow.get("PROBEGROUP_ID");
      Long sourceID = (Long)colRow.get("SOURCE_ID");
      Iterator source =queryDataObj.getRows(sourceTable,new Criteria(new Column(sourceTable, "SOURCE_ID"),sourceID,0));
      while(source.hasNext())
       {
        Row sourceRow =(Row)source.next();
        sourceMap.put("Agent",(Integer)sourceRow.get("SRC_ROUTER_ID")); 
        }
      Iterator probe =queryDataObj.getRows(probeGroupTable,new Criteria(new Column(probeGroupTable,"PROBEGROUP_ID"),probeID,0));
       while(probe.hasNext())
         {
         Row probeRow =(Row)probe.next();
         sourceMap.put("OperationID",((Long)probeRow.get("OPERATION_ID")).toString()); 
         Long targetID =(Long)probeRow.get("TARGET_ID");
         Iterator target= queryDataObj.getRows(targetTable,new Criteria(new Column(targetTable,"TARGET_ID"),targetID,0));
         while(target.hasNext())
           {
           Row targetRow =(Row)target.next();
           sourceMap.put("Target",(String)targetRow.get("TARGETNAME")); 
           }
         }
       colVect.add(sourceMap);
      }
    }
  catch(Exception ee)
    {
    ee.printStackTrace();
    }
  return colVect;
}
            

   public static void setFirstTime(boolean ft)
    {
    firstTime=ft;
    }

   public static boolean getFirstTime()
    {
    return firstTime;
    }
 
   public static Vector getErrorMap()
     {
     Vector resultVect = new Vector();
     try
     {
     HashMap eMap = ConfigureIPSLAMonitor.getJitterErrorOIDMap();
     Vector colVect =  getTriggerAgents();
     for(int i =0; i <colVect.size();i++)
       {
       HashMap srcMap =(HashMap)colVect.get(i);
       String opID = (String)srcMap.get("OperationID");
       String oid = (String)eMap.get("rttMonLatestJitterOperSense");
       // Each trigger agent yields the jitter sense OID with its operation ID appended, e.g. base
       // OID B and operation 7 give B.7. Results keep the order of getTriggerAgents.
       String errorOID = oid+"."+opID;
       resultVect.add(errorOID);                                          
       }
     }
     catch(Exception ee)
       {
       ee.printStackTrace();
       }
     return resultVect;
     }
           
  }
