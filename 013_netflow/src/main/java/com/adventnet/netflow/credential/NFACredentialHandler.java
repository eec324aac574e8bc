/*
 * Stores and reads each user's authorization criteria in NFA_Authorization as one row per
 * category, each row holding a Java-serialized Integer array of ids. getNFAAuthConfig reads those
 * rows back, deserializes them with a class restriction, and expands device groups into interface,
 * access point and router ids. getUserGroupRole turns that result into an NFACredentialBean and
 * picks a role from permission checks. When it caches the bean, it also records which users depend
 * on each device group and router, so the reset methods can evict and rebuild just the affected
 * users. Username and API key lookups are cached in maps that resolve to a user id, which then
 * goes through the same bean path.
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
import com.adventnet.netflow.utils.DBQueryUtil;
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
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * All caches below are static, so every instance, including the one from getInstance, reads and
 * writes the same maps.
 */
public class NFACredentialHandler {
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    
    /**
     * Codes stored in the CATEGORY column; getNFAAuthConfig puts code 1 into slot 0 of its result,
     * code 2 into slot 1, and so on up to code 5 in slot 4.
     */
    public static final int DEVICE_GRP   = 1;
    public static final int INTF_GRP     = 2;
    public static final int IP_GRP       = 3;
    public static final int AP_GRP       = 4;
    public static final int SSID_GRP     = 5;
    
    public static final String NFA_AUTH_CONFIG_TABNAME = "NFA_Authorization";              
    
    /**
     * Built beans by user id. It is filled only when getUserGroupRole runs with setCredential
     * true, emptied per user by removeFromUserIdVsDevIdsMap, and emptied entirely by removeMemory.
     */
    private static final Map<Long, NFACredentialBean> USERIDDEVIDS=new ConcurrentHashMap<Long, NFACredentialBean>();
    /**
     * Reverse index from device group id to the users whose cached bean used that group, so a
     * group change can find which beans to rebuild. Values are replaced with new sets, never
     * changed in place.
     */
    private static final Map<Integer,HashSet<Long>>DEVGROUPIDTOUSERID=new ConcurrentHashMap<Integer,HashSet<Long>>();
    /**
     * Reverse index from router id to dependent users, filled from slot 7 of the config;
     * resetUserGroupRoleForDeviceDelete is the only place that drops a key.
     */
    private static final Map<Integer,HashSet<Long>>DEVIDTOUSERID=new ConcurrentHashMap<Integer,HashSet<Long>>();
    /**
     * API key to user id, filled by getUserIdByApiKey; no method in this class removes an entry.
     */
    private static final Map<String,Long> APIKEY_USERIDS=new ConcurrentHashMap<String,Long>();
    /**
     * Username to user id, filled by getUserIdByUName and cleared per user by deleteNFAAuthConfig.
     */
    private static final Map<String,Long> UNAME_USERIDS=new ConcurrentHashMap<String,Long>();
    private static NFACredentialHandler nfach=null;
    
    /**
     * Creates the instance only on the first call, under the class lock. The second null check
     * inside the lock keeps two racing first callers from each creating one.
     */
    public static NFACredentialHandler getInstance() {
        if(nfach != null) {
            return nfach;
        }
        synchronized(NFACredentialHandler.class){
            if(nfach == null)
                nfach = new NFACredentialHandler();
        }
        return nfach;        
    }
    
    
    /**
     * Adds five rows for a non-admin user, each holding its array serialized by toByteArray.
     * Admins get no rows, so getNFAAuthConfig later returns null in every slot for them. Existing
     * rows are not removed here; updateNFAAuthConfig deletes them first.
     */
    public void addNFAAuthConfig(Long userId, boolean isAdmin, Integer[] deviceGrpIds,Integer[] intfGrpIds, Integer[] ipgIds, Integer[] apGrpIds, Integer[] ssidGrpIds){
        //default - admin rule - no ids
        if(isAdmin){
            return;
        }
        try{
            ByteArrayInputStream byteIntSt = null;
            DataObject db=DataAccess.constructDataObject();
            
            Row devGrpRow= new Row(NFA_AUTH_CONFIG_TABNAME);
            devGrpRow.set("USER_ID",userId);
            devGrpRow.set("CATEGORY",DEVICE_GRP);
            // Only the device group array is null-checked, which stores a null CRITERIA. The other
            // arrays are serialized as given, and a null array serializes as a null object that
            // reads back as null.
            byteIntSt=(deviceGrpIds == null)? null: new ByteArrayInputStream(toByteArray(deviceGrpIds));
            devGrpRow.set("CRITERIA",byteIntSt);
            db.addRow(devGrpRow);
            
            Row intfGrpRow= new Row(NFA_AUTH_CONFIG_TABNAME);
            intfGrpRow.set("USER_ID",userId);
            intfGrpRow.set("CATEGORY",INTF_GRP);
            intfGrpRow.set("CRITERIA",new ByteArrayInputStream(toByteArray(intfGrpIds)));
            db.addRow(intfGrpRow);
            
            
            Row ipGRow= new Row(NFA_AUTH_CONFIG_TABNAME);
            ipGRow.set("USER_ID",userId);
            ipGRow.set("CATEGORY",IP_GRP);
            ipGRow.set("CRITERIA",new ByteArrayInputStream(toByteArray(ipgIds)));
            db.addRow(ipGRow);
            
            Row apGrpRow= new Row(NFA_AUTH_CONFIG_TABNAME);
            apGrpRow.set("USER_ID",userId);
            apGrpRow.set("CATEGORY",AP_GRP);
            apGrpRow.set("CRITERIA",new ByteArrayInputStream(toByteArray(apGrpIds)));
            db.addRow(apGrpRow);
            
            Row ssidGrpRow= new Row(NFA_AUTH_CONFIG_TABNAME);
            ssidGrpRow.set("USER_ID",userId);
            ssidGrpRow.set("CATEGORY",SSID_GRP);
            ssidGrpRow.set("CRITERIA",new ByteArrayInputStream(toByteArray(ssidGrpIds)));
            db.addRow(ssidGrpRow);
            
            // All five rows go in one add call. Exceptions are printed and rethrown, so callers
            // learn that the rows were not stored.
            NetFlowPersistenceRemote.getPersistence().add(db);
            LOGGER.finer(" Auth DObject is "+db);
        }catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    
    /**
     * Removes the user's stored rows, cached bean and username mapping, then clears the shared
     * GROUPLIST. Exceptions are only printed, so callers such as updateNFAAuthConfig get no signal
     * that the delete failed.
     */
    public void deleteNFAAuthConfig(Long userId){
        try{
            Criteria crit = new Criteria(new Column(NFA_AUTH_CONFIG_TABNAME, "USER_ID"), userId, 0);
            DeleteUtil.executeDelete(NFA_AUTH_CONFIG_TABNAME, crit);
            //remove from the map also
            removeFromUserIdVsDevIdsMap(userId);
            removeUserNameToUserId(userId);
            // GROUPLIST is cleared as a whole, so every user's entries go, not just this user's.
            NFAAPICredentialHandler.GROUPLIST.clear();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    
    /**
     * Replaces the config by deleting and then adding. If the add throws, the delete has already
     * happened and the user has no rows. Passing isAdmin true likewise ends with no rows.
     */
    public void updateNFAAuthConfig(Long userId, boolean isAdmin, Integer[] deviceGrpIds,Integer[] intfGrpIds, Integer[] ipgIds, Integer[] apGrpIds, Integer[] ssidGrpIds){
        try{
            deleteNFAAuthConfig(userId);
            addNFAAuthConfig(userId,isAdmin,deviceGrpIds,intfGrpIds,ipgIds,apGrpIds,ssidGrpIds);
        }catch(Exception e){
            e.printStackTrace();
            // Only a RuntimeException from addNFAAuthConfig can arrive here, since
            // deleteNFAAuthConfig catches its own; it is printed a second time and rethrown
            // unchanged.
            throw e;
        }
    }
    
    
    /**
     * Java-serializes the whole array, not each element, so the reader must read one Integer[]
     * object back. On a write failure it prints the error and returns null.
     */
    private byte[] toByteArray(Object[] obj){
        ByteArrayOutputStream bStream = null;
        ObjectOutputStream oStream = null;
        try {
            bStream = new ByteArrayOutputStream();
            oStream = new ObjectOutputStream(bStream);
            oStream.writeObject(obj);
            return bStream.toByteArray();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally{
            try{
                if(null != oStream)
                {
                    oStream.close();
                }
                if(null != bStream)
                {
                    bStream.close();
                }
            }
            catch (Exception exe){
                exe.printStackTrace();
            }
        }
        return null;
    }
    
    
    /**
     * Returns eight slots. Indexes 0 to 4 are the stored lists for categories 1 to 5. Index 5
     * holds interface ids, index 6 access point ids and index 7 router ids, all derived from the
     * device groups. A slot stays null when no row, a null CRITERIA or no matching data supplies
     * it.
     */
    public Integer[][] getNFAAuthConfig(Long userId){
        Integer[] deviceGrpCrit = null;
        Integer[] intfGrpCrit = null;
        Integer[] ipgIdsCrit = null;
        Integer[] apGrpCrit = null;
        Integer[] ssidGrpCrit = null;
        Integer[] interfaceCrit = null,accessPointCrit = null,deviceCrit=null;       
        
        try{
            SelectQuery selectQry = new SelectQueryImpl(new Table(NFA_AUTH_CONFIG_TABNAME));
            selectQry.addSelectColumn(new Column(NFA_AUTH_CONFIG_TABNAME,"*"));
            Criteria userCrit = new Criteria(new Column(NFA_AUTH_CONFIG_TABNAME,"USER_ID"),userId,0);
            selectQry.setCriteria(userCrit);
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().get(selectQry);
            //auth Criteria
            Iterator iterator = dataObject.getRows(NFA_AUTH_CONFIG_TABNAME);
            Row critRow = null;
            Integer category=null;
            InputStream is =null;
            ITOMObjectInputStream objectIn=null;
            Integer[] ids=null;
            while(iterator.hasNext()) {
                // There is no catch here. A failure on one row ends the whole loop at the outer
                // catch, which rethrows it.
                try{
                    // Rows are not grouped by category, so if one category appears twice the later
                    // row's ids overwrite the earlier ones.
                    critRow = (Row) iterator.next(); 
                    category=(Integer)critRow.get("CATEGORY");

                    is=(InputStream)critRow.get("CRITERIA");
                    if(is != null){
                        objectIn = new ITOMObjectInputStream(is);
                        //restrict deserialization to the expected classes
                        objectIn.setClassName(new String[]{Integer[].class.getName(),Number.class.getName()});
                        ids=(Integer[])objectIn.readObject();
                    }
                    else{
                        // Reset so the finally block does not close the previous row's stream a
                        // second time.
                        objectIn=null;
                        ids=null;
                    }
                 
                    // An unknown CATEGORY falls to default and is ignored. A null CATEGORY throws
                    // on unboxing, which ends the read at the outer catch.
                    switch (category) {
                      case DEVICE_GRP:
                            deviceGrpCrit =ids;
                          break;
                      case INTF_GRP:
                          intfGrpCrit =ids;
                          break;
                      case IP_GRP:
                          ipgIdsCrit =ids;
                          break;
                      case AP_GRP:
                          apGrpCrit =ids;
                          break;
                      case SSID_GRP:
                          ssidGrpCrit =ids;
                          break;
                      default:
                          break;
                    }
                }finally{
                    if(objectIn != null){
                        objectIn.close();
                    }
                }
            }
            

            // The expansion runs only when device groups are restricted; otherwise slots 5 to 7
            // stay null. Example: groups {10}, with router 7 in group 10 having interfaces 70 and
            // 71 and access point 700, give interfaceCrit {70, 71}, accessPointCrit {700} and
            // deviceCrit {7}.
            if(deviceGrpCrit != null){
                Integer intfID=null,apMacID=null,routerID=null;
                HashSet<Integer> deviceIDSet = new HashSet<Integer>();
                ArrayList<Integer> tempList=new ArrayList<>();

                selectQry = new SelectQueryImpl(new Table("GroupRouterMap"));
                selectQry.addSelectColumn(new Column("GroupRouterMap","GROUP_ID"));
                selectQry.addSelectColumn(new Column("GroupRouterMap","ROUTER_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_Interface","ROUTER_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_Interface","INTERFACE_ID"));
                // Joins each group-to-router mapping to that router's interfaces, with a criteria
                // on GROUP_ID against the stored group array.
                selectQry.addJoin(new Join("GroupRouterMap", "NetFlow_Interface", new String[] {"ROUTER_ID"}, new String[] {"ROUTER_ID"}, 2));
                selectQry.setCriteria(new Criteria(new Column("GroupRouterMap","GROUP_ID"),deviceGrpCrit,8));

                //Intf Criteria
                dataObject=DataAccess.get(selectQry);
                iterator=dataObject.getRows("NetFlow_Interface");
                while(iterator.hasNext()) {
                    critRow = (Row) iterator.next();
                    intfID=(Integer)critRow.get("INTERFACE_ID");
                    tempList.add(intfID);

                    routerID=(Integer)critRow.get("ROUTER_ID");
                    // The set keeps each router once, although a router shows up on one row per
                    // interface.
                    deviceIDSet.add(routerID);
                }
            
                // An empty list leaves interfaceCrit null rather than a zero-length array.
                if(tempList.size() >0){
                    interfaceCrit = new Integer[tempList.size()];
                    interfaceCrit = tempList.toArray(interfaceCrit);
                }
                // Cleared so the same list can collect access point ids next.
                tempList.clear();
           
                selectQry = new SelectQueryImpl(new Table("GroupRouterMap"));
                selectQry.addSelectColumn(new Column("GroupRouterMap","GROUP_ID"));
                selectQry.addSelectColumn(new Column("GroupRouterMap","ROUTER_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_APMAC","ROUTER_ID"));
                selectQry.addSelectColumn(new Column("NetFlow_APMAC","APMAC_ID"));
                // Same shape as the interface query, joining routers in the groups to their access
                // point rows instead.
                selectQry.addJoin(new Join("GroupRouterMap", "NetFlow_APMAC", new String[] {"ROUTER_ID"}, new String[] {"ROUTER_ID"}, 2));
                selectQry.setCriteria(new Criteria(new Column("GroupRouterMap","GROUP_ID"),deviceGrpCrit,8));
                
                dataObject=DataAccess.get(selectQry);
                iterator=dataObject.getRows("NetFlow_APMAC");
                while(iterator.hasNext()) {
                    critRow = (Row) iterator.next();
                    apMacID=(Integer)critRow.get("APMAC_ID");
                    tempList.add(apMacID);

                    routerID=(Integer)critRow.get("ROUTER_ID");
                    deviceIDSet.add(routerID);
                }
            
                if(tempList.size() >0){
                    accessPointCrit = new Integer[tempList.size()];
                    accessPointCrit = tempList.toArray(accessPointCrit);
                }

                // deviceCrit is always non-null at this point. It is an empty array when the
                // groups match no interface or access point rows, and it includes routers found by
                // either query.
                deviceCrit=new Integer[deviceIDSet.size()];
                deviceCrit=deviceIDSet.toArray(deviceCrit);
            }//end of devcrit if
        }catch(Exception e){
            e.printStackTrace();
            // Any failure, including a failed deserialization, reaches callers as a
            // RuntimeException; getUserGroupRole does not catch it.
            throw new RuntimeException(e);
        }
        
        return new  Integer[][] {deviceGrpCrit, intfGrpCrit, ipgIdsCrit,apGrpCrit,ssidGrpCrit,interfaceCrit,accessPointCrit,deviceCrit};
    }
    
    /*
     * Remove USER ID from the memory when the USER ROLE CRITERIA is changed 
    */
    public void removeFromUserIdVsDevIdsMap(Long userId) {
        // Only the bean cache entry is removed. The user stays in both reverse index maps until
        // those entries are overwritten or a device is deleted.
        LOGGER.finer(" removeFromUserIdVsDevIdsMap user id " + userId);
        USERIDDEVIDS.remove(userId);
    }
    
    /**
     * Uses setCredential false, so on a cache miss the bean is built without a role and is not
     * stored.
     */
    public NFACredentialBean getUserGroupRole(Long userId) {
        return getUserGroupRole(userId,false);
    }
    
    /**
     * Evicts and rebuilds, with role and caching, each user whose bean included this router. The
     * loop walks the set read at lookup time. Rebuilding stores new sets in the map instead of
     * changing this one, so the iteration is not disturbed.
     */
    public void resetUserGroupRoleForDeviceUpdate(Integer deviceID){
        if(!DEVIDTOUSERID.containsKey(deviceID))
        {
            return;
        }
        HashSet<Long> userIDSet=DEVIDTOUSERID.get(deviceID);
        for(Long userID:userIDSet){
            removeFromUserIdVsDevIdsMap(userID);
            getUserGroupRole(userID,true);
        }
    }
    
    /**
     * The rebuild can reinsert this router's key if a user's config still resolves to it. The
     * remove after the loop then drops that entry too.
     */
    public void resetUserGroupRoleForDeviceDelete(Integer deviceID){
        if(!DEVIDTOUSERID.containsKey(deviceID))
        {
            return;
        }
        HashSet<Long> userIDSet=DEVIDTOUSERID.get(deviceID);
        for(Long userID:userIDSet){
            removeFromUserIdVsDevIdsMap(userID);
            getUserGroupRole(userID,true);
        }
        DEVIDTOUSERID.remove(deviceID);
        //The Device no longer exist so remove 
        //it from the map 
    }
    
    /**
     * grpIDs must not be null. Each id is handled separately, so a user tied to two of the groups
     * is evicted and rebuilt twice.
     */
    public void resetUserGroupRoleForDevGroupsUpdate(Integer[] grpIDs){
        for(Integer grpID:grpIDs){
            resetUserGroupRoleForDevGroupUpdate(grpID);
        }
    }
    
    /**
     * Same eviction and rebuild as the device case, keyed by device group; the group's key stays
     * in the map afterwards.
     */
    public void resetUserGroupRoleForDevGroupUpdate(Integer grpID){
        if(!DEVGROUPIDTOUSERID.containsKey(grpID))
        {
            return;
        }
        HashSet<Long> userIDSet=DEVGROUPIDTOUSERID.get(grpID);
        for(Long userID:userIDSet){
            removeFromUserIdVsDevIdsMap(userID);
            getUserGroupRole(userID,true);
        }
    }
    
    /**
     * Adds userId to each group's and router's user set. compute copies the old set, adds to the
     * copy and stores it, so a caller already iterating the previous set never sees it change. No
     * method in this class removes a single user from these sets.
     */
    private void updateDeviceIDAndGroupIDMemory(Integer[] devGrpIDs,Integer[] devIDs,Long userId) {
        if(devGrpIDs != null)
        {
            for(Integer devGrpID:devGrpIDs){
                DEVGROUPIDTOUSERID.compute(devGrpID, (k, v) -> {
                    HashSet<Long> userIDSet=(v == null)? new HashSet<Long>(): new HashSet<Long>(v);
                    userIDSet.add(userId);
                    return userIDSet;
                });
            }
        }
        if(devIDs != null)
        {
            for(Integer devID:devIDs){
                DEVIDTOUSERID.compute(devID, (k, v) -> {
                    HashSet<Long> userIDSet=(v == null)? new HashSet<Long>(): new HashSet<Long>(v);
                    userIDSet.add(userId);
                    return userIDSet;
                });
            }
        }
    }
    
    /**
     * A cached bean is returned whatever setCredential is. On a miss the config is read. With
     * setCredential true the method assigns a role, records the reverse mappings and caches the
     * bean; otherwise it returns a new, uncached bean with no role set.
     */
    public NFACredentialBean getUserGroupRole(Long userId,boolean setCredential) {
        NFACredentialBean cached=USERIDDEVIDS.get(userId);
        if(cached != null){
            LOGGER.finer("uname ="+cached +" userId "+userId);
            return cached;
        }
        
        Integer[][] devIds=getNFAAuthConfig(userId);
        // Argument order differs from the config array. Index 2 (IP groups) is passed before index
        // 1 (interface groups); the config holds no cloud interface ids.
        NFACredentialBean nfcb=new NFACredentialBean(devIds[0],devIds[2],devIds[1],devIds[3],devIds[4],devIds[5],devIds[6],devIds[7],null);
        if(setCredential){
            // Checks run in order: admin permission wins, then guest permission counts only when
            // NmsUtil.isNetFlow is true, and everyone else is an operator.
            if(ITOMAAAUtil.checkUserPermission(userId, "adminAccess"))
            {
                nfcb.setUserRole("Administrator");
                LOGGER.finer("userId "+userId+" and Role is Administrator "+nfcb.toString());
            }
            else if(NmsUtil.isNetFlow && ITOMAAAUtil.checkUserPermission(userId, "guestAccess"))
            {
                nfcb.setUserRole("VOUser");
                LOGGER.finer("userId "+userId+" and Role is Guest/VOUser "+nfcb.toString());
            }
            else
            {
                nfcb.setUserRole("OPERATOR");
                LOGGER.finer("userId "+userId+" and Role is Operator "+nfcb.toString());
            }
            LOGGER.finer("userId "+userId+"  credential bean iss "+nfcb.toString());
            // Only device groups (slot 0) and derived routers (slot 7) are indexed, so changes to
            // interface, IP, access point or SSID groups do not reach the reset methods through
            // these maps.
            updateDeviceIDAndGroupIDMemory(devIds[0],devIds[7],userId);
            USERIDDEVIDS.put(userId, nfcb);
            return USERIDDEVIDS.get(userId);
        }else{
            LOGGER.finer(" Returning in else part " + nfcb.toString());
            return nfcb;
        }
    }
    
    private void addUserNameToUserId(String uname,Long userId) {
        LOGGER.finer(" addUserNameToUserId   username "+uname+"  userId "+userId);
        UNAME_USERIDS.put(uname, userId);
    }
    
    private void removeUserNameToUserId(String uname) {
        LOGGER.finer(" removeUserNameToUserId uname:" + uname);
        UNAME_USERIDS.remove(uname);
    }
    
    /**
     * Scans for a username mapped to this user id and removes it. The containsValue check only
     * skips the scan when none exists. The break means at most one name is removed, even if
     * several map to the id.
     */
    private void removeUserNameToUserId(Long userId) {
        if(!UNAME_USERIDS.containsValue(userId)){
            return;
        }
        
        Iterator<Map.Entry<String, Long>> iter=UNAME_USERIDS.entrySet().iterator();
        while(iter.hasNext()){
            if(iter.next().getValue().equals(userId)){
                iter.remove();
                LOGGER.finer("UserId remove from memory - userId: in removeUserNameToUserId"+ userId);
                break;
            }
        }
        
    }
    
    /*
     * Add UNAME_USERIDS map value when USER ROLE IS SET BASED on USER ID
     * If the userId exists in the  memory no need to query the DB
     */
    
    public Long getUserIdByUName(String uname) {
        String tab1="AaaUser";
        try{
            SelectQuery sq=new SelectQueryImpl(new Table(tab1));
            sq.addSelectColumn(new Column(null, "*"));
            // Matches uname against the FIRST_NAME column. Only the first returned row is used.
            Criteria crit=new Criteria(new Column(tab1, "FIRST_NAME"),uname, 0);
            sq.setCriteria(crit);
            DataObject dobj=DataAccess.get(sq);
            Iterator itr=dobj.getRows(tab1);
            Long userId=null;
            if(itr.hasNext()){
                Row userRow=(Row) itr.next();
                userId=(Long)userRow.get("USER_ID");
                // Caches the name so that getUserGroupRole(String, boolean) skips this query next
                // time.
                addUserNameToUserId(uname,userId);
                return userId;
            }else{
                return null;
            }
        }catch(Exception e){
            // A query error is printed and returns null, the same result as no match.
            e.printStackTrace();
        }
        
        return null;
    }
    
    /*
     * Get userId based on the USER NAME 
     */
    public NFACredentialBean getUserGroupRole(String uname,boolean setCred) {
        Long userId=null;
        // ConcurrentHashMap rejects null keys, so a null uname throws here instead of returning
        // null.
        if(UNAME_USERIDS.containsKey(uname)){
            userId=UNAME_USERIDS.get(uname);
            
        }else{
            userId=getUserIdByUName(uname);
        }
        if(userId==null)
        {
            return null;
        }
        return getUserGroupRole(userId,setCred);
    }
    
    private void addApiKeyToUserId(String apiKey,Long userId) {
        LOGGER.finer(" addApiKeyToUserId  for USER ID "+userId);
        APIKEY_USERIDS.put(apiKey, userId);
    }
    
    /*
     *  Get userId based on the apikey and keep it in the apikey vs userid map
     * */
    public Long getUserIdByApiKey(String apiKey) {
        try{
            // The key is bound to the single placeholder in the query below rather than being
            // concatenated into it.
            LinkedList whereCri=new LinkedList();
            whereCri.add(apiKey);
            String qry="select USERID from ApiKeyToUserMap inner join ApiKey on (ApiKey.APIKEYID=ApiKeyToUserMap.APIKEYID and APIKEY= ? ) ";
            
            ArrayList vect=DBQueryUtil.getInstance().executeQueryForSingleColumn(qry,whereCri);
            
            if(vect==null || vect.isEmpty()){
                return null;
            }
            // Only the first USERID is used. The value is cast to String and parsed into a Long; a
            // non-numeric value throws, is caught below, and yields null.
            addApiKeyToUserId(apiKey, Long.valueOf((String)vect.get(0)));
           
            // The result is read back from the map just filled, so the next call with this key
            // skips the query.
            return APIKEY_USERIDS.get(apiKey);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    public NFACredentialBean getUserGroupRoleByApiKey(String apiKey,boolean setCred) {
        Long userId=null;
        // As with usernames, a null apiKey throws on the ConcurrentHashMap lookup.
        if(APIKEY_USERIDS.containsKey(apiKey)){
            userId=APIKEY_USERIDS.get(apiKey);
        }else{
            userId=getUserIdByApiKey(apiKey);
        } 
        LOGGER.finer("getUserGroupRoleByApiKey  userId "+userId);
        if(userId==null)
        {
            return null;
        }
        return getUserGroupRole(userId,setCred);
    }

    /**
     * Drops all cached beans and GROUPLIST but keeps the username, API key and reverse index maps.
     * Later calls rebuild beans from the database.
     */
    public void removeMemory() {
        USERIDDEVIDS.clear(); 
        NFAAPICredentialHandler.GROUPLIST.clear();
    }
    
}
