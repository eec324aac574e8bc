/*
 * Splits three kinds of grouping into an available (left) side and an assigned (right) side: role
 * groups, IP groups and business views, each side held as a LinkedHashMap keyed by an Integer ID.
 * populateLeftRight fills every left map from the database and, except for the "add" task, fills
 * the right maps with what the given login is authorized for. It then reconciles the two sides so
 * each ID sits on only one of them. The move methods shift single entries between a left map and
 * its right map afterwards. Getters return the live maps, so callers see and share later moves.
 */
package com.adventnet.netflow.profile;

import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.utils.BusinessView;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class UserGroupBean {

	private LinkedHashMap left = new LinkedHashMap();
	private LinkedHashMap right = new LinkedHashMap();
	private LinkedHashMap leftip = new LinkedHashMap();
	private LinkedHashMap rightip = new LinkedHashMap();

	private LinkedHashMap leftBuss = new LinkedHashMap();
	private LinkedHashMap rightBuss = new LinkedHashMap();

	
	
	public UserGroupBean (){   }

	// Doubles single quotes (and on MySQL backslashes) so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// The dbType system property is read on every call; on MySQL backslashes are doubled
		// first, then quotes, so "O'Brien" becomes "O''Brien".
		if (value != null && "mysql".equals(System.getProperty("dbType"))) {
			value = value.replace("\\", "\\\\");
		}
		return value == null ? null : value.replace("'", "''");
	}

	public void populateLeftRight(String task,String loginname) {

		// Each call starts from empty maps, so for the "add" task all three right maps stay empty.
		left.clear();
		right.clear();
		leftip.clear();
		rightip.clear();

		leftBuss.clear();
		rightBuss.clear();

		NetFlowDOBean nfbo = new NetFlowDOBean ();
		Vector list = nfbo.getGroupNames(); //To get roles
		Vector iplist = nfbo.getIPGroupNames(); //To get IP groups
		BusinessViewConfig bvConf = new BusinessViewConfig();
		HashMap bvHash = bvConf.getBusinessViewList(-1);

		// Role groups are keyed by the AaaRole ROLE_ID looked up by the group's name, not by
		// group.getID(). If two names yield the same ID, the later group replaces the earlier
		// value and keeps its first insertion position.
		for(int i = 0;i < list.size();i++) {
			Group group = (Group)list.get(i);
			String query = "select AaaRole.ROLE_ID from AaaRole where NAME = '"+escapeSql(group.getName())+"'";
			int newRoleID = ProfileQueryUtil.getInstance().getIDFromName(query);
			left.put(new Integer(newRoleID),group);
		}

		for(int i = 0;i < iplist.size();i++) {
			IPGroupBean ipgroup = (IPGroupBean)iplist.get(i);
			leftip.put(ipgroup.getID(),ipgroup);
		}
		Iterator enu =  bvHash.keySet().iterator();
		while (enu.hasNext()) {
			// The cast and unboxing assume the business view map is keyed by Integer; the key is
			// boxed again for the lookup.
			int bussID=(Integer) enu.next();
			BusinessView bv = (BusinessView) bvHash.get(new Integer(bussID));
			String bussName =bv.getName();			
			String query  = "select AaaRole.ROLE_ID from AaaRole where NAME = '"+escapeSql(bussName)+"'";
			int newRoleID = ProfileQueryUtil.getInstance().getIDFromName(query);
			// Unlike the role and IP maps, leftBuss holds the view's name as the value, keyed by
			// the role ID found for that name.
			leftBuss.put(newRoleID,bussName);
		}
		

		// task must be non-null here, or this line throws a NullPointerException; a null loginname
		// skips loading the assigned side.
		if(!task.equalsIgnoreCase("add") && loginname != null) {
			// Categories 0, 1 and 2 are cast to role groups, IP groups and business-view groups,
			// filling right, rightip and rightBuss in that order.
			ArrayList list1 = (ArrayList)nfbo.getAuthorizedGroupRoles(loginname, 0);
			ArrayList list2 = (ArrayList)nfbo.getAuthorizedGroupRoles(loginname, 1);
			ArrayList list3 = (ArrayList)nfbo.getAuthorizedGroupRoles(loginname, 2);
			for(int i = 0;i < list1.size();i++) {
				Group group = (Group)list1.get(i);
				right.put(new Integer(group.getID()),group); //Role group
			}

			for(int j = 0;j < list2.size();j++) {
				IPGroupBean group = (IPGroupBean)list2.get(j);
				rightip.put(new Integer(group.getID()),group);
			}

			for(int i = 0;i < list3.size();i++) {
				Group group = (Group)list3.get(i);
				rightBuss.put(new Integer(group.getID()),group.getName());
			}

			// Order matters: pruning first leaves each right map holding only keys present on its
			// left map, then those keys are taken off the left. For example, left {1,2,3} and
			// right {2,9} end as left {1,3} and right {2}.
			removeFromRight();
			removeFromLeft();
		}
	}
	
	private void removeFromRight() {
		// Removal goes through the iterator so the map can shrink while it is walked without a
		// ConcurrentModificationException.
		Iterator itr1 = right.keySet().iterator();
		while(itr1.hasNext()) {
			Integer routerID=(Integer)itr1.next();
			if(!left.containsKey(routerID)) {
				itr1.remove();
			}
		}

		Iterator itr2 = rightip.keySet().iterator();
		while(itr2.hasNext()) {
			Integer routerID=(Integer)itr2.next();
			if(!leftip.containsKey(routerID)) {
				itr2.remove();
			}
		}
		Iterator itr3 = rightBuss.keySet().iterator();
		while(itr3.hasNext()) {
			Integer routerID=(Integer)itr3.next();
			if(!leftBuss.containsKey(routerID)) {
				itr3.remove();
			}
		}
	}
	private LinkedHashMap getGroupForUser (int userID) { // roles assigned to the user
		String query = "select AaaRole.ROLE_ID,"+
			" AaaRole.NAME from AaaRole, AaaAuthorizationRole where "+
			"AaaRole.ROLE_ID = AaaAuthorizationRole.ROLE_ID "+
			"and AaaAuthorizationRole.ACCOUNT_ID = "+userID+
			" order by NAME";

		// Replaces the right field itself with the query result rather than filling the existing
		// map.
		right = ProfileQueryUtil.getInstance().getGroupHashtable(query);
		return right;
	}

	private void removeFromLeft() {
		Iterator itr3 = right.keySet().iterator();
		while(itr3.hasNext()) {
			Integer routerID=(Integer)itr3.next();
			if(left.containsKey(routerID)) {
				left.remove(routerID);
			}
		}

		Iterator itr4 = rightip.keySet().iterator();
		while(itr4.hasNext()) {
			Integer routerID=(Integer)itr4.next();
			if(leftip.containsKey(routerID)) {
				leftip.remove(routerID);
			}
		}

		Iterator itr5 = rightBuss.keySet().iterator();
		while(itr5.hasNext()) {
			Integer routerID=(Integer)itr5.next();
			if(leftBuss.containsKey(routerID)) {
				leftBuss.remove(routerID);
			}
		}
	}

	public LinkedHashMap getLeft() {
		return left;
	}

	public LinkedHashMap getRight() {
		return right;
	}

	public LinkedHashMap getLeftIP() {
		return leftip;
	}

	public LinkedHashMap getRightIP() {
		return rightip;
	}

	public LinkedHashMap getLeftBuss(){
		return leftBuss;
	}
	
	public LinkedHashMap getRightBuss(){
		return rightBuss;
	}


	/**
	 * Moves are idempotent: the entry is dropped from the source if present and added to the
	 * target only when absent, so an existing target entry is kept. A null group is ignored.
	 */
	public void moveGroupLeftToRight(Group group) {
		if(group == null) {
			return;
		}
		Integer groupID = new Integer(group.getID());
		if(left.containsKey(groupID)) {
			left.remove(groupID);
		}
		if(right.containsKey(groupID)) {
		} else {
			right.put(groupID,group);
		}
	}

	public void moveGroupRightToLeft(Group group) {
		if(group == null) {
			return;
		}
		Integer groupID = new Integer(group.getID());
		if(right.containsKey(groupID)) {
			right.remove(groupID);
		}
		if(left.containsKey(groupID)) {
		} else {
			left.put(groupID,group);
		}
	}

	public void moveGroupLeftToRightIP(IPGroupBean group) {
		if(group == null) {
			return;
		}
		Integer groupID = new Integer(group.getID());
		if(leftip.containsKey(groupID)) {
			leftip.remove(groupID);
		}
		if(rightip.containsKey(groupID)) {
		} else {
			rightip.put(groupID,group);
		}
	}

	public void moveGroupRightToLeftIP(IPGroupBean group) {
		if(group == null) {
			return;
		}
		Integer groupID = new Integer(group.getID());
		if(rightip.containsKey(groupID)) {
			rightip.remove(groupID);
		}
		if(leftip.containsKey(groupID)) {
		} else {
			leftip.put(groupID,group);
		}
	}

	/**
	 * The business-view moves take an ID and name instead of an object and have no null check, so
	 * a null name is stored as given.
	 */
	public void moveGroupLeftToRightBuss(int bussid, String name ) {
		Integer groupID = new Integer(bussid);
		if(leftBuss.containsKey(groupID)) {
			leftBuss.remove(groupID);
		}
		if(rightBuss.containsKey(groupID)) {
		} else {
			rightBuss.put(groupID,name);
		}
	}

	public void moveGroupRightToLeftBuss(int bussid, String name) {
		Integer groupID = new Integer(bussid);
		if(rightBuss.containsKey(groupID)) {
			rightBuss.remove(groupID);
		}
		if(leftBuss.containsKey(groupID)) {
		} else {
			leftBuss.put(groupID,name);
		}
	}	
}
