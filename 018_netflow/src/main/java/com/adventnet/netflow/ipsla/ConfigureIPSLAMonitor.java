/*
 * Configures IP SLA operations on a source router through MediationAPI, stores them in the
 * database, and registers SNMP polling of their statistics. It also removes monitors and answers
 * lookups over the same tables. configure runs a worker thread that pushes each IpslaUDPEchoBean
 * to one Device and sends reaction triggers in a separate request. It then records each outcome in
 * ProbeConfigHistory and passes the successful beans to saveIpslaMonitorSettings, which saves
 * probe rows and calls createPollObjects with a staggered offset. Device access starts from
 * getMOProps or getMOPropsFromIP, which build a Properties map from the router cache that
 * getSnmpTarget and constructDeviceObject turn into an SnmpTarget or a Device. deleteIPSLAMonitor
 * reverses the setup, and deletePolledData rebuilds the same name-to-OID maps so the poll keys it
 * removes match the ones created.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.NFGroupManager;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.wifi.mediation.CmdResult;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.MediationAPI;
import com.adventnet.wifi.mediation.SNMPCredentials;
import com.adventnet.wifi.mediation.beans.IpslaMonitorScheduler;
import com.adventnet.wifi.mediation.beans.IpslaReactionBeanHolder;
import com.adventnet.wifi.mediation.beans.IpslaReactionConfigBean;
import com.adventnet.wifi.mediation.beans.IpslaUDPEchoBean;
import com.adventnet.wifi.mediation.relational.DataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for configuring IPSLA Monitors
 * 
 */
public class ConfigureIPSLAMonitor  {

    /**
     * Placeholder target-list name; addCollectorDetails treats a targetListName equal to it as no
     * list chosen, so no TargetGroupId row is created for it.
     */
    public static String defaultTargetListName = "--- Select Devices ---";
    
    /**
     * Lazily created shared instance returned by getInstance; the class keeps no per-call state in
     * instance fields, so one object serves every caller.
     */
    private static ConfigureIPSLAMonitor handle = null;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Synchronized on the class so two first callers cannot each build an instance; every later
     * call returns the same object.
     */
    public static synchronized ConfigureIPSLAMonitor getInstance() {
        if(handle==null) {
            handle = new ConfigureIPSLAMonitor();
        }
        return handle;
    }
    
    /**
     *     
     * @param beans Array of IPSLA monitor configuration bean
     * IpslaUDPEchoBean represents source/target pair which needs to be configured  
     * IpslaUDPEchoBean also contains information about pollinterval, timeout, threshold, 
     * start and end times. 
     * @param prop properties containing other data like collector name, collector description,
     * collector type etc..
     * @throws Exception Exception
     */
    public void configure(final IpslaUDPEchoBean[] beans, final Properties prop) throws Exception {
        // The whole configure-and-save sequence runs inside this Runnable; the caller below blocks
        // until it ends, so configure still behaves as a synchronous call while the work runs on a
        // named thread.
        Runnable run = new Runnable() {
         public void run() {
           ArrayList list = new ArrayList();
           int len = beans.length;
           // The first bean decides the source router for every bean in the array: one Device is
           // built from its sourceIP and reused for each target, so all beans must share that
           // source.
           IpslaUDPEchoBean udpEchoBean=beans[0];
           String srcIpAddress= ((DataObject)udpEchoBean.getData()).getRow("IpslaMonitorEchoAdminTable", -1).get("sourceIP").toString();
           Device device = null;
           try{
                  // "IP" selects the address lookup, so the router cache must know this address; a
                  // null device stops the run before any bean is configured or recorded in
                  // history.
                  device  = ConfigureIPSLAMonitor.constructDeviceObject(srcIpAddress, "IP");
                  if(device == null)
                      throw new Exception("Device could not be built for "+srcIpAddress);
              }catch(Exception ex){
                  System.err.println("Could not configure ipsla operation. Error while model source device:"+srcIpAddress);
                  ex.printStackTrace();
                  return;
              }
           IpslaMonitorScheduler ipslaScheduler=(IpslaMonitorScheduler)udpEchoBean.getOperationScheduler();
           // The first bean's scheduler start time becomes the base; each bean is then given this
           // base plus a growing offset in place of its own start time.
           long startTime=ipslaScheduler.getStartTime();
           // Spacing unit for start times; multiplied by 100 further down, so each bean starts
           // 18000 after the previous one.
           int interval = 180;

           for(int i=0;i<len;i++) {
            Properties propHistory = new Properties();
            int rootCauseId = -1 ; 
            IpslaUDPEchoBean bean = beans[i];
            // Each bean's scheduler is overwritten with the running start, so with base T the
            // beans start at T, T+18000, T+36000 and so on.
            ipslaScheduler=(IpslaMonitorScheduler)bean.getOperationScheduler();
            try{
                ipslaScheduler.setStartTime(startTime);
                bean.setOperationScheduler(ipslaScheduler);
                // A PROCESSING event is recorded before the device is contacted, so history shows
                // the pair in progress even if configuration fails partway.
                ProbeConfigResultEvent evt = new ProbeConfigResultEvent(device, ProbeConfigResultEvent.PROCESSING);
                String targetIp = bean.getTargetHost();
                evt.setTargetHost(targetIp);
                String cname = (String) prop.get("collectorName");
                evt.setCollectorName(cname);
                String sourcName = bean.getSourceHost();
                evt.setSourceName(sourcName);
                ProbeConfigHistory.notifyConfigResult(evt, bean);
                // Reaction triggers are detached for the main configureAccessPoint call and
                // restored right after, so the operation is configured without them;
                // configureReactionTriggers sends them in a second request, and only when the
                // operation succeeded.
                ArrayList reactionList = bean.getReactionTriggers();
                bean.setReactionTriggers(new ArrayList());
                ConfigResult result  = MediationAPI.configureAccessPoint(device, bean);
                bean.setReactionTriggers(reactionList);
                // After configuration the bean's polling period is set to 5; the bean carries this
                // value into saveIpslaMonitorSettings.
                bean.setPollingPeriod(5);

                // Status 0 is success. Only then are reaction triggers pushed, and history records
                // the reaction result with its first non -1 root cause. When the reaction call
                // threw and returned null, the main result is used in its place.
                if(result.getStatus() == 0){
                    ConfigResult reactResult = configureReactionTriggers(bean,device);
                    if(reactResult == null)
                        reactResult = result;
                    rootCauseId = getRootCauseId(reactResult);
                    propHistory.put("result", reactResult);
                }else{
                    rootCauseId = getRootCauseId(result);
                    propHistory.put("result", result);
                }
                nfLogger.log(Level.FINER,"getErrorDescription "+result.getErrorDescription());
                nfLogger.log(Level.FINER,"getStatus "+result.getStatus());
                nfLogger.log(Level.FINER,"getResultList "+result.getResultList());
                // Per-command results are gathered into two maps keyed by command text, one for
                // output and one for status. A repeated command keeps only its last entry, and
                // TreeMap rejects a null command.
                List resultList=result.getResultList();
                TreeMap commandOutputHash = new TreeMap();
                TreeMap commandStatusHash = new TreeMap();
				for(int k=0;k < resultList.size();k++)
                {
                  CmdResult cmdResult=(CmdResult)resultList.get(k);
                  String command=cmdResult.getCommand();
                  String commandOutput=cmdResult.getCommandOutput();
                  // Integer.valueOf boxes the status, or parses it if it is text; a non-numeric
                  // status throws and lands in the catch below as a failed bean.
                  int commandStatus=Integer.valueOf(cmdResult.getStatus());
                  commandOutputHash.put(command,commandOutput);
                  commandStatusHash.put(command,commandStatus);
                  nfLogger.log(Level.FINER,"command = "+command);
                  nfLogger.log(Level.FINER,"commandOutput = "+commandOutput);
                  nfLogger.log(Level.FINER,"commandStatus = "+commandStatus);
                  nfLogger.log(Level.FINER,"getIndex = "+cmdResult.getIndex());
                  nfLogger.log(Level.FINER,"isConfigured = "+cmdResult.isConfigured());
                }
                // Both maps pass through IpslaVoipHome.sortByValue and are cast to LinkedHashMap,
                // so that helper must return a LinkedHashMap or the cast throws.
                LinkedHashMap commandStatusHashSorted=(LinkedHashMap)IpslaVoipHome.sortByValue(commandStatusHash);
                LinkedHashMap commandOutputHashSorted=(LinkedHashMap)IpslaVoipHome.sortByValue(commandOutputHash);
                int status = result.getStatus();
                // These keys go into the caller's shared prop and are overwritten on every pass,
                // so after the loop prop holds the last bean's status and command maps when
                // saveIpslaMonitorSettings reads it.
                prop.put("configStatus", new Integer(status));
                prop.put("configStatusHash", commandStatusHashSorted);
                prop.put("configOutputHash", commandOutputHashSorted);
                propHistory.put("configStatus", new Integer(status));
                propHistory.put("rootCauseId", new Integer(rootCauseId));
                propHistory.put("device", device);
                // Fallback for the failure branch, which already stored result; the containsKey
                // check keeps a reaction result stored above from being replaced.
                if(!propHistory.containsKey("result"))
                    propHistory.put("result", result);
                propHistory.put("type", prop.get("type"));
                // Advances the base after this bean has taken it, so the first bean keeps the
                // unmodified start.
                startTime = startTime+(interval*100);                    
                // Only beans whose main configuration returned status 0 are kept for saving; a
                // failed reaction-trigger request alone does not drop the bean.
                if(status == 0){
                    list.add(bean);
                }
                ProbeConfigResultEvent evt1 = new ProbeConfigResultEvent(propHistory);
                updateProbeConfigHistory(evt1, bean);
        
            }catch(Exception e){
                // An exception for one bean marks that pair FAILED in history, and the loop goes
                // on with the next bean.
                e.printStackTrace();
                System.out.println(" Error: could not configure ipsla operation for :"+bean.getTargetHost());
                ProbeConfigResultEvent evt1 = new ProbeConfigResultEvent(device, ProbeConfigResultEvent.FAILED,"Exception while configuring");
                updateProbeConfigHistory(evt1, bean);
            }
          } 
		   
        // Saving runs once for all successful beans; with none successful nothing is stored or
        // polled, although history rows were still updated.
        int size = list.size();
        if(size >0 ) {
            IpslaUDPEchoBean[] configuredBeans = new IpslaUDPEchoBean[size];
            configuredBeans = (IpslaUDPEchoBean[])list.toArray(configuredBeans);
            try {
                    for(int i=0; i < configuredBeans.length; i++)
                    {
                      IpslaUDPEchoBean bean1 =configuredBeans[i];                  
                        }
                    // Failures while saving are logged at FINER and swallowed, so configure
                    // returns normally even when persistence or poll registration failed.
                    saveIpslaMonitorSettings(configuredBeans, prop);
            } catch (Exception e) {
                nfLogger.log(Level.FINER,"Error: problem while saving IPSLA monitor configuration settings.");
                e.printStackTrace();
            }
        }
          }
        };
        // The thread name carries the first bean's source host. beans[0] is read here in the
        // caller's thread, so an empty array throws before any thread starts.
        Thread th = new Thread(run, "IpslaProbe_Configuration_"+beans[0].getSourceHost());
        th.start();
        // Checks the thread state once a second, so configure returns up to one second after the
        // worker ends. An InterruptedException from sleep goes to the caller while the worker
        // keeps running.
        while(th.getState() != Thread.State.TERMINATED){
            Thread.sleep(1000);
        }
    }
    /**
     * Derives an overall status from per-attribute results. A non -1 root cause on one of the
     * listed core attributes, or on rowStatus inside a list, stops the scan and keeps the device
     * status. Before such an error is seen, a threshold-related list entry with root cause 512
     * makes the method return 0 at once.
     */
    private int getConfigStatus(ConfigResult result){
        int status = result.getStatus();
        LinkedHashMap commandAttr = result.getAttributeResult();
        Iterator iterator = commandAttr.keySet().iterator();
        String key = null;
        Object obj = null;
        boolean value = false;
        int rootCauseId = -1;
        // Keys are visited in the LinkedHashMap's insertion order, so which case decides depends
        // on the order the mediation layer added the attributes.
        while(iterator.hasNext()){
            key = (String) iterator.next();
            obj = commandAttr.get(key);
                    rootCauseId = -1;
            if(obj instanceof CmdResult){
                rootCauseId = ((CmdResult)obj).getRootCauseID();
                String name = ((CmdResult)obj).getId();
                if(name.equals("rowStatus") || name.equals("ipslaOperationType") || name.equals("owner") ||
                            name.equals("pollingPeriod") ||name.equals("saveConfig") || name.equals("echoProtocol")
                                || name.equals("targetHost") || name.equals("targetPort") || name.equals("sourceHost")
                                || name.equals("sourcePort") || name.equals("voipCodecType")
                                || name.equals("voipICPIFAdvFactor")|| name.equals("lifeTime") 
                                || name.equals("startTime") || name.equals("ageout")
                            ){
                    if(rootCauseId != -1){
                        value = true;
                        break;
                    }
                }
            }
            else if(obj instanceof List){
                // The inner break leaves only this for loop; the value check after it is what ends
                // the outer while.
                for(int j=0 ; j < ((ArrayList)obj).size(); j++){
                    rootCauseId = ((CmdResult)((ArrayList)obj).get(j)).getRootCauseID();
                    String name = ((CmdResult)((ArrayList)obj).get(j)).getId();
                    if(name.equals("rowStatus")){
                        if(rootCauseId != -1){
                            value = true;
                            break;
                        }
                    }
                    else if(name.equals("thresholdName")||name.equals("thresholdType")||name.equals("reactionType") || 
                             name.equals("fallingThreshold") || name.equals("risingThreshold")){
                        if(rootCauseId != -1){
                            if(!value){
                                if(rootCauseId == 512){
                                    status = 0;
                                    return status;
                                }
                            }
                        }
                    }
                }
            }       
            if(value){
                break;
            }
        }       
        return status;
    }
    /**
     * Returns the first root cause that is not -1, scanning attribute values in insertion order: a
     * single CmdResult is checked directly, a list entry by entry. With no errors, or an empty
     * map, the result is -1. Values of other types are skipped, and list values must be ArrayLists
     * of CmdResult or the casts throw.
     */
    private int getRootCauseId(ConfigResult result){
        LinkedHashMap commandAttr = result.getAttributeResult();
        Iterator iterator = commandAttr.keySet().iterator();
        String key = null;
        Object obj = null;
        int rootId=-1;
        while(iterator.hasNext()){
            key = (String) iterator.next();
            obj = commandAttr.get(key);

            if(obj instanceof CmdResult){
                rootId = ((CmdResult)obj).getRootCauseID();
                if(rootId != -1){
                    return rootId;
                }
            }
            else if(obj instanceof List){
                for(int j=0 ; j <((ArrayList) obj).size() ; j++ ){
                    rootId = ((CmdResult)((ArrayList)obj).get(j)).getRootCauseID();
                    if(rootId != -1){
                       return rootId;
                    }
                }
            }
            
        }
        return rootId;
    }
    /**
     * Method which will create polldata objects for storing snmp data
     * 
     * @param beans Array of IpslaUDPEchoBean beans 
     * 
     * @param prop Properties containing other data like collector name, collector type, collecor description etc
     */
    private void saveIpslaMonitorSettings(IpslaUDPEchoBean[] beans,Properties prop) throws Exception {
        // Common group settings are saved once from the first bean, which alone also decides the
        // operation type for every bean in the array.
        Long probeGroupId = IPSLADataStorer.saveIpslaCommonSettings(beans[0]);
        String ipgName = null;
        int operationType = beans[0].getIpslaOperationType();
        // Operation type 1 also stores the fixed path-echo defaults against the new group.
        if(operationType == 1){
            // now save path echo settings
            addPathDetails(getDefaultPathEchoSettings(), probeGroupId);
        }
        ipgName = (String) prop.get("ipgName");
        boolean fromIpGroupPage = false;
        // isFromIpgrp must be a Boolean when present; true means the request came from the IP
        // group page, and no new group is created here.
        if (prop.get("isFromIpgrp") != null) {
            fromIpGroupPage = (Boolean)prop.get("isFromIpgrp");
        }
        try {
            // Creates an IP group named ipgName holding the ipAddList addresses, with a fixed
            // speed of 1000000 and no applications, interfaces or DSCP values; a failure is logged
            // and does not stop the probes from being saved.
            if (!fromIpGroupPage) {
                if (ipgName != null && !ipgName.equals("")) {
                    String ipgDesc = (String) prop.get("ipgDesc");
                    LinkedList ipAddList = (LinkedList) prop.get("ipAddList");
                    ArrayList matchedApp = new ArrayList();
                    ArrayList interfaceIDs = new ArrayList();
                    ArrayList matchedDscp = new ArrayList();
                    long speedLong = 1000000L;
                    NFGroupManager nfgMgr = NFGroupManager.getSingletonInstance();
                    // addNewGroup's result is cast to Integer and unboxed as the group id that
                    // addIPAddressGroup then fills.
                    int grpid = (Integer) nfgMgr.addNewGroup(ipgName, ipgDesc, speedLong, matchedApp, interfaceIDs, matchedDscp, null);
                    nfgMgr.addIPAddressGroup(grpid, ipAddList);
                }
            }            
        }catch (Exception ex) {
            nfLogger.log(Level.INFO,"ERROR :: IPGroup Not Configured ");
            ex.printStackTrace();
        }
        // Each bean gets its own probe row in the group. The IP group link is saved per probe
        // whenever a name was given, including when the group came from the IP group page.
        int size = beans.length;
        int interval = 0;
        for(int i=0 ; i < size; i++){
            IpslaUDPEchoBean bean = beans[i];
            Long probeId = IPSLADataStorer.saveNewIpslaProbeDetails(bean,probeGroupId);
// save the ipgroup and probeid
            if (ipgName != null && !ipgName.equals("")) {
                IPSLADataStorer.saveIpGrpTable(probeId, ipgName);
            }
// stagger the polling of each further monitor
            if(i != 0)
                interval = interval + 180;
            // Offsets grow by 180 from the second bean on: beans 0, 1 and 2 get 0, 180 and 360
            // seconds, which createPollObjects adds to its base interval.
            registerForSnmpPolling(probeId, bean.getOperationId(), bean,interval,operationType);
            // The poll engine is reloaded after each probe is registered so its new rows are
            // picked up.
            PollAPI.getInstance().populatePollData("true");
        }
        // The cached monitor count is refreshed from the database once all probes are saved.
        NetFlowUtil.ipsla_MonitorCount = IPSLADBUtil.getInstance().getIPSLAMonitorsCount(null);
    }
    /**
     * Defaults the map type to "Echo", which getRootMapProperties names as a WAN view.
     */
    public static void createBusinessViewMap(String mapName,String sourceDevice,List targetDeviceList){
        createBusinessViewMap(mapName,sourceDevice,targetDeviceList,"Echo");
    }
    /**
     * Lays out a star map. The source symbol sits at x 300 and each target is placed on a circle
     * around it, mirrored left and right in pairs. One symbol property set per device and one link
     * property set per target are collected into the lists held in reqProps.
     */
    public static void createBusinessViewMap(String mapName,String sourceDevice,List targetDeviceList,
        String type){
        // iterate collectorlist and add to props
        int len = targetDeviceList.size();
        double x=0,y=0,angle=0,mapdistance=0;
        String deviceDisplayName=null;
        Properties reqProps=new Properties();
        deviceDisplayName=sourceDevice;
        List addedDevices=new ArrayList();
        Vector removedDevices=new Vector();
        List removedLinks=new ArrayList();
        Vector selectedDevices=new Vector();
        List removedShortcuts=new ArrayList();
        List addedLinks=new ArrayList();
        List shortcuts=new ArrayList();
        List addedShortcuts=new ArrayList();
        reqProps.put("addedDevices",addedDevices);
        reqProps.put("removedDevices",removedDevices);
        reqProps.put("removedLinks",removedLinks);
        reqProps.put("selectedDevices",selectedDevices);
        reqProps.put("removedShortcuts",removedShortcuts);
        reqProps.put("addedLinks",addedLinks);
        reqProps.put("shortcuts",shortcuts);
        reqProps.put("addedShortcuts",addedShortcuts);
        Properties mapProp = ConfigureIPSLAMonitor.getRootMapProperties(mapName,type);
        reqProps.put("mapProperties",mapProp);
        double sourceX = 300;//Mapsize x
        double sourceY = 175;//Mapsize y
        angle = 0;
        double add=15;
        // Up to 24 targets use a 30 degree step between pairs; larger maps start from 15, and the
        // len > 13 branch below replaces the step anyway.
        if(len <= (180/add)*2){
            add = add*2;
        }
        // The radius starts at 85 percent of 175, which small maps replace below with the full
        // 175.
        mapdistance=(sourceY* 0.85);
        // For up to 13 targets the source moves up to y 87.5 and the radius is 175, so all targets
        // fan out below it. An even count starts half a step off the vertical so the first pair
        // sits symmetric: 4 targets start at 15 degrees.
        if(len <= 13){
            mapdistance=(sourceY);
            sourceY=sourceY/2;
            if(len > 1 && len % 2 == 0){
                angle = add/2;
            }
        }
        // Above 13 targets the step is a full circle divided by the count, so 20 targets step 18
        // degrees, and an even count starts half a step in, at 9 degrees.
        if(len > 13){
            if(len > 1 && len % 2 == 0){
                angle = 360.0/(len);
                add = angle;
                angle = angle/2;                
            }
            if(len > 1 && len % 2 != 0){
                add = 360.0/(len);
            }
        }
        // The source symbol gets no probe id, so its name and objName are just the display name.
        Properties sourceSymbolProps = ConfigureIPSLAMonitor.getSymbolProperties(mapName,deviceDisplayName,sourceX,sourceY,"");
        addedDevices.add(sourceSymbolProps);
        for(int i=0; i < len ; i++){
            String targetName = (String)targetDeviceList.get(i);
            // Each target's symbol and link carry the probe id found for this map and target, so
            // the same target under two monitors gives distinct symbols; an unknown pair gives "".
            String probeId = getLinkManagedObject(targetName,mapName);
            // Offsets are taken as absolute values, so left or right and up or down come only from
            // the index tests below, not from the sign of sine or cosine.
            x = Math.sin((angle)*(Math.PI/180))*mapdistance;
            y = Math.cos((angle)*(Math.PI/180))*mapdistance;
            
            if(x < 0){
                x = -x;
            }
            if(y < 0){
                y = -y;
            }
            double targetX=0,targetY=0; 
            // The side depends on the index and on the parity of len. For 4 targets at 15 degrees,
            // i=0 gets x 300-45.3 and i=1 gets 300+45.3, both at y 87.5+169.0. The angle then
            // becomes 45, so i=2 lands at 176.3 and i=3 at 423.7, both at y 211.2.
            if((i > 1 && i % 2 == 0 && len % 2 == 0) || (i > 1 && i % 2 != 0 && len % 2 != 0)  ||
                i==0 || (i==1 && len % 2 != 0) ){
                    targetX =(sourceX - x);
            }
            if((i > 1 && i % 2 == 0 && len % 2 != 0) || (i > 1 && i % 2 != 0 && len % 2 == 0) ||
                (i ==1 && len % 2 == 0)){
                    targetX =(sourceX + x);
            }
            // On maps above the small-map limit the second half of the targets goes above the
            // source, closing the circle; with 20 targets, indices 10 to 19 use sourceY minus y.
            // Smaller maps keep every target below. With 3 targets, i=0 sits at (300, 262.5), then
            // i=1 and i=2 sit at 212.5 and 387.5, both at y 239.1.
            if(len % 2 == 0 && len > 12 && i > (len/2)-1){
                targetY = sourceY - y;
            }else if(len % 2 != 0 && len > 13 && i >= (len/2)){
                targetY = sourceY - y;
            }else{
                targetY = sourceY + y;
            }

            String linkMO = "IpSla_"+probeId;
            Properties linkProps = ConfigureIPSLAMonitor.getLinkProperties(probeId,linkMO,deviceDisplayName,targetName,
            targetX,targetY,sourceX,sourceY,mapName);
            addedLinks.add(linkProps);
            Properties targetSymbolProps = ConfigureIPSLAMonitor.getSymbolProperties(mapName,targetName,targetX,targetY,probeId);
            addedDevices.add(targetSymbolProps);
            // The angle advances after each completed pair: after index 1 for an even count, after
            // index 0 for an odd one, and then after every second index, so both members of a pair
            // share one angle.
            if((i < 2 && ((len > 13 && (len % 2 == 0 && i == 1) || (len % 2 != 0 && i==0)) ||
               (len <= 24 && (len % 2 != 0 && i==0 ) || (len % 2 == 0 && i==1)) )) || 
               (len % 2 != 0 && i > 1 && i % 2 == 0) || (len % 2 == 0 && i > 1 && i % 2 != 0)){
                angle=angle+add;
            }
        }
    }
    /**
     * Returns the PROBE_ID of the probe whose collector is monName and target is targetName. With
     * several matches the last row read wins; no match or a database error gives "".
     */
    public static String getLinkManagedObject(String targetName,String monName){
        String name = "";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            conn = RelationalAPI.getInstance().getConnection();
            // Both names are bound as parameters, not concatenated into the statement text.
            String qry = "select PROBE_ID from ProbeGroup left join  Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join Target on ProbeGroup.TARGET_ID=Target.TARGET_ID where Collector.COLLECTORNAME=? and Target.TARGETNAME=?";
            stmt = conn.prepareStatement(qry);
            stmt.setString(1, monName);
            stmt.setString(2, targetName);
            rs = stmt.executeQuery();
            while(rs.next()){
                name = rs.getString("PROBE_ID");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        finally {
            try {
                if(rs != null) {
                    rs.close();
                }
                if(stmt != null) {
                    stmt.close();
                }
                if(conn != null) {
                    conn.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return name;
    }
    /**
     * Builds one map link from the source symbol to a target symbol. Its dest value,
     * probeId_targetName, equals the objName getSymbolProperties gives that target for the same
     * probe id, which joins the link to the symbol.
     */
    public static Properties getLinkProperties(String probeId,String linkName,String sourceName,String targetName,double targetX,double targetY,double sourceX,double sourceY,String monitorName){
       Properties linkProps = new Properties();
       linkProps.setProperty("thickness","4");
       linkProps.setProperty("className","com.adventnet.nms.mapdb.MapLink");
       linkProps.setProperty("name",sourceName+"_"+targetName);
       linkProps.setProperty("objName",linkName);
       linkProps.setProperty("type","IpSlaMonitor");
       linkProps.setProperty("menuName","linkmenu");
       linkProps.setProperty("label",sourceName+"_"+targetName);
       // Coordinates are truncated toward zero, so 254.7 is stored as "254"; x and y hold the
       // source end of the link and nx and ny the target end.
       linkProps.setProperty("y",new Integer(new Double(sourceY).intValue()).toString());
       linkProps.setProperty("x",new Integer(new Double(sourceX).intValue()).toString());
       linkProps.setProperty("dest",probeId+"_"+targetName);
       linkProps.setProperty("source",sourceName);
       linkProps.setProperty("nx",new Integer(new Double(targetX).intValue()).toString());
       linkProps.setProperty("ny",new Integer(new Double(targetY).intValue()).toString());
       // The _bview.netmap suffix matches the one used for symbols, so links and symbols land on
       // the same map.
       linkProps.setProperty("mapName",monitorName+"_bview.netmap");
       linkProps.setProperty("linkType","1");
       linkProps.setProperty("managed","true");
       linkProps.setProperty("status","5");
       return linkProps;
    }
    /**
     * A non-empty probeId turns both name and objName into probeId_sourceName while the label
     * stays the plain name; an empty or null probeId, as for the source device, keeps the plain
     * name for both.
     */
    public static Properties getSymbolProperties(String monitorName,String sourceName,double sourceX,double sourceY,String probeId){
       Properties symbProps = new Properties();
       symbProps.setProperty("mapName",monitorName+"_bview.netmap");
       symbProps.setProperty("menuName","symbolmenu");
       symbProps.setProperty("name",sourceName);
       if(probeId != null && !probeId.equals("")){
           symbProps.setProperty("name",probeId+"_"+sourceName);
           symbProps.setProperty("objName",probeId+"_"+sourceName);
       }else{
           symbProps.setProperty("objName",sourceName);
       }
       symbProps.setProperty("label",sourceName);
       symbProps.setProperty("status","2");
       symbProps.setProperty("objType","10");
       symbProps.setProperty("className","com.adventnet.nms.mapdb.MapSymbol");
       symbProps.setProperty("iconName","/deviceicons/winxp.png");
       symbProps.setProperty("width","48");
       symbProps.setProperty("height","48");
       symbProps.setProperty("x",new Integer(new Double(sourceX).intValue()).toString());
       symbProps.setProperty("y",new Integer(new Double(sourceY).intValue()).toString());
       return symbProps;
    }
    /**
     * The view name ends in _WAN_View unless type is exactly "Voip", which switches it to
     * _VoIP_View; type must not be null, since equals is called on it.
     */
    public static Properties getRootMapProperties(String monitorName,String type){
        Properties mapProp = new Properties();
        mapProp.put("name",monitorName+"_WAN_View");
        mapProp.put("label",monitorName+"_WAN_View");
        if(type.equals("Voip")){
            mapProp.put("name",monitorName+"_VoIP_View");
            mapProp.put("label",monitorName+"_VoIP_View");
        }
        mapProp.put("imageName","/maps/usa_map_small.jpg");
        mapProp.put("menuName","businessview_mapmenu");
        mapProp.put("treeIconFileName","/netflow/images/tree_business_view.png");
        mapProp.put("helpDoc","help/user_guide/app_ui/maps/map_details/appui_map_details_symbol.html");
        mapProp.put("topology","grid(width=48;height=48;gapX=100;gapY=100;scroll=vertical;isPercentage=false),star,ring,flow");
        mapProp.put("currentTopology","grid");
        mapProp.put("parentNode","BusinessView.netmap");
        mapProp.put("anchored","false");
        mapProp.put("backgroundColor","255,255,255");
        mapProp.put("mapSymbolRenderer","com.adventnet.me.opmanager.client.util.ImageSymbolRendererImpl");
        mapProp.put("mapLinkRenderer","com.adventnet.me.opmanager.client.custommaps.CustomMapLinkRendererImpl");
        mapProp.put("anchored","false");
        return mapProp;
    }
    /**
     * Method which will return the moprops from given ip address or name/id
     *
     * @param source ip address or name/id of the device
     * @param type "ipaddress" if source is an ip address, otherwise source is a name or id
     * @return Properties moProp  
     */
    public static Properties getMOProps(String source, String type) throws Exception{
        // "ipaddress" matches in any letter case; any other value, "IP" included, goes through the
        // name-or-id lookup. type must not be null.
        if(type.equalsIgnoreCase("ipaddress"))
            return getMOPropsFromIP(source);
        else
            return getMOProps(source);
    }
    /**
     * Method which will return the moprops from given name or id
     * 
     * @param sourceName name or id of the device 
     * @return Properties moProp  
     */
    public static Properties getMOProps(String sourceName) throws Exception {
        // Returns null when the database knows no router for sourceName; otherwise the router
        // cache must hold the resolved IP, because port and communities are read from that entry.
        Properties moProp = null;
        String type = "name";
        // Text that parses as an int is treated as a router id, so a device whose display name is
        // "1024" is looked up as id 1024.
        if(isInteger(sourceName))
            type = "id";
        String routerIP= IPSLADBUtil.getInstance().getRouterIP(sourceName, type);
        if (routerIP != null && !routerIP.equals("")) {
            Map<String,Router> routerHash = NetFlowUtil.getInstance().getRouterHash();
            Router router = routerHash.get(routerIP);
            moProp = new Properties();
            moProp.put("name", IPSLADBUtil.getDeviceName(routerIP));
            moProp.put("ipAddress", routerIP);
            moProp.put("snmpport", Integer.toString(router.snmpPort));
            moProp.put("community", router.community);
            // Version starts as "v1" and becomes "v3" only when the router carries a v3
            // credential; getSnmpTarget reads both keys.
            moProp.put("version", "v1");
            // A missing write community is stored as "" because Properties, being a Hashtable,
            // rejects null values.
            if (router.writeCommunity != null && !router.writeCommunity.equals("")) {
                moProp.put("writeCommunity", router.writeCommunity);
            } else {
                moProp.put("writeCommunity", "");
            }
            if (router.v3Credential != null) {
                moProp.put("v3Credential", router.v3Credential);
                moProp.put("version", "v3");
            }
        }
        return moProp;
    }
    /**
     * Method which will return the moprops from given ip
     * 
     * @param routerIP ip address of router 
     * @return Properties moProp  
     */
    public static Properties getMOPropsFromIP(String routerIP) throws Exception {
        // Same map as getMOProps(String) but keyed directly by IP with no database lookup. Null or
        // empty input returns null, and the IP must be present in the router cache.
        Properties moProp = null;
        if (routerIP != null && !routerIP.equals("")) {
            Map<String,Router> routerHash = NetFlowUtil.getInstance().getRouterHash();
            Router router = routerHash.get(routerIP);
            moProp = new Properties();
            moProp.put("name", IPSLADBUtil.getDeviceName(routerIP));
            moProp.put("ipAddress", routerIP);
            moProp.put("snmpport", Integer.toString(router.snmpPort));
            moProp.put("community", router.community);
            moProp.put("version", "v1");
            if (router.writeCommunity != null && !router.writeCommunity.equals("")) {
                moProp.put("writeCommunity", router.writeCommunity);
            } else {
                moProp.put("writeCommunity", "");
            }
            if (router.v3Credential != null) {
                moProp.put("v3Credential", router.v3Credential);
                moProp.put("version", "v3");
            }
        }
        return moProp;
    }
    
   /**
    * Writes the event's status and error id to the history row matched by collector, target and
    * source from the bean, with bean.getName() as the collector name. No match updates nothing;
    * any failure prints one line and is otherwise ignored.
    */
   public void updateProbeConfigHistory(ProbeConfigResultEvent evt1,IpslaUDPEchoBean bean){
       Connection conn = null;
       PreparedStatement stat =null;
       String sqlQuery="update ProbeConfigHistory set STATUS=? , ERRORTYPE=? where COLLECTORNAME=? and TARGETNAME=? and SOURCENAME=?";
       try{
          conn = RelationalAPI.getInstance().getConnection();
          stat=conn.prepareStatement(sqlQuery);
          String targetIp = bean.getTargetHost();
          String cname = bean.getName();
          String sourcName = bean.getSourceHost();
          stat.setInt(1, evt1.getStatus());
          stat.setInt(2, evt1.getErrorId());
          stat.setString(3, cname);
          stat.setString(4, targetIp);
          stat.setString(5, sourcName);
          stat.executeUpdate();
       }catch (Exception ex) {
           System.out.println(" Error : Exception while updating configuration data");
       }
      finally {
            try {
                if(stat!=null)
                    stat.close();
                if(conn != null) 
                    conn.close();
            }
            catch (Exception ex) {
                System.out.println(" Error : error when closing PreparedStatement from ConfigIPSLAMonitor ");
            }
        } 
   }

  /**
   * Walks an SNMP table column by repeated get-next from tableindexoid, keeping each OID that
   * still lies under it and answers a plain get. OIDs are returned in walk order; an unknown host
   * or a failed target build gives an empty array.
   */
  public static String [] queryTableColumn (String tableindexoid,String hostName ) {
      Properties moProp=null;
      SnmpTarget target=null;
      try{
        moProp = getMOProps(hostName);
        target = getSnmpTarget(moProp);
        }catch(Exception e){

        }
      if(target == null)
          return new String[0];
      // Room for 1000 OIDs; the filled prefix is copied into an exact-size array at the end.
      String result[] = new String[1000];
        String nextId;
        SnmpVarBind var = null;
        SnmpOID nextOID=null, rootOID=null;
        target.setObjectID(tableindexoid);
        var = target.snmpGetNextVariableBinding();
        if (var == null) //Unable to find next oid, return
            return result;
        nextOID = var.getObjectID();
        rootOID = new SnmpOID(tableindexoid);

        int i = 0;
        // Walking root R on an agent holding R.1, R.2 and then an OID outside R stores R.1 and
        // R.2. i reaches 2 when the next OID leaves the subtree, and a two-element array is
        // returned.
        while(SnmpTarget.isInSubTree(rootOID,nextOID)) {
            nextId = nextOID.toString();
            target.setObjectID(nextId);
            String div = target.snmpGet();
            // An OID whose get returns null leaves its slot null while i still advances, so such
            // entries come back as null in the result.
            if (div != null) {
                result[i] = nextId;
            }
            var = target.snmpGetNextVariableBinding();
            if (var == null) break;
            nextOID = var.getObjectID();
            i++;
        }
      String result1[]=new String[i];
      for(int j=0;j<i;j++){
          result1[j]=result[j];
       }
     return result1;
  }
  /**
   * Reads the value returned for oID as an int, or 0 when the agent returns nothing.
   */
  public int getSourceMaxcollectors(String oID,SnmpTarget target)
  {
    // Only the first variable is read; a value whose text is not an int throws
    // NumberFormatException to the caller.
    int maxval=0;
    target.setObjectID(oID);
    SnmpVar[] values=target.snmpGetVariables();
    if(values != null){
    maxval=Integer.parseInt(values[0].toValue().toString());
    }
    return maxval;
  } 
 
/**
 * A dotted string of four numbers is resolved straight from the router cache; anything else goes
 * through the name-or-id lookup. Any failure while building the target, or no router found,
 * returns null instead of throwing.
 */
public static Map getSourceDetails(String hostName)
{
    Properties moProp=null;
    SnmpTarget target=null;
    try {
        if(!isIpAddress(hostName)) {
            moProp = getMOProps(hostName);
        }else{
            moProp = getMOPropsFromIP(hostName);
        }
        target = getSnmpTarget(moProp);
    } catch (Exception e) {
        return null;
    }
    if(target == null)
        return null;
    return getSourceDetails(target);
}
/**
 * Fetches five OIDs in one request and sets a 5 second timeout on the given target, which keeps it
 * afterwards. Values map by position: 0 to SAAVERSION, 1 to IOSVERSION, 2 to MAXCOLLECTORS, 3 to
 * MAXPAYLOAD, 4 to SYSUPTIME. A failed request leaves the map empty rather than null.
 */
public static Map getSourceDetails(SnmpTarget target)
{
    Map srcMap = new HashMap();
    SnmpVar[] values;
    String oids[] = { ".1.3.6.1.4.1.9.9.42.1.1.1.0", ".1.3.6.1.2.1.1.1.0", ".1.3.6.1.4.1.9.9.42.1.1.10.0", ".1.3.6.1.4.1.9.9.42.1.1.2.0",".1.3.6.1.2.1.1.3.0"};
    target.setObjectIDList(oids);
    int timeout=5;
    target.setTimeout(timeout);
    SnmpVar a[]=target.snmpGetVariables();
    values=a;
    if(values != null){
    String saaVersion = (String)values[0].toValue();
    Integer maxColl = (Integer)values[2].toValue();
    Integer maxPayLoad = (Integer)values[3].toValue();
    // A missing first value, or the literal text "null", stores "NO SAA" and zeroes both limits,
    // whatever the agent returned for them.
    if(saaVersion == null || saaVersion.equals("null")) {
        saaVersion = "NO SAA";
        maxColl = new Integer(0);
        maxPayLoad = new Integer(0);
    }
    srcMap.put("SAAVERSION", saaVersion);
    String  iosVersion = (String) values[1].toValue();
    // Takes the 10 characters starting 8 past "Version", which skips the word and one space. "...
    // Version 12.4(15)T1, RELEASE" gives "12.4(15)T1"; the text must run at least 18 characters
    // past the match or substring throws.
    int index = iosVersion.indexOf("Version");
    String temp = iosVersion.substring(index + 8, (index+8)+10);
    srcMap.put("IOSVERSION", temp);
    srcMap.put("MAXCOLLECTORS", maxColl);
    srcMap.put("MAXPAYLOAD", maxPayLoad);
    // The fifth value must come back as a Long or the cast throws.
    srcMap.put("SYSUPTIME", (Long)values[4].toValue());
    }
    else{
      nfLogger.log(Level.INFO," values are coming null ");
    }
    return srcMap;
} 
  
    /**
     * Operation type 9 takes getNameOidMapForVoipJitter, 1 takes getNameOidMap and 22 takes
     * getNameOidMapForVideo. Only these three select a map, which createPollObjects needs. The
     * source IP comes from the bean's admin-table row, as in configure.
     */
    private void registerForSnmpPolling(Long probeId, int operationId, IpslaUDPEchoBean bean, int offsetInterval,int operationType) throws Exception {
        String ipAddress = ( (DataObject) bean.getData()).
            getRow("IpslaMonitorEchoAdminTable", -1).get("sourceIP").
            toString();
        Map nameOid = null;
        if(operationType == 9)
            nameOid = getNameOidMapForVoipJitter();
        else if(operationType == 1)
            nameOid = getNameOidMap();
        else if(operationType == 22)
            nameOid = getNameOidMapForVideo();
        nfLogger.log(Level.FINER,"nameOid "+nameOid);
        // operationId is turned into text because it becomes the last arc of every polled OID.
        createPollObjects(ipAddress, probeId, operationId+"", nameOid, offsetInterval);       
    }  
    /**
       * For a given probe, create polldata objects for each name/oid pair
       * 
       * @param hostIpAddress
       * @param probeId
       * @param operationId
       * @param nameVsOid Map 
       */
    public void createPollObjects(String hostIpAddress, Long probeId,
        String operationId, Map nameVsOid) throws Exception {
        // Without an offset the poll uses the base 300 second interval.
        createPollObjects(hostIpAddress,probeId,operationId,nameVsOid,0);
    }
    /**
     * For each name and OID pair this registers a live poll with PollAPI and inserts a PolledData
     * row unless an identical one exists. Completion counters also get a ProbeVsPollId row tying
     * the poll id to probeId. The host must be in the router cache.
     */
    public void createPollObjects(String hostIpAddress, Long probeId,
        String operationId, Map nameVsOid,int offsetInterval) throws Exception {
        Properties snmpProperties = getMOProps(hostIpAddress,"ipaddress");
        String moName = snmpProperties.getProperty("name");
        String ipAddress = snmpProperties.getProperty("ipAddress");
        String community = snmpProperties.getProperty("community");
        String version = snmpProperties.getProperty("version");
        int port = Integer.parseInt(snmpProperties.getProperty("snmpport"));
        Set nameSet = nameVsOid.keySet();
        // The offset lengthens both the first delay and the stored period: offset 180 gives
        // interval 480, a first poll 480000 ms from now and a period of 480 seconds.
        int interval = 300+offsetInterval;
        long timeVal = System.currentTimeMillis() + (interval) * 1000L;
        Iterator iter = nameSet.iterator();
        IPSLADBUtil.getCollectorType(probeId);
        while (iter.hasNext()) {
            String name = (String) iter.next();
            String oid = (String) nameVsOid.get(name);
            PolledData pd = new PolledData();
            pd.setName(name);
            pd.setAgent(moName);
            // The operation id is appended as the final arc: base ".1.3.6.1.4.1.9.9.42.1.3.1.1.5"
            // with operation 7 becomes ".1.3.6.1.4.1.9.9.42.1.3.1.1.5.7". deletePolledData
            // rebuilds the same string.
            pd.setOid(oid + "." + operationId);
            pd.setTimeVal(timeVal);
            pd.setPolicyName("IPSLA");
            pd.setDnsName(ipAddress);
            pd.setParentObj(moName);
            pd.setPeriod(interval);
            pd.setIsMultiplePolledData(true);
            pd.setSaveAbsolutes(true);
            pd.setCommunity(community);
            pd.setPort(port);
            pd.setSnmpVersion(version);
            pd.setCounterUpdateRequired(true);
            pd.setActive(true);
            PollAPI.getInstance().addPoll(pd);
            // The operation is marked active on every pass, so all names of one operation set the
            // same status.
            PollAPI.getInstance().changeStatus(operationId,true);
            // The row id is one above the current maximum ID in PolledData, read after addPoll and
            // before this insert.
            long pollId = getPollID();
            com.adventnet.persistence.DataObject polledDataDO = new WritableDataObject();
            Criteria colCriteria = new Criteria(new Column("PolledData",
                "NAME"), name, 0);
            Criteria colCriteria1 = new Criteria(new Column("PolledData",
                "AGENT"), moName, 0);
            Criteria colCriteria2 = new Criteria(new Column("PolledData",
                "OID"), oid+"."+ operationId, 0);
            Criteria colCriteria3 = new Criteria(new Column("PolledData",
                    "OWNERNAME"), "NetFlow", 0);
            // Lookup on name, agent, full OID and owner NetFlow; a match means the row is already
            // stored, so a rerun for the same operation adds no second row.
            com.adventnet.persistence.DataObject dobj1 = DataAccess.get(
                "PolledData", 
                (colCriteria.and(colCriteria1.and(colCriteria2.and(colCriteria3))))
                );
            Iterator rows1 = dobj1.getRows("PolledData");
            if (!rows1.hasNext()) {
                Row polledDataRow = new Row("PolledData");
                polledDataRow.set("NAME", name);
                polledDataRow.set("ID", pollId);
                polledDataRow.set("AGENT", moName);
                polledDataRow.set("COMMUNITY", community);
                polledDataRow.set("OID", oid+"."+operationId);
                polledDataRow.set("TIMEVAL", timeVal);
                polledDataRow.set("POLICYNAME", "IPSLA");
                polledDataRow.set("DNSNAME", ipAddress);
                polledDataRow.set("PARENTOBJ", moName);
                polledDataRow.set("ISMULTIPLEPOLLEDDATA", "true");
                polledDataRow.set("SAVEABSOLUTES", "true");
                polledDataRow.set("PORT", port);
                polledDataRow.set("SNMPVERSION", version);
                polledDataRow.set("OWNERNAME", "NetFlow");
                polledDataRow.set("PERIOD", interval);
                polledDataRow.set("ACTIVE", "true");
                polledDataRow.set("CONTEXTNAME", "NetFlow");
                polledDataRow.set("LASTTIMEVALUE", new Long(System.currentTimeMillis()));
                polledDataDO.addRow(polledDataRow);
                DataAccess.add(polledDataDO);
            }
            // Only the completion counter of each map, capture, jitter or video, is linked to the
            // probe. The link row is added even when the PolledData row already existed.
            if(name.equals("rttMonStatsCaptureCompletions") || name.equals("rttMonJitterStatsCompletions") || name.equals("cipslaVideoAggCompletions")){
            com.adventnet.persistence.DataObject probeVsPollDo = new WritableDataObject();
            Row probeVsPollRow = new Row("ProbeVsPollId");
            Map probeVsPollMap = new HashMap();
            probeVsPollMap.put("PROBE_ID",probeId);
            probeVsPollMap.put("POLLID",new Long(pollId));
            probeVsPollRow.setAll(probeVsPollMap);
            probeVsPollDo.addRow(probeVsPollRow);
            DataAccess.add(probeVsPollDo);
            }
        }
    }
    public void createManagedObject(String monitorName,Long probeId,String sourceName) throws Exception {
        boolean moAdded=true;
    }
    /**
     * Names and base OIDs for type 1 operations, also used by deletePolledData for path and UDP
     * echo. The operation id is appended later as the last arc, and rttMonStatsCaptureCompletions
     * is the entry createPollObjects links to the probe.
     */
    public static HashMap getNameOidMap(){
        HashMap nameOid = new HashMap();
        nameOid.put("rttMonCtrlAdminRttType",
            ".1.3.6.1.4.1.9.9.42.1.2.1.1.4");
        nameOid.put("rttMonCtrlAdminFrequency",
             ".1.3.6.1.4.1.9.9.42.1.2.1.1.6");
        nameOid.put("rttMonStatsCaptureCompletions",
            ".1.3.6.1.4.1.9.9.42.1.3.1.1.5");
        nameOid.put("rttMonStatsCaptureOverThresholds",
            ".1.3.6.1.4.1.9.9.42.1.3.1.1.6");
        nameOid.put("rttMonStatsCaptureSumCompletionTime",
            ".1.3.6.1.4.1.9.9.42.1.3.1.1.7");
        nameOid.put("rttMonStatsCaptureSumCompletionTime2Low",
            ".1.3.6.1.4.1.9.9.42.1.3.1.1.8");
        nameOid.put("rttMonStatsCaptureSumCompletionTime2High",
            ".1.3.6.1.4.1.9.9.42.1.3.1.1.9");
        nameOid.put("rttMonStatsCaptureCompletionTimeMax",
            ".1.3.6.1.4.1.9.9.42.1.3.1.1.10");
        nameOid.put("rttMonStatsCaptureCompletionTimeMin",
            ".1.3.6.1.4.1.9.9.42.1.3.1.1.11");
        nameOid.put("rttMonStatsCollectNumDisconnects",
            ".1.3.6.1.4.1.9.9.42.1.3.2.1.1");
        nameOid.put("rttMonStatsCollectTimeouts",
            ".1.3.6.1.4.1.9.9.42.1.3.2.1.2");
        nameOid.put("rttMonStatsCollectBusies",
            ".1.3.6.1.4.1.9.9.42.1.3.2.1.3");
        nameOid.put("rttMonStatsCollectDrops",
             ".1.3.6.1.4.1.9.9.42.1.3.2.1.5");
        nameOid.put("rttMonStatsCollectSequenceErrors",
             ".1.3.6.1.4.1.9.9.42.1.3.2.1.6");
        nameOid.put("rttMonStatsCollectAddress",
             ".1.3.6.1.4.1.9.9.42.1.3.2.1.8");
        nameOid.put("rttMonStatsTotalsElapsedTime",
            ".1.3.6.1.4.1.9.9.42.1.3.3.1.1");
        nameOid.put("rttMonStatsTotalsInitiations",
            ".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
        nameOid.put("rttMonStatsVerifyErrors",
            ".1.3.6.1.4.1.9.9.42.1.3.2.1.7");
        return nameOid;
    }
    /**
     * Names and base OIDs for type 9 operations and for VOIP_JITTER_INT in deletePolledData;
     * rttMonJitterStatsCompletions is the entry linked to the probe. Each key yields one poll per
     * operation.
     */
    public static Map getNameOidMapForVoipJitter(){
        HashMap nameOid = new HashMap();
            nameOid.put("rttMonStatsTotalsInitiations",".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
            nameOid.put("rttMonJitterStatsCompletions", ".1.3.6.1.4.1.9.9.42.1.3.5.1.2");
            nameOid.put("rttMonJitterStatsOverThresholds", ".1.3.6.1.4.1.9.9.42.1.3.5.1.3");
            nameOid.put("rttMonJitterStatsRTTSum", ".1.3.6.1.4.1.9.9.42.1.3.5.1.5");
            nameOid.put("rttMonJitterStatsNumOfRTT", ".1.3.6.1.4.1.9.9.42.1.3.5.1.4");
            nameOid.put("rttMonJitterStatsRTTMin", ".1.3.6.1.4.1.9.9.42.1.3.5.1.8");
            nameOid.put("rttMonJitterStatsRTTMax", ".1.3.6.1.4.1.9.9.42.1.3.5.1.9");
            nameOid.put("rttMonJitterStatsIAJIn", ".1.3.6.1.4.1.9.9.42.1.3.5.1.61");
            nameOid.put("rttMonJitterStatsIAJOut", ".1.3.6.1.4.1.9.9.42.1.3.5.1.60");
            nameOid.put("rttMonJitterStatsAvgJitter", ".1.3.6.1.4.1.9.9.42.1.3.5.1.62");
            nameOid.put("rttMonJitterStatsAvgJitterSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.63");
            nameOid.put("rttMonJitterStatsAvgJitterDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.64");
            nameOid.put("rttMonJitterStatsMinOfMOS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.56");
            nameOid.put("rttMonJitterStatsMaxOfMOS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.57");
            nameOid.put("rttMonJitterStatsPacketLossSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.34");
            nameOid.put("rttMonJitterStatsOWMinSDNew", ".1.3.6.1.4.1.9.9.42.1.3.5.1.52");
            nameOid.put("rttMonJitterStatsOWMaxSDNew", ".1.3.6.1.4.1.9.9.42.1.3.5.1.53");
            nameOid.put("rttMonJitterStatsOWSumSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.41");
            nameOid.put("rttMonJitterStatsNumOfOW", ".1.3.6.1.4.1.9.9.42.1.3.5.1.51");
            nameOid.put("rttMonJitterStatsNumOfPositivesSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.12");
            nameOid.put("rttMonJitterStatsSumOfPositivesSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.13");
            nameOid.put("rttMonJitterStatsMinOfPositivesSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.10");
            nameOid.put("rttMonJitterStatsMaxOfPositivesSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.11");
            nameOid.put("rttMonJitterStatsMinOfNegativesSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.16");
            nameOid.put("rttMonJitterStatsMaxOfNegativesSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.17");
            nameOid.put("rttMonJitterStatsNumOfNegativesSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.18");
            nameOid.put("rttMonJitterStatsSumOfNegativesSD", ".1.3.6.1.4.1.9.9.42.1.3.5.1.19");
            nameOid.put("rttMonJitterStatsPacketLossDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.35");
            nameOid.put("rttMonJitterStatsOWMinDSNew", ".1.3.6.1.4.1.9.9.42.1.3.5.1.54");
            nameOid.put("rttMonJitterStatsOWMaxDSNew", ".1.3.6.1.4.1.9.9.42.1.3.5.1.55");
            nameOid.put("rttMonJitterStatsOWSumDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.46");
            nameOid.put("rttMonJitterStatsNumOfPositivesDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.24");
            nameOid.put("rttMonJitterStatsSumOfPositivesDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.25");
            nameOid.put("rttMonJitterStatsNumOfNegativesDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.30");
            nameOid.put("rttMonJitterStatsSumOfNegativesDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.31");
            nameOid.put("rttMonJitterStatsMinOfPositivesDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.22");
            nameOid.put("rttMonJitterStatsMaxOfPositivesDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.23");
            nameOid.put("rttMonJitterStatsMinOfNegativesDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.28");
            nameOid.put("rttMonJitterStatsMaxOfNegativesDS", ".1.3.6.1.4.1.9.9.42.1.3.5.1.29");
            nameOid.put("rttMonJitterStatsPacketOutOfSequence", ".1.3.6.1.4.1.9.9.42.1.3.5.1.36");
            nameOid.put("rttMonJitterStatsPacketMIA", ".1.3.6.1.4.1.9.9.42.1.3.5.1.37");
            nameOid.put("rttMonJitterStatsPacketLateArrival", ".1.3.6.1.4.1.9.9.42.1.3.5.1.38");
            nameOid.put("rttMonJitterStatsError", ".1.3.6.1.4.1.9.9.42.1.3.5.1.39");
            nameOid.put("rttMonJitterStatsBusies", ".1.3.6.1.4.1.9.9.42.1.3.5.1.40");
            return nameOid;            
    }
    /**
     * Names and base OIDs for type 22 operations and for VIDEO_INT in deletePolledData;
     * cipslaVideoAggCompletions is the entry linked to the probe, and rttMonStatsTotalsInitiations
     * is shared with the other two maps.
     */
    public static Map getNameOidMapForVideo(){
        HashMap nameOid = new HashMap();
        nameOid.put("rttMonStatsTotalsInitiations",".1.3.6.1.4.1.9.9.42.1.3.3.1.2");
        nameOid.put("cipslaVideoAggCompletions",".1.3.6.1.4.1.9.9.744.1.2.1.1.2");
        nameOid.put("cipslaVideoAggOverthresholds",".1.3.6.1.4.1.9.9.744.1.2.1.1.3");
        nameOid.put("cipslaVideoAggMinPosSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.4");
        nameOid.put("cipslaVideoAggMaxPosSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.5");
        nameOid.put("cipslaVideoAggNumPosSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.6");
        nameOid.put("cipslaVideoAggSumPosSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.7");
        nameOid.put("cipslaVideoAggSum2PosSDLow",".1.3.6.1.4.1.9.9.744.1.2.1.1.8");
        nameOid.put("cipslaVideoAggSum2PosSDHigh",".1.3.6.1.4.1.9.9.744.1.2.1.1.9");
        nameOid.put("cipslaVideoAggMinNegSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.10");
        nameOid.put("cipslaVideoAggMaxNegSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.11");
        nameOid.put("cipslaVideoAggNumNegSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.12");
        nameOid.put("cipslaVideoAggSumNegSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.13");
        nameOid.put("cipslaVideoAggPktLossSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.16");
        nameOid.put("cipslaVideoAggPktOutSeq",".1.3.6.1.4.1.9.9.744.1.2.1.1.17");
        nameOid.put("cipslaVideoAggPktSkipped",".1.3.6.1.4.1.9.9.744.1.2.1.1.18");
        nameOid.put("cipslaVideoAggErrors",".1.3.6.1.4.1.9.9.744.1.2.1.1.19");
        nameOid.put("cipslaVideoAggBusies",".1.3.6.1.4.1.9.9.744.1.2.1.1.20");
        nameOid.put("cipslaVideoAggOWSumSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.21");
        nameOid.put("cipslaVideoAggOWMinSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.24");
        nameOid.put("cipslaVideoAggOWMaxSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.25");
        nameOid.put("cipslaVideoAggNumOWSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.26"); 
        nameOid.put("cipslaVideoAggAvgJSD",".1.3.6.1.4.1.9.9.744.1.2.1.1.27");
        nameOid.put("cipslaVideoAggIAJOut",".1.3.6.1.4.1.9.9.744.1.2.1.1.28");
        nameOid.put("cipslaVideoAggIAJIn",".1.3.6.1.4.1.9.9.744.1.2.1.1.29");
        nameOid.put("cipslaVideoAggPktLateArrival",".1.3.6.1.4.1.9.9.744.1.2.1.1.30");
        return nameOid;
    }
    /**
     * Removes what createPollObjects added. Each OID is rebuilt as base plus "." plus operationId,
     * and the poll key is name, agent, OID and "IPSLA" joined, so name N, agent r1 and OID O give
     * "Nr1OIPSLA". Any exception, including a collectorType that selects no map, is printed and
     * ends the method.
     */
    public void deletePolledData(Properties moProp, Long operationId,Long probeId, int collectorType) {
        try {
            String moName = (String) moProp.get("name");
            String community = (String) moProp.get("community");
            // The port is parsed only as a check; a non-numeric value throws and ends the method
            // before anything is deleted.
            Integer.parseInt((String)moProp.get("snmpport"));
            Map nameOid = null;
            if(collectorType == IPSLADBUtil.VOIP_JITTER_INT)
                nameOid = getNameOidMapForVoipJitter();
            else if(collectorType == IPSLADBUtil.PATH_ECHO_INT || collectorType == IPSLADBUtil.UDP_ECHO_INT)
                nameOid = getNameOidMap();
            else if(collectorType == IPSLADBUtil.VIDEO_INT) {
                nameOid = getNameOidMapForVideo();
            }
            Set nameSet = nameOid.keySet();
            Iterator iter = nameSet.iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                String oid = (String) nameOid.get(name)+"."+operationId;
                String pollKey = name + moName + oid + "IPSLA";

                Criteria delCriteria = new Criteria(new Column(
                    "PolledData", "NAME"), name, 0);
                Criteria delCriteria1 = new Criteria(new Column(
                        "PolledData", "AGENT"), moName, 0);
                Criteria delCriteria2 = new Criteria(new Column(
                        "PolledData", "OID"), oid, 0);
                
                // Rows are deleted by name, agent and OID, without the owner test used when
                // inserting.
                DataAccess.delete((delCriteria.and(delCriteria1.and(delCriteria2))));
                PollAPI.getInstance().removePoll(pollKey);
                // The collector-type mapping and status for the operation are cleared once per
                // name, so the same two calls repeat for the same operation id.
                PollAPI.getInstance().removeCollectorTypeMap(operationId);
                PollAPI.getInstance().changeStatus(operationId.toString(),false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(" Error: could not delete polledData for WAN monitor "+probeId);
        }
    }
    
    public void deleteManagedObject(Long probeId) throws Exception{
    }
   
    public void deleteTargetInBView(String symbol,Integer type,String collectorName) throws Exception {
       
    }
    
    public void deleteTargetMO(Long probeId,String targetName) throws Exception {
    }
    /**
     * One row per monitor in the group with its collector type, probe id and group id;
     * deleteIPSLAMonitor uses the row count to decide whether the collector goes too.
     */
    public List getMonitorsInProbeGroup(Long probeGroupId){
        String qry = "select COLLECTORTYPE,PROBE_ID,ProbeGroup.PROBEGROUP_ID from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID where ProbeGroup.PROBEGROUP_ID='"+probeGroupId+"'";
        List temp = IPSLADBUtil.executeQuery(qry);
        return temp;
    }
    public void updateIPSLAMonitor(final Properties prop) throws IPSLAException {
      
    }

    /**
     * name is the probe id as decimal text; non-numeric text fails in new Long and is rethrown as
     * IPSLAException. The probe needs complete collector, source, target and router rows, or the
     * empty result raises the "No monitor" error.
     */
    public void deleteIPSLAMonitor(String name) throws IPSLAException {
        try {
            com.adventnet.persistence.DataObject colDo = getProbeGroupDetails(new Long(name));
            if (colDo.isEmpty()) {
                throw new IPSLAException("No monitor is available with this name "+name);
            }
            Long probeId = (Long) colDo.getFirstValue("ProbeGroup", "PROBE_ID");
            Long probeGroupId = (Long) colDo.getFirstValue("ProbeGroup", "PROBEGROUP_ID");
            Long operationId = (Long) colDo.getFirstValue("ProbeGroup", "OPERATION_ID");
            String sourceName = (String) colDo.getFirstValue("NetFlow_Router", "ROUTER_DISPLAYNAME");
            String targetName = (String) colDo.getFirstValue("Target", "TARGETNAME");
            String collectorName = (String) colDo.getFirstValue("Collector", "COLLECTORNAME");
            Integer collectorTypeObj = (Integer) colDo.getFirstValue("Collector", "COLLECTORTYPE_ID");
            int collectorType = collectorTypeObj;
            // The source is resolved by its router display name; without one nothing is removed
            // from the agent or the database.
            Properties moProp = getMOProps(sourceName);
            if(moProp == null){
               throw new IPSLAException("Problem in getting mo props for : "+sourceName);
            } else {
                SnmpTarget target = getSnmpTarget(moProp);
                NetFlowUtil.getInstance().addnewmibs(target);
                String [] oids = new String[1];
                // The operation id is appended to a fixed OID and "6" is written to it on the
                // source agent. A failed set is only printed, so the local cleanup still runs.
                oids[0]=".1.3.6.1.4.1.9.9.42.1.2.1.1.9."+operationId.toString();
                try {
                    target.setObjectIDList(oids);
                    String [] values = new String [1];
                    values[0]="6";
                    target.snmpSetList(values);
                } catch(Exception ee) {
                    System.out.println("Couldnot find the entry : "+operationId.toString());
                    ee.printStackTrace();
                }
                int errorCode = target.getErrorCode();
                // Error codes 0 and 14 pass silently; any other code is printed but does not stop
                // the local cleanup.
                if(errorCode != 0 && errorCode != 14){
                    System.err.println(" Problem while deleting the monitor from agent."+ErrorMessages.getErrorString(errorCode));
                } 
                // check if no more monitors are there for that agent.. then delete collector also
                List monitorList = getMonitorsInProbeGroup(probeGroupId);
                // The group is counted before any of its rows are deleted, so a count of one means
                // this is its last monitor, and the collector row, matched by name, goes with it.
                if(monitorList != null && monitorList.size() <= 1){
                    DataAccess.delete(new Criteria(new Column("Collector", "COLLECTORNAME"), collectorName, 0));
                }
                // The ProbeId row goes first, then polled data, the IP group link and the history
                // status; an exception partway leaves the later steps undone and surfaces as
                // IPSLAException.
                DataAccess.delete(new Criteria(new Column("ProbeId", "PROBE_ID"), probeId, 0));
                deletePolledData(moProp, operationId, probeId,collectorType);
                deleteIDFromIpgrpVsWanRow(name);
                UpdateProbeConfigHistory(collectorName, 2);
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw new IPSLAException("Problem while deleting the monitor "+name,e);
        } finally {
            try{
                // Runs whether the deletion succeeded or not, so the cached count reflects what
                // was actually removed.
                NetFlowUtil.ipsla_MonitorCount = IPSLADBUtil.getInstance().getIPSLAMonitorsCount(null);
                }catch(Exception ex){ex.printStackTrace();}
        }
    }
    /**
     * Removes the IpGroupVsWan links whose PROBEID equals the given text; failures are printed and
     * swallowed.
     */
    public void deleteIDFromIpgrpVsWanRow(String probeID){
        try{
            Criteria criteria = new Criteria(new Column("IpGroupVsWan", "PROBEID"), probeID,0);
            NetFlowPersistenceRemote.getPersistence().delete(criteria);
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    /**
     * Sets STATUS on every history row of the collector, whatever its source and target;
     * deleteIPSLAMonitor passes 2.
     */
    public void UpdateProbeConfigHistory(String collectorName,int status){
        try{
            UpdateQuery historyUpdate =  new UpdateQueryImpl("ProbeConfigHistory");
            historyUpdate.setUpdateColumn("STATUS", status);
            historyUpdate.setCriteria(new Criteria(new Column("ProbeConfigHistory", "COLLECTORNAME"),collectorName, 0));
            NetFlowPersistenceRemote.getPersistence().update(historyUpdate);
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    /**
     * Text form of the lookup: a non-numeric id or any failure in the query returns null rather
     * than throwing.
     */
    public static com.adventnet.persistence.DataObject getProbeGroupDetails(String probeId) throws DataAccessException {
        try {
            Long longVal = new Long(probeId);
            return getProbeGroupDetails(longVal);
        } catch (Exception e) {
          return null;
        }
    }
    /**
     * Reads the collector, group, source, target and router rows of one probe in a single joined
     * query; an unknown probe gives an empty DataObject, which deleteIPSLAMonitor checks with
     * isEmpty.
     */
    public static com.adventnet.persistence.DataObject getProbeGroupDetails(Long probeId) throws DataAccessException {
        // fetch the collector, source, target and router details of the probe
        SelectQuery collectorSQ = new SelectQueryImpl(new Table("Collector"));
        collectorSQ.addSelectColumn(new Column("Collector", "*"));
        collectorSQ.addSelectColumn(new Column("ProbeGroup", "*"));
        collectorSQ.addSelectColumn(new Column("Source", "*"));
        collectorSQ.addSelectColumn(new Column("Target", "*"));
        collectorSQ.addSelectColumn(new Column("NetFlow_Router", "*"));
        Criteria probeIdCriteria = new Criteria(new Column("ProbeGroup", "PROBE_ID"), probeId, 0);
        collectorSQ.addJoin(new Join("Collector", "Source", new String[] { "SOURCE_ID" }, new String[] { "SOURCE_ID" },
                                     2));
        collectorSQ.addJoin(new Join("Collector", "ProbeGroup", new String[] { "PROBEGROUP_ID" },
                                     new String[] { "PROBEGROUP_ID" }, 2));
        collectorSQ.addJoin(new Join("ProbeGroup", "Target", new String[] { "TARGET_ID" }, new String[] { "TARGET_ID" },
                                     2));
        collectorSQ.addJoin(new Join("Source", "NetFlow_Router", new String[] { "SRC_ROUTER_ID" },
                                     new String[] { "ROUTER_ID" }, 2));
        collectorSQ.setCriteria(probeIdCriteria);
        com.adventnet.persistence.DataObject colDo = DataAccess.get(collectorSQ);
        return colDo;
    }
    /**
     * Returns the TARGETGROUP_NAME value of each row in TARGETGROUP_ID order, one entry per row
     * read.
     */
    public static List getAllTargetGroupName(){
        String sqlQuery = "select * from TargetGroup ORDER BY TARGETGROUP_ID"; //NO I18N
        List temp = IPSLADBUtil.executeQuery(sqlQuery);
        int size = temp.size();
        List result = new ArrayList(size);
        for(int i=0;i<size;i++){
            Properties props = (Properties)temp.get(i);
            result.add(props.getProperty("TARGETGROUP_NAME"));
        }
        return result;
    }
    
    /**
     * Maps each group name to a list of its target names, appended in the query's group-id order;
     * a group's first target creates its list and later targets extend it.
     */
    public static Properties getAllTargetList(){
        Properties result = new Properties();
        String sqlQuery = "select * from TargetGroupId LEFT JOIN TargetGroup on TargetGroup.TARGETGROUP_ID = TargetGroupId.TARGETGROUP_ID JOIN Target ON Target.TARGET_ID = TargetGroup.TARGET_ID ORDER BY  TargetGroupId.TARGETGROUP_ID"; //NO I18N
        List temp = IPSLADBUtil.executeQuery(sqlQuery);
        int size = temp.size();
        for(int i=0;i<size;i++){
            Properties props = (Properties)temp.get(i);
            String groupName = props.getProperty("TARGETGROUP_NAME");
            if(result.containsKey(groupName)){
                List list = (List)result.get(groupName);
                list.add(props.get("TARGETNAME"));
            }else{
                List list = new ArrayList(2);
                list.add(props.get("TARGETNAME"));
                result.put(groupName,list);
            }
        }
        return result;
    }
    public static List getTargetList(String groupName) throws DataAccessException {
        // escape quotes so the name cannot break out of the SQL literal
        String safeGroupName = groupName == null ? null : groupName.replace("'", "''");
        // With the doubling above, a name a'b is sent as 'a''b'; a null name becomes the literal
        // text 'null'.
        String sqlQuery = "select * from TargetGroupId WHERE TargetGroupId.TARGETGROUP_NAME = '"+safeGroupName+"'"; //NO I18N
        return IPSLADBUtil.executeQuery(sqlQuery);
    }
    /**
     * groupId is a long, so its decimal text is appended directly.
     */
    public static List getTargetList(long groupId) throws DataAccessException {
        String sqlQuery = "select * from TargetGroup LEFT JOIN Target ON Target.TARGET_ID = TargetGroup.TARGET_ID WHERE TargetGroup.TARGETGROUP_ID = "+groupId; //NO I18N
        return IPSLADBUtil.executeQuery(sqlQuery);
    }
    
  /**
   * Same as getProbeGroupDetails but reaches Target through IpPathEcho and filters on
   * IpPathEcho.PROBE_ID, so only path echo probes are found.
   */
  public static com.adventnet.persistence.DataObject getCollectorDetailsForPathEcho(Long probeId) throws
      DataAccessException {
      SelectQuery collectorSQ = new SelectQueryImpl(new Table("Collector"));
      collectorSQ.addSelectColumn(new Column("Collector", "*"));
      collectorSQ.addSelectColumn(new Column("IpPathEcho", "*"));
      collectorSQ.addSelectColumn(new Column("Source", "*"));
      collectorSQ.addSelectColumn(new Column("Target", "*"));
      collectorSQ.addSelectColumn(new Column("NetFlow_Router", "*"));
      Criteria probeIdCriteria = new Criteria(new Column("IpPathEcho", "PROBE_ID"), probeId,
                                              0);
      collectorSQ.addJoin(new Join("Collector", "Source", new String[] {"SOURCE_ID"},
                                   new String[] {"SOURCE_ID"}, 2));
      collectorSQ.addJoin(new Join("Collector", "ProbeGroup", new String[] {"PROBEGROUP_ID"},
                                   new String[] {"PROBEGROUP_ID"}, 2));
      collectorSQ.addJoin(new Join("ProbeGroup", "IpPathEcho", new String[] {"PROBE_ID"},
                                   new String[] {"PROBE_ID"}, 2));
      collectorSQ.addJoin(new Join("IpPathEcho", "Target", new String[] {"TARGET_ID"},
                                   new String[] {"TARGET_ID"}, 2));
      collectorSQ.addJoin(new Join("Source", "NetFlow_Router", new String[] {"SRC_ROUTER_ID"},
                                   new String[] {"ROUTER_ID"}, 2));
      collectorSQ.setCriteria(probeIdCriteria);
      com.adventnet.persistence.DataObject colDo = DataAccess.get(collectorSQ);
      return colDo;
  }  
    /**
     * Finds the collector for an operation id on a named source; both values are compared as text,
     * so hostName must equal SOURCENAME exactly.
     */
    public static com.adventnet.persistence.DataObject getCollectorDetailsForOprId(int oprId,String hostName)
        throws DataAccessException {
        SelectQuery collectorSQ = new SelectQueryImpl(new Table("Collector"));
        collectorSQ.addSelectColumn(new Column("Collector", "*"));
        collectorSQ.addSelectColumn(new Column("ProbeGroup", "*"));
        collectorSQ.addSelectColumn(new Column("Source", "*"));
        collectorSQ.addSelectColumn(new Column("NetFlow_Router", "*"));
        Criteria probeIdCriteria = new Criteria(new Column("ProbeGroup",
                "OPERATION_ID"), oprId+"", 0);
        Criteria hostNameCriteria = new Criteria(new Column("Source",
                "SOURCENAME"), hostName+"", 0);
        collectorSQ.addJoin(new Join("Collector", "ProbeGroup",
                new String[] { "PROBEGROUP_ID" },
                new String[] { "PROBEGROUP_ID" }, 2));
        collectorSQ.addJoin(new Join("Collector", "Source",
                new String[] { "SOURCE_ID" },
                new String[] { "SOURCE_ID" }, 2));

        collectorSQ.addJoin(new Join("Source", "NetFlow_Router",
                new String[] { "SRC_ROUTER_ID" },
                new String[] { "ROUTER_ID" }, 2));
        Criteria criteria = probeIdCriteria.and(hostNameCriteria);
        collectorSQ.setCriteria(criteria);
        com.adventnet.persistence.DataObject colDo = DataAccess.get(collectorSQ);
        return colDo;
    }  
    /**
     * Values are text because addPathDetails parses each with new Integer; QoS is switched on with
     * setting 1, and a Properties object serves as the Map.
     */
    private Map getDefaultPathEchoSettings(){
        Map pathEchoSettings =  new Properties();
        pathEchoSettings.put("pathEchoPayLoad", "28");
        pathEchoSettings.put("enablePathEchoQosSettings", "on");
        pathEchoSettings.put("pathEchoQosSettings", "1");
        pathEchoSettings.put("maxPaths", "5");
        pathEchoSettings.put("maxHops", "15");
        return pathEchoSettings;
    }
    /**
     * Writes one PathEchoDetails row for the group. QoS is stored as 0 unless
     * enablePathEchoQosSettings is exactly "on". Payload, paths and hops must be numeric text, or
     * NumberFormatException is thrown before any insert; insert failures are rethrown as
     * IPSLAException with the same message.
     */
    private void addPathDetails(Map prop,Long probeGroupId) throws DataAccessException,DataException,IPSLAException {
        Integer pathEchoPayLoad = new Integer((String)prop.get("pathEchoPayLoad"));
            String enablePathEchoQosSettings = (String)prop.get("enablePathEchoQosSettings");
            Integer pathEchoQosSettings = new Integer(0);
            if(enablePathEchoQosSettings != null && enablePathEchoQosSettings.equals("on")){
                pathEchoQosSettings = new Integer((String)prop.get("pathEchoQosSettings"));
            }
        Integer maxPaths = new Integer((String)prop.get("maxPaths"));
        Integer maxHops = new Integer((String)prop.get("maxHops"));
        com.adventnet.persistence.DataObject pathEchoDo = new WritableDataObject();
        try{ 
        Map pathEchoDetMap = new HashMap();
        pathEchoDetMap.put("PROBEGROUP_ID", probeGroupId);
        pathEchoDetMap.put("PATHECHOPAYLOAD", pathEchoPayLoad);
        pathEchoDetMap.put("MAXPATHS", maxPaths);
        pathEchoDetMap.put("MAXHOPS", maxHops);
        pathEchoDetMap.put("QOS",pathEchoQosSettings);
        Row pathEchoDetRow = new Row("PathEchoDetails");
        pathEchoDetRow.setAll(pathEchoDetMap);
        pathEchoDo.addRow(pathEchoDetRow);
        DataAccess.add(pathEchoDo);
        }catch(Exception e){
            e.printStackTrace();
            throw new IPSLAException(e.getMessage());
        }
    

    }
		
		/**
		 * Selects only SOURCE_ID, for every Source row whose SRC_ROUTER_ID equals rid.
		 */
		public static com.adventnet.persistence.DataObject getSourceAndOperationId(int rid) throws DataAccessException
		{
        SelectQuery srcSQ = new SelectQueryImpl(new Table("Source"));
        srcSQ.addSelectColumn(new Column("Source", "SOURCE_ID"));
        Criteria srcCriteria = new Criteria(new Column("Source", "SRC_ROUTER_ID"), rid, 0);
        srcSQ.setCriteria(srcCriteria);
        return DataAccess.get(srcSQ);
    }
    /**
     * All SourceVsError rows of one source.
     */
    public static com.adventnet.persistence.DataObject getSourceVsError(Long sourceId) throws DataAccessException {
        SelectQuery srcSQ = new SelectQueryImpl(new Table("SourceVsError"));
        srcSQ.addSelectColumn(new Column("SourceVsError", "*"));
        Criteria srcCriteria = new Criteria(new Column("SourceVsError", "SOURCE_ID"),sourceId,0);
        srcSQ.setCriteria(srcCriteria);
        return DataAccess.get(srcSQ);
    }
    /**
     * Returns, as text, the larger of the highest echo and highest path echo operation id on the
     * source. 12 and -1 give "12", equal values return the path echo one, and when
     * IPSLAUtil.getNumber yields -1 for both the result is "-1".
     */
    public String getMaxOperationId(Long sourceId) throws DataAccessException {
       String maxOprnId = null;
       String qryEcho = "select MAX(ProbeGroup.OPERATION_ID) FROM IpEcho JOIN ProbeGroup ON ProbeGroup.PROBE_ID = IpEcho.PROBE_ID JOIN Collector ON Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where Collector.SOURCE_ID ="+sourceId;
       String qryPathEcho = "select MAX(ProbeGroup.OPERATION_ID) FROM IpPathEcho JOIN ProbeGroup ON ProbeGroup.PROBE_ID = IpPathEcho.PROBE_ID JOIN Collector ON Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where Collector.SOURCE_ID ="+sourceId;
        String value1=getValue(qryEcho);
        String value2=getValue(qryPathEcho);
        int intVal1=IPSLAUtil.getNumber(value1,-1);
        int intVal2=IPSLAUtil.getNumber(value2,-1);
        if(intVal1>intVal2)
            return intVal1+"";
        else
            return intVal2+"";
    }
    /**
     * Returns the first column of the first row as text, or "" when there is no row or the query
     * fails; an SQL NULL, such as MAX over no rows, comes back from getString as null.
     */
    private String getValue(String qry){
        String maxOprnId = "";
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try{
             conn = RelationalAPI.getInstance().getConnection();
             stmt = conn.createStatement();
             rs = stmt.executeQuery(qry);
            if(rs.next()){
                maxOprnId = rs.getString(1);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        finally {
            try {
                if(rs != null) {
                    rs.close();
                }
                if(stmt != null) {
                    stmt.close();
                }
                if(conn != null) {
                    conn.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
       }
        return maxOprnId;
    }
  /**
   * Walks get-next from the highest known operation id for up to maxCnt - 1 steps and returns the
   * last index seen in the subtree plus one. With maxOprnId "12" and agent rows 13 and 14 it stops
   * at the OID ending 14 and returns 15. A step that gets no answer still counts toward maxCnt.
   */
  public int getMaxIndex(SnmpTarget target,Integer maxCnt,String maxOprnId)
  {
     int cnt = 1;
     SnmpOID oidVal  = new SnmpOID(".1.3.6.1.4.1.9.9.42.1.2.1.1.9");
     String prevOid  = ".1.3.6.1.4.1.9.9.42.1.2.1.1.9";
     if(maxOprnId != null && !maxOprnId.equals("null") && !maxOprnId.equals("-1")){
     int maxId = Integer.parseInt(maxOprnId);
     // The post-increment yields the old value, so for 12 the text stays "12" and the walk begins
     // at that id itself.
     maxOprnId = maxId+++"";
     oidVal = new SnmpOID(".1.3.6.1.4.1.9.9.42.1.2.1.1.9."+maxOprnId);
     prevOid = ".1.3.6.1.4.1.9.9.42.1.2.1.1.9."+maxOprnId;
     }
    target.setSnmpOID(oidVal);
      while( cnt < maxCnt)
       {
       SnmpVarBind id = target.snmpGetNextVariableBinding();
       if( id != null){
       SnmpOID oid = id.getObjectID();
       if(!isInSubTree(".1.3.6.1.4.1.9.9.42.1.2.1.1.9",oid.toString()))
        {
           break;
        }
      prevOid = oid.toString();
      }
       cnt++;
     }
     int maxIndex = 1;
     // The index is the text after the last dot of the last OID kept; it must be numeric or
     // parseInt throws.
     String ind = prevOid.substring(prevOid.lastIndexOf(".")+1);
      maxIndex = Integer.parseInt(ind)+1;
     return maxIndex;
  }
  /**
   * A plain string prefix test on the dotted text, not an arc-by-arc comparison.
   */
  private boolean isInSubTree(String rootoid,String oid)
  {
       if(oid.startsWith(rootoid)){
           return true;        
       }
    return false;
  }
    /**
     * "v1" maps to version 0 and "v3" to version 3, with the user and context of the map's
     * v3Credential; every other value maps to 1. A null map gives null rather than throwing.
     */
    public static SnmpTarget getSnmpTarget(Properties moProp) throws Exception {
        if (moProp != null) {
            SnmpTarget target = new SnmpTarget();
            target.setTimeout(5);
            target.setTargetHost(moProp.getProperty("ipAddress"));
            // The port must be present and numeric, and the version key present, since equals is
            // called on it; the timeout set above is 5.
            target.setTargetPort(Integer.parseInt(moProp.getProperty(
                            "snmpport")));
            target.setCommunity(moProp.getProperty("community"));
            target.setWriteCommunity(moProp.getProperty("writeCommunity"));
            String version = moProp.getProperty("version");
            if (version.equals("v1"))
                target.setSnmpVersion(0);
            else if (version.equals("v3")) {
                Snmpv3Credential v3Credential = (Snmpv3Credential) moProp.get("v3Credential");
                target.setSnmpVersion(3);
                target.setPrincipal(v3Credential.userName);
                target.setContextName(v3Credential.contextName);
            } else
                target.setSnmpVersion(1);
            nfLogger.log(Level.FINER,"DebugIPSLA SNMP VERSION NO {0}", target.getSnmpVersion());
            return target;
        }
        return null;  
    }    
    public String getIpAddressAsOctetString(String ipAddress){
        String octetIp = "'";
        StringTokenizer str = new StringTokenizer(ipAddress,".");
        while(str.hasMoreTokens()){
            String token = str.nextToken();
            octetIp = octetIp + Integer.toHexString(Integer.parseInt(token))+":";
        }
        octetIp = octetIp.substring(0,octetIp.length()-1)+"'";
        return octetIp;
    }

    /**
     * Builds a whole echo collector: collector, source interface, target-group links, ProbeGroup
     * and IpEcho rows for each target with an operation id, QoS, thresholds and schedule, then
     * path details. Returns the source id, group id and operation-id-to-probe-id map, or null on
     * any exception.
     */
    private HashMap addCollectorDetails(Properties prop,Map srcMap) {
        try {
            HashMap oprIdVsProbeId = new HashMap();
            boolean conLostEnable = true;
            boolean timeoutEnable = true;
            boolean verifyErrEnable = true;
            Long sourceId = (Long) prop.get("sourceId");
            // Age-out is fixed at 3600 and all three enable flags are true for every collector
            // made here.
            long ageout = 3600;
            String name = prop.getProperty("collectorName");
            String description = (String) prop.get("description");
            // Numeric settings that are missing or not numeric become -1 through getIntegerObj.
            Integer pollInterval = getIntegerObj((String)prop.get("pollInterval"),-1);
            Integer timeoutVal = getIntegerObj((String)prop.get("timeoutVal"),-1);
            String targetIp = (String) prop.get("targetIp");
            String sourceInterface = (String) prop.get("sourceInterface");
            String[] targetArr = (String[])prop.get("targetArr");
            String targetListName = prop.getProperty("targetListName");
            if(sourceInterface.equals("any")){
                sourceInterface = "0.0.0.0";
            }
            Integer echoPayLoad = getIntegerObj((String)prop.get("echoPayLoad"),-1);
            String enableEchoQosSettings = (String)prop.get("enableEchoQosSettings");
            Integer echoQosSettings = new Integer(0);
            if(enableEchoQosSettings != null && enableEchoQosSettings.equals("on")){
                echoQosSettings = getIntegerObj((String)prop.get("echoQosSettings"),0);
            }
            Integer risingThreshold = getIntegerObj((String)prop.get("risingThreshold"),-1);
            Integer fallingThreshold = getIntegerObj((String)prop.get("fallingThreshold"),-1);
            String thresholdType = (String)prop.get("thresholdType");
            Integer xValue = new Integer(-1); 
            Integer yValue = new Integer(-1); 
            
            // Only consecutive and average read an X value and only xOfy reads X and Y; every
            // other type keeps -1 for both, and thresholdType must be present.
            if(thresholdType.equals("consecutive") || thresholdType.equals("average") ){
                xValue =  getIntegerObj((String)prop.get("xValue"),-1);
             }else if(thresholdType.equals("xOfy")){
                   xValue =  getIntegerObj((String)prop.get("xValue"),-1);
                   yValue =  getIntegerObj((String)prop.get("yValue"),-1);
             }

            Long sysUpTime = (Long)prop.get("sysUpTime");
            /* SchedulerDetails */
             Long startTime = null;
             Long endTime = null;
              String endTimeType = null;
            // Defaults are start 1 and end 2147483647; the given startTime replaces the start and
            // must be present, as it is unboxed.
            long startTimeValue = 1;
            long endTimeValue = 2147483647;
            String startTimeType = (String)prop.get("startTimeType");
            startTime = (Long)prop.get("startTime");
            startTimeValue=startTime;
           startTime = new Long(startTimeValue);
            endTime = new Long(endTimeValue);
            endTimeType = (String)prop.get("endTimeType"); 
            // endTimeType must be present. For a bounded schedule the end is read, but only
            // startNow changes endTimeValue, to the given end plus 60000 ms, so end 1000000 stores
            // 1060000; other start types store 2147483647.
            if(!endTimeType.equals("forever")){
                endTime =(Long)prop.get("endTime");
                 if(startTimeType != null && startTimeType.equals("startNow")){
                     endTimeValue = endTime+60000;
                 }
                endTime = new Long(endTimeValue);
            }    

            com.adventnet.persistence.DataObject echoDo = new WritableDataObject();
            // A fresh group id comes from an inserted ProbeGroupId row, made before any of the
            // batched rows below are written.
            Long probeGroupId  = populateGroupId();
            Long targetGroupId = null;
            // A target group is created only for a real list name that does not exist yet; an
            // existing list leaves targetGroupId null, so no TargetGroup rows are added.
            if((targetListName != null) && ( ! targetListName.equals(defaultTargetListName) ) )
            {
                List targetListDetails = getTargetList(targetListName);
                if( targetListDetails == null || targetListDetails.size() <= 0 )
                {    targetGroupId = populateTargetGroupId(targetListName);    }
            }
            
           Map collectorMap = new HashMap();
           collectorMap.put("PROBEGROUP_ID", probeGroupId);
           collectorMap.put("SOURCE_ID", sourceId);
           collectorMap.put("COLLECTORNAME", name);
           collectorMap.put("POLLINTERVAL", pollInterval);
           collectorMap.put("TIMEOUT",timeoutVal);             
           collectorMap.put("AGEOUT",new Long(ageout));
           collectorMap.put("CONLOSTENABLE", conLostEnable);
           collectorMap.put("TIMEOUTENABLE",timeoutEnable);
           collectorMap.put("VERIFYERRENABLE",verifyErrEnable);
           collectorMap.put("ACTION_ID", new Integer(4));
           collectorMap.put("DESCRIPTION", description);
           // Collector type 1 and action 4 are fixed for collectors made here.
           collectorMap.put("COLLECTORTYPE_ID",new Integer(1));
           collectorMap.put("ECHOPAYLOAD",echoPayLoad);
           Row collectorRow = new Row("Collector");
           collectorRow.setAll(collectorMap);
           echoDo.addRow(collectorRow);
           
           if(sourceInterface != null){
                 Row sourceInterfaceRow = new Row("SourceInterface");
                 sourceInterfaceRow.set("PROBEGROUP_ID", probeGroupId);
                 sourceInterfaceRow.set("SOURCEINTERFACE", sourceInterface);
                 echoDo.addRow(sourceInterfaceRow);
           }
            // targetVsOprId maps each target address to its operation id; a target without an
            // entry gets -1, which gives it a Target row but no probe.
            HashMap targetVsOprId  = (HashMap)prop.get("targetVsOprId");
            int size = targetArr.length;
            for(int i=0; i < size; i++){
                String targetIpaddr = targetArr[i];
                Integer operationId  = (Integer)targetVsOprId.get(targetIpaddr);
                int oprId=-1;
                if(operationId != null){
                 oprId = operationId.intValue();
                } 
                com.adventnet.persistence.DataObject targetDo = getTargetDetails(targetIpaddr);
                com.adventnet.persistence.DataObject tgtDo = new WritableDataObject();
                Long targetId = null;
                Row targetRow = null;
                // Target rows are added at once, outside the batch, because the generated
                // TARGET_ID is needed for the IpEcho and TargetGroup rows; an existing name reuses
                // its id.
                if (targetDo.isEmpty()) {
                    targetRow = new Row("Target");
                    targetRow.set("TARGETTYPE_ID", new Integer(1));
                    targetRow.set("TARGETNAME", targetIpaddr);
                    tgtDo.addRow(targetRow);
                    targetDo = DataAccess.add(tgtDo);
                    Row tgtRow = targetDo.getFirstRow("Target");
                    targetId = (Long) tgtRow.get("TARGET_ID");
                } else {
                    targetId = (Long) targetDo.getFirstValue("Target",
                        "TARGET_ID");
                }
                if( targetGroupId != null )
                {
                    Row targetGroupRow = new Row("TargetGroup");
                    targetGroupRow.set("TARGETGROUP_ID", targetGroupId);
                    targetGroupRow.set("TARGET_ID", targetId);
                    echoDo.addRow(targetGroupRow);
                }
                // Each target with an operation id gets a fresh probe id and its own ProbeGroup
                // and IpEcho rows; the returned map is keyed by the operation id as text.
                if(oprId != -1){
                Long probeId = populateProbeId();
                oprIdVsProbeId.put(oprId+"",probeId);
                /* probeGroup entry */
                Row probeGroup = new Row("ProbeGroup");
                probeGroup.set("PROBEGROUP_ID", probeGroupId);
                probeGroup.set("PROBE_ID", probeId);
                echoDo.addRow(probeGroup);
               /* IpEcho Configuration */
               Map ipEchoMap = new HashMap();
               ipEchoMap.put("PROBE_ID", probeId);
               ipEchoMap.put("TARGET_ID", targetId);
               ipEchoMap.put("OPERATION_ID", new Long(oprId));
               Row ipEchoMapRow =  new Row("IpEcho");
               ipEchoMapRow.setAll(ipEchoMap);
               echoDo.addRow(ipEchoMapRow);
                }
            } 
            
            /* Qos */
            if(echoQosSettings.intValue() != 0 ) {
                Row qosDetailsRow = new Row("QosDetails");
                qosDetailsRow.set("PROBEGROUP_ID", probeGroupId);
                qosDetailsRow.set("IPQOSSETTINGS",echoQosSettings);
                echoDo.addRow(qosDetailsRow);
            }
            // thresholddetails table
            Row thresholdDetailsRow = new Row("ThresholdDetails");
            thresholdDetailsRow.set("PROBEGROUP_ID", probeGroupId);
            // The threshold id is the text from getThresholdTypeValue parsed as an Integer; an
            // unknown type yields "never", which is not numeric and throws.
            thresholdDetailsRow.set("THRESHOLD_ID",new Integer(getThresholdTypeValue(thresholdType)));
            echoDo.addRow(thresholdDetailsRow);
            
            // "never" stores only the ThresholdDetails row; every other type adds rising and
            // falling values, plus the X or X and Y row for the types that read them.
            if (!thresholdType.equals("never")) {
                //thresholdvalues table
                Map thresholdValuesMap = new HashMap();
                thresholdValuesMap.put("PROBEGROUP_ID", probeGroupId);
                thresholdValuesMap.put("RISINGTHRESHOLD", risingThreshold);
                thresholdValuesMap.put("FALLINGTHRESHOLD", fallingThreshold);
                Row thresholdValuesRow =  new Row("ThresholdValues");
                thresholdValuesRow.setAll(thresholdValuesMap);
                echoDo.addRow(thresholdValuesRow);
                if (thresholdType.equals("consecutive") || thresholdType.equals("average")) {
                    Row xThresholdRow = new Row("XThreshold");
                    xThresholdRow.set("PROBEGROUP_ID", probeGroupId);
                    xThresholdRow.set("XVALUE",xValue);
                    echoDo.addRow(xThresholdRow);
                }else if(thresholdType.equals("xOfy")){
                    Row xyThresholdRow = new Row("XYThreshold");
                    xyThresholdRow.set("PROBEGROUP_ID", probeGroupId);
                    xyThresholdRow.set("XVALUE", xValue);
                    xyThresholdRow.set("YVALUE", yValue);
                    echoDo.addRow(xyThresholdRow);
                }
            }
            //SchedulerDetails
            Row scheduleDetailsRow = new Row("ScheduleDetails");
            scheduleDetailsRow.set("PROBEGROUP_ID",probeGroupId);
            // The schedule id is fixed at 2; the end-time id is 1 for forever and 2 otherwise, and
            // only a bounded schedule gets an EndTime row.
            scheduleDetailsRow.set("SCHEDULE_ID", new Integer(2));
            echoDo.addRow(scheduleDetailsRow);
            //ScheduleTimings
            Row scheduleTimingsRow = new Row("ScheduleTimings");
            scheduleTimingsRow.set("PROBEGROUP_ID",probeGroupId);
            if(endTimeType.equals("forever")) {
                 scheduleTimingsRow.set("ENDTIME_ID", new Integer(1));
            } else {
                 scheduleTimingsRow.set("ENDTIME_ID", new Integer(2));
            }
            scheduleTimingsRow.set("STARTTIME", startTime);
            echoDo.addRow(scheduleTimingsRow);
            
            if(!endTimeType.equals("forever")) {
                Row endTimeRow = new Row("EndTime");
                endTimeRow.set("PROBEGROUP_ID",probeGroupId);
                endTimeRow.set("ENDTIME",endTime);
                echoDo.addRow(endTimeRow);
            }
            // Every batched row is written in this one add call.
            DataAccess.add(echoDo);
            // Path details are then read from the same prop, so it must carry the path echo keys;
            // any failure there also makes the method return null.
            HashMap idMap = new HashMap();
             idMap.put("SourceID",sourceId);
             idMap.put("ProbeGroupID",probeGroupId);
             idMap.put("ProbeVsOperationId", oprIdVsProbeId);
             /* now add the path info*/
             addPathDetails(prop,probeGroupId);
            return idMap;
        } catch (Exception e) {
            System.out.println("Exception when adding echo:" + e);
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Splits on any of the delimiter characters; runs of delimiters give no empty items, since
     * StringTokenizer skips them.
     */
    private List getArrayList(String list, String delimitChar){
        ArrayList itemList = new ArrayList();
        StringTokenizer str = new StringTokenizer(list, delimitChar);
        while (str.hasMoreTokens()) {
            String token = str.nextToken();
            itemList.add(token);
        }
        return itemList;
    }
    /**
     * The name must resolve to a router, because getProperty is called on the returned map.
     */
    public static String getSourceIp(String name) throws Exception {
            Properties moprop = getMOProps(name);
            String ip = "";
            ip = moprop.getProperty("ipAddress");
            return ip;
    }
    /**
     * For each selected profile id, an existing association for the device reuses its criteria and
     * turns IPSLAMONITOR to "yes" if it was unset or "no". Without one, a new criteria with only
     * IPSLAMONITOR enabled is created and associated. The group is then added to the criteria's
     * rule list; a value other than yes or no adds nothing.
     */
    private void addNotificationProfile(String deviceName,String[] selectedProfileArr,Long probeGroupId) {
        try {
            // get the selected profile and associate.  
            if(selectedProfileArr != null) {
                for(int k=0;k<selectedProfileArr.length;k++){
                    String selProfile = selectedProfileArr[k];
                    // Each entry must be a numeric profile id; a parse failure ends the loop
                    // through the catch, skipping the remaining profiles.
                    com.adventnet.persistence.DataObject profileDO = getAssociatedProfileDO(Long.parseLong(selProfile), deviceName);
                    if(profileDO != null && (profileDO.getRow("ProfileAssociation") != null && !profileDO.getRow("ProfileAssociation").equals("null") ) ) {
                        Row row = profileDO.getRow("ProfileAssociation");
                        Long criteriaId = (Long) row.get("CRITERIAID");
                        com.adventnet.persistence.DataObject critDO = getCriteriaDO(criteriaId.intValue());
                        Row critRow = critDO.getRow("ProfileCriteria");
                        String ipslaCrit = (String) critRow.get("IPSLAMONITOR");
                        if (ipslaCrit == null || ipslaCrit.equals("no")) {
                            critRow.set("IPSLAMONITOR", "yes");
                            critDO.updateRow(critRow);
                            DataAccess.update(critDO);
                            addIPSLARuleList(criteriaId, probeGroupId);
                        } else if (ipslaCrit.equals("yes")) {
                            addIPSLARuleList(criteriaId, probeGroupId);
                        }
                    } else {
                        Properties critProps = new Properties();
                        critProps.setProperty("criteriaName", deviceName);
                        critProps.setProperty("devicemissespolls", "no");
                        critProps.setProperty("TRAP", "no");
                        critProps.setProperty("INTF", "no");
                        critProps.setProperty("SERVICE", "no");
                        critProps.setProperty("WINSERVICE", "no");
                        critProps.setProperty("EVENTLOG", "no");
                        critProps.setProperty("ADMONITOR", "no");
                        critProps.setProperty("EXCHANGEMONITOR", "no");
                        critProps.setProperty("MSSQLMONITOR", "no");
                        critProps.setProperty("ADSERVICE", "no");
                        critProps.setProperty("EXCHANGESERVICE", "no");
                        critProps.setProperty("PROCESSMONITOR", "no");
                        critProps.setProperty("MSSQLSERVICE", "no");
                        critProps.setProperty("THRESHOLD", "no");
                        critProps.setProperty("URL", "no");
                        critProps.setProperty("CLEAR", "no");
                        critProps.setProperty("IPSLAMONITOR", "yes");
                        critProps.setProperty("STATUSPOLL", "no");
                        critProps.setProperty("SYSLOG", "no");

                        // The new criteria is named after the device and has every other category
                        // set to "no".
                        int critId = addCriteria(critProps);
                        associateProfileToDevice(Long.parseLong(selProfile), critId, deviceName);
                        addIPSLARuleList(new Long(critId),probeGroupId);
                    }

                }
            }
        } catch(Exception e) {
            System.err.println(" Could not add notification profile for Ipsla monitors ");
            e.printStackTrace();
        }
    }
    /**
     * Links one criteria to one probe group; failures are printed and the caller goes on.
     */
    private void addIPSLARuleList(Long criteriaId, Long probegroup_id) {
        try {
            com.adventnet.persistence.DataObject ruleDO = new WritableDataObject();
            Row ipslaRuleRow = new Row("IPSLAMonitorRuleList");
            ipslaRuleRow.set("CRITERIAID", criteriaId);
            ipslaRuleRow.set("PROBEGROUP_ID", probegroup_id);
            ruleDO.addRow(ipslaRuleRow);
            DataAccess.add(ruleDO);
        } catch(Exception e) {
            System.out.println("Exception while adding ipsla rule list:" + e);
            e.printStackTrace();
        }
    }
    /**
     * Builds a Device with vendor 1 and model 104 from the target's host, port and two community
     * strings only, with a 35000 ms timeout on the credentials; a null host gives null.
     */
    public static Device constructDeviceObject(SnmpTarget target) throws Exception {
        int deviceVendor = 1;
        int deviceModel = 104;
        String ip = target.getTargetHost();
        Device deviceObj = null;
        if (ip != null) {
            target.getTimeout();
            int port = target.getTargetPort();
            String readCommunity = target.getCommunity();
            String writeCommunity = target.getWriteCommunity();
            deviceObj = new Device(ip, deviceVendor, deviceModel);
            SNMPCredentials sc = new SNMPCredentials(port, readCommunity, writeCommunity);
            sc.setTimeout(35000);
            deviceObj.setSNMPCredentials(sc);
        } else {
            System.err.println("Cannot get IP Address for the device");
        }

        return deviceObj;
    }    
    /**
     * "IP" in any case resolves by address, any other type including null by name or id. Returns
     * null when nothing is found or anything throws; the credentials get a 5000 ms timeout.
     */
    public static Device constructDeviceObject(String deviceName, String type) {
        Device deviceObj = null;
        try {
            int deviceVendor = 1;
            int deviceModel = 104;
            Properties snmpProperties = new Properties();
            if(type!=null && type.equalsIgnoreCase("IP")) {
                snmpProperties = getMOPropsFromIP(deviceName);
            } else {
                snmpProperties = getMOProps(deviceName);
            }
            if(snmpProperties != null && snmpProperties.size() > 0) {
                int timeout = 5;
                int port = Integer.parseInt(snmpProperties.getProperty("snmpport"));
                String readCommunity = snmpProperties.getProperty("community");
                String writeCommunity = snmpProperties.getProperty("writeCommunity");
                String ipAddr = snmpProperties.getProperty("ipAddress");
                deviceObj = new Device(ipAddr, deviceVendor, deviceModel);
                SNMPCredentials sc = new SNMPCredentials(port, readCommunity, writeCommunity);
                sc.setTimeout(timeout * 1000);
                deviceObj.setSNMPCredentials(sc);
            } else {
                System.err.println("Cannot get IP Address for the device");
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
        return deviceObj;
    }
    /**
     * Uses a null type, so deviceName is treated as a name or id.
     */
    public static Device constructDeviceObject(String deviceName) throws Exception {
        return constructDeviceObject(deviceName,null);
    }        
    /**
     * Maps never, immediate, consecutive, xOfy and average to 1 through 5; anything else gives 0.
     */
    private int getThresholdType(String thresholdType){
        int thdTypeValue = 0;
        if(thresholdType.equals("never")){
            thdTypeValue = 1;
        }else if(thresholdType.equals("immediate")){
             thdTypeValue = 2;
         }else if(thresholdType.equals("consecutive")){
              thdTypeValue = 3;
          }else if(thresholdType.equals("xOfy")){
                thdTypeValue = 4;
             }else if(thresholdType.equals("average")){
                   thdTypeValue = 5;
               }
        return thdTypeValue;
    }
    /**
     * Text form of the same mapping; an unknown type returns "never", which is not a number.
     */
    public static String getThresholdTypeValue(String thresholdType){
        String thdTypeValue = "never";
        if(thresholdType.equals("never")){
            thdTypeValue = "1";
        }else if(thresholdType.equals("immediate")){
             thdTypeValue = "2";
         }else if(thresholdType.equals("consecutive")){
              thdTypeValue = "3";
          }else if(thresholdType.equals("xOfy")){
                thdTypeValue = "4";
             }else if(thresholdType.equals("average")){
                  thdTypeValue = "5";
                   }
        return thdTypeValue;
    }
    /**
     * Inserts an empty ProbeId row and returns the PROBE_ID the database fills in, read from the
     * DataObject that add returns.
     */
    public static Long populateProbeId() throws DataAccessException {
        com.adventnet.persistence.DataObject probeIdDo = new WritableDataObject();
        Row probeIdRow = new Row("ProbeId");
        probeIdDo.addRow(probeIdRow);
        probeIdDo = DataAccess.add(probeIdDo);
        probeIdRow = probeIdDo.getFirstRow("ProbeId");
        return (Long)probeIdRow.get("PROBE_ID");
    }
    /**
     * Same pattern on ProbeGroupId; every call uses up a new group id.
     */
    public Long populateGroupId() throws DataAccessException {
        com.adventnet.persistence.DataObject probeIdDo = new WritableDataObject();
        Row probeIdRow = new Row("ProbeGroupId");
        probeIdDo.addRow(probeIdRow);
        probeIdDo = DataAccess.add(probeIdDo);
        probeIdRow = probeIdDo.getFirstRow("ProbeGroupId");
        return (Long)probeIdRow.get("PROBEGROUP_ID");
    }
    /**
     * Inserts a named TargetGroupId row and returns its generated id; addCollectorDetails checks
     * that the name is new before calling.
     */
    public Long populateTargetGroupId(String targetListName) throws DataAccessException {
        com.adventnet.persistence.DataObject targetGroupDO = new WritableDataObject();
        Row targetGroupId = new Row("TargetGroupId");
        targetGroupId.set("TARGETGROUP_NAME",targetListName);
        targetGroupDO.addRow(targetGroupId);
        targetGroupDO = DataAccess.add(targetGroupDO);
        targetGroupId = targetGroupDO.getFirstRow("TargetGroupId");
        return (Long)targetGroupId.get("TARGETGROUP_ID");
    }
    /**
     * Keeps the first occurrence of each non-null, non-empty string in input order, so ["a", "",
     * "b", "a", null] gives ["a", "b"]. Elements must be Strings or the cast throws.
     */
    public static ArrayList getDistinctElementList(ArrayList duplicateList){
        ArrayList distinctList = new ArrayList();
        int size = duplicateList.size();
        for(int i=0;i < size;i++){
            String element = (String)duplicateList.get(i);
            if(element != null && (!distinctList.contains(element))){
                if(!element.equals("")){
                    distinctList.add(element);
                }
            }
        }
        return distinctList;
    }
    /**
     * Exact match on TARGETNAME; an empty result means the target is new.
     */
    public static com.adventnet.persistence.DataObject getTargetDetails(String targetIp) throws DataAccessException {
        SelectQuery srcSQ = new SelectQueryImpl(new Table("Target"));
        srcSQ.addSelectColumn(new Column("Target", "TARGET_ID"));
        srcSQ.addSelectColumn(new Column("Target", "TARGETTYPE_ID"));
        srcSQ.addSelectColumn(new Column("Target", "TARGETNAME"));
        Criteria srcCriteria = new Criteria(new Column("Target", "TARGETNAME"), targetIp,0);
        srcSQ.setCriteria(srcCriteria);
        return DataAccess.get(srcSQ);
    }    
    /**
     * LIKE treats % and _ in the name as wildcards, so "mon%" also matches an existing "monitor1".
     */
    public boolean doesCollectorExist(String name) throws DataAccessException{
        // escape quotes so the name cannot break out of the SQL literal
        String safeName = name == null ? null : name.replace("'", "''");
        String str = "select COLLECTORNAME from Collector where COLLECTORNAME like '"+safeName+"';";
        List list = IPSLADBUtil.executeQuery(str);
        if(list.size() > 0){
        return true;
        }
        return false;
    }
    /**
     * Returns the source display name and target name of an echo probe, taken from the first
     * joined row.
     */
    public static Properties getSourceAndTargetDetails(Long probeId) throws DataAccessException{
        Vector monitorProps = new Vector();
        SelectQuery colSQ = new SelectQueryImpl(new Table("Collector"));
        colSQ.addSelectColumn(new Column("Collector","*"));
        colSQ.addSelectColumn(new Column("IpEcho", "*"));
        colSQ.addSelectColumn(new Column("Source","*"));
        colSQ.addSelectColumn(new Column("Target","*"));
        colSQ.addSelectColumn(new Column("NetFlow_Router", "*"));
        Criteria colCriteria = new Criteria(new Column("IpEcho","PROBE_ID"),probeId, 0);
        colSQ.setCriteria(colCriteria);
        colSQ.addJoin(new Join("Collector","Source",new String[] {"SOURCE_ID"}, new String[] {"SOURCE_ID" },2));
        colSQ.addJoin(new Join("Collector", "ProbeGroup",new String[] {"PROBEGROUP_ID" }, new String[] { "PROBEGROUP_ID" },2));
        colSQ.addJoin(new Join("ProbeGroup","IpEcho",new String[] {"PROBE_ID"}, new String[] {"PROBE_ID" },2));
        colSQ.addJoin(new Join("IpEcho","Target",new String[] {"TARGET_ID" }, new String[] { "TARGET_ID" },2));
        colSQ.addJoin(new Join("Source", "NetFlow_Router", new String[] {"SRC_ROUTER_ID" }, new String[] { "ROUTER_ID" },2));
        com.adventnet.persistence.DataObject colDo = DataAccess.get(colSQ);
        String sourceName = (String)colDo.getFirstValue("NetFlow_Router", "ROUTER_DISPLAYNAME");
        String targetName =  (String)colDo.getFirstValue("Target", "TARGETNAME");
        Properties props = new Properties();
        props.put("SOURCENAME",sourceName);
        props.put("TARGETNAME",targetName);
       return props;
    }

    /**
     * Lists every echo monitor on a router with its name, poll interval, protocol SNMP, probe id
     * and a graph link. Collector and IpEcho rows are read in step, so both iterators must yield
     * the same number of rows in matching order.
     */
    public static Vector getIPSLAMonitorProps(String moName) throws DataAccessException {
        Vector monitorProps = new Vector();
        SelectQuery colSQ = new SelectQueryImpl(new Table("Collector"));
        colSQ.addSelectColumn(new Column("Collector", "*"));
        colSQ.addSelectColumn(new Column("IpEcho", "*"));
        colSQ.addSelectColumn(new Column("Source", "*"));
        colSQ.addSelectColumn(new Column("NetFlow_Router", "*"));
        Criteria colCriteria = new Criteria(new Column("NetFlow_Router",
                "ROUTER_DISPLAYNAME"), moName, 0);
        colSQ.setCriteria(colCriteria);
        colSQ.addJoin(new Join("Collector", "Source",
                new String[] { "SOURCE_ID" }, new String[] { "SOURCE_ID" },
                2));
        colSQ.addJoin(new Join("Collector", "ProbeGroup",
                new String[] { "PROBEGROUP_ID" },
                new String[] { "PROBEGROUP_ID" }, 2));
        colSQ.addJoin(new Join("ProbeGroup", "IpEcho",
                new String[] { "PROBE_ID" },
                new String[] { "PROBE_ID" }, 2));
        colSQ.addJoin(new Join("Source", "NetFlow_Router",
                new String[] { "SRC_ROUTER_ID" },
                new String[] { "ROUTER_ID" }, 2));
        com.adventnet.persistence.DataObject colDo = DataAccess.get(colSQ);
        Iterator it = colDo.getRows("Collector");
        Iterator ipEchoIterator = colDo.getRows("IpEcho");
        Row temp;
        Row ipEchoRow;
        while (it.hasNext()) {
            temp = (Row) it.next();
            ipEchoRow = (Row) ipEchoIterator.next();
            String monitorName = (String) temp.get("COLLECTORNAME");
            Integer pollInterval = (Integer) temp.get("POLLINTERVAL");
            java.lang.Long probeId = (java.lang.Long) ipEchoRow.get("PROBE_ID");
            Properties tempProp = new Properties();
            tempProp.put("collectorName", monitorName);
            tempProp.put("pollInterval", pollInterval.toString());
            tempProp.put("protocol", "SNMP");
            tempProp.put("ProbeId", probeId);
            // Both names go through escapeJsString before entering the quoted javascript string.
            String monitorLink = "javascript:NewWindow('/devices/ipslaGraph.do?" +
                "collectorName=" + escapeJsString(monitorName) + "&" + "probeId=" + probeId.toString() +
                "&deviceName="+escapeJsString(moName)+"&pollInterval=" + //NO I18N
                pollInterval.toString() + "','ipslaGraph',1000,660,'yes','center')";
            tempProp.put("link", monitorLink);
            monitorProps.addElement(tempProp);
        }
        return monitorProps;
    }
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    /**
     * Reads OID "1.5.0", writes the same value back and returns the error code of that write; a
     * null read returns 0 without writing. Resources are released in every case, and exceptions
     * are rethrown after printing.
     */
    public static int checkSnmp(String ip,String community,int port,String writeCommunity) throws Exception {
        SnmpTarget newTarget = new SnmpTarget();
        NetFlowUtil.getInstance().addnewmibs(newTarget);
        try{
        newTarget.setTimeout(5);
        newTarget.setAttemptPartial(true);
        newTarget.setTargetHost(ip);
        newTarget.setCommunity(community);
        newTarget.setWriteCommunity(writeCommunity);
        newTarget.setSnmpOID(new SnmpOID("1.5.0"));
        newTarget.setTargetPort(port);
        String sysName=newTarget.snmpGet();
        if(sysName == null)
            return 0;
        newTarget.snmpSet(sysName);        
        int error = newTarget.getErrorCode();
        return error;
        }catch(Exception ex){
            System.out.println("Source device: "+ip);
            ex.printStackTrace();
            throw ex;
        }finally{
        newTarget.releaseResources();
        }
    }
    /**
     * Any parse failure, null included, returns the default wrapped in an Integer.
     */
    private static Integer getIntegerObj(String str,int default_value){
        try {
        return new Integer(str);
        }catch(Exception e){
            return new Integer(default_value);
        }
    }
    private static int getInteger(String str,int default_value){
        try{
        return new Integer(str).intValue();
        }catch(Exception e){
        return default_value;
        }
    }
    private static int getInteger(Integer intgr){
        return intgr.intValue();
    }

    /**
     * The profile id is compared as text against PROFILEID together with the agent name; a query
     * failure returns null.
     */
    public com.adventnet.persistence.DataObject getAssociatedProfileDO(long profileID,String deviceName) {
        try {
            Criteria idCriteria = new Criteria(new Column("ProfileAssociation", "PROFILEID"), profileID+"", 0);
            Criteria idCriteria2 = new Criteria(new Column("ProfileAssociation", "AGENT"), deviceName, 0);
		    return DataAccess.get("ProfileAssociation",idCriteria.and(idCriteria2));
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    public com.adventnet.persistence.DataObject getCriteriaDO(int criteriaID) {
        return getDataObject("ProfileCriteria", "CRITERIAID",criteriaID);
    }	   
    /**
     * Single-column equality lookup with id turned into text; null on failure.
     */
    public com.adventnet.persistence.DataObject getDataObject(String tableName, String columnName, int id) {
        try {
            Criteria idCriteria = new Criteria(new Column(tableName, columnName), id+"", 0);
		    return DataAccess.get(tableName,idCriteria);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Creates a criteria row from the properties, adding rule rows from selectIpslaMons when
     * IPSLAMONITOR is set, and returns the generated CRITERIAID; any failure returns -1.
     */
    public int addCriteria(Properties prop) {
        boolean flag = true;
        try {
            com.adventnet.persistence.DataObject data = DataAccess.constructDataObject();
            Row row = new Row("ProfileCriteria");
            row.set("CRITERIANAME", prop.getProperty("criteriaName"));
            prop.getProperty("STATUSPOLL");
            if(prop.getProperty("IPSLAMONITOR")!=null){
                row.set("IPSLAMONITOR", prop.getProperty("IPSLAMONITOR"));
                // selectIpslaMons must be a String array when present; each entry becomes one rule
                // row.
                String[] rules = ((String[])prop.get("selectIpslaMons"));
                if(rules!=null && rules.length>0){
                    addRulesToCriteria(data, row, rules, "IPSLAMonitorRuleList", "PROBEGROUP_ID");
                }
            }else{
                 row.set("IPSLAMONITOR", "no");
            }
            data.addRow(row);
            com.adventnet.persistence.DataObject retDO =  DataAccess.add(data);
            Row crRow = retDO.getRow("ProfileCriteria");
            return Integer.parseInt(crRow.get("CRITERIAID")+"");
        }catch(Exception e){
            flag = false;
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * One row per rule in tableName, carrying the criteria id from row and the rule in column
     * rowName; a failed addRow is printed and the remaining rules still go in.
     */
    public void addRulesToCriteria(com.adventnet.persistence.DataObject data,Row row,String[] supportedRules,String tableName,String rowName) {
        for(int i=0;i < supportedRules.length;i++){
            String name = supportedRules[i];
            Row row1 = new Row(tableName);
            row1.set("CRITERIAID", row.get("CRITERIAID"));
            row1.set(rowName,name);
            try{
            data.addRow(row1);
            }catch(Exception en){
                en.printStackTrace();
            }
        }
    }
    /**
     * Returns true only after the association row is added; errors print and return false.
     */
    public boolean associateProfileToDevice(long profileId,int  criteriaId,String deviceName) {
    boolean flag = false;
    try {
            com.adventnet.persistence.DataObject data = DataAccess.constructDataObject();
            Row row = new Row("ProfileAssociation");
            row.set("PROFILEID", new Long(profileId));
            row.set("CRITERIAID", new Long(criteriaId));
            row.set("AGENT", deviceName);
            data.addRow(row);
            DataAccess.add(data);
            flag = true;
        }catch(Exception e){
            System.out.println("Exception while associating profile to device "+deviceName+"  : "+e);
        }
        return flag;
    }
    public boolean checkProfile(long profileId,String deviceName) {
        boolean flag = false;
        return flag;
    }
    /**
     * Overwrites the existing association for this profile and device with the new criteria id;
     * without an existing association the method ends in false.
     */
    public boolean updateAssociatedProfileToDevice(long profileId,int  criteriaId,String deviceName ) {
        boolean flag = false;
     try {
            com.adventnet.persistence.DataObject data = getAssociatedProfileDO(profileId,deviceName);
            Row row = data.getRow("ProfileAssociation");
            row.set("PROFILEID", new Long(profileId));
            row.set("CRITERIAID", new Long(criteriaId));
            row.set("AGENT", deviceName);
            data.updateRow(row);
            DataAccess.update(data);
            flag = true;
        }catch(Exception e){
            System.out.println("Exception while updating profile to device "+deviceName+"  : "+e);
        }
        return flag;
    }
    /**
     * Returns max(ID) + 1 from PolledData. On an empty table MAX is SQL NULL, which getLong reads
     * as 0, giving 1; a failed query returns 0.
     */
    private long getPollID() {
        long pollID = 0;
       Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            String query = "select max(ID) from PolledData";
            rs = stmt.executeQuery(query);
            while (rs.next()){
            pollID = rs.getLong(1)+1;
            }
        } catch (Exception ee) {
          ee.printStackTrace();
        }
        finally {
                try {
                        if(rs != null) {
                                rs.close();
                        }
                        if(stmt != null) {
                                stmt.close();
                        }
                        if(conn != null) {
                                conn.close();
                        }
                }catch (Exception e){
                        e.printStackTrace();
                }        
        }
        return pollID;
    }
    /**
     * Matches the given text against Collector.PROBEGROUP_ID, then resolves each source's router
     * display name through getMOProps; the last source found wins. Returns empty Properties when
     * nothing matches, and null when getMOProps finds no router.
     */
    public static Properties getMOPropsForProbe(String probeId){
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        Statement stmt1 = null;
        Properties prop = new Properties();
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();
            // escape quotes so the id cannot break out of the SQL literal
            String safeProbeId = probeId == null ? null : probeId.replace("'", "''");
            String query = "select SOURCE_ID from Collector where PROBEGROUP_ID = '" + safeProbeId + "'";
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                Long sourceID = rs.getLong(1);
            String query1 = "select NetFlow_Router.ROUTER_DISPLAYNAME from NetFlow_Router, Source where NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID and SOURCE_ID = '"+sourceID+"'";
            rs1 = stmt1.executeQuery(query1);
            while(rs1.next()){
            String sourceName = rs1.getString(1);
            prop = getMOProps(sourceName);
            }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (rs1 != null) {
                    rs1.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return prop;
    }
    /**
     * True when the IOSVERSION text has major above 12, or major 12 with minor 3 or more:
     * "12.4(15)T1" and "15.0(1)M" pass, "12.2(33)SB" fails. Text without a dot or parenthesis, an
     * empty map or a failed query gives false.
     */
    public static boolean isIPSLAEnabledRouter(SnmpTarget target){
        Map srcMap = getSourceDetails(target);
        boolean isIPSLAEnabled = false;
        try{
            if(srcMap != null && !srcMap.isEmpty()){
             String version =  srcMap.get("IOSVERSION").toString();
            int majorVersion = Integer.parseInt(version.substring(0, version.indexOf(".")));
            int minorVersion = Integer.parseInt(version.substring(version.indexOf(".")+1, version.indexOf("(")));
            if((majorVersion >= 12 && minorVersion >= 3) || (majorVersion > 12)){
                isIPSLAEnabled = true;
            }else{
                isIPSLAEnabled = false;
            }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return isIPSLAEnabled;
    }
    /**
     * Sends the operation's reaction triggers in their own request. On status 1 the trigger at the
     * error index is removed and the rest are sent once more, then the removed trigger is put back
     * at the same position, so the bean's list ends unchanged. Returns the last result, or null if
     * anything threw.
     */
    private ConfigResult configureReactionTriggers( IpslaUDPEchoBean bean, Device device){
        ConfigResult reactResult= null;
        try{
          ArrayList reactionList = bean.getReactionTriggers();
          IpslaReactionBeanHolder reactBean = new IpslaReactionBeanHolder();
          reactBean.setReactionTriggers(reactionList);
          reactBean.setOperationId(bean.getOperationId());
          reactResult = MediationAPI.configureAccessPoint(device, reactBean); 
          if( reactResult.getStatus() == 1 ){
              int errorIndex = getErrorIndex(reactResult);
              // An error index of -1 or beyond the list skips the retry and returns the failed
              // result.
              if( errorIndex != -1 && errorIndex < reactionList.size() ){
                  IpslaReactionConfigBean reacBean =  (IpslaReactionConfigBean)reactionList.remove(errorIndex);
                  reactBean.setReactionTriggers(reactionList);
                  reactResult = MediationAPI.configureAccessPoint(device, reactBean);
                  reactionList.add(errorIndex, reacBean);
              }
          }
        }catch(Exception e){
            System.err.println("Error: problem while configuring reaction triggers in the device.");
            e.printStackTrace();
        }
        return reactResult;
    }
    /**
     * Returns the index field of the first list entry with a root cause other than -1, in
     * insertion order; single CmdResult values are not examined and no error gives -1. The caller
     * uses this index as a list position.
     */
    private int getErrorIndex( ConfigResult result ){
        int Index = -1;
        String key = null;
        int rootCauseId = -1;
        String name = null;
        List tempList = null;
        LinkedHashMap commandAttr = result.getAttributeResult();
        Iterator iterator = commandAttr.keySet().iterator();
        Object obj;
        while(iterator.hasNext()){
            key = (String) iterator.next();
            obj = commandAttr.get(key);
            if(obj instanceof List){
                tempList = (ArrayList)obj;
                int listSize = tempList.size();
                for(int j=0 ; j < listSize; j++){
                    rootCauseId = ((CmdResult)tempList.get(j)).getRootCauseID();
                    name = ((CmdResult)tempList.get(j)).getId();
                    Index = ((CmdResult)tempList.get(j)).getIndex();
                    if(rootCauseId != -1){
                        return Index;            
                    }
                }
            }
            
        }
        return -1;
    }
    public static boolean isIpAddress(String sip) {
      try{
      String[] parts = sip.split("\\.");
      if (parts.length < 4) {
        return false;
      }
      for (String s : parts) {
        int i = Integer.parseInt(s);
        if ((i < 0) || (i > 255)) {
          return false;
        }
      }
      return true;
        }catch(Exception ee){
        return false;
       }
    }
    /**
     * True only for text that parses as an int, so "12" is true while "2147483648", "1.5" and null
     * are false.
     */
    public static boolean isInteger(String name){
        try{
          int temp= Integer.parseInt(name);          
        }catch(Exception ee){
            return false;
        }
        return true;
    }
   /**
    * A map holding a single name and its OID.
    */
   public static HashMap getJitterErrorOIDMap() 
   {
      HashMap errorMap = new HashMap();
      errorMap.put("rttMonLatestJitterOperSense",".1.3.6.1.4.1.9.9.42.1.5.2.1.31");
      return errorMap;
   }
}
