/*
 * Reads NetFlow configuration through the persistence layer and turns the rows into beans for
 * routers, interfaces, device groups, IP groups and role lists. The router methods build one
 * SelectQuery over NetFlow_Router joined to NetFlow_Interface, and when asked to the SNMP map and
 * connection tables. They fetch it as a single DataObject, walk its router rows, and pick each
 * router's interface and SNMP rows back out of that same DataObject by ROUTER_ID. Callers reach it
 * through the shared instance from getInstance, and apart from that instance and the logger no
 * field holds state between calls. Most query methods catch their exceptions and return whatever
 * they had collected, often an empty collection.
 */
package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.profile.Group;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

public class NetFlowDOBean {
	/**
	 * Shared logger: query text is written at FINER (INFO in getAllAuthorisedIPGroupRole), and
	 * failures at SEVERE in the methods that log them.
	 */
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private static NetFlowDOBean doBean = null;
	/**
	 * Creates the single instance on the first call and hands the same object back on every later
	 * call; nothing is reset between calls because the class keeps no per-call data.
	 */
	public static NetFlowDOBean getInstance(){
		if(doBean == null){
			doBean = new NetFlowDOBean();
		}
		return doBean;
	}
	/**
	 * Lists the roles granted to a login, sorted by role name, choosing the role kind from
	 * devType. A devType of 1 hands the whole job to getAllAuthorisedIPGroupRole, 2 selects roles
	 * whose AaaRole DESCRIPTION is "BussRole", and any other value keeps "GroupRole". Roles are
	 * reached by chaining AaaLogin to AaaAccount to AaaAuthorizedRole to AaaRole on their ID
	 * columns, and the login NAME must match exactly.
	 */
	public List getAuthorizedGroupRoles(String loginname, int devType){
		String groupType = "GroupRole";
		if(devType == 1){
			return getAllAuthorisedIPGroupRole(loginname);
		}else if(devType == 2){
			groupType = "BussRole";
		}
		List roleList = new ArrayList();
    	try{
    		SelectQuery sq = new SelectQueryImpl(new Table("AaaLogin"));
            sq.addSelectColumn(new Column(null,"*"));
            sq.addJoin(new Join("AaaLogin","AaaAccount",new String[] { "LOGIN_ID"},new String[] { "LOGIN_ID"},2));
            sq.addJoin(new Join("AaaAccount","AaaAuthorizedRole",new String[] { "ACCOUNT_ID"},new String[] { "ACCOUNT_ID"},2));
            sq.addJoin(new Join("AaaAuthorizedRole","AaaRole",new String[] { "ROLE_ID"},new String[] { "ROLE_ID"},2));
            Criteria criteria = new Criteria(new Column("AaaLogin","NAME"), loginname, 0);
            criteria = criteria.and(new Criteria(new Column("AaaRole","DESCRIPTION"),groupType,0));
            sq.setCriteria(criteria);
            SortColumn sort = new SortColumn("AaaRole", "NAME",true);
			sq.addSortColumn(sort);
            nfLogger.finer("SelectQuery is : "+sq);
            // Fetched through DataAccess directly, while most other methods here go through
            // NetFlowPersistenceRemote.getPersistence().
            DataObject dobj = DataAccess.get(sq);
            Iterator itr = dobj.getRows("AaaRole");
            Row temp = null;
            while(itr.hasNext()){
            	temp = (Row) itr.next();
            	// ROLE_ID arrives as a Long and is narrowed by printing and reparsing it: Long 12
            	// becomes "12" and then int 12. A value beyond the int range makes the parse
            	// throw, which lands in the catch and ends the list early.
            	int roleID = new Integer(((Long)temp.get("ROLE_ID")).toString()).intValue();
            	String roleName = (String) temp.get("NAME");
            	Group group = null;
            	IPGroupBean ipgBean = null;
            	if(devType != 1){
            		group = new Group(roleID,roleName);
            		roleList.add(group);
            	}else{
            		ipgBean = new IPGroupBean();
            		ipgBean.setID(roleID);
            		ipgBean.setName(roleName);
            		roleList.add(ipgBean);
            	}
            }
    	}
    	catch(Exception e){
    		// On any failure the roles already added are still returned, so a partial list looks
    		// the same to the caller as a complete one.
    		nfLogger.severe("Exception occured while fetching authorized groups for login" + e.getMessage());
    		e.printStackTrace();
    	}
    	return roleList;
    }
	/**
	 * Returns every GroupInfo row as a Group holding only ID and name, ordered by GROUP_NAME
	 * ascending. Unlike getGroupInfo, it selects no description and has no ID filter.
	 */
	public Vector getGroupNames()
	{
		Vector toRet = new Vector();
		String GROUPINFO = "GroupInfo";
		Table groupTable = new Table(GROUPINFO);
		SelectQuery selectGroupInfoQuery = new SelectQueryImpl(groupTable);

		Column groupIDColumn = new Column(GROUPINFO,"GROUP_ID");
		selectGroupInfoQuery.addSelectColumn(groupIDColumn);

		Column groupNameColumn = new Column(GROUPINFO,"GROUP_NAME");
		selectGroupInfoQuery.addSelectColumn(groupNameColumn);

		SortColumn sort = new SortColumn(GROUPINFO, "GROUP_NAME",true);
		selectGroupInfoQuery.addSortColumn(sort);

		nfLogger.finer("selectGroupInfoQuery group is "+selectGroupInfoQuery);

		try
		{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectGroupInfoQuery);
			Iterator groupIterator = queryDataObj.getRows(GROUPINFO);

			while(groupIterator.hasNext())
			{
				Row groupRow = (Row)groupIterator.next();
				// GROUP_ID is cast straight to Integer, so a null or differently typed value
				// throws and stops the loop, and the groups already added are returned.
				int groupID =  ((Integer)groupRow.get("GROUP_ID")).intValue();
				String groupName =  (String)groupRow.get("GROUP_NAME");

				Group group = new Group(groupID, groupName);

				toRet.add(group);
			}
		}
		catch(Exception e)
		{
			nfLogger.severe("Exception retrieving Group Information");
			e.printStackTrace();
		}
		return toRet;
	}
	/**
	 * Maps each IP group ID, boxed as an Integer, to an IPGroupBean carrying name and speed, for
	 * rows whose IP_GROUP_STATE equals 0. No ID is set on the bean, because the key carries it;
	 * getSelIPGrp reads only these keys. Iterating the Hashtable does not follow the name sort
	 * given to the query.
	 */
	public Hashtable getIPGroupNamesHash()
	{
		Hashtable toRet = new Hashtable();
		String GROUPINFO = "IPGroups";
		Table groupTable = new Table(GROUPINFO);
		SelectQuery selectGroupInfoQuery = new SelectQueryImpl(groupTable);

		Column groupIDColumn = new Column(GROUPINFO,"IP_GROUP_ID");
		selectGroupInfoQuery.addSelectColumn(groupIDColumn);

		Column groupNameColumn = new Column(GROUPINFO,"IP_GROUP_NAME");
		selectGroupInfoQuery.addSelectColumn(groupNameColumn);

		Column groupSpeedColumn = new Column(GROUPINFO,"IP_GROUP_SPEED");
		selectGroupInfoQuery.addSelectColumn(groupSpeedColumn);

		// Operator 0 is an equality test, as in the interface STATE filters below, so only IP
		// groups with state 0 are read.
		selectGroupInfoQuery.setCriteria(new Criteria(new Column(GROUPINFO, "IP_GROUP_STATE"), new Integer(0), 0));

		SortColumn sort = new SortColumn(GROUPINFO, "IP_GROUP_NAME",true);
		selectGroupInfoQuery.addSortColumn(sort);

		nfLogger.finer("selectGroupInfoQuery IP group is "+selectGroupInfoQuery);

		try
		{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectGroupInfoQuery);
			Iterator groupIterator = queryDataObj.getRows(GROUPINFO);

			while(groupIterator.hasNext())
			{
				Row groupRow = (Row)groupIterator.next();
				int groupID =  ((Integer)groupRow.get("IP_GROUP_ID")).intValue();
				String groupName =  (String)groupRow.get("IP_GROUP_NAME");
				// IP_GROUP_SPEED is read as a Long; a null there throws and ends the loop early,
				// the same as a bad ID.
				long speed =  ((Long)groupRow.get("IP_GROUP_SPEED")).longValue();
				IPGroupBean ipGroup = new IPGroupBean();
				ipGroup.setName(groupName);
				ipGroup.setSpeed(speed);
				// Keys are group IDs, so a repeated ID would leave only the last bean put under
				// it.
				toRet.put(new Integer(groupID), ipGroup);
			}
		}
		catch(Exception e)
		{
			nfLogger.severe("Exception retrieving Group Information");
			e.printStackTrace();
		}
		return toRet;
	}
	/**
	 * Same query and state 0 filter as getIPGroupNamesHash, but it returns a Vector that keeps the
	 * IP_GROUP_NAME order. Because there is no key to carry the ID, it is set on each bean.
	 */
	public Vector getIPGroupNames()
	{
		Vector toRet = new Vector();
		String GROUPINFO = "IPGroups";
		Table groupTable = new Table(GROUPINFO);
		SelectQuery selectGroupInfoQuery = new SelectQueryImpl(groupTable);

		Column groupIDColumn = new Column(GROUPINFO,"IP_GROUP_ID");
		selectGroupInfoQuery.addSelectColumn(groupIDColumn);

		Column groupNameColumn = new Column(GROUPINFO,"IP_GROUP_NAME");
		selectGroupInfoQuery.addSelectColumn(groupNameColumn);

		Column groupSpeedColumn = new Column(GROUPINFO,"IP_GROUP_SPEED");
		selectGroupInfoQuery.addSelectColumn(groupSpeedColumn);

		selectGroupInfoQuery.setCriteria(new Criteria(new Column(GROUPINFO, "IP_GROUP_STATE"), new Integer(0), 0));

		SortColumn sort = new SortColumn(GROUPINFO, "IP_GROUP_NAME",true);
		selectGroupInfoQuery.addSortColumn(sort);

		nfLogger.finer("selectGroupInfoQuery IP group is "+selectGroupInfoQuery);

		try
		{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectGroupInfoQuery);
			Iterator groupIterator = queryDataObj.getRows(GROUPINFO);

			while(groupIterator.hasNext())
			{
				Row groupRow = (Row)groupIterator.next();
				int groupID =  ((Integer)groupRow.get("IP_GROUP_ID")).intValue();
				String groupName =  (String)groupRow.get("IP_GROUP_NAME");
				long speed =  ((Long)groupRow.get("IP_GROUP_SPEED")).longValue();
				IPGroupBean ipGroup = new IPGroupBean();
				ipGroup.setID(groupID);
				ipGroup.setName(groupName);
				ipGroup.setSpeed(speed);
				toRet.add(ipGroup);
			}
		}
		catch(Exception e)
		{
			nfLogger.severe("Exception retrieving Group Information");
			e.printStackTrace();
		}
		return toRet;
	}
	/**
	 * Builds one RouterInterfaceBean per router whose FLOW_TYPE differs from 1. Each holds the
	 * router's STATE 0 interfaces with a nonzero INTERFACE_INDEX, plus the SNMP read community,
	 * the decrypted write community and the port. The FLOW_TYPE and index tests sit inside the
	 * interface join condition, not the where criteria. Results follow the sort on NBAR_SUPPORTED,
	 * display name, interface state and link name.
	 */
	public Vector getNBARRouterList()
	{
		Vector vect = new Vector();
		String A = "NetFlow_Router";
		String B = "NetFlow_Interface";
		String C = "Router_Snmp_Map";
		String D = "Snmp_Connection";

		SelectQuery s = new SelectQueryImpl(new Table(A));
		//Join Router and Interface which has InterfaceIndex not equal to 0
		s.addJoin(new Join(A, A, B, B, new Criteria(
				new Column(A, "ROUTER_ID"), 
				new Column(B, "ROUTER_ID"), 0).and(
				new Column(A, "FLOW_TYPE"), new Integer(1), 1).and(
						new Column(B, "INTERFACE_INDEX"), new Integer(0), 1), 2));

		//Join Snmp credentials with the Devices
		s.addJoin(new Join(A, A, C, C, new Criteria(
				new Column(A, "ROUTER_ID"), 
				new Column(C, "ROUTER_ID"), 0), 2));

		// Chains the SNMP map to Snmp_Connection on SNMP_ID, so each router's credentials land in
		// the same DataObject as its interfaces.
		s.addJoin(new Join(C, C, D, D, new Criteria(
				new Column(C, "SNMP_ID"), 
				new Column(D, "SNMP_ID"), 0), 2));

		//Only the active interfaces
		s.setCriteria(new Criteria(new Column(B, "STATE"), new Integer(0), 0));

		// The key columns of every table (ROUTER_ID, INTERFACE_ID, SNMP_ID) are selected along
		// with the data, because the per-router getRows filters below match on them.
		s.addSelectColumn(new Column(A,"ROUTER_ID")); //for finding router id                 
		s.addSelectColumn(new Column(A,"ROUTER_DISPLAYNAME"));   //for finding router display name
		s.addSelectColumn(new Column(A,"ROUTER_IP")); //For finding router_ip
		s.addSelectColumn(new Column(A,"NBAR_SUPPORTED")); // For finding whether NBAR is supported or not supported

		s.addSelectColumn(new Column(B,"ROUTER_ID"));
		s.addSelectColumn(new Column(B,"INTERFACE_ID"));
		s.addSelectColumn(new Column(B,"LINK_NAME"));//for finding interface link name
		s.addSelectColumn(new Column(B,"SPEED"));//for finding interface speed
		s.addSelectColumn(new Column(B,"INTERFACE_INDEX"));//for finding interface index
		s.addSelectColumn(new Column(B,"STATE")); // active or Inactive interfaces
		s.addSelectColumn(new Column(B,"NBAR_STATE")); // For finding NBAR Enabled status
		s.addSelectColumn(new Column(B,"POLL_STATE")); // OPTIONAL - For finding Alarm Enable status
		s.addSelectColumn(new Column(B,"QOS_POLL_STATE")); // For finding QOS Poll status

		s.addSelectColumn(new Column(C,"ROUTER_ID"));
		s.addSelectColumn(new Column(C,"SNMP_ID"));

		s.addSelectColumn(new Column(D,"SNMP_ID"));
		s.addSelectColumn(new Column(D,"COMMUNITY")); // For finding community sting of the router
		s.addSelectColumn(new Column(D,"WRITECOMMUNITY"));
		s.addSelectColumn(new Column(D,"SNMP_PORT")); // For getting snmp Port of the router

		// Sort by NBARSUPPORTED, RouterName, InterfaceState,InterfaceLinkName
		s.addSortColumn(new SortColumn(new Column(A, "NBAR_SUPPORTED"), true));
		s.addSortColumn(new SortColumn(new Column(A, "ROUTER_DISPLAYNAME"), true));
		s.addSortColumn(new SortColumn(new Column(B, "STATE"), true));
		s.addSortColumn(new SortColumn(new Column(B, "LINK_NAME"), true));

		try{ 
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			// The loop walks the NetFlow_Router rows of the result, and each router's interface
			// and SNMP rows are picked out of the same DataObject rather than queried again.
			Iterator routerIterator = queryDataObj.getRows(A); 

			while(routerIterator.hasNext())
			{
				Row routerRow = (Row)routerIterator.next();
				Integer routerID = (Integer) routerRow.get("ROUTER_ID");
				String routerName = (String) routerRow.get("ROUTER_DISPLAYNAME");
				String routerIP = (String) routerRow.get("ROUTER_IP");
				Integer nbarStatus = (Integer) routerRow.get("NBAR_SUPPORTED");

				Vector inter = new Vector(); 

				// Filters the already fetched interface rows down to this router; they still carry
				// the STATE 0 and nonzero index restrictions of the query.
				Iterator intIterator = queryDataObj.getRows(B,new Criteria(
						new Column(B,"ROUTER_ID"),routerID,0));
				while(intIterator.hasNext())
				{
					Row intRow = (Row)intIterator.next();
					Integer intID = (Integer) intRow.get("INTERFACE_ID");
					String intName = (String) intRow.get("LINK_NAME");
					Integer intIndex = (Integer) intRow.get("INTERFACE_INDEX");
					Integer intState = (Integer) intRow.get("STATE");
					Long speed = (Long) intRow.get("SPEED");
					Integer nbarEnableStatus = (Integer) intRow.get("NBAR_STATE");
					Integer pollStatus = (Integer) intRow.get("POLL_STATE");
					Integer qos_pollStatus = (Integer) intRow.get("QOS_POLL_STATE");
					// Arguments go in this order: ID, name, index, state, NBAR state, QoS poll
					// state, poll state, speed. Each Integer is unboxed, so a null column throws a
					// NullPointerException and the catch ends the whole router loop.
					InterfaceBean iBean = new InterfaceBean(intID.intValue(),intName,intIndex.intValue(),intState.intValue(),nbarEnableStatus.intValue(),qos_pollStatus.intValue(),pollStatus.intValue(),speed.longValue());
					inter.add(iBean);
				}//end of interface while
				Iterator snmpRouterIter = queryDataObj.getRows(C,new Criteria(
						new Column(C,"ROUTER_ID"),routerID,0));  
				//it should be one and only one because SNMP-Router is 1:1 relation
				Row snmpRouterMap = (Row) snmpRouterIter.next();
				// The map row supplies the SNMP_ID used to find the connection row; if no map row
				// were present, next() would throw and the catch would end the loop.
				Integer snmpID = (Integer) snmpRouterMap.get("SNMP_ID");

				//This will be one and only one because Snmp details are unique
				Iterator snmpIterator = queryDataObj.getRows(D,new Criteria(
						new Column(D,"SNMP_ID"),snmpID,0));
				Row snmpRow = (Row) snmpIterator.next();
				// The read community is passed on exactly as stored, with no decrypt step.
				String community = (String) snmpRow.get("COMMUNITY");
				String writeCommunity = (String)snmpRow.get("WRITECOMMUNITY");
				// The write community goes through NetFlowUtil.decrypt only when it is non-null
				// and not blank. Null or whitespace-only values reach the RouterBean unchanged, so
				// "  " stays "  ".
				if(writeCommunity != null &&  !writeCommunity.trim().equals("") )
				{
					writeCommunity = NetFlowUtil.decrypt(writeCommunity);
				}
				Integer port = (Integer) snmpRow.get("SNMP_PORT");
				//Creating a new bean for router
				RouterBean rBean = new RouterBean(routerID.intValue(),routerIP,routerName,nbarStatus.intValue(),community,writeCommunity,port.intValue());
				// The router bean is wrapped first and its interface Vector attached afterwards,
				// so the caller gets router and interfaces as one entry.
				RouterInterfaceBean riBean = new RouterInterfaceBean(rBean);
				riBean.setInterfaceVector(inter);
				vect.add(riBean);
			}
		}catch(Exception e){e.printStackTrace();} 
		return vect;
	}


	/**
	 * Lists routers with interfaces like getNBARRouterList, but has no FLOW_TYPE filter, and
	 * snmpFlag sets how much is read. With true it joins the SNMP tables, keeps only interfaces
	 * whose NBAR_STATE and STATE are both 0, and fills the RouterBean with credentials. With false
	 * it skips those joins and builds the RouterBean from ID, IP, name and NBAR support alone.
	 */
	public Vector getNBARRouterStatusList(boolean snmpFlag)
	{
		Vector vect = new Vector();
		String A = "NetFlow_Router";
		String B = "NetFlow_Interface";
		String C = "Router_Snmp_Map";
		String D = "Snmp_Connection";


		SelectQuery s = new SelectQueryImpl(new Table(A));
		// Both branches join interfaces in the same way; they differ only in the SNMP joins and in
		// whether NBAR_STATE is part of the criteria.
		if(snmpFlag){
			//Join Router and Interface which has InterfaceIndex not equal to 0
			s.addJoin(new Join(A, A, B, B, new Criteria(
					new Column(A, "ROUTER_ID"), 
					new Column(B, "ROUTER_ID"), 0).and(
							new Column(B, "INTERFACE_INDEX"), new Integer(0), 1), 2));

			//Join Snmp credentials with the Devices
			s.addJoin(new Join(A, A, C, C, new Criteria(
					new Column(A, "ROUTER_ID"), 
					new Column(C, "ROUTER_ID"), 0), 2));

			s.addJoin(new Join(C, C, D, D, new Criteria(
					new Column(C, "SNMP_ID"), 
					new Column(D, "SNMP_ID"), 0), 2));

			//Only the active interfaces with NBAR_STATE 0
			s.setCriteria((new Criteria(new Column(B, "STATE"), new Integer(0), 0)).and(
					new Column(B, "NBAR_STATE"), new Integer(0), 0));
		}else{
			//Join Router and Interface which has InterfaceIndex not equal to 0
			s.addJoin(new Join(A, A, B, B, new Criteria(
					new Column(A, "ROUTER_ID"), 
					new Column(B, "ROUTER_ID"), 0).and(
							new Column(B, "INTERFACE_INDEX"), new Integer(0), 1), 2));
			//Only the active interfaces
			s.setCriteria((new Criteria(new Column(B, "STATE"), new Integer(0), 0)));
		}

		s.addSelectColumn(new Column(A,"ROUTER_ID")); //for finding router id                 
		s.addSelectColumn(new Column(A,"ROUTER_DISPLAYNAME"));   //for finding router display name
		s.addSelectColumn(new Column(A,"ROUTER_IP")); //For finding router_ip
		s.addSelectColumn(new Column(A,"NBAR_SUPPORTED")); // For finding whether NBAR is supported or not supported

		s.addSelectColumn(new Column(B,"ROUTER_ID"));
		s.addSelectColumn(new Column(B,"INTERFACE_ID"));
		s.addSelectColumn(new Column(B,"LINK_NAME"));//for finding interface link name
		s.addSelectColumn(new Column(B,"SPEED"));//for finding interface speed
		s.addSelectColumn(new Column(B,"INTERFACE_INDEX"));//for finding interface index
		s.addSelectColumn(new Column(B,"STATE")); // active or Inactive interfaces
		s.addSelectColumn(new Column(B,"NBAR_STATE")); // For finding NBAR Enabled status
		s.addSelectColumn(new Column(B,"POLL_STATE")); // OPTIONAL - For finding Alarm Enable status
		s.addSelectColumn(new Column(B,"QOS_POLL_STATE")); // For finding QOS Poll status

		// The SNMP columns are added only when those tables were joined, which keeps the select
		// list in step with the joins chosen above.
		if(snmpFlag){
			s.addSelectColumn(new Column(C,"ROUTER_ID"));
			s.addSelectColumn(new Column(C,"SNMP_ID"));

			s.addSelectColumn(new Column(D,"SNMP_ID"));
			s.addSelectColumn(new Column(D,"COMMUNITY")); // For finding community sting of the router
			s.addSelectColumn(new Column(D,"WRITECOMMUNITY"));
			s.addSelectColumn(new Column(D,"SNMP_PORT")); // For getting snmp Port of the router
		}


		// Sort by NBARSUPPORTED, RouterName, InterfaceState,InterfaceLinkName
		s.addSortColumn(new SortColumn(new Column(A, "NBAR_SUPPORTED"), true));
		s.addSortColumn(new SortColumn(new Column(A, "ROUTER_DISPLAYNAME"), true));
		s.addSortColumn(new SortColumn(new Column(B, "STATE"), true));
		s.addSortColumn(new SortColumn(new Column(B, "LINK_NAME"), true));

		try{ 
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator routerIterator = queryDataObj.getRows(A); 

			while(routerIterator.hasNext())
			{
				Row routerRow = (Row)routerIterator.next();
				Integer routerID = (Integer) routerRow.get("ROUTER_ID");
				String routerName = (String) routerRow.get("ROUTER_DISPLAYNAME");
				String routerIP = (String) routerRow.get("ROUTER_IP");
				Integer nbarStatus = (Integer) routerRow.get("NBAR_SUPPORTED");
				Vector inter = new Vector(); 

				Iterator intIterator = queryDataObj.getRows(B,new Criteria(
						new Column(B,"ROUTER_ID"),routerID,0));
				while(intIterator.hasNext())
				{
					Row intRow = (Row)intIterator.next();
					Integer intID = (Integer) intRow.get("INTERFACE_ID");
					String intName = (String) intRow.get("LINK_NAME");
					Integer intIndex = (Integer) intRow.get("INTERFACE_INDEX");
					Integer intState = (Integer) intRow.get("STATE");
					Long speed = (Long) intRow.get("SPEED");
					Integer qos_pollStatus = (Integer) intRow.get("QOS_POLL_STATE");
					Integer nbarEnableStatus = (Integer) intRow.get("NBAR_STATE");
					Integer pollStatus = (Integer) intRow.get("POLL_STATE");
					InterfaceBean iBean = new InterfaceBean(intID.intValue(),intName,intIndex.intValue(),intState.intValue(),nbarEnableStatus.intValue(),qos_pollStatus.intValue(),pollStatus.intValue(),speed.longValue());
					inter.add(iBean);
				}//end of interface while
				RouterBean rBean = null;
				// This test has to agree with the one that built the query, because
				// Router_Snmp_Map and Snmp_Connection rows are in the DataObject only when those
				// tables were joined.
				if(snmpFlag){
					Iterator snmpRouterIter = queryDataObj.getRows(C,new Criteria(
							new Column(C,"ROUTER_ID"),routerID,0));  
					//it should be one and only one because SNMP-Router is 1:1 relation
					Row snmpRouterMap = (Row) snmpRouterIter.next();
					Integer snmpID = (Integer) snmpRouterMap.get("SNMP_ID");

					//This will be one and only one because Snmp details are unique
					Iterator snmpIterator = queryDataObj.getRows(D,new Criteria(
							new Column(D,"SNMP_ID"),snmpID,0));
					Row snmpRow = (Row) snmpIterator.next();
					String community = (String) snmpRow.get("COMMUNITY");
					String writeCommunity = (String)snmpRow.get("WRITECOMMUNITY");
					if(writeCommunity != null &&  !writeCommunity.trim().equals("") )
					{
						writeCommunity = NetFlowUtil.decrypt(writeCommunity);
					}
					Integer port = (Integer) snmpRow.get("SNMP_PORT");
					//Creating a new bean for router
					rBean = new RouterBean(routerID.intValue(),routerIP,routerName,nbarStatus.intValue(),community,writeCommunity,port.intValue());

				}else{
					// Without SNMP data the four-argument constructor is used, and this code sets
					// no community, write community or port.
					rBean = new RouterBean(routerID.intValue(),routerIP,routerName,nbarStatus.intValue());
				}

				RouterInterfaceBean riBean = new RouterInterfaceBean(rBean);
				riBean.setInterfaceVector(inter);
				vect.add(riBean);
			}
		}catch(Exception e){e.printStackTrace();} 
		return vect;
	}

	/**
	 * Shortcut for the three-argument form with onlyQosRouter false, so routers of every
	 * QOS_STATUS are returned.
	 */
	public Vector getQosRouterList(boolean snmpFlag, boolean isPolling){
		return getQosRouterList(snmpFlag,false,isPolling);
	}

	/**
	 * This method returns routers supporting CBQOS
	 * @param snmpFlag -- for getting snmp credentials
	 * @param onlyQosRouter -- only the routers which are supporting CBQOS
	 */
	public Vector getQosRouterList(boolean snmpFlag, boolean onlyQosRouter, boolean isPolling){
		// Each router carries its STATE 0 interfaces with a nonzero index and their QoS poll
		// state. isPolling picks the join type used for QosIdGen and QosConfigPolicyDetails,
		// snmpFlag adds the SNMP read community and port, and onlyQosRouter adds a test that
		// QOS_STATUS equals 0. Output is sorted by QOS_STATUS, display name and link name.
		Vector vect = new Vector();
		String A = "NetFlow_Router";
		String B = "NetFlow_Interface";
		String C = "Router_Snmp_Map";
		String D = "Snmp_Connection";
		String F = "QosIdGen";
		String G = "QosConfigPolicyDetails";

		SelectQuery s = new SelectQueryImpl(new Table(A));
		//Join Router and Interface which has InterfaceIndex not equal to 0
		s.addJoin(new Join(A, A, B, B, new Criteria(
				new Column(A, "ROUTER_ID"),new Column(B, "ROUTER_ID"), 0).and(
						new Column(B, "INTERFACE_INDEX"), new Integer(0), 1), 2)); 

		// Only the join type differs between the branches, 2 when polling and 1 otherwise. Both
		// chain interface to QosIdGen on INTERFACE_ID and QosIdGen to the policy details on
		// POLICY_ID.
		if(isPolling){
			s.addJoin(new Join(B, B, F, F, new Criteria(
					new Column(B, "INTERFACE_ID"),new Column(F, "INTERFACE_ID"), 0), 2));

			s.addJoin(new Join(F, F, G, G, new Criteria(
					new Column(F, "POLICY_ID"),new Column(G, "POLICY_ID"), 0), 2));
		}else{
			s.addJoin(new Join(B, B, F, F, new Criteria(
					new Column(B, "INTERFACE_ID"),new Column(F, "INTERFACE_ID"), 0), 1));

			s.addJoin(new Join(F, F, G, G, new Criteria(
					new Column(F, "POLICY_ID"),new Column(G, "POLICY_ID"), 0), 1));
		}
		if(snmpFlag){
			//Join Snmp credentials with the Devices
			s.addJoin(new Join(A, A, C, C, new Criteria(
					new Column(A, "ROUTER_ID"),new Column(C, "ROUTER_ID"), 0), 2));

			s.addJoin(new Join(C, C, D, D, new Criteria(
					new Column(C, "SNMP_ID"),new Column(D, "SNMP_ID"), 0), 2));

		}
		//Only the active interfaces
		if(onlyQosRouter){
			// With onlyQosRouter the router's QOS_STATUS must also equal 0, on top of the
			// interface STATE 0 test.
			s.setCriteria((new Criteria(new Column(B, "STATE"), new Integer(0), 0)).and(
					new Column(A, "QOS_STATUS"), new Integer(0), 0));
		}else{
			s.setCriteria((new Criteria(new Column(B, "STATE"), new Integer(0), 0)));
		}

		s.addSelectColumn(new Column(A,"ROUTER_ID")); //for finding router id                 
		s.addSelectColumn(new Column(A,"ROUTER_DISPLAYNAME"));   //for finding router display name
		s.addSelectColumn(new Column(A,"ROUTER_IP")); //For finding router_ip
		s.addSelectColumn(new Column(A,"QOS_STATUS")); // For finding whether QOS is supported or not supported

		s.addSelectColumn(new Column(B,"ROUTER_ID"));
		s.addSelectColumn(new Column(B,"INTERFACE_ID"));
		s.addSelectColumn(new Column(B,"LINK_NAME"));//for finding interface link name
		s.addSelectColumn(new Column(B,"SPEED"));//for finding interface speed
		s.addSelectColumn(new Column(B,"INTERFACE_INDEX"));//for finding interface index
		s.addSelectColumn(new Column(B,"STATE")); // active or Inactive interfaces
		s.addSelectColumn(new Column(B,"QOS_POLL_STATE")); // For finding QOS Poll status

		s.addSelectColumn(new Column(F,"INTERFACE_ID"));
		s.addSelectColumn(new Column(F,"POLICY_ID"));

		s.addSelectColumn(new Column(G,"POLICY_ID"));
		s.addSelectColumn(new Column(G,"POLICY_DIRECTION"));    
		s.addSelectColumn(new Column(G,"POLICY_NAME")); 

		if(snmpFlag){
			s.addSelectColumn(new Column(C,"ROUTER_ID"));
			s.addSelectColumn(new Column(C,"SNMP_ID"));

			s.addSelectColumn(new Column(D,"SNMP_ID"));
			s.addSelectColumn(new Column(D,"COMMUNITY")); // For finding community sting of the router
			s.addSelectColumn(new Column(D,"SNMP_PORT")); // For getting snmp Port of the router
		}


		// Sort by QOSSTATUS, RouterName, InterfaceLinkName
		s.addSortColumn(new SortColumn(new Column(A, "QOS_STATUS"), true));
		s.addSortColumn(new SortColumn(new Column(A, "ROUTER_DISPLAYNAME"), true));
		s.addSortColumn(new SortColumn(new Column(B, "LINK_NAME"), true));

		try{ 
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator routerIterator = queryDataObj.getRows(A); 

			while(routerIterator.hasNext())
			{
				Row routerRow = (Row)routerIterator.next();
				boolean policyAvail = false;
				Integer routerID = (Integer) routerRow.get("ROUTER_ID");
				String routerName = (String) routerRow.get("ROUTER_DISPLAYNAME");
				String routerIP = (String) routerRow.get("ROUTER_IP");
				Integer qosStatus = (Integer) routerRow.get("QOS_STATUS");

				Vector inter = new Vector(); 

				Iterator intIterator = queryDataObj.getRows(B,new Criteria(
						new Column(B,"ROUTER_ID"),routerID,0));
				while(intIterator.hasNext()){
					Row intRow = (Row)intIterator.next();
					Integer intID = (Integer) intRow.get("INTERFACE_ID");
					String intName = (String) intRow.get("LINK_NAME");
					Integer intIndex = (Integer) intRow.get("INTERFACE_INDEX");
					Integer intState = (Integer) intRow.get("STATE");
					Integer qosPollStatus = (Integer) intRow.get("QOS_POLL_STATE");

					String inPolicy = null;
					String outPolicy = null;
					if((qosStatus.intValue() != 1) && !policyAvail){	
						Iterator policyiter = queryDataObj.getRows(F,new Criteria(
								new Column(F,"INTERFACE_ID"),intID,0));
						while(policyiter.hasNext()){
							Row idRow = (Row)policyiter.next();
							int policy_id = ((Integer)idRow.get("POLICY_ID")).intValue();
							Row policyRow = queryDataObj.getRow(G,new Criteria(
									new Column(G,"POLICY_ID"),Integer.valueOf(policy_id), 0));

							if(policyRow != null){
								int policyDirection = ((Integer)policyRow.get("POLICY_DIRECTION")).intValue();
								String policyName = (String) policyRow.get("POLICY_NAME");
								if(policyDirection == 1){
									inPolicy = policyName;
								}else{
									outPolicy = policyName;
								}
								policyAvail = true;
							}
						}	
					}else{
						inPolicy = "Not Available";
						outPolicy =  "Not Available";
					}

					// The four-argument InterfaceBean carries no speed, NBAR state or alarm poll
					// state; only the QoS poll state is added afterwards.
					InterfaceBean iBean = new InterfaceBean(intID.intValue(),intName,intIndex.intValue(),intState.intValue());
					iBean.setQosPollStatus(qosPollStatus);

					inter.add(iBean);
				}//end of interface while
				RouterBean rBean = null;

				if(snmpFlag){
					Iterator snmpRouterIter = queryDataObj.getRows(C,new Criteria(
							new Column(C,"ROUTER_ID"),routerID,0));  
					//it should be one and only one because SNMP-Router is 1:1 relation
					Row snmpRouterMap = (Row) snmpRouterIter.next();
					Integer snmpID = (Integer) snmpRouterMap.get("SNMP_ID");

					//This will be one and only one because Snmp details are unique
					Iterator snmpIterator = queryDataObj.getRows(D,new Criteria(
							new Column(D,"SNMP_ID"),snmpID,0));
					Row snmpRow = (Row) snmpIterator.next();
					// Only the read community and port are taken, because this query never selects
					// WRITECOMMUNITY, unlike the NBAR lists.
					String community = (String) snmpRow.get("COMMUNITY");
					Integer port = (Integer) snmpRow.get("SNMP_PORT");
					//Creating a new bean for router

					rBean = new RouterBean(routerID.intValue(),routerIP,routerName,community,port.intValue(),qosStatus.intValue());

				}else{
					// Without SNMP the bean gets ID, IP and name, and QOS_STATUS is set separately
					// from the Integer read off the row.
					rBean = new RouterBean(routerID.intValue(),routerIP,routerName);
					rBean.setQosStatus(qosStatus);
				}

				RouterInterfaceBean riBean = new RouterInterfaceBean(rBean);
				riBean.setInterfaceVector(inter);
				vect.add(riBean);
			}
		}catch(Exception e){e.printStackTrace();} 
		return vect;
	}

	/**
	 * Returns the routers with their interfaces, optionally limited to one group
	 */
	public Vector getRouterList(int grID, boolean isAdmin,boolean isLicensePage){
		// A grID of -1 means every router. Any other value joins GroupRouterMap, so only routers
		// mapped to that group remain. Each router row becomes a RouterBean with NBAR support, QoS
		// status and flow type, wrapped with its interfaces and their interface type, in display
		// name, state and link name order.
		Vector vect = new Vector();
		String A = "NetFlow_Router";
		String B = "NetFlow_Interface";
		String C = "GroupRouterMap";

		SelectQuery s = new SelectQueryImpl(new Table(A));
		//Join Router and Interface which has InterfaceIndex not equal to 0
		s.addJoin(new Join(A, A, B, B, new Criteria(
				new Column(A, "ROUTER_ID"), 
				new Column(B, "ROUTER_ID"), 0).and(
						new Column(B, "INTERFACE_INDEX"), new Integer(0), 1), 2));
		// The GROUP_ID test is part of the group join condition, next to the ROUTER_ID match, and
		// the join is added only for a real group ID.
		if(grID != -1){
			s.addJoin(new Join(A, A, C, C, new Criteria(
					new Column(A, "ROUTER_ID"), 
					new Column(C, "ROUTER_ID"), 0).and(
							new Column(C, "GROUP_ID"),new Integer(grID), 0), 2));
		}
		//Admin on the licence page: every state but 3; admin elsewhere: states 0 and 1; otherwise only state 0
		if(isAdmin && isLicensePage){
			s.setCriteria(new Criteria(new Column(B, "STATE"), new Integer(3), 1));
		}else if(isAdmin && !isLicensePage){
			s.setCriteria(new Criteria(new Column(B, "STATE"), new Integer(0), 0).or(
					new Column(B, "STATE"), new Integer(1), 0));
		}
		else{
			s.setCriteria(new Criteria(new Column(B, "STATE"), new Integer(0), 0));
		}

		s.addSelectColumn(new Column(A,"ROUTER_ID")); //for finding router id                 
		s.addSelectColumn(new Column(A,"ROUTER_DISPLAYNAME"));   //for finding router display name
		s.addSelectColumn(new Column(A,"ROUTER_IP")); //for finding router ip
		s.addSelectColumn(new Column(A,"NBAR_SUPPORTED")); // for finding whether NBAR is supported or not supported
		s.addSelectColumn(new Column(A,"FLOW_TYPE"));
		s.addSelectColumn(new Column(A,"QOS_STATUS")); // for finding QOS status

		s.addSelectColumn(new Column(B,"ROUTER_ID"));
		s.addSelectColumn(new Column(B,"INTERFACE_ID"));
		s.addSelectColumn(new Column(B,"LINK_NAME"));//for finding interface link name
		s.addSelectColumn(new Column(B,"SPEED"));//for finding interface speed
		s.addSelectColumn(new Column(B,"INTERFACE_INDEX"));//for finding interface index
		s.addSelectColumn(new Column(B,"STATE")); // active or Inactive interfaces
		s.addSelectColumn(new Column(B,"POLL_STATE")); // for finding Alarm Enable status
		s.addSelectColumn(new Column(B,"NBAR_STATE")); // for finding NBAR Enabled status
		s.addSelectColumn(new Column(B,"QOS_POLL_STATE")); // for finding QOS Poll Enabled status
		s.addSelectColumn(new Column(B,"INTERFACE_TYPE"));

		s.addSortColumn(new SortColumn(new Column(A, "ROUTER_DISPLAYNAME"), true));
		s.addSortColumn(new SortColumn(new Column(B, "STATE"), true));
		s.addSortColumn(new SortColumn(new Column(B, "LINK_NAME"), true));

		try{ 
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator routerIterator = queryDataObj.getRows(A); 

			while(routerIterator.hasNext())
			{
				Row routerRow = (Row)routerIterator.next();
				Integer routerID = (Integer) routerRow.get("ROUTER_ID");
				String routerName = (String) routerRow.get("ROUTER_DISPLAYNAME");
				String routerIP = (String) routerRow.get("ROUTER_IP");
				Integer nbarStatus = (Integer) routerRow.get("NBAR_SUPPORTED");
				Integer flowType = (Integer) routerRow.get("FLOW_TYPE");
				// QOS_STATUS is unboxed at once, so a null value throws before the bean is built
				// and the catch returns only the routers already added.
				int qosStatus = ((Integer) routerRow.get("QOS_STATUS")).intValue();

				//Creating a new bean for router
				RouterBean rBean = new RouterBean(routerID.intValue(),routerIP,routerName,nbarStatus.intValue());
				rBean.setQosStatus(qosStatus);
				rBean.setFlowType(flowType);
				RouterInterfaceBean riBean = new RouterInterfaceBean(rBean);
				Vector inter = new Vector(); 

				Iterator intIterator = queryDataObj.getRows(B,new Criteria(
						new Column(B,"ROUTER_ID"),routerID,0));
				while(intIterator.hasNext()){
					Row intRow = (Row)intIterator.next();
					Integer intID = (Integer) intRow.get("INTERFACE_ID");
					String intName = (String) intRow.get("LINK_NAME");
					Integer intIndex = (Integer) intRow.get("INTERFACE_INDEX");
					Integer intState = (Integer) intRow.get("STATE");
					Long speed = (Long) intRow.get("SPEED");
					Integer nbarEnableStatus = (Integer) intRow.get("NBAR_STATE");
					Integer qos_pollStatus = (Integer) intRow.get("QOS_POLL_STATE");
					Integer pollStatus = (Integer) intRow.get("POLL_STATE");
					Integer intfType = (Integer) intRow.get("INTERFACE_TYPE");
					InterfaceBean iBean = new InterfaceBean(intID.intValue(),intName,intIndex.intValue(),intState.intValue(),nbarEnableStatus.intValue(),qos_pollStatus.intValue(),pollStatus.intValue(),speed.longValue());
					iBean.setIntfType(intfType);
					inter.add(iBean);
				}//end of interface while

				// The interface Vector is attached only after it is fully built, so every bean
				// added to the result already has its interfaces.
				riBean.setInterfaceVector(inter);
				vect.add(riBean);
			}
		}catch(Exception e){e.printStackTrace();} 
		return vect;
	}

	/**
	 * This method returns the list of interface of a router based on router_ip 
	 */
	public Vector getDeviceList(String rIP){
		// Turns a router IP into its ROUTER_ID and then delegates to getDeviceSpecificList. rID
		// starts at 0 and keeps that value when no router has the IP or the lookup fails, so the
		// call then asks for router ID 0. If several rows match, the last one iterated wins.
		int rID = 0;
		String A = "NetFlow_Router";
		SelectQuery s = new SelectQueryImpl(new Table(A));
		s.setCriteria(new Criteria(new Column(A, "ROUTER_IP"), rIP, 0));
		s.addSelectColumn(new Column(A,"ROUTER_ID")); //for finding router id                 
		try{ 
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator routerIterator = queryDataObj.getRows(A); 
			while(routerIterator.hasNext()){
				Row routerRow = (Row)routerIterator.next();
				Integer routerID = (Integer) routerRow.get("ROUTER_ID");
				rID = routerID.intValue();
			}
		}catch(Exception e){e.printStackTrace();} 
		return getDeviceSpecificList(rID);
	}

	/**
	 * This method returns the active and inactive interfaces of one device
	 */
	public Vector getDeviceSpecificList(int rID)
	{
		// Lists the given router with its interfaces in STATE 0 or 1 that have a nonzero index.
		// The beans have the same shape as in getRouterList: NBAR support, QoS status, flow type
		// and interface type.
		Vector vect = new Vector();
		String A = "NetFlow_Router";
		String B = "NetFlow_Interface";

		SelectQuery s = new SelectQueryImpl(new Table(A));
		//Join Router and Interface which has InterfaceIndex not equal to 0
		s.addJoin(new Join(A, A, B, B, new Criteria(
				new Column(A, "ROUTER_ID"), 
				new Column(B, "ROUTER_ID"), 0).and(
						new Column(B, "INTERFACE_INDEX"), new Integer(0), 1), 2));

		//ACTIVE/INACTIVE - 0,1 
		Criteria cri = (new Criteria(new Column(B, "STATE"), new Integer(0), 0)); 
		// The state OR is built first and only then ANDed with the router ID, so the ID test
		// covers both states. For rID 5 the condition reads (STATE = 0 or STATE = 1) and ROUTER_ID
		// = 5.
		cri = cri.or(new Column(B, "STATE"), new Integer(1), 0);
		s.setCriteria(cri.and(new Criteria(new Column(A, "ROUTER_ID"), 
				new Integer(rID),0)));

		s.addSelectColumn(new Column(A,"ROUTER_ID")); //for finding router id                 
		s.addSelectColumn(new Column(A,"ROUTER_DISPLAYNAME"));   //for finding router display name
		s.addSelectColumn(new Column(A,"ROUTER_IP")); //for finding router ip
		s.addSelectColumn(new Column(A,"NBAR_SUPPORTED")); // for finding whether NBAR is supported or not supported
		s.addSelectColumn(new Column(A,"FLOW_TYPE"));
		s.addSelectColumn(new Column(A,"QOS_STATUS"));

		s.addSelectColumn(new Column(B,"ROUTER_ID"));
		s.addSelectColumn(new Column(B,"INTERFACE_ID"));
		s.addSelectColumn(new Column(B,"LINK_NAME"));//for finding interface link name
		s.addSelectColumn(new Column(B,"SPEED"));//for finding interface speed
		s.addSelectColumn(new Column(B,"INTERFACE_INDEX"));//for finding interface index
		s.addSelectColumn(new Column(B,"STATE")); // active or Inactive interfaces
		s.addSelectColumn(new Column(B,"POLL_STATE")); // for finding Alarm Enable status
		s.addSelectColumn(new Column(B,"NBAR_STATE")); // for finding NBAR Enabled status
		s.addSelectColumn(new Column(B,"QOS_POLL_STATE")); // for finding QOS_POLL Enabled status
		s.addSelectColumn(new Column(B,"INTERFACE_TYPE"));

		// Sort by RouterName, InterfaceState,InterfaceLinkName
		s.addSortColumn(new SortColumn(new Column(A, "ROUTER_DISPLAYNAME"), true));
		s.addSortColumn(new SortColumn(new Column(B, "STATE"), true));
		s.addSortColumn(new SortColumn(new Column(B, "LINK_NAME"), true));

		try{ 
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator routerIterator = queryDataObj.getRows(A); 
			while(routerIterator.hasNext())
			{
				Row routerRow = (Row)routerIterator.next();
				Integer routerID = (Integer) routerRow.get("ROUTER_ID");
				String routerName = (String) routerRow.get("ROUTER_DISPLAYNAME");
				String routerIP = (String) routerRow.get("ROUTER_IP");
				Integer nbarStatus = (Integer) routerRow.get("NBAR_SUPPORTED");
				Integer flowType = (Integer) routerRow.get("FLOW_TYPE");
				Integer cbqosStatus = (Integer) routerRow.get("QOS_STATUS");

				//Creating a new bean for router
				RouterBean rBean = new RouterBean(routerID.intValue(), routerIP, routerName, nbarStatus.intValue());
				// QoS status and flow type are set from the Integers read off the row, as in
				// getRouterList.
				rBean.setQosStatus(cbqosStatus);
				rBean.setFlowType(flowType);

				RouterInterfaceBean riBean = new RouterInterfaceBean(rBean);
				Vector inter = new Vector(); 

				Iterator intIterator = queryDataObj.getRows(B,new Criteria(
						new Column(B,"ROUTER_ID"),routerID,0));
				while(intIterator.hasNext())
				{
					Row intRow = (Row)intIterator.next();
					Integer intID = (Integer) intRow.get("INTERFACE_ID");
					String intName = (String) intRow.get("LINK_NAME");
					Integer intIndex = (Integer) intRow.get("INTERFACE_INDEX");
					Integer intState = (Integer) intRow.get("STATE");
					Long speed = (Long) intRow.get("SPEED");
					Integer nbarEnableStatus = (Integer) intRow.get("NBAR_STATE");
					Integer pollStatus = (Integer) intRow.get("POLL_STATE");
					Integer qos_pollStatus = (Integer) intRow.get("QOS_POLL_STATE");
					Integer intfType = (Integer) intRow.get("INTERFACE_TYPE");
					InterfaceBean iBean = new InterfaceBean(intID.intValue(),intName,intIndex.intValue(),intState.intValue(),nbarEnableStatus.intValue(),qos_pollStatus.intValue(),pollStatus.intValue(),speed.longValue());
					iBean.setIntfType(intfType);
					inter.add(iBean);
				}//end of interface while
				riBean.setInterfaceVector(inter);
				vect.add(riBean);
			}
		}catch(Exception e){e.printStackTrace();} 
		return vect;
	}

	/**
	 * Returns plain RouterBeans, without interfaces, sorted by display name. Per the join comment,
	 * it keeps routers having active interfaces with a nonzero index and a NetFlow_AS row whose
	 * AS_NUMBER is not 0. A grID of -1 means no group limit; any other value joins GroupRouterMap
	 * on that group.
	 */
	public Vector getASRouterList(int grID){
		Vector vect = new Vector();
		String A = "NetFlow_Router";
		String C = "GroupRouterMap";
		String B = "NetFlow_AS";
		String D = "NetFlow_Interface";

		SelectQuery s = new SelectQueryImpl(new Table(A));
		if(grID != -1){
			s.addJoin(new Join(A, A, C, C, new Criteria(
					new Column(A, "ROUTER_ID"), 
					new Column(C, "ROUTER_ID"), 0).and(
							new Column(C, "GROUP_ID"),new Integer(grID), 0), 2));
		}
		//Only the routers having active interfaces
		s.addJoin(new Join(A, A, D, D, new Criteria(
				new Column(A, "ROUTER_ID"), 
				new Column(D, "ROUTER_ID"), 0).and(
						new Column(D, "STATE"), new Integer(0), 0).and(
								new Column(D, "INTERFACE_INDEX"), new Integer(0), 1), 2));

		// The AS join matches on ROUTER_ID only; the nonzero AS_NUMBER test is applied in the
		// where criteria below.
		s.addJoin(new Join(A, A, B, B, new Criteria(
				new Column(A, "ROUTER_ID"),
				new Column(B, "ROUTER_ID"), 0), 2));


		s.setCriteria(new Criteria(new Column(B, "AS_NUMBER"), new Integer(0), 1));

		s.addSelectColumn(new Column(A,"ROUTER_ID")); //for finding router id                 
		s.addSelectColumn(new Column(A,"ROUTER_DISPLAYNAME"));   //for finding router display name
		s.addSelectColumn(new Column(A,"ROUTER_IP")); //for finding router ip
		s.addSelectColumn(new Column(A,"NBAR_SUPPORTED")); // for finding whether NBAR is supported or not supported

		s.addSortColumn(new SortColumn(new Column(A, "ROUTER_DISPLAYNAME"), true));

		try{ 
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator routerIterator = queryDataObj.getRows(A); 

			while(routerIterator.hasNext())
			{
				Row routerRow = (Row)routerIterator.next();
				Integer routerID = (Integer) routerRow.get("ROUTER_ID");
				String routerName = (String) routerRow.get("ROUTER_DISPLAYNAME");
				String routerIP = (String) routerRow.get("ROUTER_IP");
				Integer nbarStatus = (Integer) routerRow.get("NBAR_SUPPORTED");
				RouterBean rBean = new RouterBean(routerID.intValue(),routerIP,routerName,nbarStatus.intValue());
				vect.add(rBean);
			}
		}catch(Exception e){e.printStackTrace();} 
		return vect;
	}
	/**
	 * This method is used to get the Interface ID's of all interface to associate it with RSS feed.
	 */
	public Hashtable getRssInterfaceID(){
		// Fills one Hashtable through two ProfileQueryUtil.getRssFeedHash calls. The first query
		// pairs each router IP with interface index and ID. The second pairs the display name
		// instead, and only for routers whose display name differs from their IP. Both skip
		// interfaces with index 0, and neither has a STATE filter, unlike the bean-building lists.
		Hashtable retHash = new Hashtable();
		String query = "select NetFlow_Router.ROUTER_IP, NetFlow_Interface.INTERFACE_INDEX, NetFlow_Interface.INTERFACE_ID from NetFlow_Interface, NetFlow_Router where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID and NetFlow_Interface.INTERFACE_INDEX != 0";
		ProfileQueryUtil.getInstance().getRssFeedHash(query,retHash);

		String query1 = "select NetFlow_Router.ROUTER_DISPLAYNAME, NetFlow_Interface.INTERFACE_INDEX, NetFlow_Interface.INTERFACE_ID from NetFlow_Interface, NetFlow_Router where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID and NetFlow_Interface.INTERFACE_INDEX != 0 AND NetFlow_Router.ROUTER_IP != NetFlow_Router.ROUTER_DISPLAYNAME";
		ProfileQueryUtil.getInstance().getRssFeedHash(query1,retHash);
		return retHash;
	}

	/**
	 * This method is used to get all the interface id's, IP group id's and AS id's
	 */
	public Vector getInterfaceList(){
		// Returns, as strings in one Vector, the interface IDs with a nonzero index, then the IDs
		// of IP groups whose state is not 1, then every AS ID. Each of the three queries has its
		// own try, so a failure in one still lets the others add their IDs. Because the three
		// kinds of ID share one list, equal numbers from different tables appear more than once.
		Vector vect = new Vector();
		String A = "NetFlow_Router";
		String B = "NetFlow_Interface";		
		SelectQuery s = new SelectQueryImpl(new Table(A));
		//Join Router and Interface 
		s.addJoin(new Join(A, A, B, B, new Criteria(
				new Column(A, "ROUTER_ID"), 
				new Column(B, "ROUTER_ID"), 0).and(
						new Column(B, "INTERFACE_INDEX"), new Integer(0), 1), 2));

		s.addSelectColumn(new Column(B,"INTERFACE_ID"));
		try{ 
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator intIterator = queryDataObj.getRows(B);
			while(intIterator.hasNext())
			{
				Row intRow = (Row)intIterator.next();
				Integer intID = (Integer) intRow.get("INTERFACE_ID");
				vect.add(intID.toString());
			}
		}catch(Exception e){e.printStackTrace();} 

		String C = "IPGroups";		
		SelectQuery ss = new SelectQueryImpl(new Table(C));	
		ss.addSelectColumn(new Column(C,"IP_GROUP_ID"));
		// Operator 1 makes this a not-equal test, so IP groups in any state but 1 are listed, a
		// wider set than the state 0 groups that getIPGroupNames reads.
		ss.setCriteria(new Criteria(new Column(C, "IP_GROUP_STATE"), new Integer(1), 1));

		try{ 
			DataObject queryDataObj1 = NetFlowPersistenceRemote.getPersistence().get(ss);
			Iterator ipgIterator = queryDataObj1.getRows(C);

			while(ipgIterator.hasNext())
			{
				Row ipgRow = (Row)ipgIterator.next();
				Integer ipgID = (Integer) ipgRow.get("IP_GROUP_ID");
				vect.add(ipgID.toString());
			}
		}catch(Exception ee){ee.printStackTrace();} 

		String D = "NetFlow_AS";		
		SelectQuery sss = new SelectQueryImpl(new Table(D));	
		// No criteria is set, so every NetFlow_AS row contributes its AS_ID.
		sss.addSelectColumn(new Column(D,"AS_ID"));
		try{ 
			DataObject queryDataObj2 = NetFlowPersistenceRemote.getPersistence().get(sss);
			Iterator ipgIterator = queryDataObj2.getRows(D);

			while(ipgIterator.hasNext())
			{
				Row ipgRow = (Row)ipgIterator.next();
				Integer ipgID = (Integer) ipgRow.get("AS_ID");
				vect.add(ipgID.toString());
			}
		}catch(Exception ee){ee.printStackTrace();} 
		return vect;
	}

	/**
	 * Shortcut for getGroupInfo(-1), which reads all groups.
	 */
	public Vector getGroupInfo()
	{
		return getGroupInfo(-1);
	}

	/**
	 * Reads GroupInfo rows as Groups with ID, name and description, ordered by GROUP_NAME. A
	 * groupID of -1 means no filter; any other value limits the result to that GROUP_ID, so
	 * getGroupInfo(4) yields only group 4 if it exists, else an empty Vector.
	 */
	public Vector getGroupInfo(int groupID)
	{
		Vector toRet = new Vector();
		String GROUPINFO = "GroupInfo";
		Table groupTable = new Table(GROUPINFO);
		SelectQuery selectGroupInfoQuery = new SelectQueryImpl(groupTable);

		// The wildcard column pulls every GroupInfo column, including GROUP_DESC, which
		// getGroupNames does not select.
		Column groupColumn = new Column(null,"*");
		selectGroupInfoQuery.addSelectColumn(groupColumn);

		if(groupID != -1)
		{
			Criteria criteria = new Criteria(new Column(GROUPINFO,"GROUP_ID"), groupID, 0);
			selectGroupInfoQuery.setCriteria(criteria);
		}

		SortColumn sort = new SortColumn(GROUPINFO, "GROUP_NAME",true);
		selectGroupInfoQuery.addSortColumn(sort);

		nfLogger.finer("selectGroupInfoQuery group is "+selectGroupInfoQuery);
		try
		{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectGroupInfoQuery);
			Iterator groupIterator = queryDataObj.getRows(GROUPINFO);

			while(groupIterator.hasNext())
			{
				Row groupRow = (Row)groupIterator.next();
				int gID =  ((Integer)groupRow.get("GROUP_ID")).intValue();
				String groupName =  (String)groupRow.get("GROUP_NAME");
				String groupDesc =  (String)groupRow.get("GROUP_DESC");

				Group group = new Group(gID, groupName, groupDesc);

				toRet.add(group);
			}
		}
		catch(Exception e)
		{
			nfLogger.severe("Exception retrieving Group Information");
			e.printStackTrace();
		}
		return toRet;
	}
	// router id to router bean (display name and ip address)
	public Hashtable getRouterOnlyList(int grID)
	{
		// Maps each ROUTER_ID to a RouterBean of IP and display name, for routers joined to a
		// STATE 0 interface with a nonzero index, within group grID unless it is -1. The Hashtable
		// does not keep the display-name sort of the query, and a repeated router ID keeps only
		// the last bean put.
		Hashtable routerHash = new Hashtable();
		String A = "NetFlow_Router";
		String B = "NetFlow_Interface";
		String C = "GroupRouterMap";
		SelectQuery s = new SelectQueryImpl(new Table(A));
		s.addJoin(new Join(A, A, B, B, new Criteria(
				new Column(A, "ROUTER_ID"), 
				new Column(B, "ROUTER_ID"), 0).and(
						new Column(B, "INTERFACE_INDEX"), new Integer(0), 1), 2));
		if(grID != -1)
		{
			s.addJoin(new Join(A, A, C, C, new Criteria(
					new Column(A, "ROUTER_ID"), 
					new Column(C, "ROUTER_ID"), 0).and(
							new Column(C, "GROUP_ID"),new Integer(grID), 0), 2));
		}
		s.setCriteria(new Criteria(new Column(B, "STATE"), new Integer(0), 0));
		s.addSelectColumn(new Column(A,"ROUTER_ID")); //for finding router id
		s.addSelectColumn(new Column(A,"ROUTER_DISPLAYNAME"));   //for finding router display name
		s.addSelectColumn(new Column(A,"ROUTER_IP")); //for finding router ip
		s.addSortColumn(new SortColumn(new Column(A, "ROUTER_DISPLAYNAME"), true));
		try{ 
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
			Iterator routerIterator = queryDataObj.getRows(A);
			while(routerIterator.hasNext())
			{
				Row routerRow = (Row)routerIterator.next();
				Integer routerID = (Integer) routerRow.get("ROUTER_ID");
				String rName = (String) routerRow.get("ROUTER_DISPLAYNAME");
				String rIP = (String) routerRow.get("ROUTER_IP");
				RouterBean routerBean = new RouterBean(routerID.intValue(),rIP,rName);
				routerHash.put(routerID,routerBean);
			}
		}catch(Exception e){e.printStackTrace();}
		return routerHash;
	}

	/**
	 * Maps each group to the routers mapped to it, through one query that joins GroupInfo,
	 * GroupRouterMap, NetFlow_Router and NetFlow_Interface with interface STATE 0. Each value is a
	 * Vector of RouterBeans built from router IP and display name.
	 */
	public Hashtable getGroupRouterList()
	{
		Hashtable toRet = new Hashtable();
		String GROUPINFO = "GroupInfo";
		String NETFLOWROUTER = "NetFlow_Router";
		String GROUPROUTERMAP = "GroupRouterMap";
		String NETFLOWINTERFACE = "NetFlow_Interface";

		Table groupTable = new Table(GROUPINFO);
		Table netflowTable = new Table(NETFLOWROUTER);
		Table groupRouterTable = new Table(GROUPROUTERMAP);
		Table netflowInterfaceTable = new Table(NETFLOWINTERFACE);

		SelectQuery selectGroupInfoQuery = new SelectQueryImpl(groupTable);

		selectGroupInfoQuery.addJoin(new Join(GROUPINFO, GROUPINFO, GROUPROUTERMAP, GROUPROUTERMAP, new Criteria(
				new Column(GROUPINFO, "GROUP_ID"), 
				new Column(GROUPROUTERMAP, "GROUP_ID"), 0), 2));

		selectGroupInfoQuery.addJoin(new Join(GROUPROUTERMAP, GROUPROUTERMAP, NETFLOWROUTER, NETFLOWROUTER, new Criteria(
				new Column(GROUPROUTERMAP, "ROUTER_ID"), 
				new Column(NETFLOWROUTER, "ROUTER_ID"), 0), 2));

		selectGroupInfoQuery.addJoin(new Join(NETFLOWROUTER, NETFLOWROUTER, NETFLOWINTERFACE, NETFLOWINTERFACE, new Criteria(
				new Column(NETFLOWROUTER, "ROUTER_ID"), 
				new Column(NETFLOWINTERFACE, "ROUTER_ID"), 0), 2));

		selectGroupInfoQuery.setCriteria(new Criteria(new Column(NETFLOWINTERFACE, "STATE"),0, 0));

		Column groupColumn = new Column(null,"*");
		selectGroupInfoQuery.addSelectColumn(groupColumn);

		SortColumn sort = new SortColumn(GROUPINFO, "GROUP_NAME",true);
		selectGroupInfoQuery.addSortColumn(sort);
		selectGroupInfoQuery.addSortColumn(new SortColumn(new Column(NETFLOWROUTER, "ROUTER_DISPLAYNAME"),true));

		nfLogger.finer("selectGroupInfoQuery group is "+selectGroupInfoQuery);
		try
		{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectGroupInfoQuery);
			Iterator groupIterator = queryDataObj.getRows(GROUPINFO);
			while(groupIterator.hasNext())
			{
				Row groupRow = (Row)groupIterator.next();
				Integer gID =  (Integer)groupRow.get("GROUP_ID");
				String groupName =  (String)groupRow.get("GROUP_NAME");
				// The key joins group ID and name with a tab, so group 3 named Core gives
				// "3\tCore".
				String grpNameStr = gID.toString()+"\t"+groupName;
				Iterator grpIterator = queryDataObj.getRows(GROUPROUTERMAP,new Criteria(
						new Column(GROUPROUTERMAP,"GROUP_ID"),gID,0));
				Vector rVect = new Vector();
				while(grpIterator.hasNext())
				{
					Row intRow = (Row)grpIterator.next();
					Integer rID = (Integer)intRow.get("ROUTER_ID");
					// For each map row the matching router rows are looked up in the same
					// DataObject, and a bean is added for each one found.
					Iterator routIterator = queryDataObj.getRows(NETFLOWROUTER,new Criteria(
							new Column(NETFLOWROUTER,"ROUTER_ID"), rID, 0));
					while(routIterator.hasNext())
					{
						Row routRow = (Row)routIterator.next();
						String rIP = (String) routRow.get("ROUTER_IP");
						String rDisp = (String) routRow.get("ROUTER_DISPLAYNAME");
						RouterBean routerBean = new RouterBean(rIP,rDisp);
						rVect.add(routerBean);
					}
					// The put runs once per map row with the same Vector, so the final entry holds
					// every router of the group; a group with no GroupRouterMap rows in the result
					// gets no entry.
					toRet.put(grpNameStr, rVect);
				}
			}
		}
		catch(Exception e)
		{
			nfLogger.severe("Exception retrieving Group Information");
			e.printStackTrace();
		}
		return toRet;
	}
	/**
	 * Bundles three comma-separated ID lists: device groups under SelDevGrp, state 0 IP groups
	 * under SelIPGrp, and the keys of ProfileQueryUtil.getBusinessList(-1) under SelInfGrp. A
	 * value is "-1" when its source is empty.
	 */
	public HashMap getAllSelectedInfo()
	{
		HashMap toRet = new HashMap();
		toRet.put("SelDevGrp", getSelDev());
		toRet.put("SelIPGrp",getSelIPGrp());
		toRet.put("SelInfGrp",getSelBuss());
		return toRet;
	}
	/**
	 * Walks the name-sorted group list from its last entry to its first, so IDs come out in
	 * reverse name order: groups A(3), B(1), C(7) give "7,1,3". Returns "-1" when there are no
	 * groups or the read failed, since getGroupInfo then returns an empty Vector.
	 */
	public String getSelDev()
	{
		Vector group = getGroupInfo(-1);
		if(group != null && group.size() != 0)
		{
			int i = group.size();
			i--;

			Group grp = (Group)group.get(i);
			StringBuilder toRet = new StringBuilder(String.valueOf(grp.getID()));
			// i already points at the last index, which seeded the builder; each pass steps down
			// one and appends, and the loop ends after index 0.
			while(i > 0)
			{
				i--;
				grp = (Group)group.get(i);
				toRet.append(",").append(String.valueOf(grp.getID()));
			}

			return toRet.toString();
		}
		return "-1";
	}
	/**
	 * Joins the keys of getIPGroupNamesHash with commas, so only IP groups with state 0 are
	 * listed, in the Hashtable's key iteration order rather than by name. Returns "-1" when the
	 * table is empty.
	 */
	public String getSelIPGrp()
	{
		Hashtable selGrp = getIPGroupNamesHash();
		if(selGrp != null && selGrp.size() != 0)
		{
			Iterator itr = selGrp.keySet().iterator();
			// The first key seeds the builder, so commas go only between IDs: keys 2 and 5 give
			// "2,5" or "5,2".
			StringBuilder toRet = new StringBuilder(((Integer)itr.next()).toString());
			while(itr.hasNext()){
				toRet.append(",").append(((Integer)itr.next()).toString());
			}
			return toRet.toString();
		}
		return "-1";
	}
	/**
	 * Joins the keys of ProfileQueryUtil.getBusinessList(-1) the same way as getSelIPGrp, in
	 * HashMap iteration order. Each key is cast to Integer, so a key of another type throws.
	 */
	public String getSelBuss()
	{
		HashMap selGrp = ProfileQueryUtil.getInstance().getBusinessList(-1);
		if(selGrp != null && selGrp.size() != 0)
		{
			Iterator itr = selGrp.keySet().iterator();
			StringBuilder toRet = new StringBuilder(((Integer)itr.next()).toString());
			while(itr.hasNext()){
				toRet.append(",").append(((Integer)itr.next()).toString());
			}
			return toRet.toString();
		}
		return "-1";
	}
	/**
	 * checking the whether the role is present in AaaRole or not
	 */
	public boolean isRoleExist(String roleName){
		// Looks up AaaRole rows with exactly this NAME and returns whether the fetched DataObject
		// is empty: true when no role has the name, false when one does. An exception is logged
		// and also yields false.
		try{
			SelectQuery sq = new SelectQueryImpl(new Table("AaaRole"));
			sq.addSelectColumn(new Column("AaaRole","*"));
			Criteria criteria = new Criteria(new Column("AaaRole","NAME"), roleName, 0);
			sq.setCriteria(criteria);
			DataObject dobj = NetFlowPersistenceRemote.getPersistence().get(sq);
			return dobj.isEmpty();
		}
		catch(Exception e){
			nfLogger.severe("Exception occured while fetching AaaRole" + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the IP groups a login may see from a stored permission. The AaaPermission named
	 * "IPGRoleOf" plus the login name (so "IPGRoleOfops" for login ops), joined to
	 * AaaTablePermission, supplies a CRITERIA string. With no row or a null criteria an empty list
	 * comes back; otherwise the string becomes the where clause of an IPGroups query that is
	 * handed to DBQueryUtil.execForIPG together with roleList.
	 */
	public List getAllAuthorisedIPGroupRole(String loginname){
		List roleList = new ArrayList();
		try{
			SelectQuery sq = new SelectQueryImpl(new Table("AaaPermission"));
			sq.addSelectColumn(new Column(null,"*"));
			sq.addJoin(new Join("AaaPermission","AaaTablePermission",new String[] { "PERMISSION_ID"},new String[] { "PERMISSION_ID"},2));
			Criteria criteria = new Criteria(new Column("AaaPermission","PERMISSION_NAME"), "IPGRoleOf"+loginname, 0);
			sq.setCriteria(criteria);
			nfLogger.info("SelectQuery is : "+sq);
			DataObject dobj = DataAccess.get(sq);
			Iterator itr = dobj.getRows("AaaTablePermission");
			String crit = null;
			// Only the first AaaTablePermission row is read, and any further rows for the same
			// permission are ignored.
			if(itr.hasNext()){
				Row aaRow  = (Row)itr.next();
				crit = (String) aaRow.get("CRITERIA");
			}
			if(crit == null){
				return roleList;
			}else{
				// The ArrayList cast holds because roleList is created as an ArrayList at the top
				// of the method.
				DBQueryUtil.getInstance().execForIPG("Select IP_GROUP_ID,IP_GROUP_NAME from IPGroups where "+crit,(ArrayList)roleList);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return roleList;
	}

	/**
	 * The access point MAC IDs of a wireless controller, separated by commas for an IN list; empty
	 * when it has none.
	 */
	public String getApIDs(Integer routerID) {
		// Fetches the APMAC_ID values for the router through a parameterised query, binding
		// routerID to its single placeholder, and joins them with commas, so values x and y give
		// "x,y". A null or empty result gives an empty string, never null.
		LinkedList whereCri = new LinkedList();
		whereCri.add(routerID);
		ArrayList apIDs = DBQueryUtil.getInstance().executeQueryForSingleColumn("select APMAC_ID from NetFlow_APMAC where ROUTER_ID = ?", whereCri);
		StringBuilder ids = new StringBuilder();
		// The null test sits in the loop condition, so a null result just skips the loop.
		for (int i = 0; apIDs != null && i < apIDs.size(); i++) {
			// A comma goes before every element but the first, so no trailing comma is left.
			if (i > 0) {
				ids.append(",");
			}
			ids.append(apIDs.get(i));
		}
		return ids.toString();
	}
}
