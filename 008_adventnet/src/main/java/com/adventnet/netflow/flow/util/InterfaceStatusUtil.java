/*
 * Polls every router's interfaces held by NetFlowUtil and turns flow silence, SNMP link state and
 * stored status into link-down and no-flows e-mail alerts. run polls each managed interface whose
 * last flow is older than interval over SNMP and records the result; other interfaces are checked
 * against their stored status to detect recovery or lost flows. Pending alerts live in two
 * per-instance hashtables keyed by interface ID, so the same instance must be run repeatedly for
 * state to carry over. When a run sets doSend, downalertMail reads the alert profile, mails each
 * pending entry and advances its state.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.utils.Snmpv3Credential;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Values in both tables move through states: true means an alert is due and false means it was
 * mailed. upmail or flows means a recovery notice is due, and the entry is removed after that
 * notice.
 */
public class InterfaceStatusUtil implements Runnable{

    /**
     * 600000 ms, ten minutes without a flow before an interface is polled.
     */
    private final long interval= 600000;
    private Hashtable linkdownHash = new Hashtable(); // to store the link down interfaces
    private Hashtable noFlowsHash = new Hashtable(); // to store the non flow receiving interfaces.
    /**
     * This is static, so it is shared by every instance. run clears it when mailing, and it is set
     * again if the alert profile cannot be read, so the next run tries again.
     */
    public static boolean doSend = false;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    public void run(){
        NetFlowUtil nfUtil=NetFlowUtil.getInstance();
        Hashtable routerHash=nfUtil.getRouterHash();
        Hashtable ifStatusHash =nfUtil.getIfStatusHash(); 
        long currentTime=System.currentTimeMillis();
        Enumeration e=routerHash.elements();
        while(e.hasMoreElements()){
            Router router=(Router)e.nextElement();
            String snmpComm=router.community;
            int port=router.snmpPort;
            Snmpv3Credential v3Credential=router.v3Credential;
            Enumeration idHash=router.ifHash.keys();
            while(idHash.hasMoreElements()){
                // res holds the SNMP result, 2 meaning down here and 3 meaning unknown, and
                // updateInterfaceStatus stores it.
                int res=0;
                Integer interfaceIndex=(Integer)idHash.nextElement();
                if(interfaceIndex.intValue()==0){continue;} // interface index 0 is not checked
                Integer ifID=(Integer)router.ifHash.get(interfaceIndex);
                long lastContactTime=nfUtil.getInterfaceLastContactTime(ifID);
                int manage_state = nfUtil.getInterfaceState(ifID);
                int manage_status = nfUtil.getInterfaceStatus(ifID);
                if ((manage_state == 0) && (lastContactTime<=(currentTime-interval))){// managed interface with no flows received for the 10 min interval
                    if(router.snmpSupported){
                        res=checkInterfaceStatus(router.ipAddress,interfaceIndex,snmpComm,port,v3Credential);
                    }else{
                        // A router without SNMP support gets the unknown status 3 without being
                        // polled.
                        res=3;
                    }
                    // Alerts are tracked only while NetFlowUtil.LINK_DOWN_ALERT is 0. An interface
                    // already in the table, pending or mailed, is not added again, so one outage
                    // gives one mail.
                    if((NetFlowUtil.LINK_DOWN_ALERT == 0) &&(res==2) && !linkdownHash.containsKey(ifID)){ // for down interface

                        linkdownHash.put(ifID,"true");
                        doSend=true;

                    }

                    nfUtil.updateInterfaceStatus(ifID,res,currentTime);
                }else// flows received recently or interface not managed
                {
                  // Status 0 means up. A link-down entry in any state, even one not yet mailed,
                  // becomes upmail, and a no-flows entry becomes flows, so a recovery notice goes
                  // out.
                  if(manage_status == 0)//up
                  {
                    if(NetFlowUtil.LINK_DOWN_ALERT == 0) //to check interfaces down alert
                    {
                      if(linkdownHash.containsKey(ifID) && (manage_state == 0))
                      {
                        linkdownHash.put(ifID,"upmail");
                        doSend=true;
                      }
                    }
                    if((NetFlowUtil.LINK_DOWN_ALERT == 0) && (NetFlowUtil.NO_FLOWS_ALERT == 0) && (noFlowsHash.containsKey(ifID) && (manage_state == 0)))
                    {
                      noFlowsHash.put(ifID,"flows");
                      doSend=true;
                    }
                    
                  }else if(manage_status == 1 || manage_status == 3)  //not receiving flows.
                  {
                    // Only an interface not yet in noFlowsHash is added, so a repeated status 1 or
                    // 3 does not alert again.
                    if((NetFlowUtil.LINK_DOWN_ALERT == 0) && (NetFlowUtil.NO_FLOWS_ALERT == 0) && (!noFlowsHash.containsKey(ifID) && (manage_state == 0)))
                    { 
                      noFlowsHash.put(ifID,"true");
                      doSend=true;
                    }
                  }
                  if(manage_state != 0)
                  { 
                    //an unmanaged interface is removed from both hashes
                    if(linkdownHash.containsKey(ifID) )
                    { 
                      linkdownHash.remove(ifID);
                    }  
                    if(noFlowsHash.containsKey(ifID))
                    {
                      noFlowsHash.remove(ifID);
                    }
                  }  
                }
            }
        }
        // doSend is cleared before mailing; downalertMail sets it again if reading the profile
        // fails, so the next run retries with the tables unchanged.
        if((NetFlowUtil.LINK_DOWN_ALERT == 0) && doSend){

            doSend = false;
            downalertMail(linkdownHash,noFlowsHash);
        }    
    }

    /**
     * Returns the status number read by an SNMP Get, or 3 when there is no result or it is not a
     * number. v3 credentials, when present, are used in place of the community string.
     */
    private int checkInterfaceStatus(String routerIP,int interfaceIndex,String snmpComm,int snmpPort,Snmpv3Credential v3Credential){
        SnmpTarget target=new SnmpTarget();
        target.setTargetHost(routerIP);
        if(v3Credential != null)
        {
            target.setSnmpVersion(3);
            target.setPrincipal(v3Credential.userName);
            target.setContextName(v3Credential.contextName);
        }
        else
        {
            target.setCommunity(snmpComm);
        }
        target.setTargetPort(snmpPort);
        // ifOperStatus: a link that is down while the interface stays enabled (ifAdminStatus up) is down too
        String oid="2.2.1.8."+interfaceIndex;
        target.setObjectID(oid);
        String result=target.snmpGet();
        int status=3; //unknown
        if(result != null){
            try{
                status=Integer.parseInt(result);
            }catch (NumberFormatException nfe) {
                nfLogger.severe(" Unknown result while snmp ping of interface status");
            }
        }
        return status;
    }

    public void downalertMail(Hashtable downHash, Hashtable noFlowsHash){
        // Email starts empty and takes the profile's EMAIL_ADDR; a null or DEFAULTADDR value falls
        // back to the default group address.
        String Email = "";
        String DEmail = AlertGroupManager.getSingletonInstance().getDefaultEmailAddr();
        MailServerSettings newmail =  MailServerSettings.getInstance();
        Vector vect = new Vector();
        // The interface IDs in LinkDownAlertToDevice limit which interfaces get mail; an empty
        // result lets every interface through.
        try {
            String tempTable = "LinkDownAlertToDevice";
            SelectQuery ss = new SelectQueryImpl(new Table(tempTable));
            ss.addSelectColumn(new Column(tempTable, "ID"));
            ss.addSelectColumn(new Column(tempTable, "INTERFACE_ID"));
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ss);
            Iterator iter=queryDataObj.getRows(tempTable);
            while(iter.hasNext()){
                Row record=(Row)iter.next();
                Integer id=(Integer)record.get("ID");
                Integer intID = (Integer)record.get("INTERFACE_ID");
                vect.add(intID);
            }

            String tempTable1 = "LinkDownAlertProfile";
            SelectQuery sq = new SelectQueryImpl(new Table(tempTable1));
            sq.addSelectColumn(new Column(tempTable1, "ID"));
            sq.addSelectColumn(new Column(tempTable1, "NAME"));
            sq.addSelectColumn(new Column(tempTable1, "DESCRIPTION"));
            sq.addSelectColumn(new Column(tempTable1, "STATE"));
            sq.addSelectColumn(new Column(tempTable1, "SEVERITY"));
            sq.addSelectColumn(new Column(tempTable1, "EMAIL_ADDR"));
            DataObject qDataObj = NetFlowPersistenceRemote.getPersistence().get(sq);
            // Only the first profile row is used; any exception up to this point is caught below,
            // which sets doSend and returns before any mail is sent or any entry changes.
            Row r = qDataObj.getRow(tempTable1);
            Integer id = (Integer)r.get("ID");
            String name = (String)r.get("NAME");
            String desc = (String)r.get("DESCRIPTION");
            Integer state = (Integer)r.get("STATE");
            String sev = (String)r.get("SEVERITY");
            Email = (String)r.get("EMAIL_ADDR");
        }catch(Exception e){
            System.out.println("catch of interface status util");
            e.printStackTrace();
            doSend = true;
            return;
        }
        if(Email == null || Email.equalsIgnoreCase("DEFAULTADDR")){

            Email = DEmail;
        }
        Enumeration enu = downHash.keys();
        while(enu.hasMoreElements()){

            boolean succe = false;
            Integer interfaceId =(Integer) enu.nextElement();
            String value = (String)downHash.get(interfaceId);

            if(vect.contains(interfaceId) || vect.isEmpty()){
                // A pending link-down is marked false whether or not the mail went out, and its
                // no-flows entry is dropped so the interface is not reported twice.
                if(value == "true" || value.equalsIgnoreCase("true")){

                    succe = newmail.sendDownAlert(interfaceId,Email,"down","linkdown");
                    linkdownHash.put(interfaceId,"false");
                    if(noFlowsHash.containsKey(interfaceId))
                    {
                      noFlowsHash.remove(interfaceId);
                    }  
                }
                if(value.equalsIgnoreCase("upmail")){
                    newmail.sendDownAlert(interfaceId,Email,"up and receiving flows","linkup");
                }
            }
            // An upmail entry is removed even when its interface is filtered out, so the recovery
            // notice is not retried.
            if(value.equalsIgnoreCase("upmail")) linkdownHash.remove(interfaceId);
            // Only a link-down mail that was sent gets a LinkDownAlertRecord row; no-flows mails
            // are not recorded.
            if(succe){
                Timestamp genTime = new Timestamp(System.currentTimeMillis());
                updateLinkDownAlert(genTime,interfaceId);
            }
        }

        // Runs after the link-down loop, so entries that loop removed no longer appear; the states
        // mirror the first loop, with flows in place of upmail.
        Enumeration enu1 = noFlowsHash.keys();
        while(enu1.hasMoreElements()){

            boolean succe = false;
            Integer interfaceId =(Integer) enu1.nextElement();
            String value = (String)noFlowsHash.get(interfaceId);

            if(vect.contains(interfaceId) || vect.isEmpty()){
                if(value == "true" || value.equalsIgnoreCase("true")){

                    succe = newmail.sendDownAlert(interfaceId,Email,"not receiving flows for past 15 minutes","noflows");
                    noFlowsHash.put(interfaceId,"false");
                    if(linkdownHash.containsKey(interfaceId))
                    {
                      linkdownHash.remove(interfaceId);  
                    }   
                }
                if(value.equalsIgnoreCase("flows")){
                    newmail.sendDownAlert(interfaceId,Email,"receiving flows","receivingflows");
                }
            }
            if(value.equalsIgnoreCase("flows")) noFlowsHash.remove(interfaceId);
        }
    }
    /**
     * Stores one LinkDownAlertRecord row with the interface and time, and on a collector server
     * also forwards the row with CriticalDataSender. Any exception is printed and swallowed, so
     * the caller learns nothing of a failure.
     */
    public static void updateLinkDownAlert(java.sql.Timestamp genTime, Integer interfaceId){
        try{
            DataObject profileDO=DataAccess.constructDataObject();
            Row eventRow=new Row("LinkDownAlertRecord");
            eventRow.set("PROFILE_ID", new Integer(8888));
            eventRow.set("INTERFACE_ID", interfaceId);
            eventRow.set("END_TIME", genTime);
            eventRow.set("SEVERITY", new Integer(63));        
            profileDO.addRow(eventRow);
            NetFlowPersistenceRemote.getPersistence().add(profileDO);
            if(NFAEEUtil.getInstance().isCollectorServer())
                CriticalDataSender.getInstance().informServer(eventRow,"LINK_DOWN_ALERT", false);
        }catch(Exception ee){
            ee.printStackTrace();
        }    
    }
}
