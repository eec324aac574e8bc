/*
 * Holds the state behind a two-list picker for one application group. left holds applications not
 * yet chosen and right holds the chosen ones. populateLeftRight loads both lists from the
 * database, the move methods and setSelApp change them, and handleGroupUpdation writes the group
 * row plus one map row for each chosen application. When VWServiceUtil.isVWDB() is true, each
 * write is repeated through the executeUpdate overload with a true flag. Because the instance
 * keeps this state, populateLeftRight or setSelApp has to run before handleGroupUpdation.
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

public class AppGroupConfiguration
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
	 * For "add", only the full application list is loaded and an empty Vector is returned. Any
	 * other task also fetches the group's info row, loads its mapped applications into right and
	 * takes them out of left. task must not be null.
	 */
	public Vector populateLeftRight(String task,int groupID)
	{
		Vector vect = new Vector();
		this.right.clear();
		this.left = this.getApplicationList();
		if(!task.equalsIgnoreCase("add")){
			vect = ProfileQueryUtil.getInstance().getAppDscpGroupInfo("AppGroupInfo",groupID);
			this.right = this.getApplicationForGroup(groupID);
			this.removeFromLeft();
		}
		return vect;
  }

  private Vector getApplicationList(){
		String query="select distinct APP_NAME from ApplicationNames order by APP_NAME";
		left=DBQueryUtil.getInstance().executeQueryForSingleColumn(query);
		return left;

	}

	private HashSet getApplicationForGroup(int groupID)
	{
		String query="select AppGroupMap.APP_NAME from AppGroupMap where AppGroupMap.GROUP_ID = '"+groupID+"'";
  		nfLogger.finer("RouterList for Group  : "+query);
		this.right=ProfileQueryUtil.getInstance().getApplicationHashSet(query);
		return this.right;
	}

	/**
	 * Example: left [a, b, c] and right {b} become left [a, c]. Vector.remove drops only the first
	 * match, which is enough because the list query uses distinct.
	 */
	private void removeFromLeft()
	{
		Iterator itr;
		itr=right.iterator();
		while(itr.hasNext())
		{
			String appName = (String)itr.next();
			if(left.contains(appName))
				left.remove(appName);
		}
	}

	public Vector getLeft(){ return this.left; }
	public HashSet getRight(){ return this.right; }

	/**
	 * Calling this twice has no further effect: a name already on the right leaves both lists as
	 * they are. left keeps its order, and right, being a set, has none.
	 */
	public void moveApplicationLeftToRight(String appName)
	{
		if(appName == null) return;
		if(left.contains(appName))
		{
			left.remove(appName);
		}
		if(!right.contains(appName))
		{
			right.add(appName);
		}
	}

	public void moveApplicationRightToLeft(String appName)
	{
		if(appName == null) return;
		if(right.contains(appName)){
			right.remove(appName);
		}
		if(!left.contains(appName)){
			// A returned application goes to the end of left, not back to its sorted place.
			left.add(appName);
		}
	}
	/**
	 * Returns either a success sentence or a key: "group.err1" for a name already taken on add or
	 * copy, "selectApplication" when right is empty, "NoOthers" for the reserved name, and
	 * "group.err3" for any exception. For add or copy, a groupID that is absent or "0" is replaced
	 * by getMaxID's result, and that value is written back into hash so the caller sees the id
	 * used.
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

		try{
			int gID=0;
			if(task != null && (task.equalsIgnoreCase("add") || task.equalsIgnoreCase("copy" ) )){
				String appGrpID = (String)hash.get("groupID");
				if(appGrpID != null && !appGrpID.equals("0")){
					gID = Integer.parseInt(appGrpID);
				}
				else{
					gID = ProfileQueryUtil.getInstance().getMaxID("AppGroupInfo","GROUP_ID");
					hash.put("groupID",String.valueOf(gID));
				}

				// These checks come before any write, so a rejected add leaves the database
				// untouched. The name check runs only for add and copy, not for modify.
				boolean exists = ProfileQueryUtil.getInstance().doesAppDscpGroupNameExist("AppGroupInfo",gName);
				if(exists)
					return "group.err1";

				if(right == null || right.size() == 0)
					return "selectApplication";

				if(gName != null && gName.equalsIgnoreCase("others"))
					return "NoOthers";

				String addquery="insert into AppGroupInfo values( "+gID+", '"+escapeQuotes(gName)+"', '"+escapeQuotes(gDesc)+"')";
				nfLogger.finer("query for GroupInfo table - Addition of Group :"+addquery);
				DBQueryUtil.getInstance().executeUpdate(addquery);
				if(isVW){
					DBQueryUtil.getInstance().executeUpdate(addquery,true);
				}
				message = "Group '"+gName+"' has been successfully added";
			}
			else if(task.equalsIgnoreCase("modify")){

				if(right == null || right.size() == 0)
					return "selectApplication";

				// Modify deletes every map row of the group. The loop below then inserts right
				// again, so afterward the map matches right exactly.
				gID=Integer.parseInt((String)hash.get("groupID"));
				String modGroup="update AppGroupInfo set GROUP_ID ="+ gID+", GROUP_NAME = '"+escapeQuotes(gName)+"', GROUP_DESC = '"+escapeQuotes(gDesc)+"' where GROUP_ID ="+ gID;
				String delMap="delete from AppGroupMap where GROUP_ID = "+gID;
				DBQueryUtil.getInstance().executeUpdate(modGroup);
				DBQueryUtil.getInstance().executeUpdate(delMap);
				if(isVW){
					DBQueryUtil.getInstance().executeUpdate(modGroup,true);
					DBQueryUtil.getInstance().executeUpdate(delMap,true);
				}
				message = "Group '"+gName+"' has been successfully modified";
			}

			// Add, copy and modify all return early when right is empty, so the first next() call
			// has an element on those paths. Each application is inserted locally by its own
			// statement. updateStr gathers a multi-row insert that is used only for the log and
			// the mirror. Example: gID 5 and right {x, y} run inserts (5,'x') and (5,'y') here,
			// and the mirror gets "insert into AppGroupMap values( 5,'x'),( 5,'y')".
			Iterator itr = this.right.iterator();
			StringBuilder updateStr = new StringBuilder("insert into AppGroupMap values");
			updateStr.append("( ").append(gID).append(",'").append(escapeQuotes((String)itr.next())).append("')");
			DBQueryUtil.getInstance().executeUpdate(updateStr.toString());
			while(itr.hasNext())
			{
				String appName = (String)itr.next();
				updateStr.append(",( ").append(gID).append(",'").append(escapeQuotes(appName)).append("')");
				DBQueryUtil.getInstance().executeUpdate("insert into AppGroupMap values( "+gID+",'"+escapeQuotes(appName)+"')");
			}
			nfLogger.finer("query for inserting into GroupRouterMap table is "+updateStr.toString());
			if(isVW){
				DBQueryUtil.getInstance().executeUpdate(updateStr.toString(),true);
			}
		}catch(Exception excep)
		{
			nfLogger.severe("Error while updating the AppGroupMap is "+excep.getMessage());
			message = "group.err3";
			excep.printStackTrace();
		}

		return message;
	}

	public void setRight(HashSet rightVal)
	{
		this.right = rightVal;
	}

	/**
	 * Joins right with the separator that setSelApp splits on. It yields "" for a null or empty
	 * set, and the order follows HashSet iteration.
	 */
	public String getAllSelApp()
	{
		String appName;

		StringBuilder updateStr = new StringBuilder();
		if(right == null || right.size() == 0){
			return "";
		}

		Iterator itr = right.iterator();
		updateStr.append((String)itr.next());
		while(itr.hasNext())
		{
			appName = (String)itr.next();
			updateStr.append("$###$###$").append(appName);
		}
		return updateStr.toString();
	}

	/**
	 * Pattern.quote makes split treat the separator literally, since "$" would otherwise be a
	 * regex anchor. right is replaced by a new set and left is left alone. An empty appStr yields
	 * a set holding one empty string, and a null appStr throws.
	 */
	public void setSelApp(String appStr)
	{
		int count;
		String appName;
		HashSet rightVal = new HashSet();
		String[] val = appStr.split(Pattern.quote("$###$###$"));
		for(count=val.length-1;count>=0;count--){
			appName = val[count];
			rightVal.add(appName);
		}

		this.setRight(rightVal);
	}
}
