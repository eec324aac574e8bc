/*
 * Keeps an editable pair of DSCP code point lists for one DSCP group: left holds code points from
 * DscpMap not yet in the group, and right holds those chosen for it. populateLeftRight loads both
 * lists, the move methods shift one value at a time, and getAllSelDSCP and setSelDSCP carry the
 * selection as a delimited string. handleGroupUpdation validates the request, writes the group row
 * through the persistence layer and the mapping with one multi-row insert, and repeats both writes
 * when VWServiceUtil.isVWDB() is true. Each write runs only if the one before it succeeded, so the
 * first failure decides the message returned.
 */
package com.adventnet.netflow.profile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * A Class to hold the Left (available) and Right (selected) lists used for editing the DSCP List of a group.
 */
public class DscpGroupConfiguration {

  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
  /**
   * Available code points in DscpMap's DSCP_NAME order; values moved back from right are appended
   * at the end.
   */
  private Vector left = new Vector();
  private HashSet right = new HashSet();
  long groupID = 0;

  /**
   * This method calls the corresponding methods to populate the leftlist basing on
   * task and groupId., and set the DSCP Name to the instance variable.
   */
  public Vector populateLeftRight(String task, long groupID) {
    Vector vect = new Vector();
    right.clear();
    left = getDscpNameList();

    // For tasks other than add, the group info is returned and right becomes the group's stored
    // code points, which are then removed from left.
    if (!task.equalsIgnoreCase("add")) {
      vect = ProfileQueryUtil.getInstance().getAppDscpGroupInfo("DscpGroupInfo", groupID);
      right = getDscpNamesForGroup(groupID);
      removeFromLeft();
    }
    return vect;
  }


  private Vector getDscpNameList() {
    // Selects CODE_POINT but sorts by DSCP_NAME, so left lists code points in name order.
    String query = "select CODE_POINT from DscpMap order by DSCP_NAME";
    left = new Vector(DBQueryUtil.getInstance().executeQueryForSingleColumn(query, null));
    return left;
  }

  private HashSet getDscpNamesForGroup(long groupID) {
    // There is no join with DscpMap, so right can hold code points that left's query would not
    // return.
    String query = "select DscpGroupMap.CODE_POINTS from DscpGroupMap where DscpGroupMap.GROUP_ID = ?";
    LinkedList<Long> whereCri = new LinkedList<Long>();
    whereCri.add(groupID);
    nfLogger.finer("RouterList for Group  : " + query);
    right = ProfileQueryUtil.getInstance().executeQuery(query, whereCri);
    return right;
  }

  /**
   * Entries are cast to String, so both queries must yield strings for matching code points to be
   * removed from left.
   */
  private void removeFromLeft() {
    Iterator itr = right.iterator();

    while (itr.hasNext()) {
      String dscpName = (String) itr.next();
      if (left.contains(dscpName)) {
        left.remove(dscpName);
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
   * A method to move the DSCP Name from left to right.
   * @param dscpName to be moved.
   */
  public void moveDscpNameLeftToRight(String dscpName) {
    // Null is ignored; otherwise the value leaves left and joins right, so it stays in at most one
    // list.
    if(dscpName == null) {
      return;
    }
    
    if (left.contains(dscpName)) {
      left.remove(dscpName);
    }
    if (!right.contains(dscpName)) {
      right.add(dscpName);
    }
  }

  /**
   * This method is used to move the DSCP Name from right to left.
   * @param dscpName to be moved.
   */
  public void moveDscpNameRightToLeft(String dscpName) {
    if(dscpName == null) {
      return;
    }
      
    if (right.contains(dscpName)) {
      right.remove(dscpName);
    }
    if (!left.contains(dscpName)) {
      left.add(dscpName);
    }
  }

  /**
   * Adds the group row to DscpGroupInfo through the persistence layer.
   */
  private boolean addDSCPGroup(Long groupID, String groupName, String description) {
    // Errors are caught and turned into a false return, which handleGroupUpdation uses to skip its
    // later steps.
    boolean isSuccess = true;
    try {
      DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
      Row dscpRecord = new Row("DscpGroupInfo");
      dscpRecord.set("GROUP_ID", groupID);
      dscpRecord.set("GROUP_NAME", groupName);
      dscpRecord.set("GROUP_DESC", description);
      dataObject.addRow(dscpRecord);
      NetFlowPersistenceRemote.getPersistence().add(dataObject);
      nfLogger.log(Level.FINER, "Added new row to DscpGroupInfo Table");
    } catch (Exception e) {
      isSuccess = false;
      e.printStackTrace();
    }
    return isSuccess;
  }


  private boolean addDSCPGroupInVWDB(Long groupID, String groupName, String description) {
    // The values are positional and must follow the table's column order: id, name, description. A
    // false result is logged at FINER and returned.
    String addQuery = "INSERT INTO DscpGroupInfo VALUES( ? , ? , ?)";
    LinkedList insertValues = new LinkedList();
    insertValues.add(groupID);
    insertValues.add(groupName);
    insertValues.add(description);
    boolean isSuccess = DBQueryUtil.getInstance().executeUpdate(addQuery, insertValues, true);
    if (!isSuccess) {
      nfLogger.log(Level.FINER, "Failed to add DSCP group in VWDB.");
    }
    return isSuccess;
  }

  private boolean updateDSCPGroupDescription(Long groupID, String description) {
    boolean isSuccess = true;
    try {
      UpdateQueryImpl updateQuery = new UpdateQueryImpl("DscpGroupInfo");
      // Only GROUP_DESC changes; the stored group name stays as it is, since the modify path never
      // passes a name in.
      updateQuery.setCriteria(new Criteria(new Column("DscpGroupInfo", "GROUP_ID"), groupID, 0));
      updateQuery.setUpdateColumn("GROUP_DESC", description);
      NetFlowPersistenceRemote.getPersistence().update(updateQuery);
      nfLogger.log(Level.FINER, "The DSCP group description updated in DscpGroupInfo Table");
    } catch (Exception e) {
      isSuccess = false;
      e.printStackTrace();
    }
    return isSuccess;
  }

  private boolean updateDSCPGroupDescriptionInVWDB(Long groupID, String description) {
    // GROUP_ID is set to its own value; the id appears once in SET and once in WHERE.
    String updateQuery = "UPDATE DscpGroupInfo SET GROUP_ID=?, GROUP_DESC=? WHERE GROUP_ID=?";
    LinkedList updateCriteria = new LinkedList();
    updateCriteria.add(groupID);
    updateCriteria.add(description);
    updateCriteria.add(groupID);
    return DBQueryUtil.getInstance().executeUpdate(updateQuery, updateCriteria, true);
  }


  /**
   * This method calls the corresponding methods to add or update group name and description.
   */
  public HashMap<String, Object> handleGroupUpdation(ConcurrentHashMap<String, String> groupHash) {
    // task is matched case-insensitively against Add and Modify. Any other value leaves only
    // isSuccessMsg, set to false, in the result.
    String task = groupHash.get("task");
    String groupName = groupHash.get("groupName");
    String description = groupHash.get("description");
    HashMap<String, Object> resultMap = new HashMap<String, Object>();
    try {
      boolean isSuccess = false;
      Long dscpGroupID = 0L;
      String tmpGroupID = groupHash.get("groupID");
      if ("Add".equalsIgnoreCase(task)) {
        // Add DSCP group
        if (tmpGroupID == null) {
          dscpGroupID = (long) ProfileQueryUtil.getInstance().getMaxID("DscpGroupInfo", "GROUP_ID");
          groupHash.put("groupID", String.valueOf(dscpGroupID));
        } else {
          dscpGroupID = Long.parseLong(tmpGroupID);
        }
        //if groupName already present
        boolean isPresent = ProfileQueryUtil.getInstance().doesAppDscpGroupNameExist("DscpGroupInfo", groupName);
        // The checks form one chain, so only the first failing check sets its key: duplicate name,
        // then empty selection, then a name equal to Others in any case. isSuccess stays false for
        // all three.
        if (isPresent) {
          resultMap.put("messageKey", "group.err1");
        }
        //if no DSCP selected
        else if (right == null || right.size() == 0) {
          resultMap.put("messageKey", "selectDSCP");
        }
        //if group name is Others
        else if ("Others".equalsIgnoreCase(groupName)) {
          resultMap.put("messageKey", "NoOthers");
        } else {
          isSuccess = addDSCPGroup(dscpGroupID, groupName, description);
          // Each later step runs only if the earlier one returned true. For example, if
          // addDSCPGroup fails, no code points are written and the failure key is used.
          isSuccess = isSuccess ? updateDSCPGroupCodePoints(dscpGroupID, false) : false;
          // The VW writes are attempted only after both primary writes succeed.
          if (isSuccess && VWServiceUtil.isVWDB()) {
            isSuccess = addDSCPGroupInVWDB(dscpGroupID, groupName, description);
            isSuccess = isSuccess ? updateDSCPGroupCodePoints(dscpGroupID, true) : false;
          }
          if (isSuccess) {
            resultMap.put("messageKey", "nfa.settings.dscpgroup.added");
            resultMap.put("auditMessageKey", "nfa.audit.dscpgroup.added");
          } else {
            resultMap.put("messageKey", "nfa.settings.dscpgroup.addUpdateFailed");
          }
        }
      } else if ("Modify".equalsIgnoreCase(task)) {
        // Modify DSCP group
        if (right == null || right.size() == 0) {
          resultMap.put("messageKey", "selectDSCP");
        } else {
          String deleteQuery = null;
          LinkedList deleteCriteria = null;
          // A null or non-numeric groupID throws here and reaches the catch block.
          dscpGroupID = Long.parseLong(tmpGroupID);
          isSuccess = updateDSCPGroupDescription(dscpGroupID, description);
          if (isSuccess) {
            // Old mappings are deleted before the current right is inserted, so a run where every
            // step succeeds leaves the mapping equal to right.
            deleteQuery = "DELETE FROM DscpGroupMap WHERE GROUP_ID=?";
            deleteCriteria = new LinkedList();
            deleteCriteria.add(dscpGroupID);
            isSuccess = DBQueryUtil.getInstance().executeUpdate(deleteQuery, deleteCriteria, false);
            isSuccess = isSuccess ? updateDSCPGroupCodePoints(dscpGroupID, false) : false;
          }
          // deleteQuery and deleteCriteria are set only when the description update succeeded.
          // This condition also requires that success, so both are non-null when reused below.
          if (isSuccess && VWServiceUtil.isVWDB()) {
            isSuccess = updateDSCPGroupDescriptionInVWDB(dscpGroupID, description);
            if (isSuccess) {
              isSuccess = DBQueryUtil.getInstance().executeUpdate(deleteQuery, deleteCriteria, true);
              isSuccess = isSuccess ? updateDSCPGroupCodePoints(dscpGroupID, true) : false;
            }
            if (!isSuccess) {
              nfLogger.log(Level.FINER, "Failed to update DSCP group in VWDB.");
            }
          }
          if (isSuccess) {
            resultMap.put("messageKey", "nfa.settings.dscpgroup.modified");
            resultMap.put("auditMessageKey", "nfa.audit.dscpgroup.modified");
          } else {
            resultMap.put("messageKey", "nfa.settings.dscpgroup.addUpdateFailed");
          }
        }
      }
      // Written once on every path through the try block, so validation failures report false.
      resultMap.put("isSuccessMsg", isSuccess);
    } catch (Exception e) {
      // The log line omits the exception; its stack trace is printed separately.
      nfLogger.log(Level.SEVERE, "An internal error occurred while adding or updating a DSCP Group");
      resultMap.put("messageKey", "nfa.settings.dscpgroup.addUpdateFailed");
      resultMap.put("isSuccessMsg", false);
      e.printStackTrace();
    }
    return resultMap;
  }

  /**
   * Builds one insert with a (?, ?) pair per code point. For example, three values give count 2,
   * so the loop appends two pairs, then a final pair with a semicolon, and six parameters
   * alternate id and code point. Right must be non-empty, which both callers check first. Each
   * value must parse as a long, or the NumberFormatException reaches handleGroupUpdation's catch.
   */
  private boolean updateDSCPGroupCodePoints(Long dscpGroupID, boolean isVWDB) {
    boolean isSuccess = false;
    long count = right.size() - 1;
    Iterator itr = right.iterator();
    //insert new list of codepoints for the group
    LinkedList updateCriteria = new LinkedList();
    StringBuilder updateQuery = new StringBuilder("INSERT INTO DscpGroupMap (GROUP_ID, CODE_POINTS) VALUES ");
    for (long i = 0; i < count; i++) {
      updateQuery.append("(?, ?), ");
      updateCriteria.add(dscpGroupID);
      updateCriteria.add(Long.parseLong((String) itr.next()));
    }
    updateQuery.append("(?, ?);");
    updateCriteria.add(dscpGroupID);
    updateCriteria.add(Long.parseLong((String) itr.next()));
    // isVWDB is passed through as the executeUpdate flag, so one builder serves both the primary
    // and the VW calls.
    isSuccess = DBQueryUtil.getInstance().executeUpdate(updateQuery.toString(), updateCriteria, isVWDB);
    if (!isSuccess) {
      nfLogger.log(Level.FINER, "Failed to update DSCP CODE_POINTS");
    }
    nfLogger.log(Level.FINER, "DSCP CODE_POINTS insert query : " + updateQuery.toString());
    return isSuccess;
  }

  /**
   * This method is used to get all the  DSCP Name that are present in the right list box.
   * @return String
   */
  public String getAllSelDSCP() {

    // Joins right in set iteration order with the $###$###$ separator; setSelDSCP splits the
    // result back.
    if (right == null || right.size() == 0) {
      return "";
    }

    StringBuilder updateStr = new StringBuilder();
    Iterator itr = right.iterator();
    updateStr.append((String) itr.next());
    while (itr.hasNext()) {
      String appName = (String) itr.next();
      updateStr.append("$###$###$").append(appName);
    }

    return updateStr.toString();
  }

  public void setSelDSCP(String appStr) {
    // This empties and refills the existing set, so sets earlier returned by getRight change too.
    // Pattern.quote keeps the $ characters literal.
    right.clear();
    String[] val = appStr.split(Pattern.quote("$###$###$"));
    for (int count = 0; count < val.length; count++) {
      right.add(val[count]);
    }
  }
}
