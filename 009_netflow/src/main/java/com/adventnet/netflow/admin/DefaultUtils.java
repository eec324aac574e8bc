/*
 * Moves wireless access points and flow interfaces between the managed, new, unmanaged and deleted
 * states, checks the license limit before managing more, then updates the database tables and the
 * shared in-memory caches. handleWlcLic and handleLic first drop any IDs whose state already
 * matches the target and then write the change. For deletions they read the affected router IDs
 * and (router, index or AP) pairs before the rows are deleted. They then call deleteIntfApFromTbl
 * and removeIntfAndAPCache, which clear related rows and cached entries, and removeIntfAndAPCache
 * fully removes any router left with no rows through deleteFromsnmpConnection and deleteRIDFrmTbl.
 * All state is shared through the NetFlowUtil, NetFlowCacheMgr, CloudFlowUtil and
 * NetFlowExtendedUtil singletons and their static maps.
 */
package com.adventnet.netflow.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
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
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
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
     * Returns false for a null or empty list, and true if every AP is already in the target state.
     * Otherwise it writes the change through APStateUpdate. Any task other than unmanage, delete
     * or new, including null, means managed (0). For example, managing 3 APs with 98 units in use
     * and 100 allowed gives 101 > 100, so it throws and nothing is changed.
     */
    public boolean handleWlcLic(Vector apmac, String task, boolean fmNFAEESync) throws NetFlowClientException {
        if (apmac == null || apmac.size() == 0) {
            return false;
        }
        // state: 0 managed, 1 new, 2 unmanaged, 3 deleted
        int state = 0;
        if ("unmanage".equalsIgnoreCase(task)) {
            state = 2;
        }
        else if ("delete".equalsIgnoreCase(task)) {
            state = 3;
        }
        else if ("new".equalsIgnoreCase(task)) {
            state = 1;
        }

        Vector<String> updateIDs = new Vector<String>();
        NetFlowUtil nfUtil = NetFlowUtil.getInstance();

        for (int rr = 0; rr < apmac.size(); rr++) {
            // Each entry must be a numeric String; other entries fail on the cast or the parse.
            if (nfUtil.getApMacState(new Integer((String)apmac.get(rr))) != state) {
                updateIDs.add((String)apmac.get(rr));
            }
        }
        
        if (updateIDs.size() == 0) {
            return true;
        }
        // The license is checked only when the target is managed and fmNFAEESync is false, so
        // unmanage, delete and sync calls never throw.
        if (!fmNFAEESync && state == 0 && (updateIDs.size() + LicenseQueryUtil.getManagedNfaIntfCount()) > LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10)) {
            throw new NetFlowClientException("You do not have the license to manage " + updateIDs.size() + " more access points. Values not updated");
        }
        APStateUpdate(updateIDs, state, task);
        return true;
    }

    /**
     * Writes the new state for the given AP IDs both in memory and in NetFlow_APMAC. apmac must be
     * non-empty because the first ID seeds the placeholder list, and each later ID adds one more "
     * , ? ". whereCri starts with the state and is followed by one parameter per ID.
     */
    public void APStateUpdate(Vector apmac, int state, String task) {

        LinkedList whereCri = new LinkedList();
        ArrayList routerIDList = new ArrayList();
        HashMap indexMap = new HashMap();
        StringBuilder inQuery = new StringBuilder(" APMAC_ID IN (  ? ");
        StringBuffer query = new StringBuffer("update NetFlow_APMAC set STATE = ? ");
        query.append(" where ");

        whereCri.add(state);
        whereCri.add(Integer.parseInt((String)apmac.get(0)));
        // The in-memory state changes before the database write, so a failed update leaves the
        // cache ahead of the table.
        NetFlowUtil.getInstance().updateAPStateInMem(Integer.valueOf((String)apmac.get(0)), state);

        for (int i = 1; i < apmac.size(); i++) {
            inQuery.append(" , ? ");
            whereCri.add(Integer.parseInt((String)apmac.get(i)));
            NetFlowUtil.getInstance().updateAPStateInMem(Integer.valueOf((String)apmac.get(i)), state);
        }

        inQuery.append(" ) ");
        query.append(inQuery);

        // On delete, the state parameter is dropped so whereCri holds only the IDs, matching the
        // IN list alone. The router IDs and (ROUTER_ID, APMAC) pairs are read before the rows are
        // deleted, because they are gone afterwards. That same IDs-only whereCri is later reused
        // by deleteIntfApFromTbl.
        if (state == 3) {
            whereCri.removeFirst();
            query = new StringBuffer("select ROUTER_ID from NetFlow_APMAC where ");
            query.append(inQuery.toString());
            routerIDList = DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString(), whereCri);
            routerIDList =  (ArrayList)routerIDList.stream().distinct().collect(Collectors.toList());
            query = new StringBuffer("Select ROUTER_ID,APMAC from NetFlow_APMAC where ");
            query.append(inQuery);
            indexMap = DBQueryUtil.getInstance().executeQueryForTwoColumns(query.toString(), whereCri);
            query = new StringBuffer("delete from NetFlow_APMAC where ");
            query.append(inQuery);
        }
        // This runs the update or the delete, depending on the query chosen above.
        DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);

        if (!NFAEEUtil.getInstance().allowForInternalColl()) {
        FlowLogger.handleInterfaceStatus(apmac, task);
        }

        // Cache and related-table cleanup happens only for deletions that matched at least one
        // router.
        if (state == 3 && routerIDList.size() > 0) {
            deleteIntfApFromTbl(apmac, routerIDList,whereCri,true);
            removeIntfAndAPCache(routerIDList, indexMap, "NetFlow_APMAC", true);
        }
    }

    /**
     * Handles both cloud network interfaces known to CloudFlowUtil and regular flow interfaces.
     * Unlike handleWlcLic, it returns true for a null or empty list. newIID copies the input, and
     * changed cloud IDs are removed from it so that the delete cleanup at the end sees only
     * regular interfaces. A null or unknown task means managed (0).
     */
    public boolean handleLic(Vector iID, String task, boolean fmNFAEESync) throws NetFlowClientException {
        Vector<String> newIID = new Vector<String>();
        if (iID == null || iID.size() == 0) { 
            return true;
        }
        newIID.addAll(iID);

        // status: 0 managed, 1 new, 2 unmanaged, 3 deleted
        int status = 0;
        if (task != null && task.equalsIgnoreCase("unmanage")) {
            status = 2;
        }
        else if (task != null && task.equalsIgnoreCase("delete")) {
            status = 3;
        }
         else if ("new".equalsIgnoreCase(task)) {
            status = 1;
        } 
            
        Vector<String> updateIDs = new Vector<String>();
        NetFlowUtil nfUtil = NetFlowUtil.getInstance();
        for (int rr = 0; rr < iID.size(); rr++) {
            String interfaceID=(String)iID.get(rr);
            // A cloud interface is compared against its bean state, while a regular one is
            // compared against the NetFlowUtil cache.
            if(CloudFlowUtil.getInstance().isNWIntfExist(new Integer (interfaceID))){
                NWInterfaceBean nwibBean=CloudFlowUtil.getInstance().getNWInterfaceBeanObj(new Integer (interfaceID));
                  if (nwibBean.getState() != status) {
                        updateIDs.add(interfaceID);
                        newIID.remove(interfaceID);
                }
            } else if (nfUtil.getInterfaceState(new Integer(interfaceID)) != status) {
                updateIDs.add(interfaceID);
            }
        }
        if (updateIDs.size() == 0) {
            return true;
        }
        // The license is checked only when managing without sync, counting every changing
        // interface of both kinds.
        if (!fmNFAEESync && status == 0 && (updateIDs.size() + LicenseQueryUtil.getManagedNfaIntfCount()) > LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10)) {
            throw new NetFlowClientException("You do not have the license to manage " + updateIDs.size() + " more interfaces. Values not updated");
        }
        StringBuffer query = new StringBuffer();
        LinkedList whereCri = new LinkedList();
        ArrayList routerIDList = new ArrayList();
        HashMap indexMap = new HashMap();
        ArrayList nwInterfaces=new ArrayList();
        boolean isVPCInterface=false;

        // Cloud interfaces live in NetFlow_NetworkInterface. On delete, no state parameter is
        // added, so whereCri1 holds only IDs, just as the delete statement expects.
        String qry="update NetFlow_NetworkInterface set STATE = ? ";
         LinkedList whereCri1 = new LinkedList();
        if("delete".equalsIgnoreCase(task)){
            qry="delete from NetFlow_NetworkInterface ";
        }else{
            whereCri1.add(status);
        }
        
        StringBuilder cloudDevQuery = new StringBuilder(qry + " where INTERFACE_ID IN (  ");
        
        StringBuilder inQuery = new StringBuilder(" INTERFACE_ID IN ( ");
       
        // Splits the changing IDs into two placeholder lists with their own parameter lists. Cloud
        // IDs update the CloudFlowUtil cache, passing 0 for managed and 1 for any other status.
        // Regular IDs update the NetFlowUtil cache.
        for(int i = 0; i < updateIDs.size(); i++) {
            int interfaceID=Integer.parseInt((String)updateIDs.get(i));
            if(CloudFlowUtil.getInstance().isNWIntfExist(interfaceID)){
                NWInterfaceBean nwibBean = CloudFlowUtil.getInstance().getNWInterfaceBeanObj(interfaceID);
                if (nwibBean.getState() != status){
                nwInterfaces.add(nwibBean.getInterfaceID());
                cloudDevQuery.append("? ,");
                whereCri1.add(interfaceID);
                CloudFlowUtil.getInstance().updateNWIntfStatusMem(interfaceID, status == 0 ? 0 : 1, status);
                NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(nwibBean.getRegionID());
                if(status == 3){
                    NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(nwibBean.getRegionID());
                }
                }
            }else{
                whereCri.add(interfaceID);
                inQuery.append("? ,");
                nfUtil.updateInterfaceStateInMem(interfaceID, status);
            }
        }
        // Strips the trailing comma left by "? ,". For example, IDs 4 and 9 give " INTERFACE_ID IN
        // ( ? ,?" and then " )". If a list got no IDs, only a space is removed, and that query is
        // never run.
        inQuery.delete(inQuery.length() - 1, inQuery.length());
         cloudDevQuery.delete(cloudDevQuery.length() - 1, cloudDevQuery.length());
        inQuery.append(" )");
        cloudDevQuery.append(" ) ");
        
        
        // The cloud statement runs only if at least one cloud interface was collected.
        if(nwInterfaces != null && nwInterfaces.size() > 0){
         DBQueryUtil.getInstance().executeUpdate(cloudDevQuery.toString(), whereCri1);
        }
        
        // If only cloud interfaces changed, it returns here, skipping the regular-table update,
        // the flow logger and the billing cleanup.
        if (whereCri.isEmpty()) {
            return true;
        }

        // As with APs, the router IDs and (ROUTER_ID, INTERFACE_INDEX) pairs are captured before
        // the delete removes the rows. For updates, status is appended as a literal, since it is
        // one of the ints 0 to 3.
        if ("delete".equalsIgnoreCase(task)) {
            query = new StringBuffer("select ROUTER_ID from NetFlow_Interface where ");
            query.append(inQuery.toString());
            routerIDList = DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString(), whereCri);
            routerIDList =  (ArrayList)routerIDList.stream().distinct().collect(Collectors.toList());
            query = new StringBuffer("Select ROUTER_ID,INTERFACE_INDEX from NetFlow_Interface where ");
            query.append(inQuery);
            indexMap = DBQueryUtil.getInstance().executeQueryForTwoColumns(query.toString(), whereCri);

                query = new StringBuffer("delete from NetFlow_Interface where ");
        }else{
            query = new StringBuffer("update NetFlow_Interface set STATE = ");
            query.append(status);
            query.append(" where  ");
        }

        query.append(inQuery.toString());

        // On unmanage, pending poll work is switched off before the main update. POLL_STATE and
        // QOS_POLL_STATE go from 0 to 2, and NBA_STATUS goes from 1 to 0, affecting only rows that
        // hold those values.
        if ("unmanage".equalsIgnoreCase(task)) {
            StringBuffer query1 = new StringBuffer("update NetFlow_Interface set POLL_STATE = 2");
            query1.append(" where POLL_STATE = 0 and  ");
            query1.append(inQuery.toString());
            DBQueryUtil.getInstance().executeUpdate(query1.toString(), whereCri);
            StringBuffer qosQuery = new StringBuffer("update NetFlow_Interface set QOS_POLL_STATE = 2");
            qosQuery.append(" where QOS_POLL_STATE = 0 and  ");
            qosQuery.append(inQuery.toString());
            DBQueryUtil.getInstance().executeUpdate(qosQuery.toString(), whereCri);

            StringBuffer nbaStQuery = new StringBuffer("update NetFlow_Interface set NBA_STATUS = 0");
            nbaStQuery.append(" where NBA_STATUS = 1 and  ");
            nbaStQuery.append(inQuery.toString());
            DBQueryUtil.getInstance().executeUpdate(nbaStQuery.toString(), whereCri);
        }

        if (!NFAEEUtil.getInstance().allowForInternalColl()) {
        FlowLogger.handleInterfaceStatus(updateIDs, task);
        }
        // Billing, alert and business-view associations are removed for unmanage and delete. Any
        // exception is printed and ignored, so the main update below still runs. updateIDs here
        // can include cloud IDs as well.
        if ("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)) {
            try {
            BillPlanModify bpModify = new BillPlanModify();
            bpModify.deleteAssociatedIDs(updateIDs);
            bpModify.deleteAlertMap(updateIDs);
                BusinessViewConfig.getInstance().deleteAssociatedIDs(updateIDs);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // The interface count is reset whether the update succeeds or fails. Only the return value
        // differs.
        if(DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri)){
            NFAEEUtil.getInstance().resetInterfaceCount();

            // retainAll leaves only regular interfaces whose state changed. checkAndDeleteIfIndex0
            // must run before deleteIntfApFromTbl, because it can append extra interface IDs to
            // both newIID and whereCri, which deleteIntfApFromTbl then uses.
            if ("delete".equalsIgnoreCase(task) && routerIDList.size() > 0) {
                    newIID.retainAll(updateIDs);
                    checkAndDeleteIfIndex0(newIID, indexMap, routerIDList,whereCri);
                    deleteIntfApFromTbl(newIID, routerIDList,whereCri,false);
                    removeIntfAndAPCache(routerIDList, indexMap, "NetFlow_Interface", false);
            }
            return true;
        } else {
            NFAEEUtil.getInstance().resetInterfaceCount();
            return false;
        }
    }

    /**
     * The first pass drops each deleted interface or AP from its Router object, found by mapping
     * router ID to IP through a copy of the ID-to-IP map and then IP to Router. It then asks the
     * table which of the routers still have rows, and it removes those routers from the caller's
     * routerIDList. Every router that remains is purged from the database and from all the maps.
     * routerIDList must be non-empty.
     */
    public void removeIntfAndAPCache(ArrayList routerIDList, HashMap indexMap, String tableName, boolean isWLC) {
        Iterator it = indexMap.entrySet().iterator();
        HashMap idvsip = new HashMap();
        idvsip.putAll(NetFlowUtil.getIDVSIP());
        while (it.hasNext()) {
                Map.Entry map = (Map.Entry)it.next();
                ArrayList innerList = (ArrayList)map.getValue();
                // Each indexMap value is a list of [router ID, AP MAC or interface index] as
                // Strings. APs are keyed by String in apHash, and interfaces by Integer in ifHash.
                if (isWLC) {
                    ((Router)NetFlowUtil.getInstance().getRouterHash().get(idvsip.get(Integer.parseInt((String)innerList.get(0))))).apHash.remove((String)innerList.get(1));
                }
                else {
                ((Router)NetFlowUtil.getInstance().getRouterHash().get(idvsip.get(Integer.parseInt((String)innerList.get(0))))).ifHash.remove(Integer.valueOf(Integer.parseInt((String)innerList.get(1))));
                }
        }
        StringBuffer roQuery = new StringBuffer("select ROUTER_ID from ").append(tableName).append(" where ");
        LinkedList whereCri = new LinkedList();
        StringBuilder inQuery = new StringBuilder(" ROUTER_ID IN (  ? ");

        whereCri.add(Integer.parseInt((String)routerIDList.get(0)));
        // The user group role is reset for every affected router, whether or not the router ends
        // up being removed.
        NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(Integer.parseInt((String)routerIDList.get(0)));
        for (int i = 1; i < routerIDList.size(); i++) {
            NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(Integer.parseInt((String)routerIDList.get(i)));
            whereCri.add(Integer.parseInt((String)routerIDList.get(i)));
            inQuery.append(" , ? ");
        }
        inQuery.append(" )");
        roQuery.append(inQuery.toString());

        ArrayList routerList = DBQueryUtil.getInstance().executeQueryForSingleColumn(roQuery.toString(), whereCri);
        routerList =  (ArrayList)routerList.stream().distinct().collect(Collectors.toList());
        // keep only routers that no longer have any rows in the table
        for (int i = 0; i< routerIDList.size(); i++) {
            // After a removal, i is stepped back so the element that shifts into slot i is not
            // skipped. For example, with [5, 7, 9] where 7 still has rows, 9 is checked next at
            // index 1.
            if (routerList.contains((String)routerIDList.get(i))) {
                routerIDList.remove(i);
                i--;
            }
        }
        // The database cleanup runs first, then the in-memory maps. Inside the loop, the ID-to-IP
        // lookups on the removal lines above must come before IDVSIP's own entry is removed,
        // because they use it to find the IP. Any exception stops the rest of the purge and is
        // only printed.
        if (routerIDList.size() > 0) {
            try {
                deleteFromsnmpConnection(routerIDList);
                DBQueryUtil.getInstance().dropDroppedFlowTable(routerIDList);
                deleteRIDFrmTbl(routerIDList);
                NetFlowExtendedUtil.getInstance().removeIPFromRawInstance(routerIDList);
                for (int i = 0; i < routerIDList.size(); i++) {
                    if (isWLC) {
                        NetFlowCacheMgr.getSingletonInstance().getrIDVsapmac().remove(Integer.valueOf(Integer.parseInt((String)routerIDList.get(i))));
                    }

                                NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(Integer.parseInt((String)routerIDList.get(i)));
                    NetFlowUtil.ipVsId.remove(NetFlowUtil.getIDVSIP().get(Integer.valueOf(Integer.parseInt((String)routerIDList.get(i)))));
                    NetFlowExtendedUtil.ridVsmip.remove(Integer.valueOf(Integer.parseInt((String)routerIDList.get(i))));
                    NetFlowExtendedUtil.mipVsrid.remove(NetFlowUtil.getIDVSIP().get(Integer.valueOf(Integer.parseInt((String)routerIDList.get(i)))));
                    NetFlowUtil.getInstance().getRouterHash().remove(NetFlowUtil.getIDVSIP().get(Integer.valueOf(Integer.parseInt((String)routerIDList.get(i)))));
                    NetFlowUtil.getIDVSIP().remove(Integer.valueOf(Integer.parseInt((String)routerIDList.get(i))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the routers' rows from NETFLOW_ROUTER and GroupRouterMap, and from the three LAN IP
     * tables only when internal collection is off. An exception stops the remaining deletes and is
     * printed.
     */
    public void deleteRIDFrmTbl(ArrayList routerIDList) {
        try {
            // 8 = IN comparator
            Criteria crit = new Criteria(new Column("NETFLOW_ROUTER", "ROUTER_ID"),routerIDList.toArray(),8);
            DataAccess.delete(crit);
            if (!NFAEEUtil.getInstance().allowForInternalColl()) {
            crit = new Criteria(new Column("LANIPAddress", "DEVICE_ID"),routerIDList.toArray(),8);
            DataAccess.delete(crit);
            crit = new Criteria(new Column("LANIPNetwork", "DEVICE_ID"),routerIDList.toArray(),8);
            DataAccess.delete(crit);
            crit = new Criteria(new Column("LANIPRange", "DEVICE_ID"),routerIDList.toArray(),8);
            DataAccess.delete(crit);
            }
            crit = new Criteria(new Column("GroupRouterMap", "ROUTER_ID"),routerIDList.toArray(),8);
            DataAccess.delete(crit);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each ID from the AP or interface cache and builds an IN list with one placeholder
     * per ID. It then deletes the matching schedule, alert-profile and IDGen rows, using whereCri
     * as the parameters. whereCri must therefore hold exactly those IDs in order, and ids must be
     * non-empty.
     */
    public void deleteIntfApFromTbl(Vector ids, ArrayList routerIDList,LinkedList whereCri, boolean isWlc) {
        StringBuilder inQuery = new StringBuilder(" IN (  ? ");
        if (isWlc) {
            NetFlowCacheMgr.getSingletonInstance().getapMacRidHash().remove(Integer.valueOf(Integer.parseInt((String)ids.get(0))));
            for (int i = 1; i < ids.size(); i++) {
                NetFlowCacheMgr.getSingletonInstance().getapMacRidHash().remove(Integer.valueOf(Integer.parseInt((String)ids.get(i))));
                inQuery.append(" , ? ");
            }
        }
        else {
        NetFlowCacheMgr.getSingletonInstance().getInterfaceHash().remove(Integer.valueOf(Integer.parseInt((String)ids.get(0))));
        for (int i = 1; i < ids.size(); i++) {
            NetFlowCacheMgr.getSingletonInstance().getInterfaceHash().remove(Integer.valueOf(Integer.parseInt((String) ids.get(i))));
            inQuery.append(" , ? ");
        }
        }
        inQuery.append(" ) ");
        StringBuffer query = new StringBuffer("delete from ScheduleToDeviceMap where DEVICE_ID");
        query.append(inQuery.toString());
        DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);

        query = new StringBuffer("delete from AlertProfileToDevice where DEVICE_ID");
        query.append(inQuery.toString());
        DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);

        query = new StringBuffer("delete from IDGen where UNQ_ID");
        query.append(inQuery.toString()); 
        DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);

        // For APs, the deleted MACs are also removed from each router's cached AP list, and
        // routers with no cached list are skipped.
        if (isWlc) {
            for (int i = 0; i < routerIDList.size(); i++) {
                ArrayList apmacList = (ArrayList)NetFlowCacheMgr.getSingletonInstance().getrIDVsapmac().get(Integer.parseInt((String)routerIDList.get(i)));
                if (apmacList != null) {
                    for (int j = 0; j < ids.size(); j++) {
                        apmacList.remove((String)ids.get(j));
                    }
                }
            }
        }
    }

    /**
     * Handles routers whose only interface left is index 0. routerVSindexMap is filled in advance
     * with empty lists, so every router has an entry even when the query finds no rows for it. For
     * example, a router left with [0] is cleaned up here, one with [0, 5] is kept, and one with []
     * has no interfaces and is skipped.
     */
    public void checkAndDeleteIfIndex0(Vector ids, HashMap indexMap, ArrayList routerIDList, LinkedList whCriteria) {
        try {
            StringBuffer query = new StringBuffer("select ROUTER_ID,INTERFACE_INDEX from NetFlow_Interface where ");
            LinkedList whereCri = new LinkedList();
            StringBuilder inQuery = new StringBuilder(" ROUTER_ID IN (  ? ");
            HashMap<Integer, ArrayList<Integer>> routerVSindexMap = new HashMap<>();
            routerVSindexMap.put(Integer.parseInt((String)routerIDList.get(0)),new ArrayList<Integer>());
            whereCri.add(Integer.parseInt((String)routerIDList.get(0)));
            for (int i = 1; i < routerIDList.size(); i++) {
                whereCri.add(Integer.parseInt((String)routerIDList.get(i)));
                inQuery.append(" , ? ");
                routerVSindexMap.put(Integer.parseInt((String)routerIDList.get(i)),new ArrayList<Integer>());
            }
            inQuery.append(" )");
            query.append(inQuery.toString());

            DBQueryUtil.getInstance().getRoutervsIndexMap(query.toString(),whereCri, routerVSindexMap);

            query = new StringBuffer("delete from NetFlow_Interface where INTERFACE_ID IN (");
            whereCri = new LinkedList();
            inQuery = new StringBuilder();
            // Added entries are keyed by a counter that starts one past indexMap's current size.
            // The [router, "0"] pair lets removeIntfAndAPCache also drop that interface from
            // ifHash.
            int index = indexMap.size() + 1;
            // routers left with only the index 0 interface get it removed as well
            for (int i = 0; i < routerIDList.size(); i++) {
                ArrayList<Integer> indexList = routerVSindexMap.get(Integer.parseInt((String)routerIDList.get(i)));
                if (!indexList.isEmpty() && indexList.size() < 2 && indexList.contains(0)) {
                    ArrayList innerList = new ArrayList<>();
                    innerList.add((String)routerIDList.get(i));
                    innerList.add("0");
                    indexMap.put(index,innerList);
                    index++;
                StringBuffer intfQuery = new StringBuffer("select INTERFACE_ID from NetFlow_Interface where  ROUTER_ID IN (  ?  )");
                    LinkedList whereIntfCri = new LinkedList();
                    whereIntfCri.add(Integer.parseInt((String) routerIDList.get(i)));
                    String interfaceID = DBQueryUtil.getInstance().executeQueryForSingleValue(intfQuery.toString(), whereIntfCri);
                    // The found ID is added to ids and to the caller's whCriteria, so
                    // deleteIntfApFromTbl also clears its schedule, alert and IDGen rows.
                    if (interfaceID != null) {
                        ids.add(interfaceID);
                        whCriteria.add(Integer.parseInt(interfaceID));
                        whereCri.add(Integer.parseInt(interfaceID));
                        inQuery.append("? ,");
                    }
                }
            }
            // The delete runs only if some index-0 interface was found. deleteCharAt removes the
            // trailing comma from the last "? ,".
            if (whereCri.size() > 0) {
                inQuery.deleteCharAt(inQuery.length() - 1);
                query.append(inQuery.toString()).append(" )");
                DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

        /**
         * Finds the SNMP connections mapped to the given routers by joining ROUTER_SNMP_MAP to
         * SNMP_CONNECTION. It collects their SNMP_IDs as parameters and deletes those
         * Snmp_Connection rows, but only if any were found. The ROUTER_SNMP_MAP rows are not
         * deleted here. Errors are printed and ignored.
         */
        public void  deleteFromsnmpConnection(ArrayList routerIDList) {
            try {
                LinkedList whereCri = new LinkedList();
                StringBuffer query = new StringBuffer("delete from Snmp_Connection where SNMP_ID IN (");
                StringBuilder inQuery = new StringBuilder();
                SelectQueryImpl sq = new SelectQueryImpl(new Table("ROUTER_SNMP_MAP"));
                sq.addSelectColumn(new Column("ROUTER_SNMP_MAP", "*"));
                sq.addSelectColumn(new Column("SNMP_CONNECTION", "*"));
                // 8 = IN, 0 = EQUAL comparators
                sq.setCriteria(new Criteria(new Column("ROUTER_SNMP_MAP", "ROUTER_ID"),routerIDList.toArray(),8));
                sq.addJoin(new Join("ROUTER_SNMP_MAP", "SNMP_CONNECTION",new Criteria(new Column("ROUTER_SNMP_MAP", "SNMP_ID"),new Column("SNMP_CONNECTION", "SNMP_ID"),0), 2));
                DataObject dobj = DataAccess.get(sq);
                Iterator itr = dobj.getRows("SNMP_CONNECTION");
                while(itr.hasNext()){
                    Row mapRow = (Row) itr.next();
                    whereCri.add(mapRow.get("SNMP_ID"));
                    inQuery.append("?,");
                }
                if(whereCri.size() > 0){
                    inQuery.deleteCharAt(inQuery.length()-1);
                    query.append(inQuery.toString()).append(" )");
                    DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
}
