/*
 * Stores, loads and caches each non-admin user's flow-data access scope. addNFAAuthConfig writes
 * one NFA_Authorization row per category code 1–5, each holding a Java-serialized Integer[] in
 * CRITERIA. getNFAAuthConfig reads those rows back. When device groups are stored, it expands them
 * through GroupRouterMap into interface, access point, cloud interface and router ids.
 * getUserGroupRole builds a cached NFACredentialBean per user id, and records which device groups
 * and routers fed each bean so the reset methods can evict the affected beans when a device or
 * group changes. Name-based lookups resolve user ids through AaaUser and cache them in a second
 * map.
 */
package com.adventnet.netflow.credential;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.netflow.api.NFAAPICredentialHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.DeleteUtil;
import com.adventnet.persistence.Row;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every map and the lock are static, so all instances share one cache; getInstance only fixes
 * which instance callers receive.
 */
public class NFACredentialHandler {
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    
    /**
     * Guards the two reverse maps while their HashSets are filled or drained, so a reset cannot
     * remove a set while another thread is adding a user to it. Fair mode hands the lock to
     * waiting threads in arrival order.
     */
    private static ReentrantReadWriteLock devIDMapLock = new ReentrantReadWriteLock(true);
    
    /**
     * Category codes stored in the CATEGORY column; getNFAAuthConfig switches on the same values
     * to put each row's ids back into its slot.
     */
    public static final int DEVICE_GRP = 1;
    public static final int INTF_GRP = 2;
    public static final int IP_GRP = 3;
    public static final int AP_GRP = 4;
    public static final int SSID_GRP = 5;
    public static final String NFA_AUTH_CONFIG_TABNAME = "NFA_Authorization";

    //                                   USERID vs credential bean
    private static final Map<Long, NFACredentialBean> USERIDDEVIDS = new ConcurrentHashMap<Long, NFACredentialBean>();

    //------------- These two Maps get filled when a user's role is loaded and cleared on device/group updates
    private static final Map<Integer, HashSet<Long>> DEVGROUPIDTOUSERID = new ConcurrentHashMap<Integer, HashSet<Long>>();
    /**
     * Router id to the users whose cached bean included that router (index 7 of getNFAAuthConfig).
     * It is filled in updateDeviceIDAndGroupIDMemory and drained in
     * resetUserGroupRoleForDeviceUpdate.
     */
    private static final Map<Integer, HashSet<Long>> DEVIDTOUSERID = new ConcurrentHashMap<Integer, HashSet<Long>>();

    //                                       UNAME   vs USERID
    private static final Map<String, Long> UNAME_USERIDS = new ConcurrentHashMap<String, Long>();
    /**
     * Created lazily by getInstance and then reused for the life of the class.
     */
    private static NFACredentialHandler nfach = null;

    /**
     * The unsynchronized check returns quickly once the instance exists. The second check inside
     * the class lock makes racing first callers agree on a single instance.
     */
    public static NFACredentialHandler getInstance() {
        if (nfach != null) {
            return nfach;
        }

        synchronized (NFACredentialHandler.class) {
            if (nfach == null) {
                nfach = new NFACredentialHandler();
            }
        }
        return nfach;
    }

    /**
     * Admin users get no rows at all, so a later getNFAAuthConfig for them returns nine nulls. The
     * five rows go into one DataObject and are added in one persistence call. Any failure is
     * rethrown as a RuntimeException. The caches are not touched here; updateNFAAuthConfig evicts
     * them first through its delete step.
     */
    public void addNFAAuthConfig(final Long userId, boolean isAdmin, final Integer[] deviceGrpIds, final Integer[] intfGrpIds, final Integer[] ipgIds, final Integer[] apGrpIds, final Integer[] ssidGrpIds){
        if (isAdmin) {
            return;
        }    
        try {
            ByteArrayInputStream byteIntSt     = null;
            final DataObject db               = DataAccess.constructDataObject();
            final Row devGrpRow = new Row(NFA_AUTH_CONFIG_TABNAME);
            devGrpRow.set("USER_ID", userId);
            devGrpRow.set("CATEGORY", DEVICE_GRP);
            // Only the device group list is null-checked. A null list leaves CRITERIA null, which
            // getNFAAuthConfig reads back as null ids and which skips the whole group expansion.
            byteIntSt = (deviceGrpIds == null ? null : new ByteArrayInputStream(toByteArray(deviceGrpIds)));
            devGrpRow.set("CRITERIA", byteIntSt);
            db.addRow(devGrpRow);
            
            final Row intfGrpRow = new Row(NFA_AUTH_CONFIG_TABNAME);
            intfGrpRow.set("USER_ID", userId);
            intfGrpRow.set("CATEGORY", INTF_GRP);
            intfGrpRow.set("CRITERIA", new ByteArrayInputStream(toByteArray(intfGrpIds)));
            db.addRow(intfGrpRow);

            final Row ipGRow = new Row(NFA_AUTH_CONFIG_TABNAME);
            ipGRow.set("USER_ID", userId);
            ipGRow.set("CATEGORY", IP_GRP);
            ipGRow.set("CRITERIA", new ByteArrayInputStream(toByteArray(ipgIds)));
            db.addRow(ipGRow);

            final Row apGrpRow = new Row(NFA_AUTH_CONFIG_TABNAME);
            apGrpRow.set("USER_ID", userId);
            apGrpRow.set("CATEGORY", AP_GRP);
            apGrpRow.set("CRITERIA", new ByteArrayInputStream(toByteArray(apGrpIds)));
            db.addRow(apGrpRow);

            final Row ssidGrpRow = new Row(NFA_AUTH_CONFIG_TABNAME);
            ssidGrpRow.set("USER_ID", userId);
            ssidGrpRow.set("CATEGORY", SSID_GRP);
            ssidGrpRow.set("CRITERIA", new ByteArrayInputStream(toByteArray(ssidGrpIds)));
            db.addRow(ssidGrpRow);

            NetFlowPersistenceRemote.getPersistence().add(db);
            LOGGER.finer(" Auth DObject is " + db);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes every stored row for the user, then evicts the cached bean and the user's name
     * mapping so the next getUserGroupRole reloads from the database. It also clears
     * NFAAPICredentialHandler.GROUPLIST. Exceptions are only printed, so callers are not told of a
     * failed delete.
     */
    public void deleteNFAAuthConfig(final Long userId) {
        try {
            final Criteria crit = new Criteria(new Column(NFA_AUTH_CONFIG_TABNAME, "USER_ID"), userId, 0);
            DeleteUtil.executeDelete(NFA_AUTH_CONFIG_TABNAME, crit);
            this.removeFromUserIdVsDevIdsMap(userId);
            this.removeUserNameToUserId(userId);
            NFAAPICredentialHandler.GROUPLIST.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete runs before add. A failure inside the delete step is printed within
     * deleteNFAAuthConfig and does not stop the add. The rethrow here carries add's
     * RuntimeException out to the caller.
     */
    public void updateNFAAuthConfig(final Long userId, final boolean isAdmin, final Integer[] deviceGrpIds, final Integer[] intfGrpIds, final Integer[] ipgIds, final Integer[] apGrpIds, final Integer[] ssidGrpIds) {
        try {
            this.deleteNFAAuthConfig(userId);
            this.addNFAAuthConfig(userId, isAdmin, deviceGrpIds, intfGrpIds, ipgIds, apGrpIds, ssidGrpIds);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes the whole array, elements included, with Java object serialization into a memory
     * buffer. On any exception it prints the trace and returns null.
     */
    private byte[] toByteArray(Object[] obj) {
        ByteArrayOutputStream bStream = null;
        ObjectOutputStream oStream = null;
        try {
            bStream = new ByteArrayOutputStream();
            oStream = new ObjectOutputStream(bStream);
            oStream.writeObject(obj);
            return bStream.toByteArray();
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (oStream != null) {
                    oStream.close();
                }
                if (bStream != null) {
                    bStream.close();
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
    }

    /**
     * Returns nine slots in fixed order: 0 device groups, 1 interface groups, 2 IP groups, 3 AP
     * groups, 4 SSID groups, then the derived 5 interfaces, 6 access points, 7 routers and 8 cloud
     * interfaces. A category with no row or a null CRITERIA stays null. If a category has two
     * rows, the later one read wins.
     */
    public Integer[][] getNFAAuthConfig(Long userId) {
        Integer[] deviceGrpCrit = null, intfGrpCrit = null, ipgIdsCrit = null, apGrpCrit = null, ssidGrpCrit = null;
        Integer[] interfaceCrit = null, accessPointCrit = null, deviceCrit = null, cloudInterfaceCrit = null;

        try {
            SelectQuery selectQry = new SelectQueryImpl(new Table(NFA_AUTH_CONFIG_TABNAME));
            selectQry.addSelectColumn(new Column(NFA_AUTH_CONFIG_TABNAME, "*"));
            Criteria userCrit = new Criteria(new Column(NFA_AUTH_CONFIG_TABNAME, "USER_ID"), userId, 0);
            selectQry.setCriteria(userCrit);
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().get(selectQry);

            Iterator iterator = dataObject.getRows(NFA_AUTH_CONFIG_TABNAME);
            Row critRow = null;
            Integer category = null;
            InputStream is = null;
            ITOMObjectInputStream objectIn = null;
            Integer[] ids = null;
            while (iterator.hasNext()) {
                try {
                    critRow = (Row) iterator.next();
                    category = (Integer) critRow.get("CATEGORY");
                    is = (InputStream) critRow.get("CRITERIA");
                    if (is != null) {
                        objectIn = new ITOMObjectInputStream(is);
                        // restrict deserialization to the stored id array types
                        String[] classes = new String[2];
                        classes[0] = Integer[].class.getName();
                        classes[1] = Number.class.getName();
                        objectIn.setClassName(classes);
                        // The cast expects the stored stream to hold an Integer[] as
                        // addNFAAuthConfig writes it. Anything else throws and ends the whole call
                        // through the outer catch.
                        ids = (Integer[]) objectIn.readObject();
                    } else {
                        // Resetting objectIn stops the finally block from closing a stream left
                        // over from an earlier row a second time.
                        objectIn = null;
                        ids = null;
                    }

                    // The switch unboxes the Integer, so a null CATEGORY throws and ends the call.
                    // Category values outside 1–5 are read but ignored.
                    switch (category) {
                        case DEVICE_GRP:
                            deviceGrpCrit = ids;
                            break;
                        case INTF_GRP:
                            intfGrpCrit = ids;
                            break;
                        case IP_GRP:
                            ipgIdsCrit = ids;
                            break;
                        case AP_GRP:
                            apGrpCrit = ids;
                            break;
                        case SSID_GRP:
                            ssidGrpCrit = ids;
                            break;
                    }
                } finally {
                    // Runs for every row, including when readObject or the cast throws, so each
                    // opened stream is closed.
                    if (objectIn != null) {
                        objectIn.close();
                    }
                }
            } // end of while AUTH

            // The four queries below run only when device groups were stored, and each uses the
            // same GROUP_ID filter over deviceGrpCrit. Example: group 3 maps to routers 10 and 11,
            // and router 10 has interfaces 100 and 101. That yields interfaceCrit {100, 101} and
            // deviceCrit {10, 11}.
            if (deviceGrpCrit != null) {
                ArrayList<Integer> tempList = new ArrayList<Integer>();
                // Interfaces of the devices in the selected groups
                selectQry = new SelectQueryImpl(new Table("GroupRouterMap"));
                selectQry.addSelectColumn(new Column("GroupRouterMap", "GROUP_ID"));
                selectQry.addSelectColumn(new Column("GroupRouterMap", "ROUTER_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_Interface", "ROUTER_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_Interface", "INTERFACE_ID"));
                // Routers in the selected groups are joined to their interfaces on ROUTER_ID, and
                // the ids are then read from the NetFlow_Interface rows of the result.
                selectQry.addJoin(new Join("GroupRouterMap", "NetFlow_Interface", new String[]{"ROUTER_ID"}, new String[]{"ROUTER_ID"}, 2));
                selectQry.setCriteria(new Criteria(new Column("GroupRouterMap", "GROUP_ID"), deviceGrpCrit, 8));
                dataObject = DataAccess.get(selectQry);
                iterator = dataObject.getRows("NetFlow_Interface");
                while (iterator.hasNext()) {
                    critRow = (Row) iterator.next();
                    final Integer intfID = (Integer) critRow.get("INTERFACE_ID");
                    tempList.add(intfID);
                }
                // An empty result leaves the slot null rather than a zero-length array. clear()
                // lets the same list be reused by the next query.
                if (tempList.size() > 0) {
                    interfaceCrit = new Integer[tempList.size()];
                    interfaceCrit = tempList.toArray(interfaceCrit);
                }
                tempList.clear();

                selectQry = new SelectQueryImpl(new Table("GroupRouterMap"));
                selectQry.addSelectColumn(new Column("GroupRouterMap", "GROUP_ID"));
                selectQry.addSelectColumn(new Column("GroupRouterMap", "ROUTER_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_APMAC", "ROUTER_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_APMAC", "APMAC_ID"));
                // Same pattern as the interface query, but collects access point ids from
                // NetFlow_APMAC rows joined on ROUTER_ID.
                selectQry.addJoin(new Join("GroupRouterMap", "NetFlow_APMAC", new String[]{"ROUTER_ID"}, new String[]{"ROUTER_ID"}, 2));
                selectQry.setCriteria(new Criteria(new Column("GroupRouterMap", "GROUP_ID"), deviceGrpCrit, 8));
                dataObject = DataAccess.get(selectQry);
                iterator = dataObject.getRows("NetFlow_APMAC");
                while (iterator.hasNext()) {
                    critRow = (Row) iterator.next();
                    final Integer apMacID = (Integer) critRow.get("APMAC_ID");
                    tempList.add(apMacID);
                }
                if (tempList.size() > 0) {
                    accessPointCrit = new Integer[tempList.size()];
                    accessPointCrit = tempList.toArray(accessPointCrit);
                }
                tempList.clear();

                selectQry = new SelectQueryImpl(new Table("GroupRouterMap"));
                selectQry.addSelectColumn(new Column("GroupRouterMap", "GROUP_ID"));
                selectQry.addSelectColumn(new Column("GroupRouterMap", "ROUTER_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_NetworkInterface", "REGION_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_NetworkInterface", "INTERFACE_ID"));
                // Unlike the two joins above, this one matches the group's ROUTER_ID against
                // REGION_ID in NetFlow_NetworkInterface. It yields the cloud interface ids for
                // slot 8.
                selectQry.addJoin(new Join("GroupRouterMap", "NetFlow_NetworkInterface", new String[]{"ROUTER_ID"}, new String[]{"REGION_ID"}, 2));
                selectQry.setCriteria(new Criteria(new Column("GroupRouterMap", "GROUP_ID"), deviceGrpCrit, 8));
                dataObject = DataAccess.get(selectQry);
                iterator = dataObject.getRows("NetFlow_NetworkInterface");
                while (iterator.hasNext()) {
                    critRow = (Row) iterator.next();
                    final Integer cloudInterfaceID = (Integer) critRow.get("INTERFACE_ID");
                    tempList.add(cloudInterfaceID);
                }
                if (tempList.size() > 0) {
                    cloudInterfaceCrit = new Integer[tempList.size()];
                    cloudInterfaceCrit = tempList.toArray(cloudInterfaceCrit);
                }
                tempList.clear();

                // No join here: router ids come straight from GroupRouterMap. They become slot 7,
                // which getUserGroupRole registers in DEVIDTOUSERID.
                selectQry = new SelectQueryImpl(new Table("GroupRouterMap"));
                selectQry.addSelectColumn(new Column("GroupRouterMap", "GROUP_ID"));
                selectQry.addSelectColumn(new Column("GroupRouterMap", "ROUTER_ID"));
                selectQry.setCriteria(new Criteria(new Column("GroupRouterMap", "GROUP_ID"), deviceGrpCrit, 8));
                dataObject = DataAccess.get(selectQry);
                iterator = dataObject.getRows("GroupRouterMap");
                while (iterator.hasNext()) {
                    critRow = (Row) iterator.next();
                    final Integer routerID = (Integer) critRow.get("ROUTER_ID");
                    tempList.add(routerID);
                }
                if (tempList.size() > 0) {
                    deviceCrit = new Integer[tempList.size()];
                    deviceCrit = tempList.toArray(deviceCrit);
                }
            }
        } catch (Exception e) {
            // Any query, deserialization or cast failure surfaces as a RuntimeException.
            // getUserGroupRole then caches nothing for that call.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return new Integer[][]{deviceGrpCrit, intfGrpCrit, ipgIdsCrit, apGrpCrit, ssidGrpCrit, interfaceCrit, accessPointCrit, deviceCrit, cloudInterfaceCrit};
    }

    /**
     * Only evicts the bean; the next getUserGroupRole rebuilds it from the database. The reverse
     * maps are left as they are, so a later reset that still lists this user just removes an
     * absent key.
     */
    public void removeFromUserIdVsDevIdsMap(final Long userId) {
        LOGGER.finer(" removeFromUserIdVsDevIdsMap user id " + userId);
        USERIDDEVIDS.remove(userId);
    }

    //----------- device updation
    public void resetUserGroupRoleForDeviceUpdate(final Integer deviceID) {
        // The write lock is held across the check, the removal and the evictions. The router's
        // user set is dropped and rebuilt only when those users' beans are reloaded.
        devIDMapLock.writeLock().lock();
        try {
            LOGGER.finer(" resetUserGroupRoleForDeviceUpdate device id " + deviceID);
            if (!DEVIDTOUSERID.containsKey(deviceID)) {
                return;
            }
            // remove returns the set it drops. Because updateDeviceIDAndGroupIDMemory takes the
            // same write lock, no user can be added between the containsKey check and this
            // removal.
            final HashSet<Long> userIDSet = DEVIDTOUSERID.remove(deviceID);
            for (Long userID : userIDSet) {
                removeFromUserIdVsDevIdsMap(userID);
            }
        } finally {
            devIDMapLock.writeLock().unlock();
        }
    }

    /**
     * Each group id takes and releases the write lock separately. A null array throws before any
     * group is reset.
     */
    public void resetUserGroupRoleForDevGroupsUpdate(final Integer[] grpIDs) {
        for (Integer grpID : grpIDs) {
            resetUserGroupRoleForDevGroupUpdate(grpID);
        }
    }

  /**
   * Mirrors the device reset, but for DEVGROUPIDTOUSERID: every user whose bean was built from
   * this device group loses its cached bean.
   */
  public void resetUserGroupRoleForDevGroupUpdate(final Integer grpID) {
        devIDMapLock.writeLock().lock();
        try {
            LOGGER.finer(" resetUserGroupRoleForDevGroupUpdate grpID id " + grpID);
            if (!DEVGROUPIDTOUSERID.containsKey(grpID)) {
                return;
            }
            final HashSet<Long> userIDSet = DEVGROUPIDTOUSERID.remove(grpID);
            for (Long userID : userIDSet) {
                removeFromUserIdVsDevIdsMap(userID);
            }
        } finally {
            devIDMapLock.writeLock().unlock();
        }
    }

    /**
     * Adds userId to the set for each device group and router id, creating the set on first use.
     * Repeated ids collapse in the HashSet. Null arrays, as for admins or users without device
     * groups, are skipped. The write lock protects the non-thread-safe HashSets.
     */
    private void updateDeviceIDAndGroupIDMemory(final Integer[] devGrpIDs, final Integer[] devIDs, final Long userId) {
        devIDMapLock.writeLock().lock();
        try {
            if (devGrpIDs != null) {
                for (Integer devGrpID : devGrpIDs) {
                    if (!DEVGROUPIDTOUSERID.containsKey(devGrpID)) {
                        final HashSet<Long> userIDSet = new HashSet<Long>();
                        DEVGROUPIDTOUSERID.put(devGrpID, userIDSet);
                    }
                    final HashSet<Long> userIDSet = (HashSet<Long>) DEVGROUPIDTOUSERID.get(devGrpID);
                    userIDSet.add(userId);
                }
            }
            if (devIDs != null) {
                for (Integer devID : devIDs) {
                    if (!DEVIDTOUSERID.containsKey(devID)) {
                        final HashSet<Long> userIDSet = new HashSet<Long>();
                        DEVIDTOUSERID.put(devID, userIDSet);
                    }
                    final HashSet<Long> userIDSet = (HashSet<Long>) DEVIDTOUSERID.get(devID);
                    userIDSet.add(userId);
                }
            }
        } finally {
            devIDMapLock.writeLock().unlock();
        }
    }

    /**
     * Serves from the cache when possible. Otherwise it loads the stored config, builds the bean,
     * and picks a role. adminAccess gives Administrator. guestAccess gives VOUser, but only when
     * NmsUtil.isNetFlow is set. Everyone else is OPERATOR. The bean is then registered in the
     * reverse maps and cached.
     */
    public NFACredentialBean getUserGroupRole(final Long userId) {
        final NFACredentialBean cachedBean = USERIDDEVIDS.get(userId);
        if (cachedBean != null) {
            LOGGER.finer("uname =" +cachedBean + " userId " + userId);
            return cachedBean;
        }
        final Integer[][] devIds = getNFAAuthConfig(userId);
        // Arguments follow the bean constructor's order, which takes slot 2 (IP groups) ahead of
        // slot 1 (interface groups).
        NFACredentialBean nfcb = new NFACredentialBean(devIds[0], devIds[2], devIds[1], devIds[3], devIds[4], devIds[5], devIds[6], devIds[7], devIds[8]);
        if(ITOMAAAUtil.checkUserPermission(userId, "adminAccess")){
            nfcb.setUserRole("Administrator");
            LOGGER.finer("userId "+ userId+ " and Role is Administrator "+nfcb.toString());
        }else{
            if(NmsUtil.isNetFlow && ITOMAAAUtil.checkUserPermission(userId, "guestAccess")){
            nfcb.setUserRole("VOUser");
            LOGGER.finer("userId "+ userId+ " and Role is Guest/VOUser "+nfcb.toString());
            }else{
                nfcb.setUserRole("OPERATOR");
                LOGGER.finer("userId "+ userId+ " and Role is Operator "+nfcb.toString());
            }
        }
        LOGGER.log(Level.FINE, "userId " + userId + "  credential bean is " + nfcb.toString());
        // Only device groups (slot 0) and routers (slot 7) are tracked. Changes to interface, IP,
        // AP or SSID groups therefore do not evict cached beans through these maps.
        updateDeviceIDAndGroupIDMemory(devIds[0], devIds[7], userId);
        USERIDDEVIDS.put(userId, nfcb);
        // Returns the instance held in the map rather than the local nfcb.
        return USERIDDEVIDS.get(userId);
    }

    private void addUserNameToUserId(String uname, Long userId) {
        LOGGER.finer(" addUserNameToUserId   username " + uname + "  userId " + userId);
        UNAME_USERIDS.put(uname, userId);
    }

    private void removeUserNameToUserId(String uname) {
        LOGGER.finer(" removeUserNameToUserId uname:"+uname);
        UNAME_USERIDS.remove(uname);
    }

    /**
     * containsValue gives a quick exit when the id is absent. Otherwise the scan removes only the
     * first name mapped to this id and returns, so a second name with the same id stays cached.
     */
    private void removeUserNameToUserId(Long userId) {
        if (!UNAME_USERIDS.containsValue(userId)) {
            return;
        }

        Iterator<Map.Entry<String, Long>> iter = UNAME_USERIDS.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, Long> entry = iter.next();
            if (entry.getValue().equals(userId)) {
                iter.remove();
                LOGGER.finer("UserId remove from memory - userId: in removeUserNameToUserId" + userId);
                return;
            }
        }
    }

    //-------AAA related calls
    public Long getUserIdByUName(String uname) {
        // Matches the given name against AaaUser.FIRST_NAME and takes USER_ID from the first row
        // returned. That id is cached in UNAME_USERIDS. It returns null when no row matches, or
        // when the query throws (after printing the trace).
        final String tab1 = "AaaUser";
        try {
            final SelectQuery sq = new SelectQueryImpl(new Table(tab1));
            sq.addSelectColumn(new Column(null, "*"));
            final Criteria crit = new Criteria(new Column(tab1, "FIRST_NAME"), uname, 0);
            sq.setCriteria(crit);
            DataObject dobj = DataAccess.get(sq);
            final Iterator itr = dobj.getRows(tab1);
            Long userId = null;
            if (itr.hasNext()) {
                final Row userRow = (Row) itr.next();
                userId = (Long) userRow.get("USER_ID");
                addUserNameToUserId(uname, userId);
            } else {
                return null;
            }
            return userId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the cached name mapping first, and falls back to the database lookup, which also fills
     * the cache. An unknown name returns null. Otherwise it delegates to the id-based overload, so
     * both paths share one bean cache.
     */
    public NFACredentialBean getUserGroupRole(final String uname) {
        Long userId = null;
        if (UNAME_USERIDS.containsKey(uname)) {
            userId = (Long) UNAME_USERIDS.get(uname);
        } else {
            userId = getUserIdByUName(uname);
        }
        if (userId == null) {
            return null;
        }
        return getUserGroupRole(userId);
    }
}
