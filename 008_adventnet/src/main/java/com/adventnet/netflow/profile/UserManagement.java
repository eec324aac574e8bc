/*
 * Manages NetFlow user accounts through the AAA tables. It lists users with their authentication
 * type, narrows a user list to those who share a group with a given user, and adds or edits
 * accounts together with their authorized roles. It also checks whether a login uses RADIUS and
 * collects recent session open times for users. Reads go through select queries on
 * NetFlowPersistenceRemote or DataAccess, while new accounts are built as one DataObject of user,
 * login, account, password and AaaAuthorizedRole rows and passed to AuthUtil.createUserAccount.
 * Read failures are printed and give partial or default results, and failures while saving are
 * rethrown as NetFlowClientException.
 */
package com.adventnet.netflow.profile;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.AAAPermissionHandler;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Holds no per-instance state; the only field is the shared static logger, so one instance can
 * serve any number of calls.
 */
public final class UserManagement
{
	static private Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	
	/**
	 * Gets a List of User who has NetFlow Access
	 */
	public ArrayList getUsersList(int uID){
		// Passes false, so the "csreporter" user is kept in the result.
		return getUsersList(uID,false);
	}
	public ArrayList getUsersList(int uID, boolean exclCSReporter)
	{
		// A uID of -1 lists every user, and any other value limits the query to that USER_ID; each
		// User gets the auth type found in its AaaUserProperty rows.
		ArrayList toRet = new ArrayList();
		String USERINFO = "AaaUser";
		Table userTable = new Table(USERINFO);
		String[] coll={"USER_ID"};

		SelectQuery selectUserInfoQuery = new SelectQueryImpl(userTable);
		// A left join keeps users that have no property row; those users come back with no auth
		// type set.
		selectUserInfoQuery.addJoin(new Join("AaaUser", "AaaUserProperty",coll,coll, Join.LEFT_JOIN));

		Column userIDColumn = new Column(USERINFO, "USER_ID");
		selectUserInfoQuery.addSelectColumn(userIDColumn);
		Column userNameColumn = new Column(USERINFO, "FIRST_NAME");
		selectUserInfoQuery.addSelectColumn(userNameColumn);
		Column userDescColumn = new Column(USERINFO, "DESCRIPTION");

		selectUserInfoQuery.addSelectColumn(userDescColumn);
		selectUserInfoQuery.addSelectColumn(new Column("AaaUserProperty", "*"));
		if(uID!=-1){
			// USER_ID is a Long column, so the int is turned into a Long through its decimal
			// string, e.g. 5 becomes the Long 5.
			Long id=new Long(new Integer(uID).toString());
			selectUserInfoQuery.setCriteria(new Criteria(new Column("AaaUser","USER_ID"),id,QueryConstants.EQUAL));
		}
		// Builds the "csreporter" name exclusion on top of any id criterion set above, then stores
		// the result back on the query.
		if(exclCSReporter){
			Criteria selCrit = selectUserInfoQuery.getCriteria();
			if(selCrit !=null){
				selCrit.and(new Criteria(new Column("AaaUser","FIRST_NAME"),new String("csreporter"),QueryConstants.NOT_EQUAL));
			}else{
				selCrit = new Criteria(new Column("AaaUser","FIRST_NAME"),new String("csreporter"),QueryConstants.NOT_EQUAL);
			}
			selectUserInfoQuery.setCriteria(selCrit);
		}
		// The false flag turns off ascending order for the FIRST_NAME sort.
		SortColumn sort = new SortColumn(USERINFO,"FIRST_NAME",false);
		selectUserInfoQuery.addSortColumn(sort);

		try
		{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectUserInfoQuery);
			Iterator userIterator = queryDataObj.getRows(USERINFO);
			while(userIterator.hasNext())
			{
				Row userRow = (Row)userIterator.next();
				// USER_ID arrives as a Long and is narrowed to int through its string form; a
				// value outside int range throws, which ends the loop in the catch below.
				int userID = new Integer(((Long)userRow.get("USER_ID")).toString()).intValue();
				String userName = (String)userRow.get("FIRST_NAME");
				String userDesc = (String)userRow.get("DESCRIPTION");	
				User user = new User(userID, userName, userDesc);
					
				// The "admin" name (any case) is always reported as local, whatever its property
				// rows hold.
				if(userName.equalsIgnoreCase("admin")){
					user.setAuthType("local");
				}else{
					// Filters the property rows already fetched by the joined query, so no extra
					// query is run; with several rows the last PROP_VALUE wins, and with none the
					// auth type stays unset.
					Iterator propIterator = queryDataObj.getRows("AaaUserProperty", new Criteria(new Column("AaaUserProperty","USER_ID"), new Integer(userID), QueryConstants.EQUAL));
					while(propIterator.hasNext()){
						Row propRow = (Row)propIterator.next();
						String authType = (String)propRow.get("PROP_VALUE");
						user.setAuthType(authType);
					}
				}
				toRet.add(user);
			}
		}
		catch(Exception e)
		{
			// On failure the users collected before the exception are still returned, so the list
			// may be partial or empty.
			nfLogger.severe("Exception retrieving User Information "+e.getMessage());
			e.printStackTrace();
		}
		return toRet;
	}
        /**
         * This method is used to filter the users based on User name
         * and User Authorized Group
         *
	*/
        public ArrayList filterUsersBasedOnName(ArrayList userList, String nam) {
	    // Keeps each user from userList who holds at least one group name that nam also holds, in
	    // userList order.
	    ArrayList selList = new ArrayList();
            NetFlowDOBean nfdo = new NetFlowDOBean();
	    // The second argument picks the kind of group: results for 0 and 2 are cast to Group and
	    // results for 1 to IPGroupBean, so each list must hold only that type.
	    ArrayList list = (ArrayList)nfdo.getAuthorizedGroupRoles(nam, 0);
            ArrayList listip = (ArrayList)nfdo.getAuthorizedGroupRoles(nam, 1);
            ArrayList listBuss = (ArrayList)nfdo.getAuthorizedGroupRoles(nam, 2);
	    // Names from all three kinds go into one Vector, so a plain group and an IP group with the
	    // same name count as a match for each other.
	    Vector userGroup = new Vector();
	        for(int r =0; r<list.size(); r++)
	        {
		    Group group = (Group)list.get(r);
		    userGroup.add(group.getName());
	        }
            for(int r =0; r<listip.size(); r++)
	        {
		    IPGroupBean ipgroup = (IPGroupBean)listip.get(r);
		    userGroup.add(ipgroup.getName());
	        }
            for(int r =0; r<listBuss.size(); r++)
	        {
		    Group group = (Group)listBuss.get(r);
		    userGroup.add(group.getName());
	        }
            for(int i = 0; i< userList.size(); i++) {
                    User user = (User) userList.get(i);
                    String userN = user.getName();
                    // Runs the same three lookups for every user, so the cost grows with the size
                    // of userList.
                    ArrayList list1 = (ArrayList)nfdo.getAuthorizedGroupRoles(userN, 0);
                    ArrayList list1ip = (ArrayList)nfdo.getAuthorizedGroupRoles(userN, 1);
                    ArrayList list1Buss = (ArrayList)nfdo.getAuthorizedGroupRoles(userN, 2);
                    for(int j=0; j<list1.size(); j++) {
                        String gName = ((Group)list1.get(j)).getName();
                        if((userGroup != null) && userGroup.contains(gName)) {
                           selList.add(user);
                           break;
                        }
                     }
                  // The contains check stops this loop and the next one from adding a user already
                  // selected by an earlier loop.
                  for(int j=0; j<list1ip.size() && !selList.contains(user); j++) {
                        String gName = ((IPGroupBean)list1ip.get(j)).getName();
                        if((userGroup != null) && userGroup.contains(gName)) {
                            selList.add(user);
                           break;
                        }
                   }
                  for(int j=0; j<list1Buss.size() && !selList.contains(user); j++) {
                        String gName = ((Group)list1Buss.get(j)).getName();
                        if((userGroup != null) && userGroup.contains(gName)) {
                           selList.add(user);
                           break;
                        }
                   }
                
            }
            
            
            return selList;

        }
	

	
	/**
	 * This method handles adding and editing of users
	 * @param userHash
	 * @throws NetFlowClientException
	 */
	public void handleUserUpdate(LinkedHashMap userHash) throws NetFlowClientException{

		// Reads the form fields: "addField" or "editField" equal to "true" selects add or edit.
		// "groupList" maps Integer ids to Group, "groupListBuss" maps Integer ids to role-name
		// Strings, and only the keys of "groupListIP" are used.
		String name = (String)userHash.get("userName");
		String group = (String)userHash.get("group");
		LinkedHashMap right = (LinkedHashMap)userHash.get("groupList");
		LinkedHashMap rightip = (LinkedHashMap)userHash.get("groupListIP");
		LinkedHashMap rightBuss = (LinkedHashMap)userHash.get("groupListBuss");
		String addField = (String)userHash.get("addField");
		String passWord = (String)userHash.get("passWord");
		String editField = (String)userHash.get("editField");
		String tzone = (String)userHash.get("TimeZone");
		String authMeth = (String)userHash.get("authMeth");
		String usrID = (String)userHash.get("userID");
		//handle user name validation
		if (addField != null && addField.equals("true"))
		{
			// Name check for adds only; the NetFlowClientException raised inside is not a
			// DataAccessException, so it leaves the method directly, while a query failure is
			// turned into a different message.
			SelectQuery sq = new SelectQueryImpl(new Table("AaaUser"));
			sq.addSelectColumn(new Column("AaaUser","USER_ID"));
			sq.setCriteria(new Criteria(new Column("AaaUser","FIRST_NAME"),name,QueryConstants.EQUAL));
			try
			{
				if(!NetFlowPersistenceRemote.getPersistence().get(sq).isEmpty())
				{
					String errorMsg= "User with name "+name+" already exists. User not added";
					throw new NetFlowClientException(errorMsg);
				}
			}
			catch(DataAccessException e)
			{
				e.printStackTrace();
				throw new NetFlowClientException("Unable to check user details, User Not added");

			}
		}
		// Operator and Guest accounts need at least one entry across the three lists, where a null
		// list counts as empty; other groups may have none.
		if(group!=null && ( group.equalsIgnoreCase("Operator") || group.equalsIgnoreCase("Guest") ) && (right==null ||right.size()==0)  && (rightip==null ||rightip.size()==0) && (rightBuss==null ||rightBuss.size()==0)){
			String errorMsg="Please select at least one group or IP group or Interface group.";
			throw new NetFlowClientException(errorMsg);
		}
		int addUserNum = -1;
		if(group != null && group.equalsIgnoreCase("Guest")){
			addUserNum = 0;
		}

		try
		{
 
			if (addField != null && addField.equals("true"))
			{
				// authMeth must be non-null on both paths; RADIUS accounts store the fixed value
				// "RAD_AUTH" in place of the form password.
				if(authMeth.equalsIgnoreCase("radius")){
					passWord = "RAD_AUTH";
				}

				DataObject db = DataAccess.constructDataObject();

				HashMap useraccDet = new HashMap();
				useraccDet.put("name",name);
				useraccDet.put("group",group);
				useraccDet.put("authMeth",authMeth);
				useraccDet.put("passWord",passWord);

				// AAAPermissionHandler fills the DataObject with the core account rows; the
				// AaaAccount and AaaUser rows read back here are the ones the rows below refer to.
				db = AAAPermissionHandler.getInstance().handleUserManagement(db,useraccDet);

				Row aaccRow=db.getRow("AaaAccount");
				Row auRow=db.getRow("AaaUser");                
				// Each row is added to the same DataObject so that createUserAccount writes the
				// user, its time zone and all role links together.
				Row userTZoneRow = new Row("Users_TZone");
				userTZoneRow.set("NAME",name);
				userTZoneRow.set("ZONE_ID",tzone);
				db.addRow(userTZoneRow);

				// Each Group's name is looked up in AaaRole, and the first ROLE_ID found is linked
				// to the new account.
				Iterator itr1 = right.keySet().iterator();
				while(itr1.hasNext()){
				
					int roleID = ((Integer)itr1.next()).intValue();
					Group grp=(Group)right.get(new Integer(roleID));
					String roleN=grp.getName();
					SelectQuery sq = new SelectQueryImpl(new Table("AaaRole"));
					sq.addSelectColumn(new Column("AaaRole","ROLE_ID"));
					sq.setCriteria(new Criteria(new Column("AaaRole","NAME"),roleN,QueryConstants.EQUAL));
					Long newRoleID = (Long)DataAccess.get(sq).getFirstValue("AaaRole","ROLE_ID");
					Row aaauthRow=new Row("AaaAuthorizedRole");
					aaauthRow.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
					aaauthRow.set("ROLE_ID",newRoleID);
					db.addRow(aaauthRow);
				} 
				String ipgIDS = null;
			    // Turns the IP group ids into a SQL fragment, e.g. keys 3 and 7 give " IN ( 3,7
			    // )"; an empty list gives the fixed fragment " = -1 ".
			    if(!rightip.isEmpty()){
			    	Iterator itr2 = rightip.keySet().iterator();
			    	StringBuilder ipVal= new StringBuilder(" IN ( ");
			    	ipVal.append(((Integer)itr2.next()).intValue());
			    	while(itr2.hasNext()){
			    		ipVal.append(",").append(((Integer)itr2.next()).intValue());
			    	}
			    	ipVal.append(" )");
			    	ipgIDS = ipVal.toString();
			    }else{
			    	ipgIDS = " = -1 ";
			    }
            	Row aaauthRow1=new Row("AaaAuthorizedRole");
                aaauthRow1.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
                // addIPGRole receives the user name and the fragment and supplies the ROLE_ID of
                // the per-user IP group role.
                aaauthRow1.set("ROLE_ID",AAAPermissionHandler.getInstance().addIPGRole(name,ipgIDS));
                db.addRow(aaauthRow1);
				Iterator itr3 = rightBuss.keySet().iterator();
				while(itr3.hasNext()){
				
					int roleID = ((Integer)itr3.next()).intValue();
					// Unlike "groupList", the values here are already role names, so no Group cast
					// is needed.
					String roleN = (String)rightBuss.get(new Integer(roleID));
					SelectQuery sq = new SelectQueryImpl(new Table("AaaRole"));
					sq.addSelectColumn(new Column("AaaRole","ROLE_ID"));
					sq.setCriteria(new Criteria(new Column("AaaRole","NAME"),roleN,QueryConstants.EQUAL));
					Long newRoleID = (Long)DataAccess.get(sq).getFirstValue("AaaRole","ROLE_ID");
					Row aaauthRow=new Row("AaaAuthorizedRole");
					aaauthRow.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
					aaauthRow.set("ROLE_ID",newRoleID);
					db.addRow(aaauthRow);
				} 
				// Also links the role whose name equals the selected group itself.
				SelectQuery sqim = new SelectQueryImpl(new Table("AaaRole"));
				sqim.addSelectColumn(new Column("AaaRole","ROLE_ID"));
				sqim.setCriteria(new Criteria(new Column("AaaRole","NAME"),group,QueryConstants.EQUAL));
				Long newRoleID = (Long)DataAccess.get(sqim).getFirstValue("AaaRole","ROLE_ID");
				Row aaauthRow11=new Row("AaaAuthorizedRole");
				aaauthRow11.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
				aaauthRow11.set("ROLE_ID",newRoleID);
				db.addRow(aaauthRow11);
				// Every new account is given the SystemAdmin role, and only Administrator accounts
				// also get AccessAllTables.
				String query2 = "select AaaRole.ROLE_ID from AaaRole where NAME = 'SystemAdmin'";
				int newRoleID1 = ProfileQueryUtil.getInstance().getIDFromName(query2);
				Row aaauthRow2=new Row("AaaAuthorizedRole");
				aaauthRow2.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
				aaauthRow2.set("ROLE_ID",new Long(String.valueOf(newRoleID1)));
				db.addRow(aaauthRow2);
				if(group != null && group.equalsIgnoreCase("Administrator")){
					String allTable = "select ROLE_ID from AaaRole where NAME = 'AccessAllTables'";
					int allTableInt = ProfileQueryUtil.getInstance().getIDFromName(allTable);
					Row aaauthRow3=new Row("AaaAuthorizedRole");
					aaauthRow3.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
					aaauthRow3.set("ROLE_ID",new Long(String.valueOf(allTableInt)));
					db.addRow(aaauthRow3);
				}
				// Persists the whole DataObject first, because the dashboard map needs the USER_ID
				// of the stored AaaUser row.
				AuthUtil.createUserAccount(db);				
				NetFlowUtil.populateUserDashboardMap(auRow.get("USER_ID").toString(),group);				

			}

			else if (editField != null && editField.equals("true"))
			{
				// For "radius" only the property changes and the password is left as it is; for
				// "local" the password is changed under the "System" service first. Any other
				// value changes neither, and usrID must parse as an Integer.
				if(authMeth.equalsIgnoreCase("radius")){
					// Update authentication type to radius.
					UpdateQuery propUpdate = new UpdateQueryImpl("AaaUserProperty");
					propUpdate.setUpdateColumn("PROP_VALUE","radius");
					propUpdate.setCriteria(new Criteria(new Column("AaaUserProperty","USER_ID"),new Integer(usrID),QueryConstants.EQUAL));
					DataAccess.update(propUpdate);
				}else if(authMeth.equalsIgnoreCase("local")){
					// update password and authentication type
					AuthUtil.changePassword(name,"System",passWord);
					UpdateQuery propUpdate = new UpdateQueryImpl("AaaUserProperty");
					propUpdate.setUpdateColumn("PROP_VALUE","local");
					propUpdate.setCriteria(new Criteria(new Column("AaaUserProperty","USER_ID"),new Integer(usrID),QueryConstants.EQUAL));
					DataAccess.update(propUpdate);
					
				}
				// Finds the account id by joining the login name to AaaAccount.
				SelectQuery  sq = new SelectQueryImpl(new Table("AaaLogin"));
				sq.addSelectColumn(new Column(null, "*"));
				sq.addJoin(new Join("AaaLogin","AaaAccount",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
				sq.setCriteria(new Criteria(new Column("AaaLogin","NAME"),name,QueryConstants.EQUAL));
				DataObject dobj=DataAccess.get(sq);
				Long accountId=(Long)dobj.getFirstValue("AaaAccount","ACCOUNT_ID"); 
				Criteria criteria=new Criteria(new Column("AaaAuthorizedRole","ACCOUNT_ID"),accountId,QueryConstants.EQUAL);
				// All existing role links are deleted here and re-added from dbr at the end, so
				// the new set replaces the old one instead of merging with it.
				DataAccess.delete(criteria);
				DataObject dbr = DataAccess.constructDataObject();
				Iterator itr3 = right.keySet().iterator();
				while(itr3.hasNext()){                
					int roleID = ((Integer)itr3.next()).intValue();
					Group grp=(Group)right.get(new Integer(roleID));
					String roleN=grp.getName();
					SelectQuery sqi = new SelectQueryImpl(new Table("AaaRole"));
					sqi.addSelectColumn(new Column("AaaRole","ROLE_ID"));
					sqi.setCriteria(new Criteria(new Column("AaaRole","NAME"),roleN,QueryConstants.EQUAL));
					Long newRoleID = (Long)DataAccess.get(sqi).getFirstValue("AaaRole","ROLE_ID");
					Row aaauthRow=new Row("AaaAuthorizedRole");
					aaauthRow.set("ACCOUNT_ID",accountId);
					aaauthRow.set("ROLE_ID",newRoleID);
					dbr.addRow(aaauthRow);	
				} 
                // Edits reuse the per-user role named "IPGOf" plus the user name instead of
                // creating a new one, and change its table permission further down.
                SelectQuery sqip = new SelectQueryImpl(new Table("AaaRole"));
                sqip.addSelectColumn(new Column("AaaRole","ROLE_ID"));
                sqip.setCriteria(new Criteria(new Column("AaaRole","NAME"),"IPGOf"+name,QueryConstants.EQUAL));
                Long newRoleID = (Long)DataAccess.get(sqip).getFirstValue("AaaRole","ROLE_ID");
                Row aaauthRow11=new Row("AaaAuthorizedRole");
                aaauthRow11.set("ACCOUNT_ID",accountId);
                aaauthRow11.set("ROLE_ID",newRoleID);
                dbr.addRow(aaauthRow11);
                String ipgIDS = null;
                if(!rightip.isEmpty()){
                	Iterator itr = rightip.keySet().iterator();
                	StringBuilder ipVal= new StringBuilder(" IN ( ");
	            	ipVal.append(((Integer)itr.next()).intValue());
	            	while(itr.hasNext()){
	            		ipVal.append(",").append(((Integer)itr.next()).intValue());
	            	}
	            	ipVal.append(" ) ");
	            	ipgIDS = ipVal.toString();
                }else{
                	ipgIDS = " = -1 ";
                }
				SelectQuery sqper = new SelectQueryImpl(new Table("AaaPermission"));
				sqper.addSelectColumn(new Column("AaaPermission","PERMISSION_ID"));
				sqper.setCriteria(new Criteria(new Column("AaaPermission","PERMISSION_NAME"),("IPGRoleOf"+name),QueryConstants.EQUAL));
				int permTableID =((Long)DataAccess.get(sqper).getFirstValue("AaaPermission","PERMISSION_ID")).intValue();
				UpdateQuery ipgUpdate =  new UpdateQueryImpl("AaaTablePermission");
				// With keys 3 and 7 the stored criteria becomes "(IPGroups.IP_GROUP_ID IN ( 3,7 )
				// )"; with no keys it becomes "(IPGroups.IP_GROUP_ID = -1 )".
				ipgUpdate.setUpdateColumn("CRITERIA", "(IPGroups.IP_GROUP_ID"+ipgIDS+")");
				ipgUpdate.setCriteria(new Criteria(new Column("AaaTablePermission","PERMISSION_ID"), new Integer(permTableID), QueryConstants.EQUAL));
				NetFlowPersistenceRemote.getPersistence().update(ipgUpdate);
				Iterator itr5 = rightBuss.keySet().iterator();
				while(itr5.hasNext()){                
					int roleID = ((Integer)itr5.next()).intValue();
					String roleN=(String)rightBuss.get(new Integer(roleID));
					SelectQuery sq1 = new SelectQueryImpl(new Table("AaaRole"));
					sq1.addSelectColumn(new Column("AaaRole","ROLE_ID"));
					sq1.setCriteria(new Criteria(new Column("AaaRole","NAME"),roleN,QueryConstants.EQUAL));
					Long newRoleID1 = (Long)DataAccess.get(sq1).getFirstValue("AaaRole","ROLE_ID");
					Row aaauthRow=new Row("AaaAuthorizedRole");
					aaauthRow.set("ACCOUNT_ID",accountId);
					aaauthRow.set("ROLE_ID",newRoleID1);
					dbr.addRow(aaauthRow);	
				} 
				SelectQuery sq2 = new SelectQueryImpl(new Table("AaaRole"));
				sq2.addSelectColumn(new Column("AaaRole","ROLE_ID"));
				sq2.setCriteria(new Criteria(new Column("AaaRole","NAME"),group,QueryConstants.EQUAL));
				Long newRoleID2 = (Long)DataAccess.get(sq2).getFirstValue("AaaRole","ROLE_ID");

				Row aaauthRow=new Row("AaaAuthorizedRole");
				aaauthRow.set("ACCOUNT_ID",accountId);
				aaauthRow.set("ROLE_ID",newRoleID2);
				dbr.addRow(aaauthRow);
				String query2 = "select AaaRole.ROLE_ID from AaaRole where NAME = 'SystemAdmin'";
				int sysAdminRoleID = ProfileQueryUtil.getInstance().getIDFromName(query2);
				Row aaauthRow2=new Row("AaaAuthorizedRole");
				aaauthRow2.set("ACCOUNT_ID",accountId);
				aaauthRow2.set("ROLE_ID",new Long(String.valueOf(sysAdminRoleID)));
				dbr.addRow(aaauthRow2);
				if(group != null && group.equalsIgnoreCase("Administrator")){
					String allTable = "select ROLE_ID from AaaRole where NAME = 'AccessAllTables'";
					int allTableInt = ProfileQueryUtil.getInstance().getIDFromName(allTable);
					Row aaauthRow3=new Row("AaaAuthorizedRole");
					aaauthRow3.set("ACCOUNT_ID",accountId);
					aaauthRow3.set("ROLE_ID",new Long(String.valueOf(allTableInt)));
					dbr.addRow(aaauthRow3);
				}
				// Writes every role link collected in dbr in a single update.
				NetFlowPersistenceRemote.getPersistence().update(dbr);
			}
		}
		catch(Exception de)
		{
			// Any failure on either path is reduced to one message naming the user; the cause is
			// only printed.
			de.printStackTrace();
			throw new NetFlowClientException("Unable to save user details for "+name);
		}

	}
		
	/**
	 * This method returns true if external authentication is enabled
	 * else false
	 */
	private boolean isExternalAuthenticationEnabled(){
		try{
			// Returns true when any AaaUserProperty row has the value "radius", and false when
			// there is none or the query fails.
			SelectQuery userProp = new SelectQueryImpl(new Table("AaaUserProperty"));
			userProp.addSelectColumn(new Column(null,"*"));
			Criteria radCri = new Criteria (new Column("AaaUserProperty","PROP_VALUE"),"radius",QueryConstants.EQUAL);
			userProp.setCriteria(radCri);
			DataObject userPropDO= NetFlowPersistenceRemote.getPersistence().get(userProp);
			if(!userPropDO.isEmpty()){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reports whether the login's property rows include "radius" in any case; an unknown login
	 * gives false.
	 */
	public boolean isRadiusUser(String loginName)
	{
		boolean isRadius=false;
		String[] coll={"USER_ID"};
		String propVal=null;
		SelectQuery  radQuery;
		DataObject radDO=null;
		try{
			try{
				radQuery = new SelectQueryImpl(new Table("AaaLogin"));
				radQuery.addJoin(new Join("AaaLogin","AaaUserProperty", coll, coll,Join.INNER_JOIN));
				radQuery.setCriteria(new Criteria(new Column("AaaLogin","NAME"),loginName,QueryConstants.EQUAL));
				// Joins AaaLogin to AaaUserProperty on USER_ID so the lookup can be made by login
				// name.
				radQuery.addSelectColumn(new Column("AaaUserProperty","*"));
				radDO=DataAccess.get(radQuery);
				for(Iterator radItr=radDO.getRows("AaaUserProperty");radItr.hasNext();)
				{
					Row propRow=(Row)radItr.next();
					propVal=(String)propRow.get("PROP_VALUE");
					// Keeps scanning after a match, so only whether any row matched matters; a
					// null PROP_VALUE ends the scan in the catch.
					if(propVal.equalsIgnoreCase("radius"))
					{
						isRadius=true;
					}
				}
				return isRadius;
			}

			catch(Exception excep){excep.printStackTrace();
			return isRadius;}
		}
		finally
		{
			// Every path, exceptions included, ends by returning the flag as it stands at that
			// moment.
			return isRadius;
		}

	} 
	/**
	 * Gets the last login times of the given users, as a map of
	 * session open time to session status keyed by user id.
	 */
	public Hashtable getLastLoginTimeForUsers(ArrayList userIdList){
		// Maps each user id to a TreeMap of session OPENTIME to STATUS for that user's sessions.
		Hashtable timeInfoHash=new Hashtable();
		String[] acc_id={"ACCOUNT_ID"};
		String[] login_id={"LOGIN_ID"};
		String[] user_id={"USER_ID"};
		TreeMap loginTimeMap=null;
		Vector holder=null;
		DataObject loginTimeDO=null;
		Integer userID=null;
		SelectQuery loginTimeQuery;
		try{

			try{
				loginTimeQuery=new SelectQueryImpl(new Table("AaaAccSession"));
				loginTimeQuery.addJoin(new Join("AaaAccSession","AaaAccount", acc_id, acc_id,Join.INNER_JOIN));
				loginTimeQuery.addJoin(new Join("AaaAccount","AaaLogin", login_id, login_id,Join.INNER_JOIN));
				loginTimeQuery.addJoin(new Join("AaaLogin","AaaUser", user_id, user_id,Join.INNER_JOIN));
				// The false flag turns off ascending order for the OPENTIME sort, and the range
				// below is applied to that ordering.
				loginTimeQuery.addSortColumn(new SortColumn(new Column("AaaAccSession","OPENTIME"), false));
				loginTimeQuery.addSelectColumn(new Column("AaaAccSession","*"));
				loginTimeQuery.addSelectColumn(new Column("AaaUser","*"));
				// The same query object is reused; each pass replaces the criteria with the
				// current user, so the list elements must be Integer.
				for(int i=0;i<userIdList.size();i++){
					loginTimeMap=new TreeMap();
					holder=new Vector();
					userID=(Integer)userIdList.get(i);
					loginTimeQuery.setCriteria(new Criteria(new Column("AaaUser","USER_ID"),userID,QueryConstants.EQUAL));
					// Limits each per-user fetch to two rows starting at the first.
					loginTimeQuery.setRange(new Range(1,2));
					loginTimeDO=DataAccess.get(loginTimeQuery);
					Row userRow=loginTimeDO.getRow("AaaAccSession",new Criteria(new Column("AaaLogin","USER_ID"),(Integer)userIdList.get(i),QueryConstants.EQUAL));
					for(Iterator itr=loginTimeDO.getRows("AaaAccSession");itr.hasNext();){
						Row accSessRow=(Row)itr.next();
						Long  lastLT=(Long)accSessRow.get("OPENTIME");
						String st=(String)accSessRow.get("STATUS");
						// The TreeMap orders keys by open time, e.g. sessions at 900 and 500 are
						// read back as 500 then 900; two sessions with the same OPENTIME keep only
						// the later status read.
						loginTimeMap.put(lastLT,st);
					}
					timeInfoHash.put(userID,loginTimeMap);  
				}
				return timeInfoHash;}
			catch(Exception e){
				e.printStackTrace();
				// If a query fails partway, the map holds only the users handled before the
				// failure.
				return timeInfoHash;
			}     
		}
		finally
		{
			return timeInfoHash;
		}         
	}
    
    /**
     * Adds a user coming from the port-update integration; edits are not handled here. The given
     * auth method and password are ignored: every account is local with a random password. Plural
     * group names are mapped to the singular role names used elsewhere.
     */
    public void handleUserUpdateforOpMan(LinkedHashMap userHash) throws NetFlowClientException{
    	String name = (String)userHash.get("userName");
    	String group = (String)userHash.get("group");
    	LinkedHashMap right = (LinkedHashMap)userHash.get("groupList");
    	LinkedHashMap rightip = (LinkedHashMap)userHash.get("groupListIP");
    	LinkedHashMap rightBuss = (LinkedHashMap)userHash.get("groupListBuss");
    	String addField = (String)userHash.get("addField");
    	String passWord = (String)userHash.get("passWord");
    	String editField = (String)userHash.get("editField");
    	String authMeth = (String)userHash.get("authMeth");
    	String usrID = (String)userHash.get("userID");
    	
    	authMeth = "local";
    	// 130 random bits printed in base 32 give at most 26 characters from 0-9 and a-v.
    	passWord = new BigInteger(130, new SecureRandom()).toString(32);
    	
    	if(group != null && group.equalsIgnoreCase("Administrators")){
    		group = "Administrator";
    	}else if(group != null && group.equalsIgnoreCase("Operators")){
    		group = "Operator";
    	}
    	
    	try{
    		
    		// When isOpManagerInstalled is true and the name already exists, addField is cleared
    		// so the add is skipped without raising an error.
    		if(NfToOpManPortUpdate.getInstance().isOpManagerInstalled()){
    			if(addField != null && addField.equals("true")){
					SelectQueryImpl sql = new SelectQueryImpl(new Table("AaaUser"));
					sql.addSelectColumn(new Column("AaaUser","USER_ID"));
					sql.addSelectColumn(new Column("AaaUser", "FIRST_NAME"));
					sql.setCriteria(new Criteria(new Column("AaaUser", "FIRST_NAME"),name,QueryConstants.EQUAL));
					DataObject dobj=NetFlowPersistenceRemote.getPersistence().get(sql);
					if(!dobj.isEmpty()){
						String errorMsg= "User with name "+name+" already exists. User not added";
						addField = null;
					}
				}
    		}
    		
    		// Guest accounts store 0 in ALLOWED_SUBACCOUNT and all other groups store -1.
    		int addUserNum = -1;
    		if(group != null && group.equalsIgnoreCase("Guest")){
    	        addUserNum = 0;
    		}

		
	    if(addField != null && addField.equals("true")){
		 
	       	if(authMeth.equalsIgnoreCase("radius")){
			  passWord = "RAD_AUTH";
		    }
		
			// Unlike handleUserUpdate, the account rows are built here by hand: user, login,
			// account under the "System" service and "Profile 2" profiles, password, and property.
			DataObject db = DataAccess.constructDataObject();
			Row auRow=new Row("AaaUser");
			auRow.set("FIRST_NAME",name);
			auRow.set("DESCRIPTION",group);
			db.addRow(auRow);
		     
			Row alRow = new Row("AaaLogin");
			alRow.set("NAME",name);
			db.addRow(alRow);
		
	    	Row aaccRow=new Row("AaaAccount");
			aaccRow.set("SERVICE_ID",AuthUtil.getServiceId("System"));
			aaccRow.set("ACCOUNTPROFILE_ID",AuthUtil.getAccountProfileId("Profile 2"));
			db.addRow(aaccRow);
		
			Row apRow=new Row("AaaPassword");
			apRow.set("PASSWORD",passWord);
			apRow.set("PASSWDPROFILE_ID",AuthUtil.getPasswordProfileId("Profile 2"));
			db.addRow(apRow);
			// This row copies ids from the account and password rows, so all of them must sit in
			// the same DataObject when it is created.
			Row aapRow=new Row("AaaAccPassword");
			aapRow.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
			aapRow.set("PASSWORD_ID",apRow.get("PASSWORD_ID"));
			db.addRow(aapRow);
		
			Row aaaOwnerPro=new Row("AaaAccOwnerProfile");
			aaaOwnerPro.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
			aaaOwnerPro.set("ALLOWED_SUBACCOUNT",new Integer(addUserNum));
			db.addRow(aaaOwnerPro);
	
			Row aaaUsrProp=new Row("AaaUserProperty");
			aaaUsrProp.set("USER_ID",auRow.get("USER_ID"));
			aaaUsrProp.set("PROP_NAME","AUTH_METHOD");
			aaaUsrProp.set("PROP_VALUE",authMeth);
			db.addRow(aaaUsrProp);
		
			// the prepared DO holds the password row, so only the user name is printed
			System.out.println("Prepared DO for user="+name);
			// escape quotes so the group name cannot break out of the SQL literal
   	    	String query = "select AaaRole.ROLE_ID from AaaRole where NAME = '"+String.valueOf(group).replace("'", "''")+"'";
	
	     	// getIDFromName runs the raw query and returns an int, which is widened to Long
	     	// through its string form to fill ROLE_ID.
	     	int newRoleID = ProfileQueryUtil.getInstance().getIDFromName(query);
	
		 	Row aaauthRow1=new Row("AaaAuthorizedRole");
		 	aaauthRow1.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
			aaauthRow1.set("ROLE_ID",new Long(String.valueOf(newRoleID)));
			db.addRow(aaauthRow1);
		
	    	String query2 = "select AaaRole.ROLE_ID from AaaRole where NAME = 'SystemAdmin'";
	
	     	int newRoleID1 = ProfileQueryUtil.getInstance().getIDFromName(query2);
		 	Row aaauthRow2=new Row("AaaAuthorizedRole");
			aaauthRow2.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
			aaauthRow2.set("ROLE_ID",new Long(String.valueOf(newRoleID1)));
			db.addRow(aaauthRow2);
        
    	    // As with handleUserUpdate, only Administrator accounts get the AccessAllTables role
    	    // on top of SystemAdmin.
    	    if(group != null && group.equalsIgnoreCase("Administrator")){
    	    String allTable = "select ROLE_ID from AaaRole where NAME = 'AccessAllTables'";
	
	     	int allTableInt = ProfileQueryUtil.getInstance().getIDFromName(allTable);
		
		 	Row aaauthRow3=new Row("AaaAuthorizedRole");
		 	aaauthRow3.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
			aaauthRow3.set("ROLE_ID",new Long(String.valueOf(allTableInt)));
			db.addRow(aaauthRow3);
    	    }
        
            Row userTZoneRow = new Row("Users_TZone");
		    userTZoneRow.set("NAME",name);
		    // The time zone is the server JVM's default, since the input map is not consulted for
		    // one.
		    userTZoneRow.set("ZONE_ID",TimeZone.getDefault().getID());
		    db.addRow(userTZoneRow);
        
			nfLogger.finer(">>>>>>>>>>>>>>>>>>>>> USER ADDEDD TO NPM FROM OPM <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		
     		// The variable is reused for a new row; the earlier row was already added to db, so it
     		// is kept.
     		aaauthRow1=new Row("AaaAuthorizedRole");
	        aaauthRow1.set("ACCOUNT_ID",aaccRow.get("ACCOUNT_ID"));
			// Starts the per-user IP group role with the "= -1" fragment and no groups selected.
			aaauthRow1.set("ROLE_ID",AAAPermissionHandler.getInstance().addIPGRole(name,"= -1"));
			db.addRow(aaauthRow1);
			AuthUtil.createUserAccount(db);
			if(NfToOpManPortUpdate.getInstance().isOpManagerInstalled()){
				// The dashboard map is filled only when isOpManagerInstalled is true, using the
				// USER_ID stored by createUserAccount.
				NetFlowUtil.populateUserDashboardMap(auRow.get("USER_ID").toString(),group);
			}

	    }

	  }catch(Exception de){
			de.printStackTrace();
			throw new NetFlowClientException("Unable to add user "+name);
	  }
    }
}
