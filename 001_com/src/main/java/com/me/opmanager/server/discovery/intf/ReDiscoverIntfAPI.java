/*
 * Rediscovers the interfaces of one device, named in the constructor, and applies the results to
 * topology and the database. RediscoverInterfaces returns one Properties per interface, and each
 * entry's ifStatusFlag selects the action: 1 checks severity, 2 deletes, 3 or 4 adds, and 5
 * updates. doRediscover applies only adds, updatedetails applies only updates, and addIntfDetails
 * applies every flag. Updated interfaces with a positive IFSPEEDIN are collected by moid and
 * passed to IntfDataPollHandler.updateIdleIntfs in a single call. After a successful add, when
 * leeEnabled is set, one IntfStats poll is registered for the device unless one already exists.
 */
package com.me.opmanager.server.discovery.intf;

import com.adventnet.me.opmanager.server.InterfaceConstants;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataPollHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfTemplatesDBUtil;
import com.adventnet.me.opmanager.server.util.InterfaceHandlingDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PollMgr;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ReDiscoverIntfAPI implements InterfaceConstants {
    
    /**
     * Resolved once in the constructor and reused by every call; the casts to OpManagerObject
     * below require the device to be of that type.
     */
    final ManagedObject moName ;
    final TopoAPI tApi = NmsWrapperUtil.getTopoAPI();
    
    public ReDiscoverIntfAPI(String deviceName) throws Exception {
        moName = tApi.getByName(deviceName);
    }
    /**
     * Runs a full rediscovery but applies only additions, since addToDB ignores every flag other
     * than 3 and 4.
     */
    public void doRediscover() {
       TreeMap interfaceProps = com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().rediscoveryForInterfacesOrPorts(moName.getName(),tApi);
       addToDB(interfaceProps);
    }
    
    /**
     * Returns the rediscovery result without applying it; the overload below also passes intfList
     * to RediscoverInterfaces.
     */
    public Map getAllInterfacesFromDevice() {
       return com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().rediscoveryForInterfacesOrPorts(moName.getName(),tApi);
    }
    public Map getAllInterfacesFromDevice(List intfList) {
       return com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().rediscoveryForInterfacesOrPorts(moName.getName(),tApi,intfList);
    }
    
    /**
     * Applies only flag-5 entries and passes interfacesettings to each update; entries with any
     * other flag are skipped.
     */
    public void updatedetails(List intfProps, HashMap<String,String> interfacesettings){
        try{
        Map<Long, String> idleIntfMap = new HashMap<Long, String>();
        for(Object prop : intfProps){
            Properties ifProps = (Properties)prop;
            // ifStatusFlag must be present and numeric. Otherwise the exception ends the loop, and
            // interfaces already updated stay updated.
            int status = Integer.parseInt(ifProps.getProperty("ifStatusFlag"));
            String interfacemanaged = ifProps.getProperty("managed");
            
            // A flag-5 sub-interface is updated only when SUBINTERFACE updates are enabled, and
            // managed is not checked. Any other flag-5 entry needs managed equal to true.
            // isSubInterface must be present, or this line throws.
            if(status==5 && (ifProps.getProperty("isSubInterface").equalsIgnoreCase("true")) && (com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().isUpdateEnabled("SUBINTERFACE")))
            {
                    com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().updateThisInterface(ifProps, tApi, (com.adventnet.me.opmanager.topodb.OpManagerObject) moName,interfacesettings);
                    // A missing IFSPEEDIN counts as 0 and leaves the interface out of the idle
                    // map; otherwise moid must parse as a long.
                    long ifspeedin = Long.parseLong(ifProps.getProperty("IFSPEEDIN", "0"));
                    if (ifspeedin > 0) {
                        long moid = Long.parseLong(ifProps.getProperty("moid"));
                        String intfName = ifProps.getProperty("INTERFACENAME");
                        idleIntfMap.put(moid, intfName);
                    }
            }
            else if (status == 5 && interfacemanaged!= null && interfacemanaged.equalsIgnoreCase("true")){ //No I18N
                com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().updateThisInterface(ifProps, tApi,(com.adventnet.me.opmanager.topodb.OpManagerObject) moName,interfacesettings);
                long ifspeedin = Long.parseLong(ifProps.getProperty("IFSPEEDIN","0"));
                if(ifspeedin > 0) {
                    long moid = Long.parseLong(ifProps.getProperty("moid"));
                    String intfName = ifProps.getProperty("INTERFACENAME");
                    idleIntfMap.put(moid, intfName);
                }
            }
    }
        // One batched call after the loop, skipped when no interface qualified.
        if(!idleIntfMap.isEmpty()) {
            IntfDataPollHandler.getInstance().updateIdleIntfs(idleIntfMap);
        }
}
catch(Exception e){
    e.printStackTrace();
} 
            
    }
    
    /**
     * Returns true when any addThisToDB call reported the limit as exceeded. isAdded separately
     * records whether any add went through.
     */
    public boolean addIntfDetails(Map intfProps) { 
        boolean isAdded = false;
        boolean isExceeded = false;
        boolean limitExceeded = false;
        try{
        Map<Long, String> idleIntfMap = new HashMap<Long, String>();
        for(Object prop : intfProps.values()){
            Properties ifProps = (Properties)prop;
            int status = Integer.parseInt(ifProps.getProperty("ifStatusFlag"));
            switch(status){
               case 1   :   // Update severity
                    // AdminStatus and OperStatus are parsed as ints, so both must be present for a
                    // flag-1 entry.
                    IntfTemplatesDBUtil.getInstance().checkAndUpdateSeverity(tApi, ifProps.getProperty("INTERFACENAME"),  Integer.parseInt(ifProps.getProperty("AdminStatus")),  Integer.parseInt(ifProps.getProperty("OperStatus")));
                   break;
                                                
                case 2  :   // DeleteIt
                    // If the interface exists in topology, the device and global interface counts
                    // are decremented around deleteObject. Otherwise only the deleted-interfaces
                    // table is updated by name.
                    ManagedObject intfObj =  tApi.getByName(ifProps.getProperty("INTERFACENAME"));
                    if (intfObj != null ){
                        InterfaceHandlingDBUtil.decrementDevIntfCount(moName.getName());
                        tApi.deleteObject(intfObj, false, false);
                        InterfaceHandlingDBUtil.decrementIntfCount();
                    }
                    else{
                        InterfaceHandlingDBUtil.getInstance().checkAndUpdateDeletedInterfacesTable(ifProps.getProperty("INTERFACENAME"));
                    }   break;
                    
                case 3  : // Add to DB
                    // A true result means the limit blocked this add; later entries are still
                    // tried, so a single call can both add and exceed.
                    limitExceeded = com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().addThisToDB(ifProps, tApi, (OpManagerObject) moName);
                    if (limitExceeded) isExceeded = true;
                    else isAdded = true;
                    break;
                    
                case 4  :  // Add to DB
                    limitExceeded = com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().addThisToDB(ifProps, tApi, (OpManagerObject) moName);
                    if (limitExceeded) isExceeded = true;
                    else isAdded = true;
                    break;
                case 5  :  // Update
                    // Unlike updatedetails, this update passes no interfacesettings and applies no
                    // managed or sub-interface check.
                    com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().updateThisInterface(ifProps, tApi, (OpManagerObject) moName);
                    long ifspeedin = Long.parseLong(ifProps.getProperty("IFSPEEDIN", "0"));
                    if(ifspeedin > 0) {
                        long moid = Long.parseLong(ifProps.getProperty("moid"));
                        String intfName = ifProps.getProperty("INTERFACENAME");
                        idleIntfMap.put(moid, intfName);
                    }
                    break;
            }
        }
        if(!idleIntfMap.isEmpty()) {
            IntfDataPollHandler.getInstance().updateIdleIntfs(idleIntfMap);
        }
}
catch(Exception e){
    e.printStackTrace();
}
        if(NmsUtil.leeEnabled && isAdded){
            checkAndAddIntfPD((OpManagerObject)moName);
        }
        return isExceeded;
    }
    
    /**
     * Builds one inactive IntfStats PolledData for the device and registers it through PollAPI. It
     * copies the device's SNMP community, port, version, user, context, timeout, retries, poll
     * interval, DNS name and failure threshold.
     */
    private void checkAndAddIntfPD(OpManagerObject opmObj)
    {
        try
        {
            // Checked first, so repeated adds on the same device register only one INTF poll.
            if (isIntfPDExists(opmObj.getName())) {
                return;
            }
            PolledData pd = new PolledData();
            pd.setName("IntfStats");
            pd.setId(PollMgr.getNextPollId());
            pd.setAgent(opmObj.getName());
            pd.setCommunity(opmObj.getCommunity());
            pd.setPeriod(opmObj.getPollInterval());
            pd.setActive(false);
            pd.setOid(new StringBuilder().append("2.2.").append("1.10").toString());
            pd.setSave(false);
            pd.setPort(opmObj.getSnmpport());
            pd.setWebNMS("NULL");
            pd.setTimeVal(System.currentTimeMillis());
            pd.setPolicyName("IntfTemplate_InterfaceTraffic"); //NO I18N
            pd.setDnsName(opmObj.getDnsName());
            pd.setStatsDataTableName("");
            pd.setFailureThreshold(opmObj.getFailureThreshold());
            pd.setOwnerName("NULL");
            pd.setParentObj(opmObj.getName());
            pd.setProtocol("INTF");//NO I18N
            pd.setSnmpVersion(opmObj.getVersion());
            pd.setUserName(opmObj.getUserName());
            pd.setContextName(opmObj.getContextName());
            pd.setSnmpTimeout(opmObj.getSnmpTimeout());
            pd.setSnmpRetries(opmObj.getSnmpRetries());
            PollAPI pollAPI = (PollAPI)NmsUtil.getAPI("PollAPI");
            pollAPI.addPoll(pd);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Counts PolledData rows with this agent and protocol INTF. A failure or an empty result also
     * returns true, so checkAndAddIntfPD then adds nothing.
     */
    private boolean isIntfPDExists(String moName) {
        ResultSet rs = null;
        try {
            // escape single quotes so the name cannot break out of the SQL literal
            String agent = moName == null ? null : moName.replace("'", "''");
            // A null name becomes the literal text null inside the quoted value.
            String qry="Select count(ID) from Polleddata where AGENT='"+agent+"' and PROTOCOL='INTF'";
            rs=NmsUtil.relapi.query(qry);
            if(rs.next()){
                return (rs.getInt(1)>0)?true:false;
            }
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Closing is done in finally so the result set is released on every return path.
            try {
                if(rs!=null) {
                    rs.close();
                }
            } catch(Exception x) {
                x.printStackTrace();
            }
        }
        return true;
    }
    /**
     * Each entry has its own try, so a bad flag on one interface does not stop the rest; the limit
     * result from addThisToDB is not used here.
     */
    private void addToDB(TreeMap interfaceProps)
    {
        if(interfaceProps==null || interfaceProps.isEmpty())
        {
            return;
        }
        Iterator itr = interfaceProps.values().iterator();
        while(itr.hasNext())
        {
            try
            {
                Properties intfProp = (Properties)itr.next();
                int status = Integer.parseInt(intfProp.getProperty("ifStatusFlag")); //NO I18N
                if(status == 3 || status ==4)
                {
                    com.adventnet.me.opmanager.server.wan.RediscoverInterfaces.getInstance().addThisToDB(intfProp, tApi, (OpManagerObject) moName);
                }
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
        }
    }
}
