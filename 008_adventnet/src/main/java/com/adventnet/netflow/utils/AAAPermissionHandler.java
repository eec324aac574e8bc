/*
 * Creates authorization records in the Aaa tables and builds user accounts. Three methods each
 * build a role, a permission, a read-only table permission, a set of implied-permission rows and
 * an AaaAce row that binds the permission to the role: one for a device group, one for a business
 * view and one for a list of IP groups. handleUserManagement fills a caller's DataObject with
 * account rows. createUserAccount then reads that same object, adds authorized roles and passes it
 * to AuthUtil.createUserAccount, so the two must be called in that order on one object. Small JDBC
 * helpers open a connection per call and return 0 when no row is found or a query fails.
 * Exceptions are caught and printed, so void methods give the caller no sign of failure.
 */
package com.adventnet.netflow.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public final class AAAPermissionHandler
{
	/**
	 * Shared by getServiceID, getIDFromName, handleDeviceGroupRole and handleBussRole to log
	 * failures at severe or info level.
	 */
	private static Logger nfLogger = Logger.getLogger("com.adventnet.nfaee");
	/**
	 * The single instance that getInstance hands out. It is built once in the static block when
	 * the class loads, so it is never null after loading.
	 */
	private static AAAPermissionHandler aaaperHandlerOne = null;
	static 
	{
		aaaperHandlerOne = new AAAPermissionHandler();
	}

	private void AAAPermissionHandler()
	{}

	public static AAAPermissionHandler getInstance()
	{
		return aaaperHandlerOne;
	}

	/**
	 * Concatenates the table and column names into a MAX query and returns one more than the
	 * current maximum. An empty table yields SQL NULL, which JDBC getInt reads as 0, so the result
	 * is 1.
	 */
	public int getMaxID(String tableName, String colName)
	{
		
			String query = "select max("+colName+") from " +  tableName;
			Connection conn= null;Statement stmt=null;ResultSet rs = null;int maxID  = 0;
		
			try {
				conn = RelationalAPI.getInstance().getConnection();
	            stmt = conn.createStatement();	            
	            rs = stmt.executeQuery(query);
	            if(rs.next()) {
	            	maxID = rs.getInt(1);       
	            	// Worked case: a stored maximum of 41 gives 42.
	            	maxID = maxID+1;
	            }
			}
			catch(Exception ex) {
				// On any failure maxID is still 0. That differs from the empty-table result of 1.
				ex.printStackTrace();
			}finally
			{
				// Resources are closed in reverse order of opening, and errors from closing are
				// ignored. The method then returns whatever maxID held.
				try {
					if(rs != null)
						rs.close();
					if(stmt != null)
						stmt.close();
					if(conn != null)
						conn.close();
		        }catch(Exception ex1) {
		             
		        }
			}
			return maxID;
		
	}
	
	/**
	 * Looks up AaaService by exact NAME through a bound parameter. It returns SERVICE_ID from the
	 * first matching row, or 0 when nothing matches or the query fails.
	 */
	public int getServiceID(String serviceName)
	{
		
			  ResultSet rs = null;
			  Connection conn= null;
			  PreparedStatement stmt=null;
			  int sID = 0;
			  String query = "select SERVICE_ID from AaaService where NAME = ?";
			  try
			  {
				  conn = RelationalAPI.getInstance().getConnection();
				  stmt = conn.prepareStatement(query);
				  stmt.setString(1, serviceName);
		          rs = stmt.executeQuery();
		          if(rs.next()) {
		        	  sID  = rs.getInt(1); 
		          }
			  }catch(Exception e)
			 {
			     nfLogger.severe("exception ex is "+e.getMessage());
			     e.printStackTrace();
			 }
			 finally
			 {
				  try {
						if(rs != null)
							rs.close();
						if(stmt != null)
							stmt.close();
						if(conn != null)
							conn.close();
			        }catch(Exception ee) {
			             ee.printStackTrace();
			        }
			 }
			 return sID;	
	}
	
	/**
	 * Runs the caller's SQL text exactly as given and returns column 1 as an int. Callers in
	 * createUserAccount build this text themselves.
	 */
	public int getIDFromName(String query)
	{
		
			  ResultSet rs = null;
			  Connection conn= null;
			  Statement stmt=null;
			  int id = 0;
			  try
			  {
				  conn = RelationalAPI.getInstance().getConnection();
				  stmt = conn.createStatement();	            
		          rs = stmt.executeQuery(query);
		          // Each row overwrites id, so the result is the last row's value. For example,
		          // rows 5 then 9 give 9. No rows or an exception give 0.
		          while(rs.next()) {
		        	  id  = rs.getInt(1);
		          }
			  }catch(Exception e)
			 {
			     nfLogger.severe("exception ex is "+e.getMessage());
			     e.printStackTrace();
			 }
			 finally
			 {
				  try {
						if(rs != null)
							rs.close();
						if(stmt != null)
							stmt.close();
						if(conn != null)
							conn.close();
			        }catch(Exception ee) {
			             ee.printStackTrace();
			        }
			 }
			 return id;	
	}
	
	/**
	 * Does nothing unless task is "add" or "copy", in any letter case; a null task is also
	 * ignored. The role is saved on its own first, and its ROLE_ID is read only after that save.
	 * All remaining rows then go out in a second update at the end.
	 */
	public void handleDeviceGroupRole(String task,String gName, int gID)
	{
			try
			{
				if ((task != null) && ((task.equalsIgnoreCase("add")) || (task.equalsIgnoreCase("copy")))) { 
					// Example: a gName of "Core" gives the permission name
					// "ViewRoutersOfCoreOnly".
					String permName = "ViewRoutersOf" + gName + "Only";
	                // The service id comes from this class's own JDBC lookup, which gives 0 if no
	                // "System" service exists. It is turned into a Long through its string form.
	                // The permission row below gets its id from AuthUtil instead.
	                int servID = this.getServiceID("System");
	                DataObject db = DataAccess.constructDataObject();
	                Row aaaRole = new Row("AaaRole");
	    			aaaRole.set("NAME",gName);
	    			aaaRole.set("SERVICE_ID",new Long(String.valueOf(servID)));
	    			aaaRole.set("DESCRIPTION","GroupRole");
	    			db.addRow(aaaRole);
	    			// First update. ROLE_ID is read from aaaRole only after this call, and the
	    			// AaaAce row at the end needs that value.
	    			NetFlowPersistenceRemote.getPersistence().update(db);
	    			Long maxAaaRole = (Long) aaaRole.get("ROLE_ID");
	    			
	                Row aPerm = new Row("AaaPermission");
	                aPerm.set("PERMISSION_NAME", permName);
	                aPerm.set("SERVICE_ID", AuthUtil.getServiceId("System"));
	                // db still holds the role row from the first update. Every row added from here
	                // is saved together by the update at 259.
	                db.addRow(aPerm);
	                Row aTablePerm = new Row("AaaTablePermission");
	                // Every dependent row copies aPerm's PERMISSION_ID, so all of them refer to
	                // the same permission row.
	                aTablePerm.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTablePerm.set("TABLE_NAME", "GroupInfo");
	                // Limits read access to a single group. For example, a gID of 7 gives
	                // "(GroupInfo.GROUP_ID = 7)". ACCESS_TYPE "R" is set on the next line.
	                aTablePerm.set("CRITERIA", "(GroupInfo.GROUP_ID = " + gID + ")");
	                aTablePerm.set("ACCESS_TYPE", "R");
	                db.addRow(aTablePerm);
	                /* Implied Table for Implied by table */
	                Row aTableImpPerm1 = new Row("AaaImpliedPermission");
	                // Each implied hop is written as three rows sharing the permission id. The
	                // first names the implied and implying tables, and the other two name the
	                // joining column on each side at COLUMN_ORDER 0. This first hop lets
	                // GroupRouterMap follow GroupInfo through GROUP_ID.
	                aTableImpPerm1.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpPerm1.set("IMPLIED_TABLE_NAME", "GroupRouterMap");
	                aTableImpPerm1.set("IMPLIED_BY_TABLE_NAME", "GroupInfo");
	                db.addRow(aTableImpPerm1);
	                Row aTableImpCol1 = new Row("AaaImpliedTableColumn");
	                aTableImpCol1.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpCol1.set("IMPLIED_TABLE_NAME", "GroupRouterMap");
	                aTableImpCol1.set("COLUMN_NAME", "GROUP_ID");
	                aTableImpCol1.set("COLUMN_ORDER", new Long(String.valueOf(0)));
	                db.addRow(aTableImpCol1);
	                Row aTableImpByCol1 = new Row("AaaImpliedByTableColumn");
	                aTableImpByCol1.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpByCol1.set("IMPLIED_TABLE_NAME", "GroupRouterMap");
	                aTableImpByCol1.set("IMPLIED_BY_TABLE_NAME", "GroupInfo");
	                aTableImpByCol1.set("COLUMN_NAME", "GROUP_ID");
	                aTableImpByCol1.set("COLUMN_ORDER", new Long(String.valueOf(0)));
	                db.addRow(aTableImpByCol1);
	                
	                // Second hop: NetFlow_Router follows GroupRouterMap through ROUTER_ID. This
	                // extends the chain from the group to its routers.
	                Row aTableImpPerm2 = new Row("AaaImpliedPermission");
	                aTableImpPerm2.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpPerm2.set("IMPLIED_TABLE_NAME", "NetFlow_Router");
	                aTableImpPerm2.set("IMPLIED_BY_TABLE_NAME", "GroupRouterMap");
	                db.addRow(aTableImpPerm2);
	                Row aTableImpCol2 = new Row("AaaImpliedTableColumn");
	                aTableImpCol2.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpCol2.set("IMPLIED_TABLE_NAME", "NetFlow_Router");
	                aTableImpCol2.set("COLUMN_NAME", "ROUTER_ID");
	                aTableImpCol2.set("COLUMN_ORDER", new Long(String.valueOf(0)));
	                db.addRow(aTableImpCol2);
	                Row aTableImpByCol2 = new Row("AaaImpliedByTableColumn");
	                aTableImpByCol2.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpByCol2.set("IMPLIED_TABLE_NAME", "NetFlow_Router");
	                aTableImpByCol2.set("IMPLIED_BY_TABLE_NAME", "GroupRouterMap");
	                aTableImpByCol2.set("COLUMN_NAME", "ROUTER_ID");
	                aTableImpByCol2.set("COLUMN_ORDER", new Long(String.valueOf(0)));
	                db.addRow(aTableImpByCol2);
	                
	                // NetFlow_Interface is implied by NetFlow_Router through ROUTER_ID. Interfaces
	                // are therefore visible only for routers already reachable through the chain.
	                Row aTableImpPerm3 = new Row("AaaImpliedPermission");
	                aTableImpPerm3.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpPerm3.set("IMPLIED_TABLE_NAME", "NetFlow_Interface");
	                aTableImpPerm3.set("IMPLIED_BY_TABLE_NAME", "NetFlow_Router");
	                db.addRow(aTableImpPerm3);
	                Row aTableImpCol3 = new Row("AaaImpliedTableColumn");
	                aTableImpCol3.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpCol3.set("IMPLIED_TABLE_NAME", "NetFlow_Interface");
	                aTableImpCol3.set("COLUMN_NAME", "ROUTER_ID");
	                aTableImpCol3.set("COLUMN_ORDER", new Long(String.valueOf(0)));
	                db.addRow(aTableImpCol3);
	                Row aTableImpByCol3 = new Row("AaaImpliedByTableColumn");
	                aTableImpByCol3.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpByCol3.set("IMPLIED_TABLE_NAME", "NetFlow_Interface");
	                aTableImpByCol3.set("IMPLIED_BY_TABLE_NAME", "NetFlow_Router");
	                aTableImpByCol3.set("COLUMN_NAME", "ROUTER_ID");
	                aTableImpByCol3.set("COLUMN_ORDER", new Long(String.valueOf(0)));
	                db.addRow(aTableImpByCol3);
	                
	                // NetFlow_AS also hangs directly off NetFlow_Router through ROUTER_ID. It is a
	                // sibling of the interface hop, not a further link after it.
	                Row aTableImpPerm4 = new Row("AaaImpliedPermission");
	                aTableImpPerm4.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpPerm4.set("IMPLIED_TABLE_NAME", "NetFlow_AS");
	                aTableImpPerm4.set("IMPLIED_BY_TABLE_NAME", "NetFlow_Router");
	                db.addRow(aTableImpPerm4);
	                Row aTableImpCol4 = new Row("AaaImpliedTableColumn");
	                aTableImpCol4.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpCol4.set("IMPLIED_TABLE_NAME", "NetFlow_AS");
	                aTableImpCol4.set("COLUMN_NAME", "ROUTER_ID");
	                aTableImpCol4.set("COLUMN_ORDER", new Long(String.valueOf(0)));
	                db.addRow(aTableImpCol4);
	                Row aTableImpByCol4 = new Row("AaaImpliedByTableColumn");
	                aTableImpByCol4.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aTableImpByCol4.set("IMPLIED_TABLE_NAME", "NetFlow_AS");
	                aTableImpByCol4.set("IMPLIED_BY_TABLE_NAME", "NetFlow_Router");
	                aTableImpByCol4.set("COLUMN_NAME", "ROUTER_ID");
	                aTableImpByCol4.set("COLUMN_ORDER", new Long(String.valueOf(0)));
	                db.addRow(aTableImpByCol4);                
	                // Binds the permission to the role saved earlier, using the ROLE_ID captured
	                // after the first update. ENV_CRITERIA is the fixed text "ENV".
	                Row aAce = new Row("AaaAce");
	                aAce.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
	                aAce.set("ROLE_ID", maxAaaRole);
	                aAce.set("ENV_CRITERIA", "ENV");
	                db.addRow(aAce);
	                NetFlowPersistenceRemote.getPersistence().update(db);
				 }
			}catch(Exception excep)
			{
				// Any failure in either update ends up here and is only logged and printed. The
				// method returns normally either way.
				nfLogger.severe("Error while updating the GroupRouterMap is "+excep.getMessage());
				excep.printStackTrace();
			}
	}
	
	/**
	 * Builds a business-view role in the same shape as the device-group role, with no task check.
	 * Role, permission, table permission, one implied hop and ACE are all saved in the single
	 * update at 314, and the role's ROLE_ID is taken from the row before that update.
	 */
	public void handleBussRole(String gName, int gID)
	{
			try
			{
				// Uses the same "ViewRoutersOf<name>Only" pattern as handleDeviceGroupRole.
				String permName = "ViewRoutersOf" + gName + "Only";
                DataObject db = DataAccess.constructDataObject();
                Row aaaRole = new Row("AaaRole");
    			aaaRole.set("NAME",gName);
    			// The service id here comes from AuthUtil, not from getServiceID.
    			aaaRole.set("SERVICE_ID",AuthUtil.getServiceId("System"));
    			aaaRole.set("DESCRIPTION","BussRole");
    			db.addRow(aaaRole);
                Row aPerm = new Row("AaaPermission");
                aPerm.set("PERMISSION_NAME", permName);
                aPerm.set("SERVICE_ID", AuthUtil.getServiceId("System"));
                db.addRow(aPerm);
                Row aTablePerm = new Row("AaaTablePermission");
                aTablePerm.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
                aTablePerm.set("TABLE_NAME", "BusinessView");
                // Example: a gID of 3 gives "(BusinessView.BUSS_ID = 3)" with read access.
                aTablePerm.set("CRITERIA", "(BusinessView.BUSS_ID = " + gID + ")");
                aTablePerm.set("ACCESS_TYPE", "R");
                db.addRow(aTablePerm);
                /* Implied Table for Implied By table */
                Row aTableImpPerm1 = new Row("AaaImpliedPermission");
                // The only implied hop: BussDeviceMap follows BusinessView through BUSS_ID at
                // COLUMN_ORDER 0.
                aTableImpPerm1.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
                aTableImpPerm1.set("IMPLIED_TABLE_NAME", "BussDeviceMap");
                aTableImpPerm1.set("IMPLIED_BY_TABLE_NAME", "BusinessView");
                db.addRow(aTableImpPerm1);
                Row aTableImpCol1 = new Row("AaaImpliedTableColumn");
                aTableImpCol1.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
                aTableImpCol1.set("IMPLIED_TABLE_NAME", "BussDeviceMap");
                aTableImpCol1.set("COLUMN_NAME", "BUSS_ID");
                aTableImpCol1.set("COLUMN_ORDER", new Long(String.valueOf(0)));
                db.addRow(aTableImpCol1);
                Row aTableImpByCol1 = new Row("AaaImpliedByTableColumn");
                aTableImpByCol1.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
                aTableImpByCol1.set("IMPLIED_TABLE_NAME", "BussDeviceMap");
                aTableImpByCol1.set("IMPLIED_BY_TABLE_NAME", "BusinessView");
                aTableImpByCol1.set("COLUMN_NAME", "BUSS_ID");
                aTableImpByCol1.set("COLUMN_ORDER", new Long(String.valueOf(0)));
                db.addRow(aTableImpByCol1);
 
                Row aAce = new Row("AaaAce");
                aAce.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
                aAce.set("ROLE_ID", aaaRole.get("ROLE_ID"));
                aAce.set("ENV_CRITERIA", "ENV");
                db.addRow(aAce);
                // One update writes every row built above. A failure is logged at info level only.
                NetFlowPersistenceRemote.getPersistence().update(db);
			}catch(Exception ee)
			{
				nfLogger.info("user permession for buss exception");
				ee.printStackTrace();
			}
	}
	
	/**
	 * Appends new-user rows to the given DataObject and returns that same object. It saves nothing
	 * itself. The map keys "name", "group", "authMeth" and "passWord" are read before the try, so
	 * a null map or a non-String value throws to the caller.
	 */
	public DataObject handleUserManagement(DataObject db, HashMap useraccDet)
	{
		String name = (String) useraccDet.get("name");
		String group = (String) useraccDet.get("group");
		String authMeth = (String) useraccDet.get("authMeth");
		String passWord = (String) useraccDet.get("passWord");
		// Sets ALLOWED_SUBACCOUNT to -1 by default and to 0 only when the group is "Guest", in any
		// letter case.
		int addUserNum = -1 ;
		if(group != null && group.equalsIgnoreCase("Guest"))
			addUserNum = 0 ;
		try {
				Row auRow = new Row("AaaUser");
				auRow.set("FIRST_NAME",name);
				auRow.set("DESCRIPTION",group);
				db.addRow(auRow);
				
				Row alRow = new Row("AaaLogin");
				alRow.set("NAME", name);
				db.addRow(alRow);
				/* AaaAccount */
				Row aaccRow = new Row("AaaAccount");
				aaccRow.set("SERVICE_ID", AuthUtil.getServiceId("System"));
				// Both the account profile and the password profile are looked up by the fixed
				// name "Profile 2".
				aaccRow.set("ACCOUNTPROFILE_ID", AuthUtil.getAccountProfileId("Profile 2"));
				db.addRow(aaccRow);
				/* AaaPassword */
				Row apRow = new Row("AaaPassword");
				// The password goes into the row exactly as received from the map. Any later
				// handling of it is left to AuthUtil.
				apRow.set("PASSWORD", passWord);
				apRow.set("PASSWDPROFILE_ID", AuthUtil.getPasswordProfileId("Profile 2"));
				db.addRow(apRow);
				/* AaaAccPassword */
				Row aapRow = new Row("AaaAccPassword");
				// The link rows copy ACCOUNT_ID and PASSWORD_ID from rows already in the same
				// DataObject, so this order of additions must be kept.
				aapRow.set("ACCOUNT_ID", aaccRow.get("ACCOUNT_ID"));
				aapRow.set("PASSWORD_ID", apRow.get("PASSWORD_ID"));
				db.addRow(aapRow);
				/* AaaAccOwnerProfile */
				Row aaaOwnerPro = new Row("AaaAccOwnerProfile");
				aaaOwnerPro.set("ACCOUNT_ID", aaccRow.get("ACCOUNT_ID"));
				
				aaaOwnerPro.set("ALLOWED_SUBACCOUNT", new Integer(addUserNum));
				db.addRow(aaaOwnerPro);
				/* AAAUserProperty */
				Row aaaUsrProp = new Row("AaaUserProperty");
				// Records the sign-in method as the AUTH_METHOD property.
				// isExternalAuthenticationEnabled later searches PROP_VALUE for "radius".
				aaaUsrProp.set("USER_ID",auRow.get("USER_ID"));
				aaaUsrProp.set("PROP_NAME","AUTH_METHOD");
				aaaUsrProp.set("PROP_VALUE",authMeth);
				db.addRow(aaaUsrProp);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}	
		return db;
	}
	
	/**
	 * Needs a DataObject already filled by handleUserManagement, because it reads the AaaAccount
	 * and AaaUser rows from it. It grants roles by adding AaaAuthorizedRole rows, then saves the
	 * whole object through AuthUtil.createUserAccount and sets up the user's dashboard map.
	 */
	public void createUserAccount(DataObject db, String group)
	{
		try{
			// pivot and tables are parallel arrays, and index 3 (AaaRole.NAME) is the side every
			// join starts from. The loop stops at length - 1, so it covers only indexes 0 to 2 and
			// never joins AaaRole to itself.
			String[] pivot = { "IP_GROUP_NAME", "GROUP_NAME", "BUSS_NAME","NAME"};
            String[] tables = { "IPGroups", "GroupInfo", "BusinessView","AaaRole" };
            SelectQuery sqry = (SelectQuery) new SelectQueryImpl(new Table("AaaRole"));
            sqry.addSelectColumn(new Column("AaaRole", "ROLE_ID"));
           // If db has no AaaAccount row, the first ACCOUNT_ID lookup throws. The catch at the end
           // then stops the method before anything is saved.
           Row aaccRow = db.getRow("AaaAccount");
           for(int i=0;i <  tables.length - 1; i++)
           {
        	  sqry = (SelectQuery) new SelectQueryImpl(new Table("AaaRole"));
        	  sqry.addSelectColumn(new Column("AaaRole", "ROLE_ID"));
        	  // Selects roles whose NAME equals a name column in the other table. For example, i =
        	  // 1 matches AaaRole.NAME to GroupInfo.GROUP_NAME, which finds roles that
        	  // handleDeviceGroupRole created under a group's name.
        	  sqry.addJoin(new Join(tables[3],tables[3], tables[i], tables[i], new Criteria(
                       new Column(tables[3],pivot[3]), new Column(tables[i], pivot[i]),
                       0), 2));
        	  // Runs one query per table. A role name found in more than one of the three tables
        	  // is granted once for each match.
        	  DataObject sqrydo = NetFlowPersistenceRemote.getPersistence().get(sqry);
        	  Iterator itr = sqrydo.getRows(tables[3]);
        	  int cnt  = 0;
            	 while(itr.hasNext())
            	 {
            		Row row = (Row)itr.next(); 
            		if(row != null )
            		{
            			// Each matched role becomes its own AaaAuthorizedRole row on the new
            			// account.
            			Long roleId = (Long)row.get("ROLE_ID");
	            		Row aaauthRow = new Row("AaaAuthorizedRole");
	                    aaauthRow.set("ACCOUNT_ID", aaccRow.get("ACCOUNT_ID") );
	                    aaauthRow.set("ROLE_ID",roleId);
	                    db.addRow(aaauthRow);                      
            		}
            		cnt++;
                 }
           }
           /* Link Account and AaaAuthorizedRole */               	
               	/* based on the groupname in the table AaaRole find the role id assign to the add user Account*/               	
                    // single quotes doubled so the name stays inside the SQL literal
                    String safeGroup = (group != null) ? group.replace("'", "''") : null;
                    // Finds the role named after the user's group. If there is none, getIDFromName
                    // returns 0 and a row with ROLE_ID 0 is still added.
                    String query = "select AaaRole.ROLE_ID from AaaRole where NAME = " +"'"+safeGroup+"'";
                    int newRoleID = this.getIDFromName(query);                
               		/* AaaAuthorized Role for NEW user */
                 Row aaauthRow1 = new Row("AaaAuthorizedRole");
                 aaauthRow1.set("ACCOUNT_ID", aaccRow.get("ACCOUNT_ID") );
                 aaauthRow1.set("ROLE_ID",new Long(String.valueOf(newRoleID)));
                 db.addRow(aaauthRow1);                
               /* Make him SystemAdmin */
               	String query2 = "select AaaRole.ROLE_ID from AaaRole where NAME = 'SystemAdmin'";
               	// Every account built here also gets the SystemAdmin role, whatever its group.
               	int newRoleID1 = this.getIDFromName(query2);
                Row aaauthRow2 = new Row("AaaAuthorizedRole");
                aaauthRow2.set("ACCOUNT_ID", aaccRow.get("ACCOUNT_ID") );
                aaauthRow2.set("ROLE_ID",new Long(String.valueOf(newRoleID1)));
                db.addRow(aaauthRow2);                
                // Only the "Administrator" group, in any letter case, additionally gets the
                // AccessAllTables role.
                if(group != null && group.equalsIgnoreCase("Administrator"))
                {
                    	String allTable = "select ROLE_ID from AaaRole where NAME = 'AccessAllTables'";
                    	int allTableInt = this.getIDFromName(allTable);
                    	/* AaaAuthorized Role for NEW user */
                        Row aaauthRow3 = new Row("AaaAuthorizedRole");
                        aaauthRow3.set("ACCOUNT_ID", aaccRow.get("ACCOUNT_ID") );
                        aaauthRow3.set("ROLE_ID",new Long(String.valueOf(allTableInt)));
                        db.addRow(aaauthRow3);                
                   }
               // Saves all the rows gathered from handleUserManagement and this method. USER_ID is
               // read from the AaaUser row only after this call.
               AuthUtil.createUserAccount(db);	
               Row auRow = db.getRow("AaaUser");
               // Passes the user id as a string, together with the group, to set up the user's
               // dashboard entries. An exception here, or in any earlier step, is only printed.
               NetFlowUtil.populateUserDashboardMap(auRow.get("USER_ID").toString(),group);
            	
             }catch(Exception ex)
             {
            	 ex.printStackTrace();
             }
	}
	
	/**
	 * Returns true as soon as any AaaUserProperty row of any user has PROP_VALUE "radius". It
	 * returns false when there is no such row or when the query fails.
	 */
	public boolean isExternalAuthenticationEnabled() {
		try {
			SelectQuery userProp = new SelectQueryImpl(new Table("AaaUserProperty"));
			userProp.addSelectColumn(new Column(null,"*"));
			Criteria radCri = new Criteria(new Column("AaaUserProperty", "PROP_VALUE"), "radius", 0);
			userProp.setCriteria(radCri);
			DataObject userPropDO = NetFlowPersistenceRemote.getPersistence().get(userProp);
			if(!userPropDO.isEmpty()) {
				return true;
			}
			return false;
			
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Registers NFARelationalLoginModule as an auth module. It then points every AaaPamConf row
	 * that used ChallengeResponseLoginModule to the new module's id. The module row is added
	 * before the lookup, so if the old module cannot be found, the new row stays while the
	 * configuration rows stay unchanged.
	 */
	public void updateAuthenticationModuleChanges() {
		
		String tableName = "AaaPamModule";
		String tableName1 = "AaaPamConf";
		String mic_module = "ChallengeResponseLoginModule";
		String moduleName = "NFARelationalLoginModule";
		
		try {
			DataObject dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			Row moduleRow = new Row("AaaPamModule");
			moduleRow.set("NAME", "NFARelationalLoginModule");
			moduleRow.set("TYPE", "auth");
			moduleRow.set("CLASSNAME", "com.adventnet.netflow.utils.NFARelationalLoginModule");
			moduleRow.set("DESCRIPTION", "This module is used to handle external authentication");
			
			dobj.addRow(moduleRow);
			// add returns the DataObject that is searched next for the new module's PAMMODULE_ID.
			dobj = NetFlowPersistenceRemote.getPersistence().add(dobj);
			
			// Finds the just-added row by its NAME within the returned object and takes its id.
			moduleRow = dobj.getRow(tableName, new Criteria(new Column(tableName, "NAME"), moduleName, 0));
			Long newModID = (Long) moduleRow.get("PAMMODULE_ID");
			
			SelectQuery sq = (SelectQuery) new SelectQueryImpl(new Table(tableName));
	        sq.addSelectColumn(new Column(tableName,"PAMMODULE_ID"));
	        sq.addSelectColumn(new Column(tableName,"NAME"));
	        sq.addSelectColumn(new Column(tableName1,"SERVICE_ID"));
	        sq.addSelectColumn(new Column(tableName1,"PAMMODULE_ID"));
	        sq.addSelectColumn(new Column(tableName1,"CONTROL_FLAG"));
	        
	        String[] baseColumns = { "PAMMODULE_ID" };
	        String[] referenceColumns = { "PAMMODULE_ID" };
	        // Joins AaaPamModule to AaaPamConf on PAMMODULE_ID so the query can select the
	        // configuration columns alongside the module.
	        Join j1 = new Join(tableName, tableName1, baseColumns, referenceColumns,
	                        1);
	        sq.addJoin(j1);
	        
	        Criteria c = new Criteria(new Column("AaaPamModule","NAME"), mic_module, 0);
	        sq.setCriteria(c);
	        dobj = NetFlowPersistenceRemote.getPersistence().get(sq);
	        // Only the first AaaPamModule row matching the old module name supplies oldModID.
	        moduleRow = dobj.getFirstRow(tableName);
	        Long oldModID = (Long) moduleRow.get("PAMMODULE_ID");
	        
	        // Rewrites PAMMODULE_ID from the old id to the new id in every AaaPamConf row that
	        // holds the old id. Service and control-flag values are left as they are.
	        UpdateQueryImpl updateConf = new UpdateQueryImpl(tableName1);
	        updateConf.setCriteria(new Criteria(new Column(tableName1, "PAMMODULE_ID"), oldModID, 0));
	        updateConf.setUpdateColumn("PAMMODULE_ID", newModID);
	        NetFlowPersistenceRemote.getPersistence().update(updateConf);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a per-user IP-group role and permission and saves them in one update. It returns the
	 * saved role's ROLE_ID, or null if no AaaRole row comes back or any step fails.
	 */
	public Long addIPGRole(String userName, String idList){
		try{
			// Both names derive from the user name. For example, "ops" gives the permission
			// "IPGRoleOfops" and the role "IPGOfops".
			String permName = "IPGRoleOf"+userName;
            DataObject db = DataAccess.constructDataObject();
            Row aaaRole = new Row("AaaRole");
			aaaRole.set("NAME","IPGOf"+userName);
			aaaRole.set("SERVICE_ID",AuthUtil.getServiceId("System"));
			aaaRole.set("DESCRIPTION","Users IPGroupRole");
			db.addRow(aaaRole);
            Row aPerm = new Row("AaaPermission");
            aPerm.set("PERMISSION_NAME", permName);
            aPerm.set("SERVICE_ID", AuthUtil.getServiceId("System"));
            db.addRow(aPerm);
            Row aTablePerm = new Row("AaaTablePermission");
            aTablePerm.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTablePerm.set("TABLE_NAME", "IPGroups");
            // idList is appended as-is after the column, so it must carry its own operator and
            // values. For example, "= 4" gives "(IPGroups.IP_GROUP_ID = 4)".
            aTablePerm.set("CRITERIA", "(IPGroups.IP_GROUP_ID "+ idList+")");
            aTablePerm.set("ACCESS_TYPE","R");
            db.addRow(aTablePerm);
            /* Implied Table for Implied By table */
            Row aTableImpPerm1 = new Row("AaaImpliedPermission");
            // All seven hops below attach directly to IPGroups through IP_GROUP_ID, so they form a
            // flat set, not a chain. Each hop uses the same three-row pattern at COLUMN_ORDER 0.
            aTableImpPerm1.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpPerm1.set("IMPLIED_TABLE_NAME", "GrpIPAddress");
            aTableImpPerm1.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            db.addRow(aTableImpPerm1);
            Row aTableImpCol1 = new Row("AaaImpliedTableColumn");
            aTableImpCol1.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpCol1.set("IMPLIED_TABLE_NAME", "GrpIPAddress");
            aTableImpCol1.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpCol1.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpCol1);
            Row aTableImpByCol1 = new Row("AaaImpliedByTableColumn");
            aTableImpByCol1.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpByCol1.set("IMPLIED_TABLE_NAME", "GrpIPAddress");
            aTableImpByCol1.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            aTableImpByCol1.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpByCol1.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpByCol1);
            
            Row aTableImpPerm2 = new Row("AaaImpliedPermission");
            // GrpIPNetwork is implied by IPGroups in the same way as GrpIPAddress.
            aTableImpPerm2.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpPerm2.set("IMPLIED_TABLE_NAME", "GrpIPNetwork");
            aTableImpPerm2.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            db.addRow(aTableImpPerm2);
            Row aTableImpCol2 = new Row("AaaImpliedTableColumn");
            aTableImpCol2.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpCol2.set("IMPLIED_TABLE_NAME", "GrpIPNetwork");
            aTableImpCol2.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpCol2.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpCol2);
            Row aTableImpByCol2 = new Row("AaaImpliedByTableColumn");
            aTableImpByCol2.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpByCol2.set("IMPLIED_TABLE_NAME", "GrpIPNetwork");
            aTableImpByCol2.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            aTableImpByCol2.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpByCol2.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpByCol2);
            
            Row aTableImpPerm3 = new Row("AaaImpliedPermission");
            // GrpIPRange is implied by IPGroups through IP_GROUP_ID.
            aTableImpPerm3.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpPerm3.set("IMPLIED_TABLE_NAME", "GrpIPRange");
            aTableImpPerm3.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            db.addRow(aTableImpPerm3);
            Row aTableImpCol3 = new Row("AaaImpliedTableColumn");
            aTableImpCol3.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpCol3.set("IMPLIED_TABLE_NAME", "GrpIPRange");
            aTableImpCol3.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpCol3.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpCol3);
            Row aTableImpByCol3 = new Row("AaaImpliedByTableColumn");
            aTableImpByCol3.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpByCol3.set("IMPLIED_TABLE_NAME", "GrpIPRange");
            aTableImpByCol3.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            aTableImpByCol3.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpByCol3.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpByCol3);
            
            Row aTableImpPerm4 = new Row("AaaImpliedPermission");
            // GrpAppID is implied by IPGroups through IP_GROUP_ID.
            aTableImpPerm4.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpPerm4.set("IMPLIED_TABLE_NAME", "GrpAppID");
            aTableImpPerm4.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            db.addRow(aTableImpPerm4);
            Row aTableImpCol4 = new Row("AaaImpliedTableColumn");
            aTableImpCol4.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpCol4.set("IMPLIED_TABLE_NAME", "GrpAppID");
            aTableImpCol4.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpCol4.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpCol4);
            Row aTableImpByCol4 = new Row("AaaImpliedByTableColumn");
            aTableImpByCol4.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpByCol4.set("IMPLIED_TABLE_NAME", "GrpAppID");
            aTableImpByCol4.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            aTableImpByCol4.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpByCol4.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpByCol4);
            
            Row aTableImpPerm5 = new Row("AaaImpliedPermission");
            // GrpInterfaceID is implied by IPGroups through IP_GROUP_ID.
            aTableImpPerm5.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpPerm5.set("IMPLIED_TABLE_NAME", "GrpInterfaceID");
            aTableImpPerm5.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            db.addRow(aTableImpPerm5);
            Row aTableImpCol5 = new Row("AaaImpliedTableColumn");
            aTableImpCol5.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpCol5.set("IMPLIED_TABLE_NAME", "GrpInterfaceID");
            aTableImpCol5.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpCol5.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpCol5);
            Row aTableImpByCol5 = new Row("AaaImpliedByTableColumn");
            aTableImpByCol5.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpByCol5.set("IMPLIED_TABLE_NAME", "GrpInterfaceID");
            aTableImpByCol5.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            aTableImpByCol5.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpByCol5.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpByCol5);
            
            Row aTableImpPerm6 = new Row("AaaImpliedPermission");
            // GrpDSCP is implied by IPGroups through IP_GROUP_ID.
            aTableImpPerm6.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpPerm6.set("IMPLIED_TABLE_NAME", "GrpDSCP");
            aTableImpPerm6.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            db.addRow(aTableImpPerm6);
            Row aTableImpCol6 = new Row("AaaImpliedTableColumn");
            aTableImpCol6.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpCol6.set("IMPLIED_TABLE_NAME", "GrpDSCP");
            aTableImpCol6.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpCol6.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpCol6);
            Row aTableImpByCol6 = new Row("AaaImpliedByTableColumn");
            aTableImpByCol6.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpByCol6.set("IMPLIED_TABLE_NAME", "GrpDSCP");
            aTableImpByCol6.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            aTableImpByCol6.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpByCol6.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpByCol6);

            Row aTableImpPerm7 = new Row("AaaImpliedPermission");
            // No_Device_IPGroups is the seventh and last table implied by IPGroups through
            // IP_GROUP_ID.
            aTableImpPerm7.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpPerm7.set("IMPLIED_TABLE_NAME", "No_Device_IPGroups");
            aTableImpPerm7.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            db.addRow(aTableImpPerm7);
            Row aTableImpCol7 = new Row("AaaImpliedTableColumn");
            aTableImpCol7.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpCol7.set("IMPLIED_TABLE_NAME", "No_Device_IPGroups");
            aTableImpCol7.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpCol7.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpCol7);
            Row aTableImpByCol7 = new Row("AaaImpliedByTableColumn");
            aTableImpByCol7.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            aTableImpByCol7.set("IMPLIED_TABLE_NAME", "No_Device_IPGroups");
            aTableImpByCol7.set("IMPLIED_BY_TABLE_NAME", "IPGroups");
            aTableImpByCol7.set("COLUMN_NAME", "IP_GROUP_ID");
            aTableImpByCol7.set("COLUMN_ORDER", new Long(String.valueOf(0)));
            db.addRow(aTableImpByCol7);
            
            Row aAce = new Row("AaaAce");
            aAce.set("PERMISSION_ID", aPerm.get("PERMISSION_ID"));
            // The ACE takes its ROLE_ID from the role row before the update. The value actually
            // returned is read afterwards from the updated object.
            aAce.set("ROLE_ID", aaaRole.get("ROLE_ID"));
            aAce.set("ENV_CRITERIA", "ENV");
            db.addRow(aAce);
            // db is reassigned to the object returned by update. The role id read next comes from
            // that returned object.
            db = NetFlowPersistenceRemote.getPersistence().update(db);
            Iterator itr = db.getRows("AaaRole");
            if(!itr.hasNext()){
            	return null;
            }
            Row aaroleRow = (Row)itr.next();
            return  (Long) aaroleRow.get("ROLE_ID");  
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return null;
		
	}

}
