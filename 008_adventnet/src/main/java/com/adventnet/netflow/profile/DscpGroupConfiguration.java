/*
 * Holds the state behind a two-list picker for one DSCP group. left holds DscpMap code points not
 * yet chosen and right holds those chosen for the group. populateLeftRight fills both, the move
 * methods and setSelDSCP change them, and handleGroupUpdation writes the DscpGroupInfo row and one
 * DscpGroupMap row per chosen code point. When VWServiceUtil.isVWDB() is true, each write is
 * repeated with the true flag. The instance keeps state, so right must be filled before
 * handleGroupUpdation is called.
 */
package com.adventnet.netflow.profile;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class DscpGroupConfiguration
{
  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
  private Vector left = new Vector();
  private HashSet right = new HashSet();
  int groupID = 0;

  // Doubles single quotes so the value stays inside an SQL string literal
  private static String escapeQuotes(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * For "add", only the full code point list is loaded and an empty Vector is returned. Other
   * tasks also fetch the group's info row, fill right from DscpGroupMap and take those values out
   * of left. task must not be null.
   */
  public Vector populateLeftRight(String task,int groupID)
  {
    Vector vect = new Vector();
    this.right.clear();
    this.left = this.getDscpNameList();
    if(!task.equalsIgnoreCase("add"))
    {
      vect = ProfileQueryUtil.getInstance().getAppDscpGroupInfo("DscpGroupInfo",groupID);
      this.right = this.getDscpNamesForGroup(groupID);
      this.removeFromLeft();
    }
    return vect;
  }

  private Vector getDscpNameList()
  {
    // left holds CODE_POINT values sorted by DSCP_NAME, so the list is in name order rather than
    // numeric order. It includes inactive code points as well.
    String query="select CODE_POINT from DscpMap order by DSCP_NAME";
    left=DBQueryUtil.getInstance().executeQueryForSingleColumn(query);
    return left;
  }

  private HashSet getDscpNamesForGroup(int groupID)
  {
    // The rows come from getApplicationHashSet even though they are code points, so right holds
    // them as strings. They match left only if both are in the same string form.
    String query="select DscpGroupMap.CODE_POINTS from DscpGroupMap where DscpGroupMap.GROUP_ID = '"+groupID+"'";
    nfLogger.finer("RouterList for Group  : "+query);
    this.right=ProfileQueryUtil.getInstance().getApplicationHashSet(query);
    return this.right;
  }

  /**
   * Example: left [10, 18, 26] and right {18} become left [10, 26]. Only the first matching entry
   * is removed.
   */
  private void removeFromLeft()
  {
  	Iterator itr;
    itr=right.iterator();
    while(itr.hasNext())
    {
      String dscpName = (String)itr.next();
      if(left.contains(dscpName))
        left.remove(dscpName);
    }
  }

  public Vector getLeft(){ return this.left; }
  public HashSet getRight(){ return this.right; }

  /**
   * Does nothing for null. A value already on the right leaves both lists as they are.
   */
  public void moveDscpNameLeftToRight(String dscpName)
  {
    if(dscpName == null) return;
    if(left.contains(dscpName))
    {
      left.remove(dscpName);
    }
    if(!right.contains(dscpName))
    {
      right.add(dscpName);
    }
  }

  public void moveDscpNameRightToLeft(String dscpName)
  {
    if(dscpName == null) return;
    if(right.contains(dscpName)){
	    right.remove(dscpName);
    }
    // A returned code point is appended at the end of left, not put back in name order.
    if(!left.contains(dscpName)){
	    left.add(dscpName);
    }
  }
  /**
   * Returns a success sentence or one of these keys: "group.err1" for a name already taken on add
   * or copy, "selectDSCP" when right is empty, "NoOthers" for the reserved name, and "group.err3"
   * for any exception. For add or copy, a groupID that is absent or "0" is replaced by getMaxID on
   * DscpGroupInfo, and that value is written back into hash.
   */
  public  String handleGroupUpdation(Hashtable hash)
  {
    Long maxAaaRole =null;
    String task =(String) hash.get("task");
    String gName = (String)hash.get("groupName");
    String gDesc = (String)hash.get("groupDesc");
    boolean isVW = VWServiceUtil.isVWDB();
    ProfileQueryUtil.getInstance().getServiceID("System");
    String message="";
    try
    {
      int gID=0;
      if(task != null && (task.equalsIgnoreCase("add") || task.equalsIgnoreCase("copy" ) ))
      {
        String appGrpID = (String)hash.get("groupID");
        if(appGrpID != null && !appGrpID.equals("0"))
        {
          gID = Integer.parseInt(appGrpID);
        }
        else
        {
          gID = ProfileQueryUtil.getInstance().getMaxID("DscpGroupInfo","GROUP_ID");
          hash.put("groupID",String.valueOf(gID));
        }

        // All checks come before the first write, so a rejected request changes nothing. Modify
        // skips the name check.
        boolean exists = ProfileQueryUtil.getInstance().doesAppDscpGroupNameExist("DscpGroupInfo",gName);
        if(exists)
        {
          return "group.err1";
        }
        if(right == null || right.size() == 0)
        {
          return "selectDSCP";
        }
        if(gName != null && gName.equalsIgnoreCase("others"))
        {
          return "NoOthers";
        }
        String addquery="insert into DscpGroupInfo values( "+gID+", '"+escapeQuotes(gName)+"', '"+escapeQuotes(gDesc)+"')";
        nfLogger.finer("query for GroupInfo table - Addition of Group :"+addquery);
        DBQueryUtil.getInstance().executeUpdate(addquery);
        if(isVW)
        {
          DBQueryUtil.getInstance().executeUpdate(addquery,true);
        }
        message = "Group '"+gName+"' has been successfully added";
      }
      else if(task.equalsIgnoreCase("modify"))
      {

        if(right == null || right.size() == 0)
        {
          return "selectDSCP";
        }
        // Deleting every map row before the inserts below means the group ends up holding exactly
        // the values in right.
        gID=Integer.parseInt((String)hash.get("groupID"));
        String modGroup="update DscpGroupInfo set GROUP_ID ="+ gID+", GROUP_NAME = '"+escapeQuotes(gName)+"', GROUP_DESC = '"+escapeQuotes(gDesc)+"' where GROUP_ID ="+ gID;
        String delMap="delete from DscpGroupMap where GROUP_ID = "+gID;
        DBQueryUtil.getInstance().executeUpdate(modGroup);
        DBQueryUtil.getInstance().executeUpdate(delMap);
        if(isVW)
        {
          DBQueryUtil.getInstance().executeUpdate(modGroup,true);
          DBQueryUtil.getInstance().executeUpdate(delMap,true);
        }
        message = "Group '"+gName+"' has been successfully modified";
      }
      // The add, copy and modify paths return early on an empty right, so the first next() has an
      // element there. Each code point is inserted locally on its own. toUpdate gathers a
      // multi-row statement used only for the log and the mirror. Example: gID 3 with {10, 18}
      // runs two local inserts, and the mirror gets " (3,'10') , (3,'18') " appended to the
      // insert.
      Iterator itr = this.right.iterator();
      StringBuilder toUpdate = new StringBuilder("insert into DscpGroupMap values");
      toUpdate.append(" (").append(gID).append(",'").append(escapeQuotes((String)itr.next())).append("') ");
      DBQueryUtil.getInstance().executeUpdate(toUpdate.toString());
      while(itr.hasNext())
      {
        String dscpName = (String)itr.next();
        toUpdate.append(", (").append(gID).append(",'").append(escapeQuotes(dscpName)).append("') ");
        DBQueryUtil.getInstance().executeUpdate("insert into DscpGroupMap values("+gID+",'"+escapeQuotes(dscpName)+"') ");
      }
      nfLogger.finer("query for inserting into GroupRouterMap table is "+toUpdate.toString());
      if(isVW)
      {
        DBQueryUtil.getInstance().executeUpdate(toUpdate.toString(),true);
      }
    }
    catch(Exception excep)
    {
      nfLogger.severe("Error while updating the AppGroupMap is "+excep.getMessage());
      message = "group.err3";
      excep.printStackTrace();
    }
    return message;
  }


  /**
   * Joins right with the separator setSelDSCP splits on. It yields "" for a null or empty set, and
   * the order follows HashSet iteration.
   */
  public String getAllSelDSCP()
  {
    String dscpName;

    if(right == null || right.size() == 0){
      return "";
    }
    StringBuilder updateStr = new StringBuilder();
    Iterator itr = right.iterator();
    updateStr.append((String)itr.next());
    while(itr.hasNext())
    {
      dscpName = (String)itr.next();
      updateStr.append("$###$###$").append(dscpName);
    }
    return updateStr.toString();
  }

  /**
   * Unlike setting a new set, this clears and refills the existing right in place. Any reference
   * obtained earlier from getRight therefore sees the new contents. An empty appStr leaves one
   * empty string in right, and a null appStr throws.
   */
  public void setSelDSCP(String appStr)
  {
    int count;
    String appName;
    right.clear();
    String[] val = appStr.split(Pattern.quote("$###$###$"));
    for(count=0;count<val.length;count++){
      appName = val[count];
      right.add(appName);
    }
  }
}
