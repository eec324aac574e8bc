package com.adventnet.me.opmanager.server.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.server.widgets.DashboardView;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netflow.api.handler.UsersApiHandler;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

public class UserApiUtil {
    
    private static UserApiUtil userApiUtil = null;
    
    /**
     * These maps are static, so every instance reads and writes the same cache. Requests use them
     * at the same time, so they and the user sets in dashboardsUserMap are synchronized; a loop
     * over one holds its lock.
     */
    private static Map<Long, Long> dashboardOwnerMap = Collections.synchronizedMap(new HashMap<Long, Long>());//Maintains dashboardId Vs Owner id to check user belongs to that dashboard or not
    
    private static Map<Long, Set<Long>> dashboardsUserMap = Collections.synchronizedMap(new HashMap<Long, Set<Long>>());//Maintains dashboardId Vs User mapping for easy access of dashboard-user mapping
    
    private static Map<Long, Long> widgetToDashboard = Collections.synchronizedMap(new HashMap<Long, Long>());//Maintains widget association id Vs dashboardId mapping
    
    private static Map<String, Long> dashboardNameToId = Collections.synchronizedMap(new HashMap<String, Long>());//Maintains dashboardname Vs id mapping for easy access dashboard-name-dashboardid
    
    public static UserApiUtil getInstance(){
        if(userApiUtil != null){
            return userApiUtil;
        }
        synchronized (UserApiUtil.class) {
            if (userApiUtil == null){
                userApiUtil = new UserApiUtil();
            }
        }
        return userApiUtil;
    }
    
    /**
     * A load failure is logged and thrown, so no instance is created and getInstance loads again
     * on its next call.
     */
    public UserApiUtil() {
        try {
            loadDashboardUserMapping();
        } catch (DataAccessException e) {
            OpManagerLogger.printErr(1, "Failed to load Dashboard mapping data.", e);
            throw new IllegalStateException("Failed to load Dashboard mapping data.", e);
        }
    }
    
    /**
     * Gives valid user id list for dashboard.
     *
     * @param userID
     *            Logged in user id
     * @return The list of valid user-id for which dashboard data to be fetched
     *         for that user.
     * @throws DataAccessException
     */
    public Object[] getDashboardUserIDs(long userID) throws DataAccessException {

        // The logged-in id and -1 are always included; one or two role ids follow. For example,
        // admin 5 gives [5, -1, -2], and an operator outside NetFlow gives [5, -1, -3, -4].
        List<Long> userIDList = new ArrayList<Long>();
        userIDList.add(userID);
        userIDList.add(-1L);

        if (UserUtil.getInstance().isUserAuthorized(userID)) {
            // If currently logged in user is an admin

            userIDList.add(-2L);
        } else if(UserUtil.getInstance().isNetFlowGuest()){
            // If currently logged in user is a NetFlow guest
            userIDList.add(-4L);
        } else {
            // If currently logged in user is a NMS operator / VO Operator

            userIDList.add(-3L);

            if (!NmsUtil.isNetFlow) {
                // If it's a NMS operator

                userIDList.add(-4L);
            }
        }

        return userIDList.toArray();
    }

    /**
     * Prepares the dashboard edit and configure widget filter.
     *
     * @param prop
     *            dashboardProperties
     * @param isDefaultDashboard
     *            is the dashboard default
     */
    public void assessDashboardPermission(Map prop,
            boolean isDefaultDashboard, boolean isAdminPrivilegedUser,
            boolean isDashboardOwner) {

        // Privileged users may never edit a default dashboard, but they may always configure its
        // widgets. Other users get both rights only as the owner.
        if (isAdminPrivilegedUser) {
            // If admin privileged-user such as admin / nwa operator / vo
            // operator
            prop.put("editDashboard", !isDefaultDashboard);
            prop.put("configureWidget", true);
        } else {
            // If dashboard owner is a non privileged user such as nwa guest
            // user
            prop.put("editDashboard", isDashboardOwner);
            prop.put("configureWidget", isDashboardOwner);
        }
    }

    /**
     * Prepares the edit and configure widget filter for a default dashboard.
     *
     * @param prop
     *            dashboardProperties
     * @param isAdminPrivilegedUser
     *            is the user admin privileged
     */
    private void assesDefaultDashboardPermission(Properties prop,
            boolean isAdminPrivilegedUser) {

        prop.put("configureWidget", isAdminPrivilegedUser);
        // A default dashboard is never editable, whatever the caller's privilege.
        prop.put("editDashboard", false);
    }

    public void assesDefaultDashboardPermission(
            List<Properties> defaultDashboards, boolean isAdminPrivilegedUser) {
        for (Properties defaultDashProp : defaultDashboards) {
            assesDefaultDashboardPermission(defaultDashProp,
                    isAdminPrivilegedUser);
        }
    }

    /**
     *
     * @param associateUserIDs
     *            List of group role IDs and user IDs.
     * @return Map with the group role id list under "group" and the user id
     *         list under "user"
     */
    public Map<String, List<Long>> segregateUserIDsList(
            List<Long> associateUserIDs) {
        List<Long> groupRoleIdList = new ArrayList<Long>(4);
        List<Long> userIdList = new ArrayList<Long>();

        for (Long userId : associateUserIDs) {
            // Anything at or below -1 is treated as a group role id; 0 and positive ids go to the
            // user list. For example, [-2, 7, 0] gives group [-2] and user [7, 0].
            if (userId <= -1) {
                groupRoleIdList.add(userId);
                continue;
            }
            userIdList.add(userId);
        }

        Map<String, List<Long>> listMap = new HashMap<String, List<Long>>();
        listMap.put("group", groupRoleIdList);
        listMap.put("user", userIdList);

        return listMap;
    }

    /**
     * Finds group role ids that are not valid (-1 or below -4).
     *
     * @param associateUserIDs
     * @return invalid group role id list
     */
    public List<Long> findInvalidGrpRoles(List<Long> associateUserIDs) {
        List<Long> invalidGrpIdList = new ArrayList<Long>();
        for (Long roleID : associateUserIDs) {
            // Only -2, -3 and -4 pass this check. For example, [-1, -3, -5] gives [-1, -5].
            if (roleID != -1 && roleID >= -4) {
                continue;
            }
            invalidGrpIdList.add(roleID);
        }
        return invalidGrpIdList;
    }

    /**
     * Finds group role ids the user of the given api key may not assign.
     *
     * @param associateUserIDs
     * @param apiKey
     * @return unauthorized group role id list
     * @throws DataAccessException
     */
    public List<Long> findUnAuthorizedGrpRoles(List<Long> associateUserIDs,
            String apiKey) throws DataAccessException {
        List<Long> unAuthorizedGrpRole = new ArrayList<Long>(associateUserIDs);

        if (UserUtil.getInstance().isUserAuthorized(apiKey)) {
            // The arguments are boxed Longs, so List.remove(Object) is called, not remove(int
            // index). Each call removes only the first occurrence; a repeated id, e.g. [-2, -2]
            // for an admin, leaves [-2].
            unAuthorizedGrpRole.remove(-2L);
            unAuthorizedGrpRole.remove(-3L);
            unAuthorizedGrpRole.remove(-4L);
        }else if(UserUtil.getInstance().isNetFlowOperator()){
            unAuthorizedGrpRole.remove(-4L);
        }
        return unAuthorizedGrpRole;
    }

    /**
     * Finds user ids that are not among the users known to a privileged user.
     *
     * @param associateUserIDs
     * @return invalid user id list
     * @throws Exception
     */
    public List<Long> findInvalidUserID(List<Long> associateUserIDs,
            Long loggedInUserID, String apiKey) throws Exception {
        List<Long> validUserIdList = new ArrayList<Long>();
        // A non-privileged caller gets an empty valid list, so every user id it passes is reported
        // invalid.
        if (UserUtil.getInstance().isUserPrivileged(apiKey) ){
            ArrayList<Map> allUserList = null;
            allUserList = UsersApiHandler.getInstance().getAllUsers(apiKey);
            for (Map userMap : allUserList) {
                validUserIdList.add((Long) userMap.get("uID"));
            }
        }

        List<Long> invalidUserIdList = new ArrayList<Long>(associateUserIDs);
        // removeAll drops every occurrence, so repeated valid ids are all removed.
        invalidUserIdList.removeAll(validUserIdList);

        return invalidUserIdList;
    }

    /**
     * Validates the group role ids and user ids to associate with a dashboard.
     *
     * @param associateUserIDs
     * @param loggedInUserID
     * @return error message, or null if all ids are valid
     * @throws Exception
     */
    public String validateUserIDForDash(List<Long> associateUserIDs,
            Long loggedInUserID, String apiKey) throws Exception {
        Map<String, List<Long>> listMap = segregateUserIDsList(associateUserIDs);

        List<Long> groupIdList = listMap.get("group");
        List<Long> userIdList = listMap.get("user");

        if (groupIdList != null && !groupIdList.isEmpty()) {
            // Range errors are reported before authorization errors. User ids are checked only
            // after all group ids pass, and only the first failing category is returned.
            List<Long> invalidGrpIdList = findInvalidGrpRoles(groupIdList);
            if (!invalidGrpIdList.isEmpty()) {
                return NmsUtil.GetString("opm.dashboard.invalidGroupRoleId")
                        + " " + invalidGrpIdList;
            }

            invalidGrpIdList = findUnAuthorizedGrpRoles(groupIdList, apiKey);

            if (!invalidGrpIdList.isEmpty()) {
                return NmsUtil
                        .GetString("opm.dashboard.unauthorizedGroupRoleId")
                        + " " + invalidGrpIdList;
            }

        }

        // User id validation
        if (userIdList != null && !userIdList.isEmpty()){
            List<Long> invalidUserIdList = findInvalidUserID(userIdList,
                    loggedInUserID, apiKey);
            if (!invalidUserIdList.isEmpty()) {
                return NmsUtil.GetString("opm.dashboard.invalidUserId") + " "
                        + invalidUserIdList;
            }
        }
        return null;
    }

    /**
     * Gives the dashboard's owner user ID.
     *
     * @param dashboardID
     *            Dashboard ID
     * @return Dashboard Created User
     * @throws DataAccessException
     */
    public Long getDashbordOwnerID(long dashboardID) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("Dashboard"));
        sq.addSelectColumn(new Column("Dashboard", "*"));
        sq.setCriteria(new Criteria(new Column("Dashboard", "DASHBOARDID"), dashboardID,
                0));
        DataObject dashboardDetailsDO = DataAccess.get(sq);

        // Only the first matching Dashboard row is read.
        Row tempRow = dashboardDetailsDO.getRow("Dashboard");
        return (Long) tempRow.get("CREATEDBY");
    }

    /**
     * To Find the shared user list associated with dashboard.
     *
     * @param dashboardID
     *            dashboard ID
     * @return List of user Id whom the dashboard is shared.
     * @throws DataAccessException
     */
    public List<Long> getDashboardAssociatedUserIDs(long dashboardID)
            throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("UserDashboardsMap"));
        sq.addSelectColumn(new Column("UserDashboardsMap", "*"));
        sq.setCriteria(new Criteria(new Column("UserDashboardsMap", "DASHBOARD_ID"),
                dashboardID, 0));
        // This reads the database, not the cache; a dashboard with no rows gives an empty list.
        DataObject dashboardDetailsDO = DataAccess.get(sq);
        Iterator<Row> iter = dashboardDetailsDO.getRows("UserDashboardsMap");
        List<Long> userList = new ArrayList<Long>();
        while (iter.hasNext()) {
            userList.add((Long) iter.next().get("USER_ID"));
        }
        return userList;
    }

    /**
     * To update dashboard mapping new user list
     *
     * @param dashboardID
     *            Dashboard ID
     * @param userIDList
     *            new list of userid
     * @throws DataAccessException
     */
    public void updateDashboardUserList(long dashboardID, List<Long> userIDList, Long dashboardOwnerID, boolean updateDashboardOwnerId) throws DataAccessException {
        List<String> tables = new ArrayList<String>();
        tables.add("UserDashboardsMap");
        Criteria crit1 = new Criteria(new Column("UserDashboardsMap", "DASHBOARD_ID"), dashboardID, 0);
        Criteria crit2 = null;
        Criteria crit3 = null;
        if(updateDashboardOwnerId) {
            tables.add("Dashboard");
            crit2 = new Criteria(new Column("Dashboard", "DASHBOARDID"), dashboardID, 0);
        }
        crit3 = crit2 != null ? crit2.and(crit1) : crit1;
        
        // Both tables are read into one DataObject so that the deleted map rows, the added map
        // rows and the owner change are all written by the single DataAccess.update below.
        DataObject dashboardMap = DataAccess.get(tables, crit3);
        // All existing rows are dropped before the new list is added, so the map ends up holding
        // exactly userIDList. An empty list leaves the dashboard shared with nobody.
        dashboardMap.deleteRows("UserDashboardsMap", crit1);
        Row tempRow = null;
        for(Long userID : userIDList) {
            tempRow = new Row("UserDashboardsMap");
            tempRow.set("DASHBOARD_ID", dashboardID);
            tempRow.set("USER_ID", userID);
            dashboardMap.addRow(tempRow);
        }
        
        // The dashboard must already be cached; get returns null for an unknown id. The cache is
        // replaced here, before DataAccess.update, so if the write throws, the cache already holds
        // the new user list.
        dashboardsUserMap.get(dashboardID).clear();
        dashboardsUserMap.get(dashboardID).addAll(userIDList);
        
        if(updateDashboardOwnerId) {
            // The owner row is changed only when updateDashboardOwnerId is set; otherwise
            // dashboardOwnerID is ignored.
            Row dashboardRow = dashboardMap.getRow("Dashboard", crit2);
            dashboardRow.set("CREATEDBY", dashboardOwnerID);
            dashboardMap.updateRow(dashboardRow);
            dashboardOwnerMap.put(dashboardID, dashboardOwnerID);
        }
        
        DataAccess.update(dashboardMap);
    }
    
    /**
     * To Get the ids of dashboards owned by a user, either shared with
     * others or not shared.
     *
     * @param userID
     *            User ID
     * @param shared
     *            true for dashboards shared with other users, false otherwise
     * @return List of Dashboard id owned by the user.
     * @throws DataAccessException
     */
    public List<Long> getDashboardIdListForUser(Long userID, boolean shared) throws DataAccessException{
        String dashboard = "Dashboard";
        String userDashboardMap = "UserDashboardsMap";

        SelectQuery sq = new SelectQueryImpl(new Table(dashboard));
        sq.addSelectColumn(new Column(dashboard, "*"));
        sq.addSelectColumn(new Column(userDashboardMap, "*"));
        sq.addJoin(new Join(dashboard, userDashboardMap, new String[] {"DASHBOARDID"},
                                          new String[] {"DASHBOARD_ID"}, 2));
        // Only dashboards created by userID are considered. Each one is then checked against the
        // joined rows already in memory, not with a new query.
        sq.setCriteria(new Criteria(new Column(dashboard, "CREATEDBY"), userID, 0));
        DataObject dObj = DataAccess.get(sq);
        List<Long> dashbordIdList = new ArrayList<Long>();
        Iterator dashIter = dObj.getRows(dashboard);
        while(dashIter.hasNext()){
            Long dId = (Long) ((Row)dashIter.next()).get("DASHBOARDID");
            Criteria crit = new Criteria(new Column(userDashboardMap, "DASHBOARD_ID"), dId, 0);
            crit = crit.and(new Criteria(new Column(userDashboardMap, "USER_ID"), userID, 1));
            // A dashboard counts as shared when at least one map row matches both criteria.
            // shared=true keeps those dashboards and shared=false keeps the rest.
            if(dObj.getRows(userDashboardMap, crit).hasNext() == shared) {
                dashbordIdList.add(dId);
            }
        }
        return dashbordIdList;
    }
    
    private boolean isRoleExists(String[] roleList, List<String> role){
        for(String tempRole : roleList){
            if(role.contains(tempRole)){
                return true;
            }
        }
        return false;
    }
    
    private long findRoleNum(List<String> role, String additionalRole){
        long roleNum = 0;
        // Admin roles are checked first and win over operator roles. The additional role matters
        // only for operators. A return of 0 means none of the known roles matched.
        if( isRoleExists(UserUtil.ADMIN_ROLES, role)){
            roleNum = -2L;
        }else if (isRoleExists(UserUtil.OPERATOR_ROLES, role)){
            if("VOUser".equalsIgnoreCase(additionalRole)){
                roleNum = -4L;
            }else{
                roleNum = -3L;
            }
        }
        return roleNum;
    }
    
    /** Finds the role changes.
     * Return array with 1st position denotes old role no, 
     * 2nd position denotes new role no.
    */
    
    public long [] findRoleChange(List<String> oldRole, String oldAdditionalRole, 
                                  List<String> newRole, String newAdditionalRole){
        return new long [] { findRoleNum(oldRole, oldAdditionalRole), findRoleNum(newRole, newAdditionalRole) };
    }
    
    public void removeHigherPrivilegeDashboardMapping(long userID, List<Long> sharedDashboardIdList, long newRoleNum) throws DataAccessException {
        Long[] userIDArr = null;
        // For a NetFlow user moving to -3, the guest users, the user and -4 all go into the
        // USER_ID criterion; otherwise only the user's own id does.
        if(NmsUtil.isNetFlow && newRoleNum == -3L){
            List<Long> userIDList = UsersApiHandler.getInstance().getGuestUserIDList();
            userIDList.add(userID);
            userIDList.add(-4L);
            userIDArr = userIDList.toArray(new Long[userIDList.size()]);
        }else{
            userIDArr = new Long[] { userID };
        }
        Criteria finalCrit = null;
        // sharedDashboardIdList must not be empty, or finalCrit stays null when it reaches the
        // delete. The caller here checks this first.
        for(Long dashID : sharedDashboardIdList){
            Criteria crit = new Criteria(new Column("UserDashboardsMap", "DASHBOARD_ID"), dashID, 0);
            crit = crit.and(new Criteria(new Column("UserDashboardsMap", "USER_ID"), userIDArr, 9));
            if(finalCrit == null){
                finalCrit = crit;
            }else{
                finalCrit = finalCrit.or(crit);
            }
        }
        try {
            // A failure to build the logged SQL is only printed; the delete below still runs.
            OpManagerLogger.printLog(1, "UserDashboardsMap deleteQuery for role change:"+RelationalAPI.getInstance().getDeleteSQL("UserDashboardsMap",finalCrit));
        } catch (QueryConstructionException e) {
            e.printStackTrace();
        }
        DataAccess.delete("UserDashboardsMap", finalCrit);
        // The cached share sets of these dashboards keep only the ids the delete spared.
        for(Long dashID : sharedDashboardIdList){
            Set<Long> users = dashboardsUserMap.get(dashID);
            if(users != null){
                users.retainAll(Arrays.asList(userIDArr));
            }
        }
    }
    
    /** Check and deletes the dashboard association.
     * While changing role if the user moving to lower privilege then 
     * delete the share dashboard associated for this user.
     * */
    public void checkAndDeleteDashboardAssociation(long userID, List<String> oldRole, 
                                      List<String> newRole, String newAdditionalRole) throws DataAccessException{
        String oldAdditionalRole = null;
        // The old additional role is not passed in; it is taken from the user's current guest
        // state.
        if(UserUtil.getInstance().isGuestUser(userID)){
            oldAdditionalRole = "VOUser";
        }
        long [] roleNumArr = findRoleChange( oldRole,  oldAdditionalRole,
                newRole, newAdditionalRole);
        
        OpManagerLogger.printLog( 1, "Role Num found:"+roleNumArr[0]+" "+ roleNumArr[1]+ 
                " OldRole:"+oldRole+","+oldAdditionalRole + ", NewRole:"+newRole+","+newAdditionalRole );
        
        if(roleNumArr[0] != 0 && roleNumArr[1] != 0){
            // Lower numbers mean less privilege: -2 is above -3, which is above -4. Old -3 and new
            // -4 goes on to cleanup; old -4 and new -2 returns here.
            if(roleNumArr[0] <= roleNumArr[1]){
                OpManagerLogger.printLog(1, "User moving for higher / same privilege, skipping dashboard handling");
                return;
            }
            List<Long> sharedDashboardIdList = UserApiUtil.getInstance().getDashboardIdListForUser(userID, true);
            if(sharedDashboardIdList != null && !sharedDashboardIdList.isEmpty()){
                removeHigherPrivilegeDashboardMapping(userID, sharedDashboardIdList, roleNumArr[1]);
            } else {
                OpManagerLogger.printLog(1, "User don't have shared dashboard");
            }
        } else {
            OpManagerLogger.printLog(1, "Invalid role found, skipping dashboard handling");
        }
    }

    /**
     * Delete the dashboard mapping for user deletion
     * @param userIDArr
     * @throws DataAccessException
     */
    public void deleteUserDashboardMapping(Long[] userIDArr) throws DataAccessException{
        // A failure to build the logged SQL is only printed; the delete below still runs.
        Criteria crit = new Criteria(new Column("UserDashboardsMap", "USER_ID"), userIDArr, 8);
        try {
            OpManagerLogger.printLog(1, "Deleting UserDashboardsMap for user deletion:"+RelationalAPI.getInstance().getDeleteSQL("UserDashboardsMap",crit));
        } catch (QueryConstructionException e) {
            e.printStackTrace();
        }
        DataAccess.delete("UserDashboardsMap", crit);
    }
    
    public void deleteUserOwnDashboard(Long userID) throws DataAccessException{
        // Only dashboards the user owns that are shared with no one are deleted; shared ones are
        // kept.
        List<Long> dashIDList =  UserApiUtil.getInstance().getDashboardIdListForUser(userID, false);
        if(dashIDList != null && !dashIDList.isEmpty()){
            DashboardView dashView = new DashboardView();
            for(Long dashID : dashIDList){
                OpManagerLogger.printLog(1, "Deleting dashboard for user deletion:"+dashID);
                dashView.deleteDashboard(dashID);
            }
        } else {
            OpManagerLogger.printLog(1, "User don't have own dashboard without sharing :"+userID);
        }
    }
    
    public void deleteUserDashboard(Long[] userIDArr) throws DataAccessException{
        for(Long userID : userIDArr){
            deleteUserOwnDashboard(userID);
        }
    }
    
    /**Handle user deletion dashboard mapping handling.
     * Operation performed is:
     * 1. Delete user owned dashboard, if the user not shared
        Delete user-dashboard map
     * @param userIDArr
     * @throws DataAccessException
     */
    public void handleUserDashboardDeletion(Long[] userIDArr) throws DataAccessException {
        // Handle the user owned dashboard if it was not shared
        deleteUserDashboard(userIDArr);
        // Delete the UserDashboardMapping
        deleteUserDashboardMapping(userIDArr);
    }
    
    /** Gives the Dashboard creation property based on the user's role
     * @return
     */
    public String getDashboardCreationProperty() {
        String allowDashCreation = "operatorDashboardCreation";
        // The key is chosen from the current context's guest state, not from the argument passed
        // to allowDashboardCreation.
        if(UserUtil.getInstance().isNetFlowGuest()){
            allowDashCreation = "guestDashboardCreation";}
        return allowDashCreation;
    }
    
    /** Check whether Dashboard is allowed for creation for user based on role 
     * and enabled rule in system settings, for valid user returns true */
    public boolean allowDashboardCreation(String apiKey) throws DataAccessException { 
        if(UserUtil.getInstance().isUserAuthorized(apiKey)){
            return true;
        }
        // A missing setting, or any value other than "true" in any letter case, denies creation.
        if("true".equalsIgnoreCase(
                (String)OpManagerServerUtil.systemSettingsProps.get(getDashboardCreationProperty()))){
           return true;
        }
        return false;
    }

    public boolean allowDashboardCreation(Long userId) throws DataAccessException {
        if (UserUtil.getInstance().isUserAuthorized(userId.longValue())) {
            return true;
        }
        if ("true".equalsIgnoreCase((String) OpManagerServerUtil.systemSettingsProps.get(getDashboardCreationProperty()))) {
            return true;
        }
        return false;
    }
    
    /**
     * Entries are only added or overwritten here; nothing is cleared first, so calling this again
     * keeps entries that are no longer in the database.
     */
    public void loadDashboardUserMapping() throws DataAccessException {
        //Get dashboard
        SelectQuery sq = new SelectQueryImpl(new Table("Dashboard"));
        sq.addJoin(new Join("Dashboard", "WidgetAssociation",new String[] {"DASHBOARDID"}, new String[] {"DASHBOARDID"}, 1));
        sq.addJoin(new Join("Dashboard", "UserDashboardsMap",new String[] {"DASHBOARDID"}, new String[] {"DASHBOARD_ID"}, 1));
        sq.addSelectColumn(new Column(null, "*"));

        DataObject dashDO = DataAccess.get(sq);
        Iterator<Row> dashRowsItr = dashDO.getRows("Dashboard");
        while(dashRowsItr.hasNext()){
            Row dashRow = dashRowsItr.next();
            Long dashboardId = (Long)dashRow.get("DASHBOARDID");
            String dashboardName = (String) dashRow.get("DASHBOARDNAME");
            // If two dashboards share a name, the one read later wins the name-to-id entry.
            dashboardNameToId.put(dashboardName, dashboardId);
            Long dashCreatedUser = (Long)dashRow.get("CREATEDBY");
            dashboardOwnerMap.put(dashboardId, dashCreatedUser);
            
            Iterator<Row> widgetRowsItr = dashDO.getRows("WidgetAssociation", new Criteria(Column.getColumn("WidgetAssociation", "DASHBOARDID"), dashboardId, 0));
            while(widgetRowsItr.hasNext()){
                Row widgetRow = widgetRowsItr.next();
                Long widgetAssociationId = (Long) widgetRow.get("ASSOCIATIONID");
                widgetToDashboard.put(widgetAssociationId, dashboardId);
            }
            
            Iterator<Row> userRowsItr = dashDO.getRows("UserDashboardsMap", new Criteria(Column.getColumn("UserDashboardsMap", "DASHBOARD_ID"), dashboardId, 0));
            Set<Long> users = Collections.synchronizedSet(new HashSet<Long>());
            while(userRowsItr.hasNext()){
                Row userRow = userRowsItr.next();
                Long userId = (Long) userRow.get("USER_ID");
                users.add(userId);
            }
            // Every dashboard gets a set, even an empty one, so later get calls on
            // dashboardsUserMap find an entry for each loaded dashboard.
            dashboardsUserMap.put(dashboardId, users);
        }
    }
    
    public boolean isUserAuthorizedForDashboard(Long dashboardId) throws Exception{
        //Returns whether the current user have permission to access this dashboard
        Set<Long> authorizedusers = dashboardsUserMap.get(dashboardId);
        // Authorized users pass if the dashboard is shared with -2, with -1, or with their own id.
        // Everyone else passes only as its owner. dashboardId must be cached, or the lookup throws
        // NullPointerException.
        if(UserUtil.getInstance().isUserAuthorized()){
            return authorizedusers.contains(-2l) || authorizedusers.contains(-1l) || authorizedusers.contains(APIUtil.getInstance().getUserId());
        }else{
            return dashboardOwnerMap.get(dashboardId).equals(APIUtil.getInstance().getUserId());
        }
    }

    public boolean isDashboardAccessibleForUser(Long dashboardId) throws Exception {
        Set<Long> authorizedusers = dashboardsUserMap.get(dashboardId);
        // Access is granted if any id from getDashboardUserIDs is in the dashboard's share set,
        // e.g. the user's own id or -1.
        for (Object id : getDashboardUserIDs(APIUtil.getInstance().getUserId())) {
            if (authorizedusers.contains(id)) {
                return true;
            }
        }
        return false;
    }
    
    
    public Long getAssociatedDashboardId(Long widgetAssociationId){
        return widgetToDashboard.get(widgetAssociationId);
    }
    
    public Long getDashboardId(String dashboardName){
        return dashboardNameToId.get(dashboardName);
    }
    
    public void updateCacheForDashboardCreation(Long dashboardId,String dashboardName, Long ownerUserId, Long[] widgetIds, List<Long> associatedUsers){
        dashboardNameToId.put(dashboardName, dashboardId);
        dashboardOwnerMap.put(dashboardId, ownerUserId);
        updateCacheForWidgetAssociation(dashboardId, widgetIds, null);
        // The users are copied into a new set, so later changes to associatedUsers do not reach
        // the cache.
        dashboardsUserMap.put(dashboardId, Collections.synchronizedSet(new HashSet<Long>(associatedUsers)));
    }
    
    public void updateCacheFordashboardDelete(Long dashboardId){
        // The name map is keyed by name, so it is scanned in full, and every name pointing to this
        // id is removed.
        synchronized(dashboardNameToId){
            Iterator<Entry<String, Long>> dashItr = dashboardNameToId.entrySet().iterator();
            while(dashItr.hasNext()){
                Entry<String, Long> dashEntry = dashItr.next();
                if(dashEntry.getValue().equals(dashboardId)){
                    dashItr.remove();
                }
            }
        }
        synchronized(widgetToDashboard){
            Iterator<Entry<Long, Long>> widgetItr = widgetToDashboard.entrySet().iterator();
            while(widgetItr.hasNext()){
                Entry<Long, Long> widgetEntry = widgetItr.next();
                if(widgetEntry.getValue().equals(dashboardId)){
                    widgetItr.remove();
                }
            }
        }
        dashboardOwnerMap.remove(dashboardId);
        dashboardsUserMap.remove(dashboardId);
    }
    
    public void updateCacheForWidgetAssociation(Long dashboardId,Long[] widgetAssociationIds,Long[] removeAssociationIds){
        if(widgetAssociationIds != null){
            for(Long id : widgetAssociationIds){
                widgetToDashboard.put(id, dashboardId);
            }
        }
        // Additions run before removals, so an id that appears in both arrays ends up removed.
        if(removeAssociationIds != null){
            for(Long id : removeAssociationIds){
                widgetToDashboard.remove(id);
            }
        }
    }

    public void updateDashboardCacheForUserDelete(Long... userIds){
        if(userIds != null){
            for(Long userId : userIds){
                // Dashboards owned by the user lose their owner entry but stay in the other maps.
                // The user is also removed from every share set. A null array does nothing.
                synchronized(dashboardOwnerMap){
                    Iterator<Entry<Long, Long>> dashOwnerItr = dashboardOwnerMap.entrySet().iterator();
                    while(dashOwnerItr.hasNext()){
                        Entry<Long, Long> dashOwnerEntry = dashOwnerItr.next();
                        if(userId.equals(dashOwnerEntry.getValue())){
                            dashOwnerItr.remove();
                        }
                    }
                }
                synchronized(dashboardsUserMap){
                    for(Entry<Long, Set<Long>> dashUsersEntry : dashboardsUserMap.entrySet()){
                    	dashUsersEntry.getValue().remove(userId);
                    }
                }
            }
        }
    }
    
}
