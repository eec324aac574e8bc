/*
 * Changes the managed state of wireless access points and network interfaces for the tasks "new",
 * "unmanage" and "delete", keeping in-memory caches and database tables in step. handleWlcLic and
 * handleLic turn the task into a state code, keep only ids whose current state differs, check the
 * license limit, then write the change, with APStateUpdate doing the writes for access points. On
 * delete, router ids and id-to-index pairs are read before the rows go. Then deleteIntfApFromTbl
 * clears dependent rows and caches, and removeIntfAndAPCache drops routers left with no rows,
 * using deleteRIDFrmTbl for their tables.
 */
package com.adventnet.netflow.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.netflow.billing.BillPlanModify;
import com.adventnet.netflow.cloudflow.vpc.beans.NWInterfaceBean;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.credential.NFACredentialHandler;
import com.adventnet.netflow.flow.util.FlowLogger;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

public class DefaultUtils {    
    
    /**
     * Returns false for a null or empty list and true otherwise, unless the license check throws.
     * Ids arrive as numeric strings. For example, 3 access points to manage, 8 already managed and
     * an allowed count of 10 gives 11 > 10, so it throws and nothing is updated.
     */
    public boolean handleWlcLic(Vector apmac,String task,boolean fmNFAEESync)throws NetFlowClientException{
        if(apmac == null || apmac.size() == 0){
            return false;
        }
        // Any task other than the three named ones, including null, leaves state 0, since
        // equalsIgnoreCase on a literal returns false for null.
        int state = 0;
        if("unmanage".equalsIgnoreCase(task)){
            state = 2;
        }
        else if ("delete".equalsIgnoreCase(task)){
            state = 3;
        }
        else if ("new".equalsIgnoreCase(task)){
            state = 1;
        }
        Vector<String> updateIDs = new Vector<String>();  
        NetFlowUtil nfUtil=NetFlowUtil.getInstance();
        // Only ids whose in-memory state differs are kept, so repeating the same task changes
        // nothing and returns true.
        for(int rr=0;rr<apmac.size();rr++)
        {
            if(nfUtil.getApMacState(new Integer((String)apmac.get(rr)))!=state) {
                updateIDs.add((String)apmac.get(rr));
            }
        }
        if (updateIDs.size()==0) {
            return true;
        }
        // The limit applies only when moving to state 0 and not during an NFAEE sync; it compares
        // pending ids plus the current managed count against getAllowedModuleCount(10).
        if(!fmNFAEESync && state == 0 &&( updateIDs.size()+LicenseQueryUtil.getManagedNfaIntfCount())> LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10))
        {
            throw new NetFlowClientException("You do not have the license to manage "+updateIDs.size()+" more access points. Values not updated");
        }        
        DefaultUtils.this.APStateUpdate(updateIDs, state, task);   
        return true;
    }
    
    /**
     * Expects a non-empty list of numeric strings; the first id is handled before the loop because
     * the IN clause already starts with one placeholder. whereCri holds the state followed by the
     * ids, matching the placeholder order of the update statement.
     */
    public void APStateUpdate(Vector apmac, int state, String task) {
        LinkedList whereCri = new LinkedList();
        ArrayList routerIDList = new ArrayList();
        HashMap indexMap = new HashMap();                 
        StringBuilder inQuery = new StringBuilder(" APMAC_ID IN (  ? ");
        StringBuffer query =  new StringBuffer("update NetFlow_APMAC set STATE = ?  where ");   
        whereCri.add(state);
        whereCri.add(Integer.parseInt((String)apmac.get(0)));  //No I18N
        // The in-memory state is set for every id before any database write, delete included.
        NetFlowUtil.getInstance().updateAPStateInMem(Integer.valueOf((String)apmac.get(0)), state);
        for(int i=1;i<apmac.size();i++) 
        {
            inQuery.append(" , ? ");   
            whereCri.add(Integer.parseInt((String)apmac.get(i))); //No I18N
            NetFlowUtil.getInstance().updateAPStateInMem(Integer.valueOf((String)apmac.get(i)), state);
        }   
        inQuery.append(" ) "); //No I18N
        query.append(inQuery);      
        // For delete the state value is dropped from whereCri so it holds only ids, matching the
        // select and delete statements, which have no STATE placeholder. Router ids and the
        // router/APMAC pairs are read first because they cannot be found once the rows are
        // deleted.
        if(state == 3)
        {
            whereCri.removeFirst();            
            query =  new StringBuffer("select ROUTER_ID from NetFlow_APMAC where "); //No I18N
            query.append(inQuery.toString());               
            routerIDList = DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString(),whereCri); 
            // Several access points can share a router, so duplicate router ids are removed before
            // the per-router cleanup.
            routerIDList = (ArrayList)routerIDList.stream().distinct().collect(Collectors.toList());                                   
            query = new StringBuffer("Select ROUTER_ID,APMAC from NetFlow_APMAC where ");     //No I18N
            query.append(inQuery);
            // Each value of indexMap is read later as a list of router id then APMAC.
            indexMap = DBQueryUtil.getInstance().executeQueryForTwoColumns(query.toString(),whereCri);             
            query = new StringBuffer("delete from NetFlow_APMAC where ");                 //No I18N    
            query.append(inQuery);                     
        }
        DBQueryUtil.getInstance().executeUpdate(query.toString(),whereCri);  
        
        if(!NFAEEUtil.getInstance().allowForInternalColl()){
            FlowLogger.handleInterfaceStatus(apmac, task);
        }  
        
        // whereCri is reused by deleteIntfApFromTbl, which builds one placeholder per id in apmac,
        // so after removeFirst its size equals the list size.
        if(state == 3 && routerIDList.size()>0)
        {           
            deleteIntfApFromTbl(apmac,routerIDList,whereCri,true);
            removeIntfAndAPCache(routerIDList,indexMap,"NetFlow_APMAC",true);            
        }               
    }
    
   
    /**
     * Returns true for null or empty input, when no id needs a change, when every changed id is a
     * cloud network interface, or when the final update or delete succeeds; returns false only
     * when that final statement reports failure. Cloud network interfaces only get their state
     * updated in NetFlow_NetworkInterface; plain interfaces go through NetFlow_Interface.
     */
    public boolean handleLic(Vector iID,String task,boolean fmNFAEESync)throws NetFlowClientException
    {
        Vector<String> newIID = new Vector<String>();
        if(iID == null || iID.size() == 0){
            return true;
        }
        // newIID tracks the ids for the delete cleanup; cloud ids that need a change are taken out
        // so only plain interface ids remain for deleteIntfApFromTbl.
        newIID.addAll(iID);
        int status = 0;
        if(task != null && task.equalsIgnoreCase("unmanage")){
            status = 2;
        }
        else if (task != null && task.equalsIgnoreCase("delete")){
            status = 3;
        }
        else if("new".equalsIgnoreCase(task)){
            status = 1;
        }
        Vector<String> updateIDs = new Vector<String>();  
        NetFlowUtil nfUtil = NetFlowUtil.getInstance();
        for(int rr=0;rr<iID.size();rr++)
        {
            String interfaceID = (String)iID.get(rr);
            // A cloud network interface is compared against its bean state, any other id against
            // the state kept by NetFlowUtil.
            if(com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil.getInstance().isNWIntfExist(new Integer(interfaceID))){
                NWInterfaceBean nwibBean = com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil.getInstance().getNWInterfaceBeanObj(new Integer(interfaceID));
                if(nwibBean.getState() != status) {
                    updateIDs.add(interfaceID);  
                    newIID.remove(interfaceID);
                }
            }else if(nfUtil.getInterfaceState(new Integer(interfaceID))!=status) {
                updateIDs.add(interfaceID);            
            }            
        }      
        if (updateIDs.size()==0) {
            return true;
        }
        if(!fmNFAEESync && status == 0 &&( updateIDs.size()+LicenseQueryUtil.getManagedNfaIntfCount())> LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10))
        {
            throw new NetFlowClientException("You do not have the license to manage "+updateIDs.size()+" more interfaces. Values not updated");
        }        
        StringBuffer query = new StringBuffer();
        LinkedList whereCri = new LinkedList();
        ArrayList routerIDList = new ArrayList();
        HashMap indexMap = new HashMap();   
        ArrayList nwInterfaces = new ArrayList();
        boolean isVPCInterface = false;
        // The cloud statement carries a STATE placeholder, so whereCri1 starts with status and
        // then receives the cloud ids in placeholder order.
        StringBuilder cloudDevQuery = new StringBuilder("update NetFlow_NetworkInterface set STATE = ? where INTERFACE_ID IN (  ");
        LinkedList whereCri1 = new LinkedList(); 
        whereCri1.add(status);
        StringBuilder inQuery = new StringBuilder(" INTERFACE_ID IN ( ");
        // Each id goes to exactly one of the two lists, with its placeholder appended as "? ," and
        // its in-memory state updated in this pass.
        for(int i=0;i<updateIDs.size();i++)
        {
            int interfaceID = Integer.parseInt(updateIDs.get(i));
            if(com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil.getInstance().isNWIntfExist(interfaceID)){
                NWInterfaceBean nwibBean = com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil.getInstance().getNWInterfaceBeanObj(interfaceID);
                if(nwibBean.getState() != status){
                    nwInterfaces.add(nwibBean.getInterfaceID());
                    cloudDevQuery.append("? ,");
                    whereCri1.add(interfaceID);
                    // The second argument is 0 when the new status is 0 and 1 for every other
                    // status.
                    com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil.getInstance().updateNWIntfStatusMem(interfaceID, status == 0 ? 0 : 1, status);
                    NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(nwibBean.getInterfaceID());                
                    if(status == 3){
                        NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceDelete(nwibBean.getInterfaceID()); 
                    }
                }
            }else{
                whereCri.add(interfaceID);
                inQuery.append("? ,"); 
                nfUtil.updateInterfaceStateInMem(interfaceID, status);
            }
        }
        // Drops the last character, which is the trailing comma of the final "? ,". A list that
        // got no ids is never executed, because the cloud update needs nwInterfaces and the rest
        // needs whereCri.
        inQuery.delete(inQuery.length()-1,inQuery.length());
        cloudDevQuery.delete(cloudDevQuery.length()-1,cloudDevQuery.length());
        inQuery.append(" )");
        cloudDevQuery.append(" ) ");
        if(nwInterfaces != null && nwInterfaces.size() > 0){
           DBQueryUtil.getInstance().executeUpdate(cloudDevQuery.toString(), whereCri1); 
        }
        if (whereCri.isEmpty()) {   //all interfaces are VPC Interfaces              
            return true;
        }       
        // For delete, router ids and router/index pairs are read before the rows are removed, as
        // in APStateUpdate.
        if("delete".equalsIgnoreCase(task))
        {            
            query =  new StringBuffer("select ROUTER_ID from NetFlow_Interface where "); //No I18N
            query.append(inQuery.toString());               
            routerIDList = DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString(),whereCri); 
            routerIDList = (ArrayList)routerIDList.stream().distinct().collect(Collectors.toList());                                   
            query = new StringBuffer("Select ROUTER_ID,INTERFACE_INDEX from NetFlow_Interface where ");     //No I18N
            query.append(inQuery);
            indexMap = DBQueryUtil.getInstance().executeQueryForTwoColumns(query.toString(),whereCri);             
            query = new StringBuffer("delete from NetFlow_Interface where ");                 //No I18N                        
        }
        else  //if other states update the state of interfaces
        {
            // Status is concatenated into the SQL rather than bound, so whereCri holds only
            // interface ids for both the update and the delete.
            query = new StringBuffer("update NetFlow_Interface set STATE = ");
            query.append(status);
            query.append(" where  ");
        }
        query.append(inQuery.toString()); 
        // Unmanaging also moves poll and QoS poll states from 0 to 2 and NBA status from 1 to 0
        // for the chosen interfaces, before the main state update runs.
        if("unmanage".equalsIgnoreCase(task))
        {
            StringBuffer query1 = new StringBuffer("update NetFlow_Interface set POLL_STATE = 2"); 
            query1.append(" where POLL_STATE = 0 and  ");
            query1.append(inQuery.toString()); 
            DBQueryUtil.getInstance().executeUpdate(query1.toString(),whereCri);
            
            StringBuffer qosQuery = new StringBuffer("update NetFlow_Interface set QOS_POLL_STATE = 2"); 
            qosQuery.append(" where QOS_POLL_STATE = 0 and  ");
            qosQuery.append(inQuery.toString());
            DBQueryUtil.getInstance().executeUpdate(qosQuery.toString(),whereCri);
            
            StringBuffer nbaStQuery = new StringBuffer("update NetFlow_Interface set NBA_STATUS = 0");
            nbaStQuery.append(" where NBA_STATUS = 1 and  ");
            nbaStQuery.append(inQuery.toString());       
            DBQueryUtil.getInstance().executeUpdate(nbaStQuery.toString(),whereCri);
                     
        }
        if(!NFAEEUtil.getInstance().allowForInternalColl()){
            FlowLogger.handleInterfaceStatus(updateIDs, task);
        }          
        
        // updateIDs includes cloud ids here, so their billing, alert and business view links are
        // removed too; any exception is printed and the state change still goes ahead.
        if("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)){
            try{
                BillPlanModify bpModify = new BillPlanModify();
                bpModify.deleteAssociatedIDs(updateIDs);
                bpModify.deleteAlertMap(updateIDs);
                BusinessViewConfig.getInstance().deleteAssociatedIDs(updateIDs);                
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }  
        if(DBQueryUtil.getInstance().executeUpdate(query.toString(),whereCri))
        { 
            NFAEEUtil.getInstance().resetInterfaceCount(); 
            if("delete".equalsIgnoreCase(task) && routerIDList.size()>0)
            {
                // Keeps only plain interface ids that changed, so the count matches whereCri. For
                // example, iID [5,6,7] with 6 a changed cloud id gives newIID [5,7]; if 7 was
                // already in that state, updateIDs is [5,6] and newIID becomes [5].
                newIID.retainAll(updateIDs);
                deleteIntfApFromTbl(newIID,routerIDList,whereCri,false);            
                removeIntfAndAPCache(routerIDList,indexMap,"NetFlow_Interface",false); 
            }       
            return true;
        } 
        NFAEEUtil.getInstance().resetInterfaceCount();
        return false;
    }
    
    /**
     * Each indexMap value is a list of router id then key; the router id is mapped to its IP, the
     * IP to a Router, and the AP string or the Integer interface index is removed from that
     * Router. It then finds which routers still have rows in tableName, removes them from
     * routerIDList in place, and fully forgets the rest. Requires a non-empty routerIDList because
     * it reads get(0).
     */
    public void removeIntfAndAPCache(ArrayList routerIDList, HashMap indexMap, String tableName,boolean isWLC) {
        Iterator it =  indexMap.entrySet().iterator();
        HashMap idvsip= new HashMap();                     
        // A copy of the id-to-IP map is used for the lookups in the loop.
        idvsip.putAll(NetFlowUtil.getIDVSIP());                                        
        while(it.hasNext()) 
        {
            Map.Entry map = (Map.Entry) it.next();
            ArrayList innerList = (ArrayList)map.getValue();
            if(isWLC)
            {
                ((com.adventnet.netflow.flow.util.Router)NetFlowUtil.getInstance().getRouterHash().get(idvsip.get(Integer.parseInt((String)(innerList.get(0)))))).apHash.remove((String)(innerList.get(1)));
            }
            else
            {
                ((com.adventnet.netflow.flow.util.Router)NetFlowUtil.getInstance().getRouterHash().get(idvsip.get(Integer.parseInt((String)(innerList.get(0)))))).ifHash.remove(Integer.valueOf(Integer.parseInt((String)(innerList.get(1)))));
            }                 
        }                    
        // Every router in the list gets resetUserGroupRoleForDeviceUpdate, whether or not it is
        // dropped later.
        StringBuffer roQuery = new StringBuffer("select ROUTER_ID from ").append(tableName).append(" where ");
        LinkedList whereCri = new LinkedList();
        StringBuilder inQuery=new StringBuilder(" ROUTER_ID IN (  ? ");
        whereCri.add(Integer.parseInt((String)(routerIDList.get(0))));  
        NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(Integer.parseInt((String)(routerIDList.get(0))));
        for(int i=1;i<routerIDList.size();i++) 
        {
            NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(Integer.parseInt((String)(routerIDList.get(i))));
            whereCri.add(Integer.parseInt((String)(routerIDList.get(i))));  
            inQuery.append(" , ? ");
        }                    
        inQuery.append(" )"); 
        roQuery.append(inQuery.toString());
        ArrayList routerList =  DBQueryUtil.getInstance().executeQueryForSingleColumn(roQuery.toString(),whereCri);
        routerList = (ArrayList)routerList.stream().distinct().collect(Collectors.toList());                  
        // keep only routers that no longer have any entries in the table
        for(int i =0;i<routerIDList.size();i++) {
            // After removing at i the loop steps back, so the element that shifted into position i
            // is also checked; with [4,7] where 4 still has rows, 7 moves to index 0 and is still
            // tested.
            if(routerList.contains((String)(routerIDList.get(i)))){
                routerIDList.remove(i);
                i--;
            }
        }
        if(routerIDList.size()>0)
        {
            try
            {
                // Runs only for routers that now have no rows in the table.
                DBQueryUtil.getInstance().dropDroppedFlowTable(routerIDList);
                deleteRIDFrmTbl(routerIDList); 
                NetFlowExtendedUtil.getInstance().removeIPFromRawInstance(routerIDList);
                for(int i=0;i<routerIDList.size();i++) 
                {  
                    if(isWLC)NetFlowCacheMgr.getSingletonInstance().getrIDVsapmac().remove(Integer.parseInt((String)(routerIDList.get(i))));
                    NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceDelete(Integer.parseInt((String)(routerIDList.get(i))));
                    // The IP for each map removal is looked up through getIDVSIP, so the id-to-IP
                    // entry is removed last; removing it first would make these lookups miss.
                    NetFlowUtil.ipVsId.remove(NetFlowUtil.getIDVSIP().get(Integer.parseInt((String)(routerIDList.get(i))))); 
                    NetFlowExtendedUtil.ridVsmip.remove(Integer.parseInt((String)(routerIDList.get(i)))); //No I18N
                    NetFlowExtendedUtil.mipVsrid.remove(NetFlowUtil.getIDVSIP().get(Integer.parseInt((String)(routerIDList.get(i)))));  //No I18N 
                    NetFlowUtil.getInstance().getRouterHash().remove(NetFlowUtil.getIDVSIP().get(Integer.parseInt((String)(routerIDList.get(i)))));
                    NetFlowUtil.getIDVSIP().remove(Integer.parseInt((String)(routerIDList.get(i)))); 
                }  
            }
            catch(Exception e)
            {
                // An exception skips the remaining steps and routers and is only printed.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Deletes rows for the given router ids from NETFLOW_ROUTER and GroupRouterMap, and from the
     * three LAN tables only when internal collection is not allowed. An exception stops the
     * remaining deletes and is printed.
     */
    public void deleteRIDFrmTbl(ArrayList routerIDList){
        try
        {            
            Criteria crit = new Criteria(new Column("NETFLOW_ROUTER", "ROUTER_ID"), routerIDList.toArray(), QueryConstants.IN); //No I18N
            DataAccess.delete(crit);
            if(!NFAEEUtil.getInstance().allowForInternalColl()){
                crit = new Criteria(new Column("LANIPAddress", "DEVICE_ID"), routerIDList.toArray(), QueryConstants.IN); //No I18N
                DataAccess.delete(crit);
                crit = new Criteria(new Column("LANIPNetwork", "DEVICE_ID"), routerIDList.toArray(), QueryConstants.IN); //No I18N
                DataAccess.delete(crit);   
                crit = new Criteria(new Column("LANIPRange", "DEVICE_ID"), routerIDList.toArray(), QueryConstants.IN); //No I18N
                DataAccess.delete(crit);
            }
            crit = new Criteria(new Column("GroupRouterMap", "ROUTER_ID"), routerIDList.toArray(), QueryConstants.IN); //No I18N
            DataAccess.delete(crit);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes each id from the AP MAC to router hash (isWlc) or from the interface hash, builds an
     * IN clause with one placeholder per id, and deletes matching rows from schedule, alert
     * profile and IDGen tables. whereCri supplies the bound values, so it must hold the same ids
     * in the same count as ids.
     */
    public void deleteIntfApFromTbl(Vector ids,ArrayList routerIDList,LinkedList whereCri,boolean isWlc){
        StringBuilder inQuery = new StringBuilder(" IN (  ? ");
        if(isWlc){
            // The first id is handled before the loop because the clause already has its first
            // placeholder.
            NetFlowCacheMgr.getSingletonInstance().getapMacRidHash().remove(Integer.parseInt((String)(ids.get(0))));
            for(int i=1;i<ids.size();i++) 
            {
                NetFlowCacheMgr.getSingletonInstance().getapMacRidHash().remove(Integer.parseInt((String)(ids.get(i))));
                inQuery.append(" , ? ");
            } 
        } 
        else{
            NetFlowCacheMgr.getSingletonInstance().getInterfaceHash().remove(Integer.parseInt((String)(ids.get(0))));
            for(int i=1;i<ids.size();i++)
            {
                NetFlowCacheMgr.getSingletonInstance().getInterfaceHash().remove(Integer.parseInt((String)(ids.get(i))));
                inQuery.append(" , ? ");
            }
        }   
        inQuery.append(" ) ");        
        StringBuffer query = new StringBuffer("delete from ScheduleToDeviceMap where DEVICE_ID");
        query.append(inQuery.toString());  
        DBQueryUtil.getInstance().executeUpdate(query.toString(),whereCri);
        query = new StringBuffer("delete from AlertProfileToDevice where DEVICE_ID");
        query.append(inQuery.toString());  
        DBQueryUtil.getInstance().executeUpdate(query.toString(),whereCri);
        query = new StringBuffer("delete from IDGen where UNQ_ID");   //No I18N
        query.append(inQuery.toString());  
        DBQueryUtil.getInstance().executeUpdate(query.toString(),whereCri);
        if(isWlc) 
        {
            for(int i=0;i<routerIDList.size();i++) 
            {
                ArrayList apmacList = (ArrayList)NetFlowCacheMgr.getSingletonInstance().getrIDVsapmac().get(Integer.parseInt((String)(routerIDList.get(i))));
                if(apmacList != null)
                {
                    for(int j=0;j<ids.size();j++) 
                    {
                        // The String cast makes this remove by value, not by index, so each id is
                        // dropped from the router's AP list wherever it appears.
                        apmacList.remove((String)(ids.get(j)));
                    }
                }
            }
        }
    }    
}
