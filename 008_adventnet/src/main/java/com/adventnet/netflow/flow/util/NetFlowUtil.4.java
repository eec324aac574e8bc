package com.adventnet.netflow.flow.util;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.dbutils.Encrypt;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.LicenseInfo;
import com.adventnet.netflow.utils.OpMInterfaceUpdate;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpClient;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Maps routers and their SNMP interface indexes to database interface IDs, creating router and
 * interface rows the first time a flow names them. routerHash and speedHash belong to each
 * instance, while ifOutSpeedHash and ifIDVsSampRtMap are static and shared by all instances.
 */
public class NetFlowUtil implements SnmpClient, QueryConstants
{


    /**
     * Keyed by router IP string, holding Router objects. getInterfaceID changes it only while
     * holding its lock.
     */
    private Hashtable routerHash = new Hashtable ();
    private static Logger  nfLogger=Logger.getLogger("com.adventnet.netflow");
    private static String community  = null;
    private static String writeCommunity = null;
    private static int snmpPort = 0;

    
    private Hashtable speedHash  = new Hashtable ();
    /**
     * Speed given to every new interface until a real speed is read and stored by
     * updateInterfaceDB.
     */
    private long defaultSpeed = 1000000L;
    public static  Hashtable ifOutSpeedHash =new Hashtable();
    public static Hashtable ifIDVsSampRtMap = new Hashtable();

    /**
     * When true, both indexes are passed through getRouterIndex before any lookup, so the cache
     * and the database hold the remapped values.
     */
    private static boolean isHuvaiRout = false;

    /**
     * Returns {input interface ID, output interface ID} as database IDs. The first flow from an
     * unknown router inserts the router, both interfaces and an SNMP scan. Later flows add only
     * indexes not seen before.
     */
    public int[] getInterfaceID(String routerIP, int input, int output,long contactTime,int flowType)
    {

        int [] toRet = new int[2];

        // With both indexes 0 the two ifHash keys would collide, and the second insert would
        // overwrite the first entry. Moving input to -1 keeps two distinct keys.
        if ( input == 0 && output == 0)
            input=-1;

        GetPolicyInterface gpi = null;
        // Lookup, insert and put happen under one lock. Without it, two threads seeing a new
        // router together could each insert router rows.
        synchronized(routerHash)
        {
            Router router = (Router)routerHash.get(routerIP);

            boolean doScan =false;
            boolean doRouterScan=false;

            if( router == null)
            {
                if(isHuvaiRout ){
                    // no router object exists yet, so there is no stored credential
                    int [] indxVal = getRouterIndex(routerIP, input, output, null);
                    input = indxVal[0];
                    output = indxVal[1];
                }
                router=updateAndGetRouterInfo(routerIP,input,output,contactTime,flowType);
                routerHash.put(routerIP,router);
                // The unboxing relies on updateAndGetRouterInfo having put both keys into ifHash.
                toRet[0]= ((Integer)router.ifHash.get(new Integer(input))).intValue();
                toRet[1]= ((Integer)router.ifHash.get(new Integer(output))).intValue();
                doRouterScan=true;
                doScan=true;
                String licenseType = NetFlowUtil.getInstance().licenseType;
                String enableCBQoS = NetFlowUtil.getInstance().enableNetFlowCBQoS;
                if((LicenseInfo.getInstance().hasCBQoSLic()) || (enableCBQoS != null && enableCBQoS.equalsIgnoreCase("true")))
                {
                    // Default QoS polling starts once, when the router is first seen, and only
                    // with the CBQoS licence or the enable flag set.
                    new Thread(new com.adventnet.netflow.qos.StartDefaultQoSPoll(routerIP)).start();
                }

            }
            else   {

                if(isHuvaiRout ){
                    int [] indxVal = getRouterIndex(routerIP, input, output, router.v3Credential);
                    input = indxVal[0];
                    output = indxVal[1];
                }
                int [] index = {input, output};
                for(int i =0; i < index.length; ++i) {
                    Integer ifInt = new Integer(index[i]);
                    Integer interfaceID = (Integer)router.ifHash.get(ifInt);
                    if (interfaceID == null)
                    {
                        // An index not seen before gets a new database row and is cached, which
                        // triggers an interface info update below.
                        interfaceID = addInterfaceDB(router.id, index[i], null, contactTime);
                        router.ifHash.put(ifInt,interfaceID);
                        doScan = true;
                    }
                    else
                    {
                        doScan = updateInterfaceStatus(interfaceID.intValue(), 0, contactTime);
                    }
                    toRet[i]=interfaceID.intValue();
                }
            }
            if (doScan)
            {
                updateInterfaceInfo(router, input, output);
                if (NfToOpManPortUpdate.getInstance().isOpManagerInstalled())
                {
                    int routerID = router.id;
                    // schedule the OpManager interface update five seconds from now
                    long currentTime=System.currentTimeMillis();
                    java.util.Date date=new java.util.Date(currentTime);
                    int currSec = date.getSeconds();
                    date.setSeconds(currSec+5);
                    ClockDaemon shortRun = new ClockDaemon();
                    shortRun.executeAt( date , new OpMInterfaceUpdate(routerID) );
                }
            }

            // A full router scan runs only for a newly added router, after updateInterfaceInfo.
            if(doRouterScan){
                scanRouter(router.ipAddress,router.community,router.snmpPort);
            }

            //Updating the primary Router ID also
            NetFlowCacheMgr.getSingletonInstance().addToIntrfcRouterIDHash(new Integer(toRet[0]), new Integer(router.id));
            NetFlowCacheMgr.getSingletonInstance().addToIntrfcRouterIDHash(new Integer(toRet[1]), new Integer(router.id));
        }

        return toRet;
    }

    public Vector getInterfaceIP( int input, int output)
    {
        Vector ipVect = new Vector();
        return ipVect;
    }


    private Router updateAndGetRouterInfo(String routerIP,int input,int output, long time, int flowType)
    {
        // New routers take the static default community, port and write community.
        int routerID = addToRouterTable(routerIP, community, snmpPort, writeCommunity, flowType);
        Integer inputIfID = addInterfaceDB(routerID,input, null, time);
        Integer outputIfID = addInterfaceDB(routerID,output, null, time);

        Router router = new Router(routerIP,routerID, community,snmpPort,1);
        router.flowType = flowType;
        router.ifHash.put(new Integer(input),inputIfID);
        router.ifHash.put(new Integer(output),outputIfID);

        return router;
    }




    //The hash table is updated in the caller method
    private int addToRouterTable(String routerIP,String community,int snmpPort,String writeCommunity, int flowType)
    {
        return addToRouterTable(routerIP, community, snmpPort, writeCommunity, flowType, false);
    }
    /**
     * Returns the stored router ID, or 0 if any step throws. The exception is only printed.
     */
    private int addToRouterTable(String routerIP,String community,int snmpPort,String writeCommunity, int flowType, boolean isIPSLAEnabled)  {

        nfLogger.info("Inserting Router Info of "+routerIP+"to DB");

        int routerID = 0;

    try{
    DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
        Integer routID = new Integer( getNewRouterID());
        Row routerRecord = new Row("NetFlow_Router");
        routerRecord.set("ROUTER_ID", routID);
        routerRecord.set(2,routerIP);
        routerRecord.set(3,routerIP);
        routerRecord.set(6,new Integer(flowType));
        routerRecord.set(10, Boolean.toString(isIPSLAEnabled));
        Row  snmpConnRow = new Row("Snmp_Connection");
        String type="V1";
        String snmpString = "Notgiven";
        // The SNMP connection row takes the router's ID as its own. The map row below reads it
        // back through SNMP_ID.
        snmpConnRow.set(1,routID);
        snmpConnRow.set(2,type);
        snmpConnRow.set(3,snmpString);
        snmpConnRow.set(4,community);
        // Only a non-empty write community is encrypted. Null or an empty string is stored as
        // given.
        if(writeCommunity != null && !writeCommunity.equals("")){

        writeCommunity =  Encrypt.encrypt(writeCommunity);

        }
        snmpConnRow.set(5,writeCommunity);
        snmpConnRow.set(6, new Integer(snmpPort));

        Row snmpRouterIDRow = new Row("Router_Snmp_Map");
        snmpRouterIDRow.set(1,routerRecord.get("ROUTER_ID"));
        snmpRouterIDRow.set(2, snmpConnRow.get("SNMP_ID"));

                dataObject.addRow(routerRecord);
		dataObject.addRow(snmpRouterIDRow);
                dataObject.addRow(snmpConnRow);

	dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
        // The ID is read from the row returned by add, not from routID.
        Object rID = dataObject.getFirstRow("NetFlow_Router").get(1);
        routerID = ((Integer)rID).intValue();

        // Reached only after the insert succeeded.
        NFAEEUtil.getInstance().addNewRout(routerIP);
 }catch(Exception e) { e.printStackTrace(); }

        return routerID;

    }



    //The hash table is updated in the caller method
    private int addToRouterTable(String routerIP,String community,int snmpPort,String writeCommunity, int flowType,Snmpv3Credential v3Credential)  {

        nfLogger.info("Inserting Router Info of "+routerIP+"to DB");

        int routerID = 0;

    try{
        DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
        Row routerRecord = new Row("NetFlow_Router");
        Integer routID = new Integer( getNewRouterID());
        routerRecord.set("ROUTER_ID", routID);
        routerRecord.set(2,routerIP);
        routerRecord.set(3,routerIP);
        routerRecord.set(6,new Integer(flowType));

        Row  snmpConnRow = new Row("Snmp_Connection");
        String type=null;
        if(v3Credential !=null)
          type="V3";
        else
          type="V1";

        String snmpString = "Notgiven";
        snmpConnRow.set("SNMP_ID",routID);
        snmpConnRow.set(2,type);
        snmpConnRow.set(3,snmpString);
        snmpConnRow.set(4,community);
        if(writeCommunity !=null && !writeCommunity.equals("") ){
            writeCommunity =  Encrypt.encrypt(writeCommunity);
        }
        snmpConnRow.set(5,writeCommunity);
        snmpConnRow.set(6, new Integer(snmpPort));

        Row snmpRouterIDRow = new Row("Router_Snmp_Map");
        snmpRouterIDRow.set(1,routerRecord.get("ROUTER_ID"));
        snmpRouterIDRow.set(2, snmpConnRow.get("SNMP_ID"));

                dataObject.addRow(routerRecord);
                dataObject.addRow(snmpRouterIDRow);
                dataObject.addRow(snmpConnRow);
        dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);

        Object rID = dataObject.getFirstRow("NetFlow_Router").get(1);
        routerID = ((Integer)rID).intValue();



      // The credential mapping is a second, separate add. If it fails, the router row stays and
      // its ID is still returned, because routerID is already set.
      if(v3Credential !=null)
     {


        DataObject dataObject1 = NetFlowPersistenceRemote.getPersistence().constructDataObject();
                Row credentialMappingRow = new Row("CredentialMapping");
                credentialMappingRow.set(1,Integer.valueOf(routerID));
                credentialMappingRow.set(2, Integer.valueOf(v3Credential.v3CredentialID));
                dataObject1.addRow(credentialMappingRow);
                NetFlowPersistenceRemote.getPersistence().add(dataObject1);
   }

      }catch(Exception e) { e.printStackTrace(); }

        return routerID;

    }

    IfInfo info = IfInfo.getIfInfoInstance();
    private static final String IDGEN="IDGen";
    /**
     * Inserts one interface row and returns its database ID. If the insert throws, that ID is 0.
     * The interface is managed only while info.allowInterface() permits, and each managed
     * interface increments the interface count.
     */
    private Integer addInterfaceDB(int routerID,int ifIndex,String snmp_descr,long time) {
        int activityState = 3;
        int interface_state =1; // Here the interface is in Un-Managed state

        if(info.allowInterface()){

            interface_state = 0;  //Here the interface is in Managed state
            info.incrementInterfaceCount();
            activityState = 0;
        }
        if(snmp_descr==null)
            snmp_descr ="IfIndex"+ifIndex;
        // Index Integer.MAX_VALUE/2 (1073741823) is always labelled "Device traffic", whatever
        // description was passed.
        if(ifIndex ==  (Integer.MAX_VALUE/2)) {

        snmp_descr = "Device traffic";

        }



        int index =0;

        try  {


                DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();

                // The interface ID comes from an IDGen row added in the same DataObject, so both
                // rows are stored by one add call.
                Row idGenRecord = new Row(IDGEN);
                                idGenRecord.set("UNQ_ID",new Integer(getNewIDGenID()));

                                dataObject.addRow(idGenRecord);

                                Object ifID = dataObject.getFirstRow("IDGen").get("UNQ_ID");

                Row interfaceRecord = new Row("NetFlow_Interface");
                interfaceRecord.set(1,ifID);
                interfaceRecord.set(2,new Integer(routerID));
                interfaceRecord.set(3,new Integer(ifIndex));
                interfaceRecord.set(4,snmp_descr);

                String query=null;
                com.adventnet.persistence.DataObject dObj=null;



                        // Column 6 is the link name. It starts equal to the description, which
                        // lets updateInterfaceDB recognise it as unchanged later.
                        interfaceRecord.set(6,snmp_descr);
                        interfaceRecord.set(7,new Integer(interface_state));

                        nfLogger.finer("Inserting row to Interface Table"+interfaceRecord);
                dataObject.addRow(interfaceRecord);
                dObj = NetFlowPersistenceRemote.getPersistence().add(dataObject);
                Object ind = dObj.getFirstRow("NetFlow_Interface").get(1);
                index =((Integer)ind).intValue();

        }
        catch(Exception e) {
            nfLogger.severe("Exception while add/update of Interface Table");
            e.printStackTrace();}

        Integer bigIndex = new Integer(index);
        if(speedHash.containsKey(bigIndex)== false) {
            speedHash.put(bigIndex,new Long(defaultSpeed));
        }
        addInterfaceDetails(bigIndex,activityState,time,interface_state);
        // Alert profiles are loaded only for managed interfaces with a non-zero index. Index 0
        // also stays out of ifOutSpeedHash.
        if (interface_state == 0 && ifIndex != 0)
        {
            AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(bigIndex, defaultSpeed, 10);
        }
        if(ifIndex != 0) ifOutSpeedHash.put(bigIndex, new Long(defaultSpeed));

        //add to interface sampling rate map if not already present
        if(ifIDVsSampRtMap.get(bigIndex) == null){
            updateSamplingRateInMem(bigIndex,new Integer(1));
        }
        return bigIndex;
    }


  /**
   * Writes a polled description and speed for a cached interface. Both null means there is nothing
   * to write.
   */
  private void updateInterfaceDB(String routerIP,int ifIndex,String sDescr,String speed)
    {

                if(sDescr==null && speed==null)
                {
                        return;
                }

                Router rout  = (Router)routerHash.get(routerIP);
                Integer id  = (Integer)rout.ifHash.get(new Integer(ifIndex));

                int ifID = id.intValue();

                // 0 is what addInterfaceDB returns when its insert failed, so there is no row to
                // update.
                if ( ifID == 0)
                {
                        return;
                }

                try{



                        Column snmpDescColumn = new Column("NetFlow_Interface","SNMP_DESCRIPTION");
                        Column linkColumn = new Column("NetFlow_Interface", "LINK_NAME");
                        Column ifidColumn = new Column("NetFlow_Interface","INTERFACE_ID"); //NO18N
                        Column inSpeedColumn = new Column("NetFlow_Interface","SPEED"); //NO18N
                        Column outSpeedColumn = new Column("NetFlow_Interface","OUT_SPEED");//NO18N
                        Table netflowInterfaceTable = new Table("NetFlow_Interface");//NO18N
                        SelectQueryImpl selectIfProps= new SelectQueryImpl(netflowInterfaceTable);
                        selectIfProps.addSelectColumn(ifidColumn);
                        selectIfProps.addSelectColumn(snmpDescColumn);
                        selectIfProps.addSelectColumn(linkColumn);
                        selectIfProps.addSelectColumn(inSpeedColumn);
                        selectIfProps.addSelectColumn(outSpeedColumn);
                        Criteria criteria = new Criteria(ifidColumn, id, EQUAL);
                        selectIfProps.setCriteria(criteria);
                        DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectIfProps);
                        Iterator iter = queryDataObj.getRows("NetFlow_Interface");//NO18N
                        String snmpDesc = null;
                        String linkName = null;
                        long inSpeed=0;
                        long outSpeed=0;
                        // Columns: 4 description, 5 speed, 6 link name, 10 out speed. If more than
                        // one row matches, the last one wins.
                        while(iter.hasNext()) {
                                Row netflow_if = (Row) iter.next();
                                snmpDesc = (String)netflow_if.get(4);
                                linkName = (String)netflow_if.get(6);
                                inSpeed = ((Long)netflow_if.get(5)).longValue();
                                outSpeed = ((Long)netflow_if.get(10)).longValue();
                        }
                        boolean changeLinkName = false;
                        boolean changeSpeed = false;
                        // The link name is replaced only while it still equals the description.
                        if(snmpDesc != null && linkName != null)
                                if ((snmpDesc.trim()).equals(linkName.trim()))
                                {
                                        changeLinkName = true;
                                }
                        // Both speeds are replaced only while in and out speeds are equal.
                        if(inSpeed == outSpeed)
                        {
                            changeSpeed = true;
                        }


                        nfLogger.fine("Update of Interface Table");

                        Column snmpColumn = new Column("NetFlow_Interface","SNMP_DESCRIPTION");//NO18N
                        Column idColumn = new Column("NetFlow_Interface","INTERFACE_ID");//NO18N
                        Column ridCol   = new Column("NetFlow_Interface","ROUTER_ID");//NO18N
                        Column indCol   = new Column("NetFlow_Interface","INTERFACE_INDEX");//NO18N
                        Column enableCol   = new Column("NetFlow_Interface","NBAR_STATE");//NO18N
                        SelectQueryImpl selectInterfaceProps= new SelectQueryImpl(netflowInterfaceTable);
                        selectInterfaceProps.addSelectColumn(snmpColumn);
                        // The speed and link name columns are selected only when they will be
                        // written.
                        if(changeSpeed)
                        {
                                Column speedColumn = new Column("NetFlow_Interface","SPEED");//NO18N
                                selectInterfaceProps.addSelectColumn(speedColumn);
                                Column oSpeedColumn = new Column("NetFlow_Interface","OUT_SPEED");//NO18N
                                selectInterfaceProps.addSelectColumn(oSpeedColumn);
                        }
                        selectInterfaceProps.addSelectColumn(idColumn);
                        selectInterfaceProps.addSelectColumn(ridCol);
                        selectInterfaceProps.addSelectColumn(indCol);
                        selectInterfaceProps.addSelectColumn(enableCol);
                        if ( changeLinkName)
                        {
                                Column linkNameColumn = new Column("NetFlow_Interface", "LINK_NAME");
                                selectInterfaceProps.addSelectColumn(linkNameColumn);
                        }
                        nfLogger.finest("Query for Interface Table Update : "+selectInterfaceProps);
                        com.adventnet.persistence.DataObject dObject= NetFlowPersistenceRemote.getPersistence().get(selectInterfaceProps);
                        Row conditionRow = new Row ("NetFlow_Interface");//NO18N
                        conditionRow.set(1, new Integer(ifID));
                        Row interfaceRecord = dObject.getFirstRow("NetFlow_Interface",conditionRow);
                        if ( sDescr == null)
                        {
                                sDescr = "IfIndex" + ifID;
                        }
                        sDescr = sDescr.trim();
                        interfaceRecord.set(4,sDescr);

                        try{
                                speed = speed.trim();
                                Long speedLong = new Long(Long.parseLong(speed));
                                // A number that fails to parse leaves both speeds and the
                                // in-memory maps unchanged, but the description is still written
                                // below.
                                if (changeSpeed)
                                {
                                        interfaceRecord.set(5,speedLong);
                                        interfaceRecord.set(10,speedLong);
                                }
                                updateSpeedInMem(id,speedLong);

                                if(speedLong.longValue() != 0 && ifIndex != 0) {
                                        ifOutSpeedHash.put(id, speedLong);
                                        // The alert speed is seven times the parsed value, so
                                        // 1000000 becomes 7000000.
                                        Long speedLongBpM = new Long(speedLong.longValue()*7);
                                        AlertGroupManager.getSingletonInstance().updateSpeed(id, speedLongBpM);

                                }

                        }
                        catch(NumberFormatException nfe) {nfe.printStackTrace();}

                        if ( changeLinkName)
                        {
                                interfaceRecord.set(6,sDescr);
                        }
                        dObject.updateRow(interfaceRecord);
                        NetFlowPersistenceRemote.getPersistence().update(dObject);
                        // A collector server also forwards the updated row.
                        if(NFAEEUtil.getInstance().isCollectorServer()){
                            CriticalDataSender.getInstance().informServer(interfaceRecord,"InterfaceUpdate");
                        }
                }
                catch(Exception e) {
                        nfLogger.severe("Exception while add/update of Interface Table");
                        e.printStackTrace();}
    }

    /**
     * Returns 1 when no row matches or the query throws. If more than one row matches, the last
     * one wins.
     */
    public long getInterfaceSpeedDB(Integer ifID)
    {
        long speed =1l;
                // default speed
        try {
            Column ifidColumn = new Column("NetFlow_Interface","INTERFACE_ID");
            Column speedColumn = new Column("NetFlow_Interface","SPEED");
            Table netflowInterfaceTable = new Table("NetFlow_Interface");//NO18N
            SelectQueryImpl selectIfProps= new SelectQueryImpl(netflowInterfaceTable);
            selectIfProps.addSelectColumn(ifidColumn);
            selectIfProps.addSelectColumn(speedColumn);
            Criteria criteria = new Criteria(ifidColumn, ifID, EQUAL);
            selectIfProps.setCriteria(criteria);
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectIfProps);
            Iterator iter = queryDataObj.getRows("NetFlow_Interface");//NO18N
            while(iter.hasNext()) {
                Row netflow_if = (Row) iter.next();
                    speed = ((Long)netflow_if.get("SPEED")).longValue();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return speed;
    }



    /**
     * Stores IPSLAMONITOR as the string "true" or "false" on the first router row with this IP. If
     * no router matches, nothing is written.
     */
    public void updateRouterTable(String rIP , boolean ipslaEnabled) {

        try {
            Criteria cri = new Criteria(new Column("NetFlow_Router", "ROUTER_IP"), rIP, QueryConstants.EQUAL);
            DataObject dobj =  DataAccess.get("NetFlow_Router", cri);
            java.util.Iterator rows = dobj.getRows("NetFlow_Router");
            if(rows.hasNext()) {
                Row row = (Row) rows.next();
                if(ipslaEnabled)
                    row.set("IPSLAMONITOR", "true");
                else
                    row.set("IPSLAMONITOR", "false");
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        }catch(Exception ee) {
          ee.printStackTrace();
        }

    }

    /**
     * Keeps IP SLA disabled.
     */
    public void updateRouterTable(String routerIP,String routerName, boolean isSnmp,int nbarStatus,int qosStatus)
    {
        updateRouterTable(routerIP,routerName,isSnmp,nbarStatus,qosStatus,Boolean.valueOf(false));
    }




}
