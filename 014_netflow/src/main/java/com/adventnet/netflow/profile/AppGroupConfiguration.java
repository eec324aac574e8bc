/*
 * Keeps an editable pair of application lists for one application group: left holds the distinct
 * application names not in the group, and right holds the names chosen for it. populateLeftRight
 * loads both lists from the database, and the move methods shift single names between them.
 * getAllSelApp and setSelApp turn right into a delimited string and back, so the selection can be
 * carried between requests. handleGroupUpdation then validates the request and writes the group
 * row and one mapping row per name in right. Each write is repeated through the flagged
 * executeUpdate overload when VWServiceUtil.isVWDB() is true, and right must be filled before that
 * call.
 */
package com.adventnet.netflow.profile;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * A Class to hold the Left (available) and Right (selected) application lists used for editing an Application Group.
 */
public class AppGroupConfiguration {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Available names in the query's alphabetical order; names moved back from right are appended
     * at the end, so that order is not kept.
     */
    private Vector left = new Vector();
    /**
     * Selected names; as a set, adding a name that is already present changes nothing.
     */
    private HashSet right = new HashSet();
    long groupID = 0;

    /**
     * This method calls the corresponding methods to populate the leftlist basing on
     * task and groupId., and set the applications of the group to the instance variable.
     */
    public Vector populateLeftRight(String task, long groupID) {
        Vector vect = new Vector();
        // Clearing first means an add task starts with an empty selection even if this instance
        // was used before.
        right.clear();
        left = getApplicationList();

        // For any task other than add (case-insensitive), the group's stored info is returned and
        // its applications become right. removeFromLeft then keeps a name from showing in both
        // lists.
        if (!task.equalsIgnoreCase("add")) {
            vect = ProfileQueryUtil.getInstance().getAppDscpGroupInfo("AppGroupInfo", groupID);
            right = getApplicationForGroup(groupID);
            removeFromLeft();
        }
        return vect;
    }

    /*
     * Method to get the distinct application names from ApplicationNames.
     */
    private Vector getApplicationList() {
        String query = "select distinct APP_NAME from ApplicationNames order by APP_NAME";
        // Also assigns the field, so left is replaced here before populateLeftRight assigns the
        // same Vector again.
        left = new Vector(DBQueryUtil.getInstance().executeQueryForSingleColumn(query, null));
        return left;
    }

    private HashSet getApplicationForGroup(long groupID) {
        // The inner join drops mapped names that no longer exist in ApplicationNames, so right
        // only holds names the left query could also return.
        String query = "select distinct AppGroupMap.APP_NAME from AppGroupMap " +
                "inner join ApplicationNames on AppGroupMap.APP_NAME=ApplicationNames.APP_NAME " +
                "where AppGroupMap.GROUP_ID = ?";
        nfLogger.finer("RouterList for Group  : " + query);

        LinkedList<Long> whereCri = new LinkedList<Long>();
        whereCri.add(groupID);
        right = ProfileQueryUtil.getInstance().executeQuery(query, whereCri);
        return right;
    }

    /**
     * Entries are cast to String, so both queries must yield strings for the matches to work.
     * Vector.remove drops only the first equal entry, which is enough because the left query is
     * distinct.
     */
    private void removeFromLeft() {
        Iterator itr = right.iterator();

        while (itr.hasNext()) {
            String appName = (String) itr.next();
            if (left.contains(appName)) {
                left.remove(appName);
            }
        }
    }

    public Vector getLeft() {
        return left;
    }

    public HashSet getRight() {
        return right;
    }

    /**
     * A method to move the application from left to right.
     *
     * @param appName application to be moved.
     */
    public void moveApplicationLeftToRight(String appName) {

        // A null name is ignored, so neither list gains a null entry.
        if (appName == null) {
            return;
        }

        // Removing before adding keeps each name in at most one list; a name not found in left is
        // still added to right.
        if (left.contains(appName)) {
            left.remove(appName);
        }
        if (!right.contains(appName)) {
            right.add(appName);
        }

    }

    /**
     * This method is used to move the application from right to left.
     */
    public void moveApplicationRightToLeft(String appName) {

        if (appName == null) {
            return;
        }

        if (right.contains(appName)) {
            right.remove(appName);
        }
        // The name is appended, so after a move back left is no longer alphabetical.
        if (!left.contains(appName)) {
            left.add(appName);
        }

    }

    /**
     * This method calls the corresponding methods to handle group creation or updation.
     */
    public HashMap<String, Object> handleGroupUpdation(Hashtable hash, ResourceBundle bundle) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        Long maxAaaRole = null;
        long gID;

        // Values come from the request table; task selects between the add/copy branch and the
        // modify branch.
        String task = (String) hash.get("task");
        String gName = (String) hash.get("groupName");
        String gDesc = (String) hash.get("groupDesc");
        boolean isVW = VWServiceUtil.isVWDB();

        String message = "";

        try {
            gID = 0;
            if (task != null && (task.equalsIgnoreCase("add") || task.equalsIgnoreCase("copy"))) {

                // adding the AppGroup
                String appGrpID = (String) hash.get("groupID");
                // A missing or "0" id gets a new id from getMaxID. That id is written back into
                // hash, so the caller learns which id was used.
                if (appGrpID == null || appGrpID.equals("0")) {
                    gID = ProfileQueryUtil.getInstance().getMaxID("AppGroupInfo", "GROUP_ID");
                    hash.put("groupID", String.valueOf(gID));
                } else {
                    gID = Long.parseLong(appGrpID);
                }

                resultMap.put("isSuccessMsg", false);

                // These checks run in order and each returns early. A duplicate name gives
                // group.err1, an empty selection gives selectApplication, and a name equal to
                // others in any case gives NoOthers. isSuccessMsg is already false for all three.
                boolean exists = ProfileQueryUtil.getInstance().doesAppDscpGroupNameExist("AppGroupInfo", gName);
                if (exists) {
                    resultMap.put("messageKey", "group.err1");
                    return resultMap;
                }

                if (right == null || right.size() == 0) {
                    resultMap.put("messageKey", "selectApplication");
                    return resultMap;
                }

                if (gName != null && gName.equalsIgnoreCase("others")) {
                    resultMap.put("messageKey", "NoOthers");
                    return resultMap;
                }

                // The values are positional, so they must follow the table's column order: id,
                // name, description.
                String addquery = "insert into AppGroupInfo values( ? , ? , ? )";
                LinkedList<Object> whereCri = new LinkedList<Object>();
                whereCri.add(gID);
                whereCri.add(gName);
                whereCri.add(gDesc);
                nfLogger.finer("query for GroupInfo table - Addition of Group :" + addquery);
                DBQueryUtil.getInstance().executeUpdate(addquery, whereCri);

                // When isVWDB is true, the same statement and values also go through the overload
                // with the flag true.
                if (isVW) {
                    DBQueryUtil.getInstance().executeUpdate(addquery, whereCri, true);
                }

                resultMap.put("messageKey", "nfa.settings.group.added");
                resultMap.put("auditMessageKey", "nfa.audit.added");

            } else if (task.equalsIgnoreCase("modify")) {

                // An empty selection is rejected before any write is made.
                if (right == null || right.size() == 0) {
                    resultMap.put("isSuccessMsg", false);
                    resultMap.put("messageKey", "selectApplication");
                    return resultMap;
                }

                // A missing or non-numeric groupID throws here and ends in the catch block with
                // the addUpdateFailed key.
                gID = Long.parseLong((String) hash.get("groupID"));

                //update the AppGroupinfo.

                String modGroup = "update AppGroupInfo set GROUP_ID =? , GROUP_NAME = ? , GROUP_DESC = ?  where GROUP_ID = ? ";
                LinkedList<Object> whereCri = new LinkedList<Object>();

                // GROUP_ID is set to its own value; the id appears twice, once for the SET list
                // and once for the WHERE clause.
                whereCri.add(gID);
                whereCri.add(gName);
                whereCri.add(gDesc);
                whereCri.add(gID);
                DBQueryUtil.getInstance().executeUpdate(modGroup, whereCri);

                if (isVW) {
                    DBQueryUtil.getInstance().executeUpdate(modGroup, whereCri, true);
                }

                // delete the Previous Mapping of the group.
                String delMap = "delete from AppGroupMap where GROUP_ID = ? ";
                // The same list is reused for the delete. It is cleared only after both update
                // calls have run, and it then holds just the id.
                whereCri.clear();
                whereCri.add(gID);
                // Old mappings are removed here, and the shared loop below inserts the current
                // right, so afterwards the group's mapping matches right.
                DBQueryUtil.getInstance().executeUpdate(delMap, whereCri);

                if (isVW) {
                    DBQueryUtil.getInstance().executeUpdate(delMap, whereCri, true);
                }

                resultMap.put("messageKey", "nfa.settings.group.modified");
                resultMap.put("auditMessageKey", "nfa.audit.updated");

            }

            //insert new group list
            Iterator itr = right.iterator();
            // Shared by add/copy and modify: one insert per selected name with the group id, each
            // repeated through the flagged overload when isVWDB is true.
            while (itr.hasNext()) {
                String appName = (String) itr.next();
                StringBuilder updateStr = new StringBuilder("insert into AppGroupMap values ( ? , ? )");
                LinkedList<Object> whereCri = new LinkedList<Object>();
                whereCri.add(gID);
                whereCri.add(appName);

                nfLogger.finer("query for inserting into GroupRouterMap table is " + updateStr.toString());

                DBQueryUtil.getInstance().executeUpdate(updateStr.toString(), whereCri);

                if (isVW) {
                    DBQueryUtil.getInstance().executeUpdate(updateStr.toString(), whereCri, true);
                }
            }
            // Set only after every insert call has returned without throwing.
            resultMap.put("isSuccessMsg", true);
        } catch (Exception excep) {
            // Any exception, including a parse failure, is logged and reported through the
            // addUpdateFailed key instead of reaching the caller.
            nfLogger.severe("Error while updating the AppGroupMap is " + excep.getMessage());
            resultMap.put("messageKey", "nfa.settings.group.addUpdateFailed");
            excep.printStackTrace();
        }
        return resultMap;
    }

    public void setRight(HashSet rightVal) {
        right = rightVal;
    }

    /**
     * Joins right with the $###$###$ separator in set iteration order; for example {a, b} gives
     * a$###$###$b. A null or empty set gives an empty string, and setSelApp reverses the join.
     */
    public String getAllSelApp() {

        StringBuilder updateStr = new StringBuilder();
        if (right == null || right.size() == 0) {
            return "";
        }

        Iterator itr = right.iterator();
        updateStr.append((String) itr.next());
        while (itr.hasNext()) {
            String appName = (String) itr.next();
            updateStr.append("$###$###$").append(appName);
        }

        return updateStr.toString();
    }

    public void setSelApp(String appStr) {
        HashSet rightVal = new HashSet();
        // Pattern.quote makes the separator match literally, since $ has a regex meaning; a string
        // without the separator yields a single name.
        String[] val = appStr.split(Pattern.quote("$###$###$"));
        for (int count = val.length - 1; count >= 0; count--) {
            rightVal.add(val[count]);
        }
        // Replaces right with a new set rather than changing the old one, so earlier getRight
        // results keep the previous selection.
        setRight(rightVal);
    }
}
