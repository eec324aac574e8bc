/*
 * Holds the state of a router-group form: left has routers outside the group and right has those
 * chosen, each keyed by Integer router ID. populateLeftRight or setAllSelectedRouters loads both
 * maps from ProfileQueryUtil, and the move methods shift single RouterBeans between them.
 * handleGroupUpdation then writes the group and one GroupRouterMap row per router in right.
 * getAllSelectedRouters and setAllSelectedRouters carry the right-hand IDs through a
 * "$###$###$"-delimited string. Because the maps are instance state, an instance must be populated
 * before it is saved.
 */
package com.adventnet.netflow.profile;

import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.AAAPermissionHandler;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.netflow.utils.RouterBean;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class GroupConfiguration
{
  
  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
  private static String dbType = System.getProperty("dbType");
  private Hashtable left = new Hashtable();
  private Hashtable right = new Hashtable();
  
  int groupID = 0;
  
  public GroupConfiguration()
  {
  }
  
  /**
   * For "add", right stays empty, left holds the full list and null is returned; for any other
   * task the group and its routers are loaded and those routers are removed from left.
   */
  public Group populateLeftRight(String task,int groupID)
  {
  	 Group group = null;
	 right.clear();
	 left = getRouterList();
	 if(!task.equalsIgnoreCase("add"))
	 {
		group = ProfileQueryUtil.getInstance().getGroupInfo(groupID);
		right = getRouterForGroup(groupID);
		removeFromLeft();
	 }
	 return group;
  }
  
  private Hashtable getRouterList()
  {
    // Also replaces the left field; called with -1 here and with a group ID in getRouterForGroup.
    left = ProfileQueryUtil.getInstance().getRouterHashtable(-1);
    return left;
  }
    
  private Hashtable getRouterForGroup(int groupID)
  {
    right = ProfileQueryUtil.getInstance().getRouterHashtable(groupID);
    return right;
  }
  
  /**
   * Removes group members from left, so no router ID appears in both maps.
   */
  private void removeFromLeft()
  {
  	 Integer routerID = null;
  	 for (Enumeration enu = right.keys(); enu.hasMoreElements(); )
  	 {
  	 	 routerID = (Integer)enu.nextElement();
  	 	 if(left.containsKey(routerID))
  	 	 {
  	 	    left.remove(routerID);
  	 	 }	
     }
   } 
  
  public Hashtable getLeft()
  {
  	 return left;
  }
  public Hashtable getRight()
  {
  	 return right;
  }
  /**
   * Repeating a move leaves the same state, and a null bean is ignored.
   */
  public void moveRouterLeftToRight(RouterBean routerBean)
  {
     if(routerBean == null)
     {
		return;
     }
     Integer routerID = new Integer(routerBean.getRouterID());
     if(left.containsKey(routerID))
     { 
         left.remove(routerID); 
     }
     if(!right.containsKey(routerID))
     {
     	right.put(routerID,routerBean);
     }	
  }
  public void moveRouterRightToLeft(RouterBean routerBean)
  {
  	 if(routerBean == null)
     {
		return;
     }
     Integer routerID = new Integer(routerBean.getRouterID());
     if(right.containsKey(routerID))
     {
         right.remove(routerID);
     }
     if(!left.containsKey(routerID))
     {
        left.put(routerID,routerBean);
     }	
  }

  /** Adds, copies or modifies a group and its router mapping depending on the task in hash.
   * 
   * @param hash holds task, groupName, groupDesc and groupID; groupID is stored back on add/copy
   * @return a message key on failure, otherwise the result message
   */
  	public String handleGroupUpdation(Hashtable hash)
 	{
  	
  		Long maxAaaRole = null;
  		String task = (String)hash.get("task");
  		String gName = ((String)hash.get("groupName")).trim();
  		String gDesc = ((String)hash.get("groupDesc")).trim();
		int servID = ProfileQueryUtil.getInstance().getServiceID("System");
  		String message = "";
  		try
  		{
  			int gID = 0;
  			// Add and copy take the ID from the hash unless it is missing or "0", in which case
  			// getMaxID supplies one.
  			if((task != null) && (task.equalsIgnoreCase("add") || task.equalsIgnoreCase("copy")))
  			{
  				String grpID = (String)hash.get("groupID");
  				if(grpID == null || grpID.equals("0"))
  				{
  					gID = ProfileQueryUtil.getInstance().getMaxID("GroupInfo","GROUP_ID");
  				}
  				else
  				{
	  				gID = Integer.parseInt((String)hash.get("groupID"));
  				}
  				if(!NetFlowDOBean.getInstance().isRoleExist(gName))
  				{
  					return "group.err1";
  				}
  			
  				// Checked before any write, so an empty selection creates no GroupInfo row.
  				if(right == null || right.size() == 0)
  				{
  					return "group.err2"; //cannot add empty group
  				}
  	  			
  	   		    DataObject db = DataAccess.constructDataObject();
  		        Row grpInfo = new Row("GroupInfo");  // No I18N
		        grpInfo.set("GROUP_ID",new Integer(gID));
		        grpInfo.set("GROUP_NAME",gName); // No I18N
		        grpInfo.set("GROUP_DESC",gDesc); // No I18N
		        db.addRow(grpInfo);
		        NetFlowPersistenceRemote.getPersistence().update(db);
		        // The chosen ID is written back so the caller can read it after an add or copy.
		        hash.put("groupID",Integer.toString(gID)); // No I18N 
  		        message = "Group '"+gName+"' has been successfully added"; // No I18N
  			}
  			else if(task.equalsIgnoreCase("modify")) // incase of modify
  			{
				if(right == null || right.size() == 0)
  				{
  					return "group.err2"; //cannot add empty group
  				}
  				gID = Integer.parseInt((String)hash.get("groupID")); // getting group ID from stored hash
  				// quotes (and on MySQL backslashes) are escaped so the values stay SQL string literals
  				String sqlName = toSqlLiteral(gName);
  				String sqlDesc = toSqlLiteral(gDesc);
  				String modGroup = "update GroupInfo set GROUP_ID ="+gID+", GROUP_NAME = '"+sqlName+"', GROUP_DESC = '"+sqlDesc+"' where GROUP_ID ="+gID; 
  				String delMap = "delete from GroupRouterMap where GROUP_ID = "+gID;
  				String maxRoleQuery =  "select ROLE_ID from AaaRole where NAME= '"+sqlName+"' and SERVICE_ID = "+servID;
  				maxAaaRole = new Long(DBQueryUtil.getInstance().executeQueryForSingleValue(maxRoleQuery));
  				DBQueryUtil.getInstance().executeUpdate(modGroup);
				// The existing mappings are deleted so that the inserts below replace them
				// completely.
				DBQueryUtil.getInstance().executeUpdate(delMap);
  				message = "Group '"+gName+"' has been successfully modified";
 			}
	     	
  			String updateVal = "insert into GroupRouterMap values";  // No I18N
		    
  			StringBuilder toUpdate = new StringBuilder("insert into GroupRouterMap values");  // No I18N
  			Enumeration enu = right.keys();
  			// The first key is read outside the loop; the earlier checks ensure right is not empty
  			// on the add, copy and modify paths. Example: group 7 with routers 3 and 5 runs
  			// "insert into GroupRouterMap values(7,3 ) " and then one with " (7,5 ) ".
  			Integer rID = (Integer)enu.nextElement();
  	  	  
  			int rIDInt = rID.intValue();
  			toUpdate.append("(").append(gID).append(",").append(rIDInt).append(" ) ");  // No I18N
  			DBQueryUtil.getInstance().executeUpdate(toUpdate.toString());
  	  	  
  			while(enu.hasMoreElements())
			{
				toUpdate = new StringBuilder("insert into GroupRouterMap values");  // No I18N
			     rID  = (Integer)enu.nextElement();
		        rIDInt = rID.intValue();
		        toUpdate.append(" (").append(gID).append(",").append(rIDInt).append(" ) ");   // No I18N
		        DBQueryUtil.getInstance().executeUpdate(toUpdate.toString());
  	  	  	}
  			// Role and permission handling runs only after every mapping row has been inserted.
  			AAAPermissionHandler.getInstance().handleDeviceGroupRole(task, gName, gID);
  		}
  		catch(Exception excep)
  		{
  			nfLogger.severe("Error while updating the GroupRouterMap is "+excep.getMessage());
  			// Any exception along the way, from database or persistence calls, yields the key
  			// "group.err3".
  			message="group.err3";
  			excep.printStackTrace();
  			return message;
  		}
  		return message;
  	}
  	
    /**
     * Doubles single quotes, so it's becomes it''s; on MySQL backslashes are doubled first, so a\b
     * becomes a\\b before the quote step.
     */
    private static String toSqlLiteral(String value)
    {
      String escaped = value;
      if("mysql".equals(dbType))
      {
        escaped = escaped.replace("\\", "\\\\");
      }
      return escaped.replace("'", "''");
    }
  	
    /**
     * Joins the right-hand IDs with "$###$###$", so routers 3 and 5 give "3$###$###$5" in the
     * map's key order; an empty map gives "".
     */
    public String getAllSelectedRouters()
    {
		if(right.size() == 0)
		{
			return "";
		}
      Iterator iter=right.keySet().iterator();
    	
      StringBuilder selVal= new StringBuilder();
      selVal.append(((Integer)iter.next()).intValue());
      while(iter.hasNext())
      {				
      	selVal.append("$###$###$") // No I18N
      	      .append(((Integer)iter.next()).intValue());
	  }
      return(selVal.toString());
    }
    
    public void setAllSelectedRouters(String selVal)
    {
		right.clear();
		// Pattern.quote is needed because $ is a regex anchor. An empty input splits to one empty
		// string, which is not parsed, so right stays empty.
		String[] rightVal = selVal.split(Pattern.quote("$###$###$")); // No I18N 
		left = getRouterList();
	  	if(selVal.length() > 0 && rightVal != null && rightVal.length >0)
	  	{
    		Integer routerID;
                // IDs missing from left, whether unknown or already moved, are skipped, so a
                // duplicate moves only once; a non-numeric piece throws NumberFormatException.
                for(int count=rightVal.length; --count >=0;)
    		{
    			routerID=Integer.valueOf(rightVal[count]);	 		
				if(left.containsKey(routerID))
				{
	 				right.put(routerID,left.remove(routerID));
				}
			}
	  	}
    }
	
}
