package com.adventnet.netflow.profile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/** This class sends the list of groups.
 */
public class GroupList
{
  
   /**Returns the list of groups
    * 
    *@return returns a Hashtable containing the list of groups
    */
   
  public Hashtable getGroupList()
  {
  	return ProfileQueryUtil.getInstance().getGroupList();
  }
  
 	/**Returns the names of Group
    * 
    *@return ArrayList containing name of groups.
    */
  public ArrayList getGroupNames()
  {
	return ProfileQueryUtil.getInstance().getGroupNames();
  }

  /**
   * The name is read first because the role and the permission "ViewRoutersOf<name>Only" are found
   * by name. The method returns false if a delete fails, and the failure is printed.
   */
  public boolean deleteGroup(int groupID)
  {
    String que = "select GROUP_NAME from GroupInfo where GROUP_ID = "+groupID;
    String gName = DBQueryUtil.getInstance().executeQueryForSingleValue(que);
    String pName = "ViewRoutersOf"+gName+"Only";
    try{
    Criteria c= new Criteria(new Column("GroupInfo","GROUP_ID"), new Integer(groupID), 0);
    NetFlowPersistenceRemote.getPersistence().delete(c);
    c = new Criteria (new Column("AaaRole","NAME"),gName, 0);
    NetFlowPersistenceRemote.getPersistence().delete(c);
    c =new Criteria (new Column("AaaPermission","PERMISSION_NAME"),pName , 0);
    NetFlowPersistenceRemote.getPersistence().delete(c);
    }catch(Exception e)
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }
}
