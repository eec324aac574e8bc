/*
 * Reads and changes application definitions, each a name bound to a port range, a protocol and
 * optional IP address, network or range fields, and keeps the data that depends on them in step.
 * The three lookups pass straight through to the ProfileQueryUtil singleton. updateApplication
 * takes a Hashtable of string fields and dispatches on its "task" entry. It writes through
 * ProfileQueryUtil or DBQueryUtil, removes orphaned group rows, refreshes NetFlowCacheMgr entries
 * and reloads AlertGroupManager's name map. When VWServiceUtil.isVWDB() is true, modify and delete
 * also repeat their statements through the true-flag executeUpdate; the result is a message key,
 * or null when modify or delete lack an appID.
 */
package com.adventnet.netflow.admin;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.netflow.vectorwise.VWEngine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * <p> This class will have useful methods for manipulating the
 *  Application List.
 */


public class ApplicationList {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * This method will return the applications from the list.
     * @param alpha
     * @param appID
     * @return the List of the applications for <code>alpha</code> and <code>appID</code> .
     */

    public ArrayList getApplications(String alpha, int appID){

        return (ProfileQueryUtil.getInstance().getApplications(alpha, appID));

    }
    /**
     * Like the other lookups, this keeps no state of its own and returns whatever the
     * ProfileQueryUtil singleton gives.
     */
    public ArrayList getProtocolNames(){

        return (ProfileQueryUtil.getInstance().getProtocolNames());

    }
    public String getAppName(int appID){

        return ProfileQueryUtil.getInstance().getAppName(appID);

    }

    /*
    * This method used to update any of the details in application table
    * appHash is the values and task is used for to add/modify/delete
    * task is must in appHash
    */
    public String updateApplication(Hashtable appHash){
        // The task key must be present; without it the equalsIgnoreCase calls below throw
        // NullPointerException.
        String task = (String)appHash.get("task");
        int portNo = 0;
        int eportNo = portNo;
        int protID = 0;
        boolean isVW = VWServiceUtil.isVWDB();
        String db = System.getProperty("dbType");
        String query = null;
        String appgquery = null;
        String appginfoquery = null;
        String appnRepFilterQuery=null;

        // Numeric fields arrive as strings: null or empty keeps the default 0, while a non-numeric
        // value throws NumberFormatException out of the method.
        if(appHash.get("portNo") != null && !appHash.get("portNo").equals(""))
            portNo =Integer.parseInt((String)appHash.get("portNo"));

        // Without an end port the range collapses to the start port; for example portNo "80" and
        // no eportNo gives the range 80..80.
        if(appHash.get("eportNo") != null && !appHash.get("eportNo").equals("")) {
            eportNo =Integer.parseInt((String)appHash.get("eportNo"));
        }
        else
            eportNo = portNo;
        if(appHash.get("protID") != null &&  !appHash.get("protID").equals(""))
            protID = Integer.parseInt((String)appHash.get("protID"));
        String appName = (String)appHash.get("appName");
        String ipAdd = (String)appHash.get("ipAddress");
        String ipNetwork = (String)appHash.get("ipNetwork");
        String ipStartAddr = (String)appHash.get("ipStartAddr");
        String ipEndAddr = (String)appHash.get("ipEndAddr");
        String ipNetMask = (String)appHash.get("ipNetMask");
        String appID = null;
        if(appHash.get("appID") != null)
            appID = (String)appHash.get("appID");
        int appIDVal = 0;
        // Add, or any unrecognised task, goes ahead without an appID; modify and delete need one,
        // otherwise the method skips everything and returns null.
        if(!task.equalsIgnoreCase("modify") && !task.equalsIgnoreCase("delete") || appID != null){
            // The value -1 marks an IP field as unset; the delete branch later reads these markers
            // to decide which cache entry to drop.
            String ipAddrl = "-1";
            String  ipNetworkl = "-1";
            String  ipStartAddrl = "-1";
            String  ipEndAddrl = "-1";
            String  ipNetMaskl = "-1";
            boolean result = false;

            // For delete, the stored application supplies the IP fields and ports so the cache
            // removal below knows how it was defined; non-empty hash values still override the IP
            // fields afterwards.
            if(task.equalsIgnoreCase("delete")){
                ArrayList aL = getApplications(null, Integer.parseInt(appID));
                if(aL != null && aL.size()>=1){
                    ApplicationBean ab = (ApplicationBean)aL.get(0);
                    ipAddrl = String.valueOf(ab.getIPAddress());
                    ipNetworkl = String.valueOf(ab.getIPNetwork());
                    ipStartAddrl = String.valueOf(ab.getIPStartAddress());
                    ipEndAddrl = String.valueOf(ab.getIPEndAddress());
                    ipNetMaskl = String.valueOf(ab.getIPNetMask());
                    portNo = ab.getPortNo();
                    eportNo = ab.getEndPortNo();
                    protID = ab.getProtID();
                }
            }
            // Non-empty values from the hash replace the -1 defaults or the stored values.
            if(ipAdd != null && !ipAdd.equals(""))
                ipAddrl = ipAdd;
            if(ipNetwork != null && !ipNetwork.equals(""))
                ipNetworkl = ipNetwork;
            if(ipStartAddr != null && !ipStartAddr.equals(""))
                ipStartAddrl = ipStartAddr;
            if(ipEndAddr != null && !ipEndAddr.equals(""))
                ipEndAddrl = ipEndAddr;
            if(ipNetMask != null && !ipNetMask.equals(""))
                ipNetMaskl = ipNetMask;

            if(task.equalsIgnoreCase("add")){
                // An explicit non-zero appID is kept; otherwise the ID comes from getMaxID and is
                // written back into appHash, so the caller can read the new ID from the same
                // table.
                if(appID != null && !appID.equals("0"))
                    appIDVal = Integer.parseInt(appID);
                else{
                    appIDVal = ProfileQueryUtil.getInstance().getMaxID("ApplicationNames","APP_ID");
                    appID = String.valueOf(appIDVal);
                    appHash.put("appID",appID);
                }
                result = ProfileQueryUtil.getInstance().addApplication(portNo,eportNo,protID,appName,ipAddrl,ipNetworkl,ipStartAddrl,ipEndAddrl,ipNetMaskl,appIDVal);
                // The reload lets alert groups see the new name; a false result falls through to
                // Message.Notupdated.
                if(result){
                    AlertGroupManager.getSingletonInstance().loadApplicationNamesForID();
                    return "Message.AppAdded";
                }
            }else if(task.equalsIgnoreCase("modify")){
                // quotes in the name are doubled so they stay inside the SQL literal
                query = "update ApplicationNames set APP_NAME = '"+(appName == null ? null : appName.replace("'", "''"))+"' where APP_ID = "+Integer.parseInt(appID);
                // AppGroupMap links to applications by APP_NAME, so a rename leaves the old rows
                // pointing at nothing; this multi-table delete removes them, and postgres gets an
                // equivalent NOT EXISTS form. The dbType system property must be set here.
                appgquery = "delete AppGroupMap from AppGroupMap left join ApplicationNames on AppGroupMap.APP_NAME=ApplicationNames.APP_NAME where ApplicationNames.APP_NAME is NULL";
                if(db.equals("postgres"))
                    appgquery="delete from AppGroupMap where not exists(select 1 from ApplicationNames where ApplicationNames.APP_NAME=AppGroupMap.APP_NAME)";
                nfLogger.finer("query modify is "+query);
                // The orphan cleanup runs whatever the rename result was.
                result= DBQueryUtil.getInstance().executeUpdate(query);
                DBQueryUtil.getInstance().executeUpdate(appgquery);
                if(isVW){
                   appgquery="delete from AppGroupMap where not exists(select * from ApplicationNames"
                             +" where ApplicationNames.APP_NAME=AppGroupMap.APP_NAME)";
                   DBQueryUtil.getInstance().executeUpdate(query,true);
                   DBQueryUtil.getInstance().executeUpdate(appgquery,true);
                }
                // The cached name is replaced even when the database update reported failure.
                NetFlowCacheMgr.getSingletonInstance().updateappIdNameHash(new Integer(appID),appName);
                if(result){
                    System.out.println("new one modified");
       	            AlertGroupManager.getSingletonInstance().loadApplicationNamesForID();
                    return "Message.AppModified";
                }
            }else if(task.equalsIgnoreCase("delete")){
                query = "delete from ApplicationNames where APP_ID = "+appID;
                appgquery = "delete AppGroupMap from AppGroupMap left join ApplicationNames on AppGroupMap.APP_NAME=ApplicationNames.APP_NAME where ApplicationNames.APP_NAME is NULL";
                // Group info rows are removed once their group has no map rows left, so this
                // statement must run after the map cleanup.
                appginfoquery = "delete AppGroupInfo from AppGroupInfo left join AppGroupMap on AppGroupInfo.GROUP_ID=AppGroupMap.GROUP_ID where AppGroupMap.GROUP_ID is NULL";
		if(db.equals("postgres")){
                 appgquery="delete from AppGroupMap where not exists(select 1 from ApplicationNames where ApplicationNames.APP_NAME=AppGroupMap.APP_NAME)";
                 appginfoquery="delete from AppGroupInfo where not exists(select 1 from AppGroupMap where AppGroupMap.GROUP_ID=AppGroupInfo.GROUP_ID)";
                }
                // Report filters that select this application by its ID are dropped as well.
                appnRepFilterQuery = "delete from FilterToCriteriaMap where CRITERIA = 'application' AND C1 ='"+appID+"'";
                // Only the primary delete runs here; the cleanup statements wait for its result.
                result= DBQueryUtil.getInstance().executeUpdate(query);
                if(isVW){
                 // The name is read over the VW connection before that store's own delete, because
                 // its map cleanup matches rows by name; if no row is found the name stays empty.
                 String selqry = "select APP_NAME from ApplicationNames where APP_ID = "+appID;
                 Connection conn=null;
                 Statement stmt=null;
                 ResultSet rset=null;
                 String appname="";
                 try{
                    conn= VWEngine.getInstance().getVWConnection();
                    stmt=conn.createStatement();
                    rset=stmt.executeQuery(selqry);
                    if(rset.next()){
                        appname = rset.getString(1);
                    }
                    // These assignments replace the earlier cleanup statements, so the cleanup
                    // after a successful delete below runs these forms as well.
                    appgquery="delete from AppGroupMap where APP_NAME='"+(appname == null ? null : appname.replace("'", "''"))+"'";
                    appginfoquery="delete from AppGroupInfo where not exists(select * from AppGroupMap "
                                  +"where AppGroupMap.GROUP_ID=AppGroupInfo.GROUP_ID)";
                    DBQueryUtil.getInstance().executeUpdate(query, true);
                    DBQueryUtil.getInstance().executeUpdate(appgquery, true);
                    DBQueryUtil.getInstance().executeUpdate(appginfoquery, true);
                 }catch(Exception ex){
                   ex.printStackTrace();
                 } finally {
                   try {
                       if (rset != null) rset.close();
                       if (stmt != null) stmt.close();
                       if (conn != null) conn.close();
                   }catch (Exception ex) {
                     ex.printStackTrace();
                   }
                 }
                }
                // The cleanups run in order: map rows, then group info rows that lost their last
                // map row, then filter criteria.
                if(result){
                    DBQueryUtil.getInstance().executeUpdate(appgquery);
                    DBQueryUtil.getInstance().executeUpdate(appginfoquery);
                    DBQueryUtil.getInstance().executeUpdate(appnRepFilterQuery);
                    // An application counts as port-based when it has no single IP, no complete
                    // start/end/mask range and no network/mask pair. For example, all IP fields at
                    // -1 with ports 80..80 calls deletePortObj(80, protID), while ports 1000..2000
                    // call deletePortRangeObj.
                    if(ipAddrl.equals("-1") && (ipStartAddrl.equals("-1") || ipEndAddrl.equals("-1") || ipNetMaskl.equals("-1")) && (ipNetworkl.equals("-1") || ipNetMaskl.equals("-1"))){
                        if(portNo == eportNo)
			                  NetFlowCacheMgr.getSingletonInstance().deletePortObj(portNo, protID);
                        else
			                  NetFlowCacheMgr.getSingletonInstance().deletePortRangeObj(portNo, eportNo, protID);
                    }else{
                        // Applications defined by any IP field are removed from the cache by their
                        // ID instead.
                        NetFlowCacheMgr.getSingletonInstance().deleteIPAddressApp(Integer.parseInt(appID));
                    }
                    NetFlowCacheMgr.getSingletonInstance().removeappIdNameHash(new Integer(appID));
                    AlertGroupManager.getSingletonInstance().loadApplicationNamesForID();
                    return "Message.AppDeleted";
                }
            }
            // Reached when the task is unrecognised or the chosen operation returned false.
            return "Message.Notupdated";
        }
        return null;
    }
}
