/*
 * Applies manage, unmanage, delete and new tasks to flow interfaces, cloud network interfaces and
 * wireless access points, keeping in-memory caches and database tables in step. handleLic and
 * handleWlcLic keep only the ids whose state would actually change, check the license for manage
 * requests, and then write the new state. A delete first reads the affected router ids and
 * router/index pairs. It then clears dependent tables and cached entries through
 * deleteIntfApFromTbl and removeIntfAndAPCache, and the second of these also removes any router
 * left with no rows. Shared state lives in the NetFlowUtil, NetFlowCacheMgr and CloudFlowUtil
 * singletons and in static maps. On a probe, changed ids are also sent to central.
 */
package com.adventnet.netflow.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.api.ApiDBUtil;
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
import com.adventnet.opmeenfa.service.OPMEENFAUtil;
import com.adventnet.opmeenfa.service.probe.ProbeDeviceConfigSender;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DefaultUtils {
    /**
     * Logger used only by the two updateLicenseChangesToOPMCentral overloads, at FINER level.
     */
    private static final Logger OPMEENFALOGGER = Logger.getLogger("com.adventnet.opmeenfa");
    
    /**
     * Applies a task to access point ids given as numeric strings. Returns false only for a null
     * or empty vector. Returns true when nothing needs to change or once the update has run.
     * Throws before any change when a manage request would exceed the allowed count.
     */
    public boolean handleWlcLic(Vector apmac, String task, boolean fmNFAEESync) throws NetFlowClientException {
        if (apmac == null || apmac.size() == 0) {
            return false;
        }
        // Task matching ignores case. Any other task, including null, leaves state 0, and state 0
        // is the only one the license check below applies to.
        long state = 0;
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
        final NetFlowUtil nfUtil = NetFlowUtil.getInstance();
        // Keeps only ids whose in-memory state differs from the target, so repeating a request is
        // a no-op. Each element must be a String holding a long, or the cast or parse throws.
        for (int rr = 0; rr < apmac.size(); ++rr) {
            if (nfUtil.getApMacState(new Long((String)apmac.get(rr))) != state) {
                updateIDs.add((String)apmac.get(rr));
            }
        }
        if (updateIDs.size() == 0) {
            return true;
        }
        // Example: 3 APs to manage, 48 already managed and an allowed count of 50 gives 51 > 50,
        // so the call throws. Calls made for NFAEE sync skip this check.
        if (!fmNFAEESync && state == 0L && updateIDs.size() + LicenseQueryUtil.getManagedNfaIntfCount() > LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10)) {
            throw new NetFlowClientException("You do not have the license to manage " + updateIDs.size() + " more access points. Values not updated");
        }
        this.APStateUpdate(updateIDs, state, task);
        return true;
    }
    
    /**
     * Writes the target state for the AP ids to memory and to NetFlow_APMAC, or deletes the rows
     * when state is 3. apmac must be non-empty, because the first id is read outside the loop.
     * Memory is changed before the statement runs, and nothing here reverts it.
     */
    public void APStateUpdate(final Vector apmac, final long state, final String task) {
        final LinkedList whereCri = new LinkedList();
        ArrayList routerIDList = new ArrayList();
        HashMap indexMap = new HashMap();
        final StringBuilder inQuery = new StringBuilder(" APMAC_ID IN (  ? ");
        StringBuffer query = new StringBuffer("update NetFlow_APMAC set STATE = ?  where ");
        // Parameter order follows the SQL: the state for SET comes first, then one id per
        // placeholder. Example: ids 5 and 9 give "update ... STATE = ? where APMAC_ID IN ( ? , ?
        // )" with [state, 5, 9].
        whereCri.add(state);
        whereCri.add(Long.parseLong((String)apmac.get(0)));
        NetFlowUtil.getInstance().updateAPStateInMem(Long.valueOf((String)apmac.get(0)), state);
        for (int i = 1; i < apmac.size(); ++i) {
            inQuery.append(" , ? ");
            whereCri.add(Long.parseLong((String)apmac.get(i)));
            NetFlowUtil.getInstance().updateAPStateInMem(Long.valueOf((String)apmac.get(i)), state);
        }
        inQuery.append(" ) ");
        query.append((CharSequence)inQuery);
        // For delete, the state parameter is dropped, so whereCri holds only ids and fits the
        // select and delete statements built from inQuery. Router ids and router/APMAC pairs must
        // be read before the rows are gone.
        if (state == 3L) {
            whereCri.removeFirst();
            query = new StringBuffer("select ROUTER_ID from NetFlow_APMAC where ");
            query.append(inQuery.toString());
            routerIDList = DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString(), whereCri);
            routerIDList = (ArrayList)routerIDList.stream().distinct().collect(Collectors.toList());
            query = new StringBuffer("Select ROUTER_ID,APMAC from NetFlow_APMAC where ");
            query.append(inQuery);
            indexMap = DBQueryUtil.getInstance().executeQueryForTwoColumns(query.toString(), whereCri);
            query = new StringBuffer("delete from NetFlow_APMAC where ");
            query.append(inQuery);
        }
        DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);
        // All requested ids are sent to central, whether they were updated or deleted.
        this.updateLicenseChangesToOPMCentral("NetFlow_APMAC", apmac);
        if (!NFAEEUtil.getInstance().allowForInternalColl()) {
            FlowLogger.handleInterfaceStatus(apmac, task);
        }
        // Cleanup runs only when the deleted APs belonged to at least one router. The ids-only
        // whereCri is reused as the parameter list for the dependent-table deletes.
        if (state == 3L && routerIDList.size() > 0) {
            this.deleteIntfApFromTbl(apmac, routerIDList, whereCri, true);
            this.removeIntfAndAPCache(routerIDList, indexMap, "NetFlow_APMAC", true);
        }
    }
    
    /**
     * Applies a task to interface ids, each being either a cloud network interface known to
     * CloudFlowUtil or a flow interface, and updates each kind in its own table. Returns true for
     * null or empty input, when nothing changes, when only cloud interfaces change, or when the
     * flow-interface statement reports success. Returns false otherwise.
     */
    public boolean handleLic(final Vector ids, final String task, final boolean fmNFAEESync) throws NetFlowClientException {
        // Starts as a copy of all ids, and cloud interfaces are removed from it below. On delete,
        // it therefore ends up with flow interface ids for the cache and dependent-table cleanup.
        Vector<String> newIID = new Vector<String>();
        if (ids != null && ids.size() != 0) {
            newIID.addAll(ids);
            // Same task-to-state mapping as handleWlcLic, guarded against a null task: unmanage 2,
            // delete 3, new 1, anything else 0.
            long per = 0L;
            if (task != null && task.equalsIgnoreCase("unmanage")) {
                per = 2L;
            }
            else if (task != null && task.equalsIgnoreCase("delete")) {
                per = 3L;
            }
            else if ("new".equalsIgnoreCase(task)) {
                per = 1L;
            }
            final Vector<String> updateIDs = new Vector<String>();
            final NetFlowUtil nfUtil = NetFlowUtil.getInstance();
            for (int rr = 0; rr < ids.size(); ++rr) {
                final String interfaceID = (String)ids.get(rr);
                // Cloud interfaces are compared against their bean state and flow interfaces
                // against the NetFlowUtil state. Ids already in the target state are skipped.
                if (CloudFlowUtil.getInstance().isNWIntfExist(new Long(interfaceID))) {
                    NWInterfaceBean nwibBean = CloudFlowUtil.getInstance().getNWInterfaceBeanObj(new Long(interfaceID));
                    newIID.remove(interfaceID);
                    if (nwibBean.getState() == per) {
                        continue;
                    }
                    updateIDs.add(interfaceID);
                }
                else {
                    if (nfUtil.getInterfaceState(new Long(interfaceID)) == per) {
                        continue;
                    }
                    updateIDs.add(interfaceID);
                }
            }
            if (updateIDs.size() == 0) {
                return true;
            }
            // The license check covers both kinds of interface together and runs only for state 0
            // outside NFAEE sync.
            if (!fmNFAEESync && per == 0L && updateIDs.size() + LicenseQueryUtil.getManagedNfaIntfCount() > LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10)) {
                throw new NetFlowClientException("You do not have the license to manage " + updateIDs.size() + " more interfaces. Values not updated");
            }
            StringBuffer query = new StringBuffer();
            LinkedList whereCri = new LinkedList();
            ArrayList routerIDList = new ArrayList();
            HashMap indexMap = new HashMap();
            final ArrayList nwInterfaces = new ArrayList();
            ArrayList<String> netflowInterfaces = new ArrayList<String>();
            final boolean isVPCInterface = false;
            // The NetFlow_NetworkInterface delete takes only ids as parameters. Other tasks put
            // per first, for the SET clause.
            String qry = "update NetFlow_NetworkInterface set STATE = ? ";
            final LinkedList whereCri2 = new LinkedList();
            if ("delete".equalsIgnoreCase(task)) {
                qry = "delete from NetFlow_NetworkInterface ";
            }
            else {
                whereCri2.add(per);
            }
            final StringBuilder cloudDevQuery = new StringBuilder(qry + " where INTERFACE_ID IN (  ");
            final StringBuilder inQuery = new StringBuilder(" INTERFACE_ID IN ( ");
            // Splits updateIDs into two groups. Flow interfaces feed inQuery and whereCri, and
            // their memory state changes here. Cloud interfaces feed cloudDevQuery and whereCri2.
            // Each placeholder is appended as "? ,", and the trailing comma is trimmed afterwards.
            for (int i = 0; i < updateIDs.size(); ++i) {
                final long interface_ID = Long.parseLong(updateIDs.get(i));
                if (!CloudFlowUtil.getInstance().isNWIntfExist(interface_ID)) {
                    netflowInterfaces.add(updateIDs.get(i));
                    whereCri.add(interface_ID);
                    inQuery.append("? ,");
                    nfUtil.updateInterfaceStateInMem(interface_ID, per);
                }
                else {
                    final NWInterfaceBean nwibBean2 = CloudFlowUtil.getInstance().getNWInterfaceBeanObj(interface_ID);
                    if (nwibBean2.getState() == per) {
                        continue;
                    }
                    nwInterfaces.add(Long.valueOf(nwibBean2.getInterfaceID()));
                    cloudDevQuery.append("? ,");
                    whereCri2.add(interface_ID);
                    // The cloud bean's status becomes 0 when managing and 1 for any other task,
                    // and per is stored as its state. The region's user group roles are then
                    // reset, and on delete they are reset a second time.
                    CloudFlowUtil.getInstance().updateNWIntfStatusMem(interface_ID, (per == 0L) ? 0L : 1L, per);
                    NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(nwibBean2.getRegionID());
                    if (per != 3L) {
                        continue;
                    }
                    NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(nwibBean2.getRegionID());
                }
            }
            // Cuts the last character, the trailing comma. Example: " INTERFACE_ID IN ( ? ,? ,"
            // becomes " INTERFACE_ID IN ( ? ,? " and then gets " )". With no ids of one kind, a
            // space is cut instead, and that statement is never run.
            inQuery.delete(inQuery.length() - 1, inQuery.length());
            cloudDevQuery.delete(cloudDevQuery.length() - 1, cloudDevQuery.length());
            inQuery.append(" )");
            cloudDevQuery.append(" ) ");
            if (nwInterfaces != null && nwInterfaces.size() > 0) {
                DBQueryUtil.getInstance().executeUpdate(cloudDevQuery.toString(), whereCri2);
            }
            // When every changed id was a cloud interface, the method ends here, after the cloud
            // statement. None of the flow-interface steps below run.
            if (whereCri.isEmpty()) {
                return true;
            }
            // On delete, the distinct router ids and the router/index pairs are read before any
            // row is removed. Both are needed for the cache and router cleanup after the delete.
            if ("delete".equalsIgnoreCase(task)) {
                query = new StringBuffer("select ROUTER_ID from NetFlow_Interface where ");
                query.append(inQuery.toString());
                routerIDList = DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString(), whereCri);
                routerIDList = (ArrayList)routerIDList.stream().distinct().collect(Collectors.toList());
                query = new StringBuffer("Select ROUTER_ID,INTERFACE_INDEX from NetFlow_Interface where ");
                query.append(inQuery);
                indexMap = DBQueryUtil.getInstance().executeQueryForTwoColumns(query.toString(), whereCri);
                query = new StringBuffer("delete from NetFlow_Interface where ");
            }
            else {
                // per is always 0 to 3 and is concatenated straight into the SQL, so whereCri
                // holds only interface ids.
                query = new StringBuffer("update NetFlow_Interface set STATE = ");
                query.append(per);
                query.append(" where  ");
            }
            query.append(inQuery.toString());
            // Unmanaging also changes POLL_STATE and QOS_POLL_STATE from 0 to 2 and NBA_STATUS
            // from 1 to 0 on the same interfaces. These run before the main STATE update, and
            // their results are not checked.
            if ("unmanage".equalsIgnoreCase(task)) {
                StringBuffer query2 = new StringBuffer("update NetFlow_Interface set POLL_STATE = 2");
                query2.append(" where POLL_STATE = 0 and  ");
                query2.append(inQuery.toString());
                DBQueryUtil.getInstance().executeUpdate(query2.toString(), whereCri);
                query2 = new StringBuffer("update NetFlow_Interface set QOS_POLL_STATE = 2");
                query2.append(" where QOS_POLL_STATE = 0 and  ");
                query2.append(inQuery.toString());
                DBQueryUtil.getInstance().executeUpdate(query2.toString(), whereCri);
                final StringBuffer nbaStQuery = new StringBuffer("update NetFlow_Interface set NBA_STATUS = 0");
                nbaStQuery.append(" where NBA_STATUS = 1 and  ");
                nbaStQuery.append(inQuery.toString());
                DBQueryUtil.getInstance().executeUpdate(nbaStQuery.toString(), whereCri);
            }
            if (!NFAEEUtil.getInstance().allowForInternalColl()) {
                FlowLogger.handleInterfaceStatus(updateIDs, task);
            }
            // Bill plan, alert map and business view links are removed for every changed id, cloud
            // ones included. Any exception is printed and swallowed, so the main update still
            // runs.
            if ("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)) {
                try {
                    final BillPlanModify bpModify = new BillPlanModify();
                    bpModify.deleteAssociatedIDs(updateIDs);
                    bpModify.deleteAlertMap(updateIDs);
                    BusinessViewConfig.getInstance().deleteAssociatedIDs(updateIDs);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri)) {
                NFAEEUtil.getInstance().resetInterfaceCount();
                this.updateLicenseChangesToOPMCentral("NetFlow_Interface", netflowInterfaces);
                if ("delete".equalsIgnoreCase(task) && routerIDList.size() > 0) {
                    // retainAll leaves the changed flow interfaces. checkAndDeleteIfIndex0 may
                    // then add each affected router's lone ifIndex 0 interface to newIID, whereCri
                    // and the list, which keeps ids and parameters aligned for
                    // deleteIntfApFromTbl.
                    newIID.retainAll(updateIDs);
                    final ArrayList<String> ifindexZeroInterfaceList = new ArrayList<String>();
                    this.checkAndDeleteIfIndex0(newIID, indexMap, routerIDList, whereCri, ifindexZeroInterfaceList);
                    this.updateLicenseChangesToOPMCentral("NetFlow_Interface", ifindexZeroInterfaceList);
                    this.deleteIntfApFromTbl(newIID, routerIDList, whereCri, false);
                    this.removeIntfAndAPCache(routerIDList, indexMap, "NetFlow_Interface", false);
                }
                return true;
            }
            // A failed update still resets the interface count but skips the central sync and all
            // cleanup.
            NFAEEUtil.getInstance().resetInterfaceCount();
            return false;
        }
        return true;
    }
    
    /**
     * Removes deleted interfaces or APs from the cached Router objects. It then deletes each
     * router in routerIDList that has no rows left in tableName, together with its SNMP
     * connections, dropped-flow tables, router-table rows and cache entries. routerIDList must be
     * a non-empty list of String ids, and it is modified in place.
     */
    public void removeIntfAndAPCache(final ArrayList routerIDList, final HashMap indexMap, final String tableName, final boolean isWLC) {
        HashMap idvsip = new HashMap();
        idvsip.putAll(NetFlowUtil.getIDVSIP());
        // Each indexMap value is [router id, APMAC or interface index]. The router id maps to its
        // IP through the copied id-to-IP map, and the IP maps to the cached Router. APMACs are
        // removed as String keys and interface indexes as Long keys.
        for (Iterator it = indexMap.entrySet().iterator(); it.hasNext();) {
            final Map.Entry map = (Map.Entry)it.next();
            final ArrayList innerList = (ArrayList)map.getValue();
            if (isWLC) {
                ((Router)NetFlowUtil.getInstance().getRouterHash().get(idvsip.get(Long.parseLong((String)innerList.get(0))))).apHash.remove((String)innerList.get(1));
            }
            else {
                ((Router)NetFlowUtil.getInstance().getRouterHash().get(idvsip.get(Long.parseLong((String)innerList.get(0))))).ifHash.remove(Long.parseLong((String)innerList.get(1)));
            }
        }
        // Finds which routers still own rows in tableName. Each router's user group roles are
        // reset while the IN list is built.
        final StringBuffer roQuery = new StringBuffer("select ROUTER_ID from ").append(tableName).append(" where ");
        final LinkedList whereCri = new LinkedList();
        final StringBuilder inQuery = new StringBuilder(" ROUTER_ID IN (  ? ");
        whereCri.add(Long.parseLong((String)routerIDList.get(0)));
        NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(Long.parseLong((String)routerIDList.get(0)));
        for (int i = 1; i < routerIDList.size(); ++i) {
            NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(Long.parseLong((String)routerIDList.get(i)));
            whereCri.add(Long.parseLong((String)routerIDList.get(i)));
            inQuery.append(" , ? ");
        }
        inQuery.append(" )");
        roQuery.append(inQuery.toString());
        ArrayList routerList = DBQueryUtil.getInstance().executeQueryForSingleColumn(roQuery.toString(), whereCri);
        routerList = (ArrayList)routerList.stream().distinct().collect(Collectors.toList());
        // Routers still in use are removed, and i steps back after each removal because later
        // elements shift left. Example: [4, 7, 9] with 4 and 7 still in use leaves [9].
        for (int i = 0; i < routerIDList.size(); ++i) {
            if (routerList.contains(routerIDList.get(i))) {
                routerIDList.remove(i);
                --i;
            }
        }
        // The routers left have no rows in tableName. A failure at any step is printed, and the
        // remaining cleanup is skipped.
        if (routerIDList.size() > 0) {
            try {
                this.deleteFromsnmpConnection(routerIDList);
                DBQueryUtil.getInstance().dropDroppedFlowTable(routerIDList);
                this.deleteRIDFrmTbl(routerIDList);
                this.updateLicenseChangesToOPMCentral("NetFlow_Router", routerIDList);
                NetFlowExtendedUtil.getInstance().removeIPFromRawInstance(routerIDList);
                for (int i = 0; i < routerIDList.size(); ++i) {
                    if (isWLC) {
                        NetFlowCacheMgr.getSingletonInstance().getrIDVsapmac().remove(Long.parseLong((String)routerIDList.get(i)));
                    }
                    else {
                        ApiDBUtil.getInstance().checkIntfCntAndDelete(Long.parseLong((String)routerIDList.get(i)), null);
                    }
                    NFACredentialHandler.getInstance().resetUserGroupRoleForDeviceUpdate(Long.parseLong((String)routerIDList.get(i)));
                    // The IP-keyed and reverse maps are cleared first, since their keys are looked
                    // up through getIDVSIP(). The id entry itself is removed last, so those
                    // lookups still work.
                    NetFlowUtil.ipVsId.remove(NetFlowUtil.getIDVSIP().get(Long.parseLong((String)routerIDList.get(i))));
                    NetFlowExtendedUtil.ridVsmip.remove(Long.parseLong((String)routerIDList.get(i)));
                    NetFlowExtendedUtil.mipVsrid.remove(NetFlowUtil.getIDVSIP().get(Long.parseLong((String)routerIDList.get(i))));
                    NetFlowUtil.getInstance().getRouterHash().remove(NetFlowUtil.getIDVSIP().get(Long.parseLong((String)routerIDList.get(i))));
                    NetFlowUtil.getIDVSIP().remove(Long.parseLong((String)routerIDList.get(i)));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Deletes the routers' rows from NETFLOW_ROUTER and GroupRouterMap, and also from the three
     * LANIP tables when internal collection is not allowed. Each criterion uses the full router id
     * array. An exception is printed, and the deletes after it are skipped.
     */
    public void deleteRIDFrmTbl(final ArrayList routerIDList) {
        try {
            Criteria crit = new Criteria(new Column("NETFLOW_ROUTER", "ROUTER_ID"), routerIDList.toArray(), 8);
            DataAccess.delete(crit);
            if (!NFAEEUtil.getInstance().allowForInternalColl()) {
                crit = new Criteria(new Column("LANIPAddress", "DEVICE_ID"), routerIDList.toArray(), 8);
                DataAccess.delete(crit);
                crit = new Criteria(new Column("LANIPNetwork", "DEVICE_ID"), routerIDList.toArray(), 8);
                DataAccess.delete(crit);
                crit = new Criteria(new Column("LANIPRange", "DEVICE_ID"), routerIDList.toArray(), 8);
                DataAccess.delete(crit);
            }
            crit = new Criteria(new Column("GroupRouterMap", "ROUTER_ID"), routerIDList.toArray(), 8);
            DataAccess.delete(crit);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes the ids from the AP or interface cache and deletes their rows from
     * ScheduleToDeviceMap, AlertProfileToDevice and IDGen. ids must be non-empty. whereCri must
     * hold exactly one value per id, in the same order, because the placeholder count comes from
     * ids but the values come from whereCri.
     */
    public void deleteIntfApFromTbl(final Vector ids, final ArrayList routerIDList, final LinkedList whereCri, final boolean isWlc) {
        final StringBuilder inQuery = new StringBuilder(" IN (  ? ");
        if (isWlc) {
            NetFlowCacheMgr.getSingletonInstance().getapMacRidHash().remove(Long.parseLong((String)ids.get(0)));
            for (int i = 1; i < ids.size(); ++i) {
                NetFlowCacheMgr.getSingletonInstance().getapMacRidHash().remove(Long.parseLong((String)ids.get(i)));
                inQuery.append(" , ? ");
            }
        }
        else {
            NetFlowCacheMgr.getSingletonInstance().getInterfaceHash().remove(Long.parseLong((String)ids.get(0)));
            for (int i = 1; i < ids.size(); ++i) {
                NetFlowCacheMgr.getSingletonInstance().getInterfaceHash().remove(Long.parseLong((String)ids.get(i)));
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
        // For APs, each deleted APMAC is also removed from every listed router's cached APMAC
        // list. Routers without a list are skipped.
        if (isWlc) {
            ArrayList apmacList = null;
            for (int i = 0; i < routerIDList.size(); ++i) {
                apmacList = (ArrayList)NetFlowCacheMgr.getSingletonInstance().getrIDVsapmac().get(Long.parseLong((String)routerIDList.get(i)));
                if (apmacList != null) {
                    for (int j = 0; j < ids.size(); ++j) {
                        apmacList.remove(ids.get(j));
                    }
                }
            }
        }
    }
    
    /**
     * Finds routers whose only remaining interface has index 0 and deletes that interface, so
     * removeIntfAndAPCache can then drop the router. The found ids are appended to ids,
     * ifindexZeroInterfaceList and whCriteria, and indexMap gets entries so the cached index 0 is
     * also removed. routerIDList must be non-empty. Errors are printed and swallowed.
     */
    public void checkAndDeleteIfIndex0(final Vector ids, final HashMap indexMap, final ArrayList routerIDList, final LinkedList whCriteria, final ArrayList<String> ifindexZeroInterfaceList) {
        try {
            ArrayList indexList = null;
            StringBuffer query = new StringBuffer("select ROUTER_ID,INTERFACE_INDEX from NetFlow_Interface where ");
            LinkedList whereCri = new LinkedList();
            StringBuilder inQuery = new StringBuilder(" ROUTER_ID IN (  ? ");
            final HashMap<Long, ArrayList<Long>> routerVSindexMap = new HashMap<Long, ArrayList<Long>>();
            // Each router is seeded with an empty list, so the lookup in the loop below never
            // returns null, even for routers with no rows left.
            routerVSindexMap.put(Long.parseLong((String)routerIDList.get(0)), new ArrayList<Long>());
            whereCri.add(Long.parseLong((String)routerIDList.get(0)));
            for (int i = 1; i < routerIDList.size(); ++i) {
                whereCri.add(Long.parseLong((String)routerIDList.get(i)));
                inQuery.append(" , ? ");
                routerVSindexMap.put(Long.parseLong((String)routerIDList.get(i)), new ArrayList<Long>());
            }
            inQuery.append(" )");
            query.append(inQuery.toString());
            DBQueryUtil.getInstance().getRoutervsIndexMap(query.toString(), whereCri, routerVSindexMap);
            query = new StringBuffer("delete from NetFlow_Interface where INTERFACE_ID IN (");
            whereCri = new LinkedList();
            inQuery = new StringBuilder();
            // New indexMap keys continue after the existing entries. Example: 3 existing entries
            // give keys 4, 5 and so on for added routers.
            long index = indexMap.size() + 1;
            for (int j = 0; j < routerIDList.size(); ++j) {
                indexList = routerVSindexMap.get(Long.parseLong((String)routerIDList.get(j)));
                // Matches only a router with exactly one interface left, whose index is 0.
                // Example: [0] qualifies, while [0, 3] and an empty list do not.
                if (!indexList.isEmpty() && indexList.size() < 2 && indexList.contains(0L)) {
                    final ArrayList innerList = new ArrayList();
                    innerList.add(routerIDList.get(j));
                    innerList.add("0");
                    indexMap.put(index, innerList);
                    ++index;
                    final StringBuffer intfQuery = new StringBuffer("select INTERFACE_ID from NetFlow_Interface where  ROUTER_ID IN (  ?  )");
                    final LinkedList whereIntfCri = new LinkedList();
                    whereIntfCri.add(Long.parseLong((String)routerIDList.get(j)));
                    // The query is limited to that router, which the check above shows has a
                    // single interface row. A null result adds nothing.
                    final String interfaceID = DBQueryUtil.getInstance().executeQueryForSingleValue(intfQuery.toString(), whereIntfCri);
                    if (interfaceID != null) {
                        ids.add(interfaceID);
                        ifindexZeroInterfaceList.add(interfaceID);
                        whCriteria.add(Long.parseLong(interfaceID));
                        whereCri.add(Long.parseLong(interfaceID));
                        inQuery.append("? ,");
                    }
                }
            }
            // The delete runs only when at least one interface was found. deleteCharAt removes the
            // trailing comma of the last "? ,".
            if (whereCri.size() > 0) {
                inQuery.deleteCharAt(inQuery.length() - 1);
                query.append(inQuery.toString()).append(" )");
                DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletes the Snmp_Connection rows joined to the given routers through ROUTER_SNMP_MAP on
     * SNMP_ID. The SNMP ids come from the joined SNMP_CONNECTION rows, so nothing is deleted when
     * none match. Errors are printed and swallowed.
     */
    public void deleteFromsnmpConnection(final ArrayList routerIDList) {
        try {
            final LinkedList whereCri = new LinkedList();
            final StringBuffer query = new StringBuffer("delete from Snmp_Connection where SNMP_ID IN (");
            final StringBuilder inQuery = new StringBuilder();
            final SelectQueryImpl sq = new SelectQueryImpl(new Table("ROUTER_SNMP_MAP"));
            sq.addSelectColumn(new Column("ROUTER_SNMP_MAP", "*"));
            sq.addSelectColumn(new Column("SNMP_CONNECTION", "*"));
            sq.setCriteria(new Criteria(new Column("ROUTER_SNMP_MAP", "ROUTER_ID"), routerIDList.toArray(), 8));
            sq.addJoin(new Join("ROUTER_SNMP_MAP", "SNMP_CONNECTION", new Criteria(new Column("ROUTER_SNMP_MAP", "SNMP_ID"), new Column("SNMP_CONNECTION", "SNMP_ID"), 0), 2));
            final DataObject dobj = DataAccess.get(sq);
            final Iterator itr = dobj.getRows("SNMP_CONNECTION");
            while (itr.hasNext()) {
                final Row mapRow = (Row)itr.next();
                whereCri.add(mapRow.get("SNMP_ID"));
                inQuery.append("?,");
            }
            if (whereCri.size() > 0) {
                inQuery.deleteCharAt(inQuery.length() - 1);
                query.append(inQuery.toString()).append(" )");
                DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Selects and deletes the NetFlow_Interface rows matched on INTERFACE_INDEX against 0. When
     * any rows are found, it clears their dependent table rows and cached entries and removes
     * routers left without interfaces. Returns the deleted ids as a list string such as "[12,
     * 15]", "[]" when none are found, or null if an exception occurs before the delete.
     */
    public String deleteIFIndex0IntfFromDB() {
        String result = null;
        try {
            final Vector<String> interfaceList = new Vector<String>();
            final LinkedList whereCri = new LinkedList();
            ArrayList routerIDList = new ArrayList();
            HashMap indexMap = new HashMap();
            int index = 1;
            final SelectQueryImpl sq = new SelectQueryImpl(new Table("NetFlow_Interface"));
            sq.addSelectColumn(new Column("NetFlow_Interface", "*"));
            sq.setCriteria(new Criteria(new Column("NetFlow_Interface", "INTERFACE_INDEX"), 0, 0));
            final DataObject dobj = DataAccess.get(sq);
            // index is incremented by the loop update and gives indexMap keys 1, 2, 3 in row
            // order. Each value is [router id, interface index], the layout removeIntfAndAPCache
            // expects.
            for (Iterator itr = dobj.getRows("NetFlow_Interface"); itr.hasNext(); ++index) {
                final Row row = (Row)itr.next();
                final long interface_id = (Long)row.get("INTERFACE_ID");
                interfaceList.add(String.valueOf(interface_id));
                whereCri.add(interface_id);
                routerIDList.add(String.valueOf(row.get("ROUTER_ID")));
                final ArrayList innerList = new ArrayList();
                innerList.add(String.valueOf(row.get("ROUTER_ID")));
                innerList.add(String.valueOf(row.get("INTERFACE_INDEX")));
                indexMap.put(index, innerList);
            }
            routerIDList = (ArrayList)routerIDList.stream().distinct().collect(Collectors.toList());
            final Criteria delCrit = new Criteria(new Column("NetFlow_Interface", "INTERFACE_INDEX"), 0, 0);
            DataAccess.delete(delCrit);
            // The result is set before the cleanup, so an exception during cleanup still returns
            // the deleted ids.
            result = interfaceList.toString();
            if (interfaceList.size() > 0) {
                this.deleteIntfApFromTbl(interfaceList, routerIDList, whereCri, false);
                this.removeIntfAndAPCache(routerIDList, indexMap, "NetFlow_Interface", false);
            }
            NFAEEUtil.getInstance().resetInterfaceCount();
            return result;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
    }
    
    /**
     * Sends changed ids for a table to central, but only when running as a probe and the vector is
     * non-empty. The ids are converted to a Long array and logged at FINER before sending.
     */
    private void updateLicenseChangesToOPMCentral(final String updatedTableName, final Vector<String> idsVector) {
        if (!OPMEENFAUtil.getInstance().isOPMEEProbe()) {
            return;
        }
        if (idsVector != null && !idsVector.isEmpty()) {
            final Long[] idsArr = NetFlowExtendedUtil.getInstance().getIdsArr(idsVector);
            DefaultUtils.OPMEENFALOGGER.log(Level.FINER, "Probe going to do license update to Central for {0} with ids {1}", new Object[] { updatedTableName, Arrays.toString(idsArr) });
            ProbeDeviceConfigSender.getInstance().sendDeviceDetailsImmediately(updatedTableName, idsArr);
        }
    }
    
    /**
     * Same as the Vector overload, for callers holding an ArrayList of ids. Nothing is sent
     * outside a probe or for a null or empty list.
     */
    private void updateLicenseChangesToOPMCentral(final String updatedTableName, final ArrayList<String> idsArrayList) {
        if (!OPMEENFAUtil.getInstance().isOPMEEProbe()) {
            return;
        }
        if (idsArrayList != null && !idsArrayList.isEmpty()) {
            final Long[] idsArr = NetFlowExtendedUtil.getInstance().getIdsArr(idsArrayList);
            DefaultUtils.OPMEENFALOGGER.log(Level.FINER, "Probe going to do license update to Central for {0} with ids {1}", new Object[] { updatedTableName, Arrays.toString(idsArr) });
            ProbeDeviceConfigSender.getInstance().sendDeviceDetailsImmediately(updatedTableName, idsArr);
        }
    }
}
