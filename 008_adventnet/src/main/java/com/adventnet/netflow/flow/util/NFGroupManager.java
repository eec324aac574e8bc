package com.adventnet.netflow.flow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.ipgrp.IpGroupApi;
import com.adventnet.netflow.ipgrp.IpGroupSession;
import com.adventnet.netflow.ipgrp.SubAppApi;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The single instance is reached through getSingletonInstance; grpHash is public and the methods
 * below read, add, replace and remove its entries, so keys must stay Integer objects, which is why
 * int ids are boxed with new Integer or autoboxing before each lookup.
 */
public class NFGroupManager
{
	Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	
	/**
	 * Thirty-two one bits held in a long, so IPv4 addresses and masks stored as longs stay
	 * unsigned; getNetworkRange XORs a mask with it to get the host bits of a network.
	 */
	public static final long ALL_MASK   = 0xFFFFFFFFl;
	/**
	 * These values are written to IP_GROUP_STATE in IPGroups and GrpIPBetween; loadGroupInfo and
	 * loadBetweenGroupInfo read only rows whose state is IP_GROUP_ENABLED, so disabled and deleted
	 * groups are never rebuilt in memory by a load.
	 */
	public static final int IP_GROUP_ENABLED = 0;
	public static final int IP_GROUP_DELETED = 1;
	public static final int IP_GROUP_DISABLED = 2;

	/**
	 * Maps an Integer group id to its NFIPRangeGroup, for ordinary groups, between parents and
	 * between members alike; reloadNFGroupManager assigns a new Hashtable, so a caller holding the
	 * old reference keeps seeing the old contents.
	 */
	public Hashtable grpHash = null;
		
	/**
	 * The load order matters: loadGroupInfo fills the member data first, and loadBetweenGroupInfo
	 * then only adds an empty entry for a between parent id that is not already present.
	 */
	private NFGroupManager()
	{
		grpHash = new Hashtable();
		
		loadGroupInfo(-1);
		loadBetweenGroupInfo(-1);
		// Sessions are rebuilt only after both loads, so IpGroupApi builds from a complete table;
		// categories 0 and 1 are done once without and once with the between flag.
		refreshIpGroupApi(0);
		refreshIpGroupApi(1);
		refreshIpGroupApi(0, true);
		refreshIpGroupApi(1, true);
	}
		
	private static NFGroupManager nfGrpManager = null;
	
	static
	{
		// Runs when the class is first loaded, so the first call to getSingletonInstance waits for
		// the full database load; errors inside loadGroupInfo are caught there, which can leave a
		// partly filled table.
		nfGrpManager = new NFGroupManager();
	}
	
	public static NFGroupManager getSingletonInstance()
	{
		return nfGrpManager;
	}
	
	/**
	 * The new empty table is assigned before loading, so between this line and the end of
	 * loadGroupInfo any reader of grpHash sees an empty or partly filled table.
	 */
	public void reloadNFGroupManager()
	{
		grpHash = new Hashtable();
		
		loadGroupInfo(-1);
		loadBetweenGroupInfo(-1);
		refreshIpGroupApi(0);
		refreshIpGroupApi(1);
		refreshIpGroupApi(0, true);
		refreshIpGroupApi(1, true);

	}
	
	
	
	/**
	 * Loads all the groups defined in the Group related tables (IPGROUPS, GrpIPAddress, GrpIPRange, GrpIPNetwork, GrpAppID, GrpInterfaceID)
	 * @param ipgrID -1 to load all the groups (used when the manager is created or reloaded).
	 *               Otherwise an ipgroup id, used when a single group is enabled again
	 */
	public void loadGroupInfo(int ipgrID)
	{
		// Populating IP Addresses into the Hashtable the distinct elements
		// are combined together to from a group
		
		String GRP_IP_ADDRESS = "GrpIPAddress";
		String GRP_RANGE 			= "GrpIPRange";
		String GRP_NETS 			= "GrpIPNetwork";
		String GRP_IPV6_ADDRESS = "GrpIPV6Address";
		String GRP_IPV6_RANGE 			= "GrpIPV6Range";
		String GRP_IPV6_NETS 			= "GrpIPV6Network";
		
		String IPG = "IPGroups";
		
	/** Load all the ip addresses of all the groups*/	
		
		Column allColumn = new Column(GRP_IP_ADDRESS, "*");
		// Each member query selects every column of the member table plus the id and state columns
		// of IPGroups, which the join brings in so the state filter can be applied.
		Table ipGrpTbl = new Table(GRP_IP_ADDRESS);
		Table ipGroupsTbl = new Table(IPG);
		Column statusCol = new Column(IPG, "IP_GROUP_STATE");
		Column idCol = new Column(IPG , "IP_GROUP_ID");
		
		SelectQueryImpl selectIPGrps = new SelectQueryImpl(ipGrpTbl);
		selectIPGrps.addSelectColumn(allColumn);
		selectIPGrps.addSelectColumn(idCol);
		selectIPGrps.addSelectColumn(statusCol);
		
		/** Join is done to get the Details of only Enabled Groups */
		Join join = new Join(GRP_IP_ADDRESS, IPG, new String[]{"IP_GROUP_ID"}, new String[]{"IP_GROUP_ID"}, 2 );
		
		// Keeps only member rows whose parent group is enabled; each section below builds a fresh
		// criteria of the same kind because the criteria object is replaced per query.
		Criteria criteria = new Criteria(statusCol, new Integer(IP_GROUP_ENABLED), 0);
		
		// When a single group is being re-enabled, the IPv4 address query is narrowed to that
		// group id so its addresses are added to the existing table without reloading every group.
		if(ipgrID != -1 )
		{
			criteria.and(new Criteria(idCol,new Integer(ipgrID), 0));
		}
		selectIPGrps.addJoin(join);
		selectIPGrps.setCriteria(criteria);
		nfLogger.finest("Query to get Group Properties : "+ selectIPGrps);
		
		// One try block covers every section, so an exception in any query or row (a null column
		// value being unboxed, a bad IPv6 prefix string) stops all later sections and leaves the
		// table with only what was loaded so far.
		try
		{
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectIPGrps);
			
			// Only rows of the member table are iterated; the joined IPGroups columns served the
			// filter and are not read here.
			Iterator iter = queryDataObj.getRows(GRP_IP_ADDRESS);
			
			while(iter.hasNext())
			{
				Row netflow_ipGrp = (Row)iter.next();
				
				// Column 2 of a GrpIPAddress row is the group id and column 3 the address as a
				// long, the same layout addIPAddressGroup writes with set(2, grpID) and set(3,
				// ip), plus a status in column 4.
				Integer grpID = (Integer) netflow_ipGrp.get(2);
				Long ipVal = (Long) netflow_ipGrp.get(3);
				long ip = ipVal.longValue();
				// Get-or-create pattern repeated in every section: an existing group gets the new
				// member added, otherwise a new NFIPRangeGroup is created and stored, so a group
				// that only has apps or interfaces still gets an entry.
				if(grpHash.containsKey(grpID))
				{
					NFIPRangeGroup ipg = (NFIPRangeGroup) grpHash.get(grpID);
					
					// A single address is stored as a range whose start and end are the same
					// address, here with mask -1.
					ipg.addToGroup(ip, ip, -1);

				}
				else
				{
					NFIPRangeGroup ipg = new NFIPRangeGroup();
					ipg.addToGroup(ip, ip, -1);
					grpHash.put(grpID, ipg);
				}
			}
			nfLogger.info("Loaded ip groups list  : "+ grpHash);
				
			
	/** Load all the IP ranges of all the groups */
			
			allColumn = new Column(GRP_RANGE, "*");
			Table rangeTbl = new Table(GRP_RANGE);
			
			SelectQueryImpl selectRangeGrps = new SelectQueryImpl(rangeTbl);
			selectRangeGrps.addSelectColumn(allColumn);
			selectRangeGrps.addSelectColumn(idCol);
			selectRangeGrps.addSelectColumn(statusCol);
			
			/** Join is done to get the Details of only Enabled Groups */
			join = new Join(GRP_RANGE, IPG, new String[]{"IP_GROUP_ID"}, new String[]{"IP_GROUP_ID"}, 2 );

			criteria = new Criteria(statusCol, new Integer(IP_GROUP_ENABLED), 0);
			selectRangeGrps.addJoin(join);
			selectRangeGrps.setCriteria(criteria);
			
			nfLogger.finest("Query to get Group Properties : " + selectRangeGrps);	
			
			DataObject dobj = NetFlowPersistenceRemote.getPersistence().get(selectRangeGrps);
			
			Iterator iter1 = dobj.getRows(GRP_RANGE);
			
			while(iter1.hasNext())
			{
				Row range = (Row)iter1.next();
				// GrpIPRange columns: 2 group id, 3 start, 4 end, 5 netmask, matching what
				// modifyIPRangeGroup and addIPRangeGroup insert; the status in column 6 is not
				// read.
				Integer grpID = (Integer) range.get(2);
				Long startIP = (Long)range.get(3);
				Long endIP = (Long)range.get(4);
				Long netmask = (Long)range.get(5);
				
				if(grpHash.containsKey(grpID))
				{
					NFIPRangeGroup ipg = (NFIPRangeGroup) grpHash.get(grpID);
					ipg.addToGroup(startIP, endIP, netmask);
				}
				else
				{
					NFIPRangeGroup ipg = new NFIPRangeGroup();
					ipg.addToGroup(startIP, endIP, netmask);
					grpHash.put(grpID, ipg);
				}
			}
			
			/** Load all the IP Networks of all the Groups*/
			
			allColumn = new Column(GRP_NETS, "*");
			
			Table netGrpTbl = new Table(GRP_NETS);
			SelectQueryImpl selectNetGrps = new SelectQueryImpl(netGrpTbl);
			selectNetGrps.addSelectColumn(allColumn);
			selectNetGrps.addSelectColumn(idCol);
			selectNetGrps.addSelectColumn(statusCol);
			
			/** Join is done to get the Details of only Enabled Groups */
			join = new Join(GRP_NETS, IPG, new String[]{"IP_GROUP_ID"}, new String[]{"IP_GROUP_ID"}, 2 );
			
			criteria = new Criteria(statusCol, new Integer(IP_GROUP_ENABLED), 0);
			selectNetGrps.addJoin(join);
			selectNetGrps.setCriteria(criteria);
			DataObject queryDO = NetFlowPersistenceRemote.getPersistence().get(selectNetGrps);
			
			Iterator iter2 = queryDO.getRows(GRP_NETS);
			
			while(iter2.hasNext())
			{
				Row netGrp = (Row)iter2.next();
				
				Integer grpID = (Integer)netGrp.get(2);
				Long networkAddr = (Long)netGrp.get(3);
				Long netMask = (Long)netGrp.get(4);
				long lNetmask = new Long(netMask).longValue();
				long[] range = getNetworkRange(networkAddr.longValue(), lNetmask);
				long start = range[0];
				long end = range[1];
				
				if(grpHash.containsKey(grpID))
				{
					NFIPRangeGroup net = (NFIPRangeGroup) grpHash.get(grpID);
					net.addToGroup(start, end, lNetmask);
				}
				else
				{
					NFIPRangeGroup net = new NFIPRangeGroup();
					net.addToGroup(start, end, lNetmask);
					grpHash.put(grpID, net);
				}
			}
			nfLogger.info("Loaded the network ip groups"+ grpHash);
			
			/** Load all the IPV6 Addresses of all the Groups */
			
			allColumn = new Column(GRP_IPV6_ADDRESS, "*");
			Table ipv6GrpTbl = new Table(GRP_IPV6_ADDRESS);
			
			SelectQueryImpl selectIPV6Grps = new SelectQueryImpl(ipv6GrpTbl);
			selectIPV6Grps.addSelectColumn(allColumn);
			selectIPV6Grps.addSelectColumn(idCol);
			selectIPV6Grps.addSelectColumn(statusCol);
			
			/** Join is done to get the Details of only Enabled Groups */
			join = new Join(GRP_IPV6_ADDRESS, IPG, new String[]{"IP_GROUP_ID"}, new String[]{"IP_GROUP_ID"}, 2 );
			
			criteria = new Criteria(statusCol, new Integer(IP_GROUP_ENABLED), 0);
			if(ipgrID != -1 )
			{
				criteria.and(new Criteria(idCol,new Integer(ipgrID), 0));
			}
			selectIPV6Grps.addJoin(join);
			selectIPV6Grps.setCriteria(criteria);
			nfLogger.finest("Query to get Group Properties : "+ selectIPV6Grps);
			
			DataObject ipAddD0 = NetFlowPersistenceRemote.getPersistence().get(selectIPV6Grps);
			
			Iterator iteripv6addr = ipAddD0.getRows(GRP_IPV6_ADDRESS);
			
			while(iteripv6addr.hasNext())
			{
				Row netflow_ipGrp = (Row)iteripv6addr.next();
				
				Integer grpID = (Integer) netflow_ipGrp.get(2);
				// IPv6 values are strings; a single address is added as a range from the address
				// to itself with an empty mask string.
				String ip =  (String) netflow_ipGrp.get(3);
				
				if(grpHash.containsKey(grpID))
				{
					NFIPRangeGroup ipg = (NFIPRangeGroup) grpHash.get(grpID);
					ipg.addToIPv6Group(ip, ip, "");

					
				}
				else
				{
					NFIPRangeGroup ipg = new NFIPRangeGroup();
					ipg.addToIPv6Group(ip, ip, "");
					
					grpHash.put(grpID, ipg);
				}
			}
			nfLogger.info("Loaded ip groups list  : "+ grpHash);
				
			
			/** Load all the IPV6 ranges of all the groups */
			
			allColumn = new Column(GRP_IPV6_RANGE, "*");
			Table rangeipv6Tbl = new Table(GRP_IPV6_RANGE);
			
			SelectQueryImpl selectipv6RangeGrps = new SelectQueryImpl(rangeipv6Tbl);
			selectipv6RangeGrps.addSelectColumn(allColumn);
			selectipv6RangeGrps.addSelectColumn(idCol);
			selectipv6RangeGrps.addSelectColumn(statusCol);
			
			// Join is done to get the Details of only Enabled Groups
			join = new Join(GRP_IPV6_RANGE,IPG,new String[]{"IP_GROUP_ID"}, new String[]{"IP_GROUP_ID"}, 2 );

			criteria = new Criteria(statusCol, new Integer(IP_GROUP_ENABLED), 0);
			selectipv6RangeGrps.addJoin(join);
			selectipv6RangeGrps.setCriteria(criteria);
			
			nfLogger.finest("Query to get Group Properties : " + selectipv6RangeGrps);	
			
			DataObject ipRangeD0 = NetFlowPersistenceRemote.getPersistence().get(selectipv6RangeGrps);
			
			Iterator iteripv6Range = ipRangeD0.getRows(GRP_IPV6_RANGE);
			
			while(iteripv6Range.hasNext())
			{
				Row range = (Row)iteripv6Range.next();
				Integer grpID = (Integer) range.get(2);
				String startIP = (String)range.get(3);
				String endIP = (String)range.get(4);
				// The IPv6 netmask column holds a prefix length as a decimal string;
				// Integer.parseInt turns it into an int and IPRangeServer.getMaskIpv6 into the
				// mask string the group expects, so a non-numeric value throws
				// NumberFormatException and ends the load.
				String netmask = (String)range.get(5);			
				
				
				if(grpHash.containsKey(grpID))
				{
					NFIPRangeGroup ipg = (NFIPRangeGroup) grpHash.get(grpID);
					ipg.addToIPv6Group(startIP, endIP, IPRangeServer.getMaskIpv6(Integer.parseInt(netmask)));

				}
				else
				{
					NFIPRangeGroup ipg = new NFIPRangeGroup();
					ipg.addToIPv6Group(startIP, endIP, IPRangeServer.getMaskIpv6(Integer.parseInt(netmask)));

					grpHash.put(grpID, ipg);
				}
			}
			
			/** Load all the IPV6 Networks of all the Groups*/
			
			allColumn = new Column(GRP_IPV6_NETS, "*");
			
			Table netipv6GrpTbl = new Table(GRP_IPV6_NETS);
			SelectQueryImpl selectipv6NetGrps = new SelectQueryImpl(netipv6GrpTbl);
			selectipv6NetGrps.addSelectColumn(allColumn);
			selectipv6NetGrps.addSelectColumn(idCol);
			selectipv6NetGrps.addSelectColumn(statusCol);
			
			/** Join is done to get the Details of only Enabled Groups */
			join = new Join(GRP_IPV6_NETS, IPG, new String[]{"IP_GROUP_ID"}, new String[]{"IP_GROUP_ID"}, 2 );
			
			criteria = new Criteria(statusCol, new Integer(IP_GROUP_ENABLED), 0);
			selectipv6NetGrps.addJoin(join);
			selectipv6NetGrps.setCriteria(criteria);
			
			DataObject ipNetD0 = NetFlowPersistenceRemote.getPersistence().get(selectipv6NetGrps);
			
			
			Iterator ipv6NetIter = ipNetD0.getRows(GRP_IPV6_NETS);
			
			while(ipv6NetIter.hasNext())
			{
				Row netGrp = (Row)ipv6NetIter.next();
				
				Integer grpID = (Integer)netGrp.get(2);
				String networkAddr = (String)netGrp.get(3);
				String netMask	   = (String)netGrp.get(4);
				
				
				// IPRangeServer.getMinMaxIPV6 returns the first and last address of the network as
				// a two-element array, which become the range bounds, the same way the add and
				// modify methods expand IPv6 networks.
				String range[] = IPRangeServer.getMinMaxIPV6(networkAddr,IPRangeServer.getMaskIpv6(Integer.parseInt(netMask)) );
				String start = range[0];
				String end = range[1];				
				
				if(grpHash.containsKey(grpID))
				{
					NFIPRangeGroup net = (NFIPRangeGroup) grpHash.get(grpID);
					net.addToIPv6Group(start, end, IPRangeServer.getMaskIpv6(Integer.parseInt(netMask)) );
				}
				else
				{
					NFIPRangeGroup net = new NFIPRangeGroup();
					net.addToIPv6Group(start, end,IPRangeServer.getMaskIpv6(Integer.parseInt(netMask)) );
					grpHash.put(grpID, net);
				}
			}
			nfLogger.info("Loaded the network ip groups"+ grpHash);
			
			/** Load all the Application IDs of all the Groups */
			
			String GRP_APPS = "GrpAppID";
			
			allColumn = new Column(GRP_APPS, "*");
			Table appTbl = new Table(GRP_APPS);
			
			SelectQueryImpl selectAppGrps = new SelectQueryImpl(appTbl);
			selectAppGrps.addSelectColumn(allColumn);
			selectAppGrps.addSelectColumn(idCol);
			selectAppGrps.addSelectColumn(statusCol);
			
			/** Join is done to get the Details of only Enabled Groups */
			join = new Join(GRP_APPS, IPG, new String[]{"IP_GROUP_ID"}, new String[]{"IP_GROUP_ID"}, 2 );
			
			criteria = new Criteria(statusCol, new Integer(IP_GROUP_ENABLED), 0);
			selectAppGrps.addJoin(join);
			selectAppGrps.setCriteria(criteria);
			
			nfLogger.finest("Query to get App  Group Properties : "+ selectAppGrps);
			
			DataObject queryDO1 = NetFlowPersistenceRemote.getPersistence().get(selectAppGrps);
			
			Iterator iter3 = queryDO1.getRows(GRP_APPS);
			
			while(iter3.hasNext())
			{
				Row appGrp = (Row)iter3.next();
				
				Integer grpID = (Integer)appGrp.get(2);
				// Column 3 of a GrpAppID row is the application id that getGroupIDs later checks
				// with containsApp.
				Integer appID = (Integer)appGrp.get(3);
				
				if(grpHash.containsKey(grpID))
				{
					NFIPRangeGroup net = (NFIPRangeGroup) grpHash.get(grpID);
					net.addAppIDToGrp(appID);
				}
				else
				{
					NFIPRangeGroup net = new NFIPRangeGroup();
					net.addAppIDToGrp(appID);
					grpHash.put(grpID, net);
				}
			}
			nfLogger.info("Loaded the network ip groups"+ grpHash);
			
			/** Load all the Interface IDs of all the Groups */
			String GRP_INTER = "GrpInterfaceID";
			
			allColumn = new Column(GRP_INTER, "*");
			Table ifTbl = new Table(GRP_INTER);
			
			SelectQueryImpl selectInfGrps = new SelectQueryImpl(ifTbl);
			selectInfGrps.addSelectColumn(allColumn);
			selectInfGrps.addSelectColumn(idCol);
			selectInfGrps.addSelectColumn(statusCol);
			
			/** Join is done to get the Details of only Enabled Groups */
			join = new Join(GRP_INTER, IPG, new String[]{"IP_GROUP_ID"}, new String[]{"IP_GROUP_ID"}, 2 );
			
			criteria = new Criteria(statusCol, new Integer(IP_GROUP_ENABLED), 0);
			selectInfGrps.addJoin(join);
			selectInfGrps.setCriteria(criteria);
			
			nfLogger.finest("Query to get Interface Group Properties : "+ selectInfGrps);
			
			DataObject queryDO2 = NetFlowPersistenceRemote.getPersistence().get(selectInfGrps);
			
			Iterator iter4 = queryDO2.getRows(GRP_INTER);
			
			while(iter4.hasNext())
			{
				Row infGrp = (Row)iter4.next();
				
				Integer grpID = (Integer)infGrp.get(2);
				// Column 3 of a GrpInterfaceID row is the interface id that getGroupIDs checks
				// with containsInterface.
				Integer infID = (Integer)infGrp.get(3);
				
				if(grpHash.containsKey(grpID))
				{
					NFIPRangeGroup net = (NFIPRangeGroup) grpHash.get(grpID);
					net.addInterfaceIDToGrp(infID);
				}
				else
				{
					NFIPRangeGroup net = new NFIPRangeGroup();
					net.addInterfaceIDToGrp(infID);
					grpHash.put(grpID, net);
				}
			}
			nfLogger.info("Loaded the network ip groups"+ grpHash);
			
			/** Load all the No Device IDs of all the Groups */
			String GRP_NODEVICE = "No_Device_IPGroups";
			
			allColumn = new Column(GRP_NODEVICE, "*");
			Table ifTbl1 = new Table(GRP_NODEVICE);
			
			SelectQueryImpl selectInfGrps1 = new SelectQueryImpl(ifTbl1);
			selectInfGrps1.addSelectColumn(allColumn);
			selectInfGrps1.addSelectColumn(idCol);
			selectInfGrps1.addSelectColumn(statusCol);
			
			/** Join is done to get the Details of only Enabled Groups */
			join = new Join(GRP_NODEVICE, IPG, new String[]{"IP_GROUP_ID"}, new String[]{"IP_GROUP_ID"}, 2 );
			
			criteria = new Criteria(statusCol, new Integer(IP_GROUP_ENABLED), 0);
			selectInfGrps1.addJoin(join);
			selectInfGrps1.setCriteria(criteria);
			
			nfLogger.finest("Query to get Interface Group Properties : "+ selectInfGrps1);
			
			DataObject queryDO3 = NetFlowPersistenceRemote.getPersistence().get(selectInfGrps1);
			
			Iterator iter5 = queryDO3.getRows(GRP_NODEVICE);
			
			while(iter5.hasNext())
			{
				Row infGrp = (Row)iter5.next();
				
				// In No_Device_IPGroups the group id is read from column 1, not column 2 as in the
				// other member tables; addNewGroup writes this table by column name.
				Integer grpID = (Integer)infGrp.get(1);
				
				if(grpHash.containsKey(grpID))
				{
					NFIPRangeGroup net = (NFIPRangeGroup) grpHash.get(grpID);
					// Interface id -99 is the marker for a group without devices, the same value
					// addNewGroup and modifyExistingGroup add in memory when the interface list is
					// the single string "-99".
					net.addInterfaceIDToGrp(-99);
				}
				else
				{
					NFIPRangeGroup net = new NFIPRangeGroup();
					net.addInterfaceIDToGrp(-99);
					grpHash.put(grpID, net);
				}
			}
		}
		catch (Exception e)
		{
			// Errors are logged and printed only; the caller gets no sign that loading stopped
			// early.
			nfLogger.severe("Error retrieving Group Details");
			e.printStackTrace();		
		}
		finally
		{
			selectIPGrps = null;
			join = null;
			criteria = null;
		}
		
	}

	/**
	 * Returns a vector holding two lists: the ids of the groups matching the flow source
	 * and the ids of the groups matching the flow destination
	 */
	public Vector getGroupIDs(long srcIpAddress, long dstIpAddress, int appid, int srcIf, int dstIf)
	{
		// Every group in the table is tested; a group id is put in the source list when the source
		// address belongs to it, and in the destination list when the destination does, and an id
		// can appear in both lists.
		LinkedList srcIdList = new LinkedList();
		LinkedList dstIdList = new LinkedList();
		Vector v= new Vector();
		
		Long srcip = new Long(srcIpAddress);
		Long dstip = new Long(dstIpAddress);
		
		Enumeration keyList = grpHash.keys();
		while(keyList.hasMoreElements())
		{	
			Integer id = (Integer) keyList.nextElement();
			NFIPRangeGroup ipGrp = (NFIPRangeGroup) grpHash.get(id);
			
			boolean inApp = ipGrp.containsApp(appid);
			// Both interfaces are tested against the group and either one is enough, for the
			// source side as well as the destination side; for example a group holding interface 5
			// and app 80 matches a flow with srcIf 7 and dstIf 5.
			boolean inInter = ipGrp.containsInterface(srcIf);
			boolean outInter = ipGrp.containsInterface(dstIf);
			
			if(ipGrp.isInGroup(srcip) && inApp && (inInter || outInter))
			{
				srcIdList.add(id);
				
			}
			if(ipGrp.isInGroup(dstip) && inApp && (inInter || outInter))
			{
				dstIdList.add(id);
			}
		}
		// Element 0 is the source id list and element 1 the destination id list; ids come in
		// Hashtable enumeration order, which is unspecified.
		v.addElement(srcIdList);
		v.addElement(dstIdList);
		return v;
	}
	
	public long getIpGrpSpeedDB(Integer ipID)
	{
		// Returns 1 when no row matches the id or when the query fails.
		long speed = 1;
		try
		{
			Column ipidColumn = new Column("IPGroups","IP_GROUP_ID");
			Column speedColumn = new Column("IPGroups","IP_GROUP_SPEED");
			Table IPGrpTable = new Table("IPGroups");
			
			SelectQueryImpl selectIfProps = new SelectQueryImpl(IPGrpTable);
			selectIfProps.addSelectColumn(ipidColumn);
			selectIfProps.addSelectColumn(speedColumn);
			
			Criteria criteria = new Criteria(ipidColumn, ipID, 0);
			selectIfProps.setCriteria(criteria);
			
			DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectIfProps);
			Iterator iter = queryDataObj.getRows("IPGroups");
			
			while(iter.hasNext())
			{
				Row ipgrp_tbl = (Row)iter.next();
				// If several rows came back, the speed of the last one read is returned; a null
				// speed value fails on unboxing and the exception is printed.
				speed = (Long)ipgrp_tbl.get("IP_GROUP_SPEED");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return speed;
	}
	
	
	/**
	 * addNewGroup is used for the adding the group properties to the DB and also to the datastructures in Memory
	 * @param grpName - Name of the new group created
	 * @param grpDesc - Description about the group
	 * @param speed - The speed of the group
	 * @param appID - APplications under this group
	 * @param interID - Interface ids of the group, or only "-99" for a group without devices
	 * @param dscpPoints - DSCP points of the group
	 * @param grpIDs - Predefined group id in the first element, or null to generate a new one
	 * @return the id of the new group, or null if it could not be added
	 */
	public Object addNewGroup(String grpName, String grpDesc, long speed,  ArrayList appID, 
			ArrayList interID, ArrayList dscpPoints, String[] grpIDs)
	{
		String IPGROUP = "IPGroups";
		String IDGEN = "IDGen";
		String GRP_APP_TABLE = "GrpAppID";
		String GRP_INTERFACE_TABLE = "GrpInterfaceID";
		String GRP_DSCP_TABLE = "GrpDSCP";
		
		Object index = null; 
		
		NFIPRangeGroup grp = new NFIPRangeGroup();
		
		try
		{
			// Every row for the new group is collected in one data object and written with a
			// single add call further down.
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			Row idGenRecord = new Row(IDGEN);
			// A predefined id is taken from grpIDs[0] as a decimal string; a non-numeric value
			// throws NumberFormatException, caught below, and the method returns null.
			if (grpIDs != null)
			{
			  idGenRecord.set("UNQ_ID", Integer.valueOf(grpIDs[0]));
			}
			else
			{
			  idGenRecord.set("UNQ_ID", Integer.valueOf(NetFlowUtil.getInstance().getNewIPGroupID()));				
			}
			dataObject.addRow(idGenRecord);
			// The id is read back from the IDGen row just added, so it is the same value set above
			// and is used as the key for every child row.
			Object grpID = dataObject.getFirstRow(IDGEN).get("UNQ_ID");
			
			Row grpRecord = new Row(IPGROUP);
			
			// IPGroups columns: 1 id, 2 name, 3 description, 4 speed; the state column is not set
			// here.
			grpRecord.set(1, grpID);
			grpRecord.set(2, grpName);
			grpRecord.set(3, grpDesc);
			grpRecord.set(4, new Long(speed));	
				
			dataObject.addRow(grpRecord);
			
			// Application ids must already be Integer objects, while interface ids below are
			// strings parsed into Integers.
			for (int k = 0; k < appID.size(); k++)
			{
				Integer apps = (Integer)appID.get(k);
				Row appRecord = new Row(GRP_APP_TABLE);
				appRecord.set(2, grpID);
				appRecord.set(3, apps);
				dataObject.addRow(appRecord);	
				
				grp.addAppIDToGrp(apps);
			}
			
			// Only a list holding exactly the one string "-99" is treated as a no-device group,
			// stored as a No_Device_IPGroups row; "-99" mixed with other ids is stored as an
			// ordinary interface row.
			if(interID.size() == 1 && ((String)interID.get(0)).equals("-99"))
			{
				Integer intID = Integer.valueOf( (String)interID.get(0));
				
				Row noDev = new Row("No_Device_IPGroups");
				noDev.set("IP_GROUP_ID", grpID);
				dataObject.addRow(noDev);
				
				grp.addInterfaceIDToGrp(intID);
				
			}
			else
			{
				for (int k = 0; k < interID.size(); k++)
				{
					// new Integer(String) throws NumberFormatException on a non-numeric entry,
					// which aborts the whole add before anything is written.
					Integer intID = new Integer((String)interID.get(k));
					Row appRecord = new Row(GRP_INTERFACE_TABLE);
					appRecord.set(2, grpID);
					appRecord.set(3, intID);
					dataObject.addRow(appRecord);	
					
					grp.addInterfaceIDToGrp(intID);
				}
			}
			
			// DSCP points are written to GrpDSCP and kept on the group object, but loadGroupInfo
			// does not read GrpDSCP back on a reload.
			for (int k = 0; k < dscpPoints.size(); k++)
			{
				Integer dscpPoint = (Integer)dscpPoints.get(k);
				Row dscpRecord = new Row(GRP_DSCP_TABLE);
				dscpRecord.set(2, grpID);
				dscpRecord.set(3, dscpPoint);
				dataObject.addRow(dscpRecord);	
				
				grp.addDscpPointToGrp(dscpPoint);
			}
			
			// The returned id comes from column 1 of the IDGen row in the data object returned by
			// the add, and becomes the grpHash key.
			DataObject dop = NetFlowPersistenceRemote.getPersistence().add(dataObject);
			index = dop.getFirstRow(IDGEN).get(1);
			// The new in-memory group holds only apps, interfaces and DSCP points; its addresses,
			// ranges and networks arrive through addIPAddressGroup and the other add methods,
			// which find this entry by id.
			grpHash.put((Integer)index, grp);
			
			// Alert profiles for the new group are loaded with the given speed right after it is
			// stored.
			AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles((Integer)index, speed, 11);
			// Both non-between sessions are rebuilt so the new group is visible to IpGroupApi.
			refreshIpGroupApi(0);
			refreshIpGroupApi(1);
		}
		
		catch( Exception e)
		{
			nfLogger.severe("Exception while add/update of Group Table");
			e.printStackTrace();
		}
		// Null when the group could not be added; otherwise the Integer id.
		return index;
	}

	public void modifyExistingGroup(int ipgID, String grpDesc, long speed, ArrayList appID,
											ArrayList interID, String updateMem, int state, ArrayList dscpPoints)
	{
		String IPGROUP = "IPGroups";
		String GRP_APP_TABLE = "GrpAppID";
		String GRP_INTERFACE_TABLE = "GrpInterfaceID";
		String GRP_DSCP_TABLE = "GrpDSCP";
		
		NFIPRangeGroup grp = null;
		
		// For an ordinary group the existing object (or a new one) has its IP members cleared
		// first; after this method it holds only the new apps, interfaces and DSCP points until a
		// modifyIP method adds addresses back.
		if(! NetFlowUtil.betweenIPMap.containsKey(ipgID))
		{
			if(grpHash.containsKey(new Integer(ipgID)))
			{
				grp = (NFIPRangeGroup) grpHash.get(new Integer(ipgID));
			}
			else
			{
				grp = new NFIPRangeGroup();
			}
			grp.removeIPsFromGroup();
		}
		
		try
		{
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			// The description and speed in IPGroups are updated first for ordinary and between
			// groups alike.
			UpdateQueryImpl updateQ = new UpdateQueryImpl(IPGROUP);
			Criteria crit = new Criteria(new Column("IPGroups","IP_GROUP_ID"), new Integer(ipgID),
												0);
			updateQ.setCriteria(crit);
			
			updateQ.setUpdateColumn("IP_GROUP_DESC", grpDesc);
			updateQ.setUpdateColumn("IP_GROUP_SPEED", new Long(speed));
			
			// A disabled group is switched back to enabled in the database when updateMem is
			// "true" (compared ignoring case).
			if(state == IP_GROUP_DISABLED && updateMem.equalsIgnoreCase("true"))
			{
				updateQ.setUpdateColumn("IP_GROUP_STATE", new Integer(IP_GROUP_ENABLED));
			}			
			NetFlowPersistenceRemote.getPersistence().update(updateQ);

			 // For a between group the apps, interfaces and DSCP points are rewritten on both
			 // member groups by modifyBetweenGroup instead of on the parent id.
			 if(NetFlowUtil.betweenIPMap.containsKey(ipgID))
			{
				modifyBetweenGroup(ipgID, appID, interID, updateMem, state, dscpPoints);
			}
			else 
			{
				Criteria criteria = new Criteria(new Column("GrpAppID","IP_GROUP_ID"), new Integer(ipgID), 
													0);
				Criteria criteria1 = new Criteria(new Column("GrpInterfaceID","IP_GROUP_ID"), new Integer(ipgID), 
														0);
				Criteria criteria2 = new Criteria(new Column("GrpDSCP","IP_GROUP_ID"), new Integer(ipgID), 
						0);
				Criteria criteria3 = new Criteria(new Column("No_Device_IPGroups","IP_GROUP_ID"), new Integer(ipgID), 
						0);

				
				// Existing app, interface, DSCP and no-device rows of the group are deleted before
				// the new ones are added, so the lists passed in replace the stored ones rather
				// than extend them.
				DataAccess.delete(criteria);
				DataAccess.delete(criteria1);
				DataAccess.delete(criteria2);
				DataAccess.delete(criteria3);
				
				// The entry is taken out of the table here and only put back when updateMem is
				// "true"; with any other value the group stays out of memory after this call.
				if(grpHash.containsKey(new Integer(ipgID)))
				{
					grpHash.remove(new Integer(ipgID));
				}
				
				grp.removeApps();
				grp.removeInterfaces();
				grp.removeDscpPoints();
				
				for (int k = 0; k < appID.size(); k++)
				{
					Integer apps = (Integer)appID.get(k);
					Row appRecord = new Row(GRP_APP_TABLE);
					appRecord.set(2, new Integer(ipgID));
					appRecord.set(3, apps);
					dataObject.addRow(appRecord);	
					
					grp.addAppIDToGrp(apps);
				}
				
				
				// Same single "-99" rule as in addNewGroup.
				if(interID.size() == 1 && ((String)interID.get(0)).equals("-99"))
				{
					Integer intID = new Integer((String)interID.get(0));
					
					Row noDev = new Row("No_Device_IPGroups");
					noDev.set("IP_GROUP_ID", Integer.valueOf(ipgID));
					dataObject.addRow(noDev);
					
					grp.addInterfaceIDToGrp(intID);
				}
				else
				{
					for (int k = 0; k < interID.size(); k++)
					{
						Integer apps = new Integer((String)interID.get(k));
						Row appRecord = new Row(GRP_INTERFACE_TABLE);
						appRecord.set(2, new Integer(ipgID));
						appRecord.set(3, apps);
						dataObject.addRow(appRecord);
						
						grp.addInterfaceIDToGrp(apps);
					}
				}
				
				for (int k = 0; k < dscpPoints.size(); k++)
				{
					Integer dscpPoint = (Integer)dscpPoints.get(k);
					Row dscpRecord = new Row(GRP_DSCP_TABLE);
					dscpRecord.set(2, new Integer(ipgID));
					dscpRecord.set(3, dscpPoint);
					dataObject.addRow(dscpRecord);	
					
					grp.addDscpPointToGrp(dscpPoint);
				}	
				NetFlowPersistenceRemote.getPersistence().add(dataObject);
			
				// The rebuilt object goes back into the table and both non-between sessions are
				// rebuilt only in this case.
				if(updateMem.equalsIgnoreCase("true"))
				{
					grpHash.put(new Integer(ipgID), grp);
					
					refreshIpGroupApi(0);
					refreshIpGroupApi(1);
				}
			}
			// The alert speed is speed multiplied by 60 then divided by 8 in long arithmetic, so
			// 800 gives 6000 and 1 gives 7 because the division truncates 60/8.
			if(state == IP_GROUP_ENABLED)
			{
					AlertGroupManager.getSingletonInstance().updateIPGrpSpeed(ipgID, new Long(((speed * 60)/8)));
			}
		}
		
		catch( Exception e)
		{
			nfLogger.severe("Exception while add/update of Group Table");
			e.printStackTrace();
		}
	}
	public void addIPAddressGroup(Integer grpID, LinkedList ipList)
	{
		String GRP_IP_ADDRESS = "GrpIPAddress";
		NFIPRangeGroup grp = null;
		
		// Addresses are added to the existing group object when there is one; otherwise a new
		// object is created and stored at the end.
		if(grpHash.containsKey(grpID))
		{
			grp = (NFIPRangeGroup) grpHash.get(grpID);
		}
		else
		{
			grp = new NFIPRangeGroup();
		}
		try
		{
			
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			// Each list element is a Vector of a Long address and an Integer status; the list is
			// read from its last element to its first and is not changed.
			int listSize = ipList.size();
			while(listSize > 0)
			{
				listSize--;
				Vector vector = (Vector)ipList.get(listSize);
				int size = vector.size();
				
				Long ip = (Long)vector.get(0);
				Integer stat = (Integer)vector.get(1);
				
				Row ipRecord = new Row(GRP_IP_ADDRESS);
				ipRecord.set(2, grpID);
				ipRecord.set(3, ip);
				ipRecord.set(4, stat);
				nfLogger.info("Inserting row to IPGroup  Table" +ipRecord);
				dataObject.addRow(ipRecord);
				
				// The status goes only to the database row; in memory the address becomes a
				// one-address range with mask 0.
				grp.addToGroup(ip, ip, 0);
			}
			
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			
			// Only category 0 is rebuilt, since only IPv4 addresses changed.
			grpHash.put(grpID, grp);
			refreshIpGroupApi(0);			
		}
		catch( Exception e)
		{
			nfLogger.severe("Exception while add/update of GrpIPAddress Table");
			e.printStackTrace();
		}
	}
	
	public void modifyIPAddressGroup(int ipgID, LinkedList ipList, String updateMem)
	{
		 // Between groups go to modifyBewteenIPAddressGroup, which rewrites the from and to member
		 // addresses instead of the parent's.
		 if(NetFlowUtil.betweenIPMap.containsKey(ipgID))
		 {
			 modifyBewteenIPAddressGroup(ipgID, ipList);
		 }
		 else
		 {	
			String GRP_IP_ADDRESS = "GrpIPAddress";
			
			NFIPRangeGroup grp = null;
			
			if(grpHash.containsKey(new Integer(ipgID)))
			{
				grp = (NFIPRangeGroup) grpHash.get(new Integer(ipgID));
			}
			else
				grp = new NFIPRangeGroup();
			
			try
			{
				Criteria criteria = new Criteria(new Column("GrpIPAddress","IP_GROUP_ID"), new Integer(ipgID), 
						0);
				// All stored addresses of the group are deleted before the new list is inserted,
				// so the list replaces them.
				DataAccess.delete(criteria);
				
				DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				
				// The list is consumed with removeLast, so the caller's list is empty afterwards
				// and rows are built from its last element to its first; a null list inserts
				// nothing.
				while(ipList != null && ipList.size() != 0)
				{
					Vector vector = (Vector)ipList.removeLast();
					int size = vector.size();
					
					Long ip = (Long)vector.get(0);
					Integer stat = (Integer)vector.get(1);
					
					Row ipRecord = new Row(GRP_IP_ADDRESS);
					ipRecord.set(2, new Integer(ipgID));
					ipRecord.set(3, ip);
					ipRecord.set(4, stat);
					nfLogger.info("Inserting row to IPGroup  Table" +ipRecord);
					dataObject.addRow(ipRecord);
					
					grp.addToGroup(ip, ip, 0);
				}
				
				NetFlowPersistenceRemote.getPersistence().add(dataObject);
				
				// Addresses are added to the group object without clearing it here;
				// modifyExistingGroup is where removeIPsFromGroup clears them.
				if(updateMem.equalsIgnoreCase("true"))
				{
					grpHash.put(new Integer(ipgID), grp);
					refreshIpGroupApi(0);
				}
			}
			catch( Exception e)
			{
				nfLogger.severe("Exception while add/update of GrpIPAddress Table");
				e.printStackTrace();
			}
		}
	}
	
	public void modifyIPRangeGroup(int ipgID, LinkedList ipRangeList, String updateMem)
	{
		String GRP_RANGE = "GrpIPRange";
		NFIPRangeGroup grp = null;
		
		// Same delete-then-insert flow as the address case, for GrpIPRange rows; this method does
		// not look at betweenIPMap.
		if(grpHash.containsKey(new Integer(ipgID)))
		{
			grp = (NFIPRangeGroup) grpHash.get(new Integer(ipgID));
		}
		else
		{
			grp = new NFIPRangeGroup();
		}
		try
		{
			
			Criteria criteria = new Criteria(new Column("GrpIPRange","IP_GROUP_ID"), new Integer(ipgID), 
					0);
			
			DataAccess.delete(criteria);
			
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			while(ipRangeList != null && ipRangeList.size() != 0)
			{
			// Each element is a Vector of a GrpIPRange, which supplies start, end and mask as
			// longs, and an Integer status.
			Vector vect = (Vector)ipRangeList.removeLast();
			
			Integer stat = (Integer)vect.get(1);
			GrpIPRange range = (GrpIPRange)vect.get(0);
			long start = range.getStartAddressLong();
			long end =  range.getEndAddressLong();
			long netmask = range.getNetMaskLong();
			
			Row rangeRecord = new Row(GRP_RANGE);
			rangeRecord.set(2, new Integer(ipgID));
			rangeRecord.set(3, new Long(start));
			rangeRecord.set(4, new Long(end));
			rangeRecord.set(5, new Long(netmask));
			rangeRecord.set(6, stat);
			nfLogger.info("Inserting row to GrpIPRangeGroup  Table" +rangeRecord);
			dataObject.addRow(rangeRecord);
			
			// The range keeps its own mask in memory, the same value written to column 5.
			grp.addToGroup(start, end, netmask);
			}

			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			if(updateMem.equalsIgnoreCase("true"))
			{
				grpHash.put(new Integer(ipgID), grp);
				refreshIpGroupApi(0);
			}
		}
		catch( Exception e)
		{
			nfLogger.severe("Exception while add/update of GrpRangeAddress Table");
			e.printStackTrace();
		}
	}
	
	public void modifyIPNetworkGroup(int ipgID, Properties nwProps, String updateMem)
	{
		 // Between groups go to modifyBetweenIPNetworkGroup; the rest replaces the stored networks
		 // of the group.
		 if(NetFlowUtil.betweenIPMap.containsKey(ipgID))
		 {
			 modifyBetweenIPNetworkGroup(ipgID, nwProps);
		 }
		 else
		 {
			String GRP_NETWORK = "GrpIPNetwork";
			
			NFIPRangeGroup grp = null;
			
			if(grpHash.containsKey(new Integer(ipgID)))
			{
				grp = (NFIPRangeGroup) grpHash.get(new Integer(ipgID));
			}
			else
			{
				grp = new NFIPRangeGroup();
			}
			try
			{
				
				Criteria criteria = new Criteria(new Column("GrpIPNetwork","IP_GROUP_ID"), new Integer(ipgID), 
						0);
				
				DataAccess.delete(criteria);
				
				DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				
				// Each property key is a network address as a decimal string and each value a
				// Vector of the mask as a decimal string and an Integer status.
				Enumeration e = nwProps.propertyNames();
				while(e.hasMoreElements())
				{
					String network = (String)e.nextElement();
					Vector Vect = (Vector)nwProps.get(network);
					
					String netMask = (String)Vect.get(0);
					Integer stat = (Integer)Vect.get(1);
					
					long lNetmask = new Long(netMask).longValue();
					long lNet = new Long(network).longValue();
					
					long range[] = getNetworkRange(lNet, lNetmask);
					
					long start = range[0];
					long end = range[1];
					
					Row rangeRecord = new Row(GRP_NETWORK);
					rangeRecord.set(2, new Integer(ipgID));
					// The database keeps the network and mask as given, while memory gets the
					// expanded range; loadGroupInfo expands it again the same way on reload.
					rangeRecord.set(3, new Long(lNet));
					rangeRecord.set(4, new Long(lNetmask));
					rangeRecord.set(5, stat);
					nfLogger.info("Inserting row to IPNetwork Group  Table" 
									+rangeRecord);
					dataObject.addRow(rangeRecord);
					
					grp.addToGroup(start, end, lNetmask);
				}
				
				NetFlowPersistenceRemote.getPersistence().add(dataObject);
				if(updateMem.equalsIgnoreCase("true"))				
				{
					grpHash.put(new Integer(ipgID), grp);
					refreshIpGroupApi(0);
				}
			}
			catch( Exception e)
			{
				nfLogger.severe("Exception while add/update of GrpRangeAddress Table");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds ranges without deleting existing ones; the list is read from last to first by index and
	 * left unchanged.
	 */
	public void addIPRangeGroup(Integer grpID, LinkedList ipRangeList)
	{
		String GRP_RANGE = "GrpIPRange";
		NFIPRangeGroup grp = null;
		
		if(grpHash.containsKey(grpID))
		{
			grp = (NFIPRangeGroup) grpHash.get(grpID);
		}
		else
		{
			grp = new NFIPRangeGroup();
		}
		try
		{
			
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			// Element layout is the same as in modifyIPRangeGroup: a GrpIPRange and an Integer
			// status.
			int size = ipRangeList.size();
			while(size > 0)
			{
				size--;
			Vector vect = (Vector)ipRangeList.get(size);
			
			Integer stat = (Integer)vect.get(1);
			GrpIPRange range = (GrpIPRange)vect.get(0);
			long start = range.getStartAddressLong();
			long end =  range.getEndAddressLong();
			long netmask = range.getNetMaskLong();
			
			Row rangeRecord = new Row(GRP_RANGE);
			rangeRecord.set(2, grpID);
			rangeRecord.set(3, new Long(start));
			rangeRecord.set(4, new Long(end));
			rangeRecord.set(5, new Long(netmask));
			rangeRecord.set(6, stat);
			nfLogger.info("Inserting row to GrpIPRangeGroup  Table" +rangeRecord);
			dataObject.addRow(rangeRecord);
			
			grp.addToGroup(start, end, netmask);
			}

			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			
			grpHash.put(grpID, grp);
			refreshIpGroupApi(0);
		}
		catch( Exception e)
		{
			nfLogger.severe("Exception while add/update of GrpRangeAddress Table");
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds networks without deleting existing ones; each key is a decimal network address and each
	 * value a Vector of a decimal mask string and an Integer status.
	 */
	public void addIPNetworkGroup(Integer grpID, Properties nwProps)
	{
		String GRP_NETWORK = "GrpIPNetwork";
		
		NFIPRangeGroup grp = null;
		
		if(grpHash.containsKey(grpID))
		{
			grp = (NFIPRangeGroup) grpHash.get(grpID);
		}
		else
		{
			grp = new NFIPRangeGroup();
		}
		try
		{
			
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			Enumeration e = nwProps.propertyNames();
			while(e.hasMoreElements())
			{
				String network = (String)e.nextElement();
				Vector vect = (Vector)nwProps.get(network);
				
				String netMask = (String)vect.get(0);
				int stat = ((Integer)vect.get(1)).intValue();
				
				long lNetmask = new Long(netMask).longValue();
				long lNet = new Long(network).longValue();
				
				long range[] = getNetworkRange(lNet, lNetmask);
				
				long start = range[0];
				long end = range[1];
				
				Row rangeRecord = new Row(GRP_NETWORK);
				rangeRecord.set(2, grpID);
				rangeRecord.set(3, new Long(lNet));
				rangeRecord.set(4, new Long(lNetmask));
				rangeRecord.set(5, Integer.valueOf(stat));
				nfLogger.info("Inserting row to IPNetwork Group  Table" 
								+rangeRecord);
				dataObject.addRow(rangeRecord);
				
				grp.addToGroup(start, end, lNetmask);
				
			}
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			grpHash.put(grpID, grp);
			refreshIpGroupApi(0);
			
		}
		catch(Exception e)
		{
			nfLogger.severe("Exception while add/update of GrpRangeAddress Table");
			e.printStackTrace();
		}
	}
	/**
	 * IPv6 counterpart of addIPAddressGroup; each element is a Vector of an address string and an
	 * Integer status, and only category 1 is rebuilt.
	 */
	public void addIPV6AddressGroup(Integer grpID, LinkedList ipv6List)
	{
		
		NFIPRangeGroup grp = null;
		
		if(grpHash.containsKey(grpID))
		{
			grp = (NFIPRangeGroup) grpHash.get(grpID);
		}
		else
		{
			grp = new NFIPRangeGroup();
		}
		try
		{
			
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			int listSize = ipv6List.size();
			while(ipv6List.size() != 0)
			{
				listSize--;
				// Elements are taken from the front, so the list is consumed and empty when the
				// loop ends.
				Vector vector = (Vector)ipv6List.removeFirst();
				int size = vector.size();
				
				String ip = (String)vector.get(0);
				Integer stat = (Integer)vector.get(1);
				
				Row ipRecord = new Row("GrpIPV6Address");
				ipRecord.set(2, grpID);
				ipRecord.set(3, ip);
				ipRecord.set(4, stat);
				nfLogger.info("Inserting row to GrpIPV6Address  Table" +ipRecord);
				dataObject.addRow(ipRecord);
				
				grp.addToIPv6Group(ip, ip, "");
			}
			
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			
			grpHash.put(grpID, grp);
			
			refreshIpGroupApi(1);
		}
		catch( Exception e)
		{
			nfLogger.severe("Exception while add/update of GrpIpv6Address Table");
			e.printStackTrace();
		}
	}
	/**
	 * IPv6 counterpart of modifyIPAddressGroup: between groups are handed to
	 * modifyBetweenIPV6AddressGroup, others have their GrpIPV6Address rows replaced by the list.
	 */
	public void modifyIPV6AddressGroup(int ipgID, LinkedList ipv6List, String updateMem)
	{
		if(NetFlowUtil.betweenIPMap.containsKey(ipgID))
		 {
		 modifyBetweenIPV6AddressGroup(ipgID, ipv6List);
		 }
		 else
		 {	
		
			NFIPRangeGroup grp = null;

			if(grpHash.containsKey(new Integer(ipgID)))
			{
				grp = (NFIPRangeGroup) grpHash.get(new Integer(ipgID));
			}
			else
				grp = new NFIPRangeGroup();
			
			try
			{
				Criteria criteria = new Criteria(new Column("GrpIPV6Address","IP_GROUP_ID"), new Integer(ipgID), 
						0);
				DataAccess.delete(criteria);
				
				DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				
				while(ipv6List != null && ipv6List.size() != 0)
				{
					Vector vector = (Vector)ipv6List.removeLast();
					int size = vector.size();
					
					String ip = (String)vector.get(0);
					Integer stat = (Integer)vector.get(1);
					
					Row ipRecord = new Row("GrpIPV6Address");
					ipRecord.set(2, new Integer(ipgID));
					ipRecord.set(3, ip);
					ipRecord.set(4, stat);
					nfLogger.info("Inserting row to IPGroup  Table" +ipRecord);
					dataObject.addRow(ipRecord);
					
					grp.addToIPv6Group(ip, ip, "");
				}
				
				NetFlowPersistenceRemote.getPersistence().add(dataObject);
				
				if(updateMem.equalsIgnoreCase("true"))
				{
					grpHash.put(new Integer(ipgID), grp);
					
					refreshIpGroupApi(1);
				}
			}
			catch( Exception e)
			{
				nfLogger.severe("Exception while add/update of GrpIPv6Address Table");
				e.printStackTrace();
			}
		}
	}
	
	public void modifyIPV6RangeGroup(int ipgID, LinkedList ipv6RangeList, String updateMem)
	{
		// Replaces the stored IPv6 ranges of the group; this method does not look at betweenIPMap.
		NFIPRangeGroup grp = null;
		
		if(grpHash.containsKey(new Integer(ipgID)))
		{
			grp = (NFIPRangeGroup) grpHash.get(new Integer(ipgID));
		}
		else
		{
			grp = new NFIPRangeGroup();
		}
		try
		{
			
			Criteria criteria = new Criteria(new Column("GrpIPV6Range","IP_GROUP_ID"), new Integer(ipgID), 
					0);
			
			DataAccess.delete(criteria);
			
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			while(ipv6RangeList != null && ipv6RangeList.size() != 0)
			{
			// Each element is a Vector of start address, end address, prefix length as a string
			// and Integer status, consumed from the end of the list.
			Vector vect = (Vector)ipv6RangeList.removeLast();
			
			String start = (String)vect.get(0);
			String end =  (String)vect.get(1);
			String netmask = (String)vect.get(2);
			Integer stat = (Integer)vect.get(3);
			
			Row rangeRecord = new Row("GrpIPV6Range");
			rangeRecord.set(2, new Integer(ipgID));
			rangeRecord.set(3, start);
			rangeRecord.set(4, end);
			rangeRecord.set(5, netmask);
			rangeRecord.set(6, stat);
			nfLogger.info("Inserting row to GrpIPV6Range  Table" +rangeRecord);
			dataObject.addRow(rangeRecord);
			
			// The prefix string is stored as it is, while memory gets the mask produced by
			// IPRangeServer.getMaskIpv6 from the parsed prefix.
			grp.addToIPv6Group(start, end,IPRangeServer.getMaskIpv6(Integer.parseInt(netmask)) );
			}

			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			if(updateMem.equalsIgnoreCase("true"))
			{
				grpHash.put(new Integer(ipgID), grp);
				refreshIpGroupApi(1);
			}
		}
		catch( Exception e)
		{
			nfLogger.severe("Exception while add/update of GrpIPV6Range Table");
			e.printStackTrace();
		}
	}
	public void modifyIPV6NetworkGroup(int ipgID, Properties nwProps, String updateMem)
	{
		// Between groups go to modifyBetweenIPV6NetworkGroup; others have their GrpIPV6Network
		// rows replaced.
		if(NetFlowUtil.betweenIPMap.containsKey(ipgID))
		 {
		 modifyBetweenIPV6NetworkGroup(ipgID, nwProps);
		 }
		 else
		 {
			String GRP_NETWORK = "GrpIPV6Network";
			
			NFIPRangeGroup grp = null;
			
			if(grpHash.containsKey(new Integer(ipgID)))
			{
				grp = (NFIPRangeGroup) grpHash.get(new Integer(ipgID));
			}
			else
			{
				grp = new NFIPRangeGroup();
			}
			try
			{
				
				Criteria criteria = new Criteria(new Column("GrpIPV6Network","IP_GROUP_ID"), new Integer(ipgID), 
						0);
				
				DataAccess.delete(criteria);
				
				DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				
				Enumeration e = nwProps.propertyNames();
				while(e.hasMoreElements())
				{
					String network = (String)e.nextElement();
					Vector Vect = (Vector)nwProps.get(network);
					
					String netMask = (String)Vect.get(0);
					Integer stat = (Integer)Vect.get(1);
					
					// Each key is an IPv6 network address and each value a Vector of prefix string
					// and status; the network is expanded into first and last address for memory,
					// while the row keeps the network and prefix.
					String range[] = IPRangeServer.getMinMaxIPV6(network, IPRangeServer.getMaskIpv6(Integer.parseInt(netMask)));
					
					String start = range[0];
					String end = range[1];
					
					
					Row rangeRecord = new Row(GRP_NETWORK);
					rangeRecord.set(2, new Integer(ipgID));
					rangeRecord.set(3, network);
					rangeRecord.set(4, netMask);
					rangeRecord.set(5, stat);
					nfLogger.info("Inserting row to IPNetwork Group  Table" 
									+rangeRecord);
					dataObject.addRow(rangeRecord);
					
					grp.addToIPv6Group(start, end,IPRangeServer.getMaskIpv6(Integer.parseInt(netMask)));
				}
				
				NetFlowPersistenceRemote.getPersistence().add(dataObject);
				if(updateMem.equalsIgnoreCase("true"))				
				{
					grpHash.put(new Integer(ipgID), grp);
					refreshIpGroupApi(1);
				}
			}
			catch( Exception e)
			{
				nfLogger.severe("Exception while add/update of GrpRangeAddress Table");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Adds IPv6 ranges without deleting existing ones, consuming the list from its end; element
	 * layout is the same as in modifyIPV6RangeGroup.
	 */
	public void addIPV6RangeGroup(Integer grpID, LinkedList ipv6RangeList)
	{
		String GRP_RANGE = "GrpIPV6Range";
		NFIPRangeGroup grp = null;
		
		if(grpHash.containsKey(grpID))
		{
			grp = (NFIPRangeGroup) grpHash.get(grpID);
		}
		else
		{
			grp = new NFIPRangeGroup();
		}
		try
		{
			
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			while(ipv6RangeList.size() != 0)
			{
			Vector vect = (Vector)ipv6RangeList.removeLast();
			
			String start = (String)vect.get(0);
			String end =  (String)vect.get(1);
			String netmask = (String)vect.get(2);
			Integer stat = (Integer)vect.get(3);
			
			Row rangeRecord = new Row("GrpIPV6Range");
			rangeRecord.set(2, grpID);
			rangeRecord.set(3, start);
			rangeRecord.set(4, end);
			rangeRecord.set(5, netmask);
			rangeRecord.set(6, stat);
			nfLogger.info("Inserting row to GrpIPv6RangeGroup  Table" +rangeRecord);
			dataObject.addRow(rangeRecord);
			
			grp.addToIPv6Group(start, end,IPRangeServer.getMaskIpv6(Integer.parseInt(netmask)));
			}

			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			grpHash.put(grpID, grp);
			refreshIpGroupApi(1);
		}
		catch( Exception e)
		{
			nfLogger.severe("Exception while add/update of GrpRangeAddress Table");
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds IPv6 networks without deleting existing ones; keys and values follow the same layout as
	 * in modifyIPV6NetworkGroup.
	 */
	public void addIPV6NetworkGroup(Integer grpID, Properties nwProps)
	{
		String GRP_NETWORK = "GrpIPV6Network";
		
		NFIPRangeGroup grp = null;
		
		if(grpHash.containsKey(grpID))
		{
			grp = (NFIPRangeGroup) grpHash.get(grpID);
		}
		else
		{
			grp = new NFIPRangeGroup();
		}
		try
		{
			
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			
			Enumeration e = nwProps.propertyNames();
			while(e.hasMoreElements())
			{
				String network = (String)e.nextElement();
				Vector vect = (Vector)nwProps.get(network);
				
				String netMask = (String)vect.get(0);
				int stat = ((Integer)vect.get(1)).intValue();
				
				String range[] = IPRangeServer.getMinMaxIPV6(network,IPRangeServer.getMaskIpv6(Integer.parseInt(netMask)));
				
				String start = range[0];
				String end = range[1];
				
				Row rangeRecord = new Row(GRP_NETWORK);
				rangeRecord.set(2, grpID);
				rangeRecord.set(3, network);
				rangeRecord.set(4, netMask);
				rangeRecord.set(5, Integer.valueOf(stat));
				nfLogger.info("Inserting row to IPNetwork Group  Table" 
								+rangeRecord);
				dataObject.addRow(rangeRecord);
				
				grp.addToIPv6Group(start, end,IPRangeServer.getMaskIpv6(Integer.parseInt(netMask)));
				
			}
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			grpHash.put(grpID, grp);
			refreshIpGroupApi(1);
		}
		catch(Exception e)
		{
			nfLogger.severe("Exception while add/update of GrpRangeAddress Table");
			e.printStackTrace();
		}
	}
	
	/**
	 * Masks the address to its network and adds the host bits; for example 0xC0A80105 with mask
	 * 0xFFFFFF00 gives start 0xC0A80100 and end 0xC0A801FF.
	 */
	public long[] getNetworkRange(long lNet, long lNetmask)
	{
		lNet = lNet & lNetmask;
		// XOR with the 32-bit all-ones value flips the mask into its host bits, 0xFF for mask
		// 0xFFFFFF00.
		long nsize = ALL_MASK ^ lNetmask;
		return new long[]{lNet, lNet + nsize};
	}
	
 	public void deleteGroup(Integer grpID, String task)
	{
		nfLogger.fine("Deleting the GROUP " + grpID);
		
		// Between groups, and id -1 which stands for all groups, also have their GrpIPBetween
		// state changed first through enableDisableBetweenGroups.
		if (NetFlowUtil.betweenIPMap.containsKey(grpID) || grpID.intValue() == -1)
		{
			enableDisableBetweenGroups(grpID, IP_GROUP_DELETED, task);
		}
		
		String IPGROUP = "IPGroups";
		
		Column id = new Column(IPGROUP, "IP_GROUP_ID");
		Column grpName = new Column(IPGROUP,"IP_GROUP_NAME");
		Column grpDesc = new Column(IPGROUP,"IP_GROUP_DESC");
		Column speed = new Column(IPGROUP,"IP_GROUP_SPEED");
		Column state = new Column(IPGROUP , "IP_GROUP_STATE");
		
		Table grpTable = new Table(IPGROUP);
		// Every IPGroups row is read, and the one for the given id is picked out of the result
		// below.
		SelectQueryImpl selectGrp = new SelectQueryImpl(grpTable);
		selectGrp.addSelectColumn(id);
		selectGrp.addSelectColumn(grpName);
		selectGrp.addSelectColumn(grpDesc);
		selectGrp.addSelectColumn(speed);
		selectGrp.addSelectColumn(state);
		
		try
		{
			nfLogger.finest("Query for Group Table State Update : " + selectGrp);
			DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectGrp);	
			
			// For one group the state becomes IP_GROUP_DELETED for task "delete" or
			// IP_GROUP_DISABLED for task "disable"; any other task leaves the state unchanged but
			// still writes the row.
			if(grpID.intValue() != -1)
			{
				Row conditionRow = new Row(IPGROUP);
				conditionRow.set(1, grpID);
				Row grpRecord = dObject.getFirstRow(IPGROUP, conditionRow);
				
				if(task.equalsIgnoreCase("delete"))
				{
					grpRecord.set(5, new Integer(IP_GROUP_DELETED));
				}
				else if(task.equalsIgnoreCase("disable"))
				{
					grpRecord.set(5, new Integer(IP_GROUP_DISABLED));
				}
				
				dObject.updateRow(grpRecord);
				
				DataObject doj = NetFlowPersistenceRemote.getPersistence().update(dObject);
				nfLogger.finest("Query Result for for Group Table State Update : " + doj);
			}
			else
			{
				// For id -1 every enabled group is set to disabled, whatever the task string is.
				UpdateQueryImpl updateQ = new UpdateQueryImpl(IPGROUP);
				
				Criteria criteria = new Criteria(state, new Integer(IP_GROUP_ENABLED), 0);
				updateQ.setCriteria(criteria);
				updateQ.setUpdateColumn("IP_GROUP_STATE", new Integer(IP_GROUP_DISABLED));
				NetFlowPersistenceRemote.getPersistence().update(updateQ);
			}
			
			// Alert data for the id is dropped from memory only if the database steps above
			// succeeded.
			AlertGroupManager.getSingletonInstance().deleteIPGFromMemory(grpID);
		}
		catch(Exception e)
		{
			nfLogger.severe("Error updating the delete state of group" + grpID);
			e.printStackTrace();
		}
		finally
		{
			// Runs even when the database update failed: id -1 with task "disableAll" empties the
			// table, and any other call removes the single id, which for -1 removes nothing.
			if(grpID.intValue() == -1 && task.equalsIgnoreCase("disableAll"))
			{
				grpHash.clear();
			}
			else
			{
				grpHash.remove(grpID);
			}
			
			// Only the non-between sessions are rebuilt here; between sessions are rebuilt inside
			// enableDisableBetweenGroups.
			refreshIpGroupApi(0);
			refreshIpGroupApi(1);
		}
	}
	
//Enabling or disabling a single group

 	public void enableDisableIPGroup(int gID, int state, String task)
	{
		// The enable path needs both state IP_GROUP_ENABLED and task "enable", and the disable
		// path both IP_GROUP_DISABLED and "disable"; any other pair only reaches the FlowLogger
		// call at the end.
		if (state == IP_GROUP_ENABLED && task.equalsIgnoreCase("enable"))
		{
			if (NetFlowUtil.betweenIPMap.containsKey(gID))
			{
				// A between group first has its GrpIPBetween row enabled and its parent entry
				// reloaded.
				enableDisableBetweenGroups(gID, state, task);
			}
			
			try
			{
				String IPGROUP = "IPGroups";
				UpdateQueryImpl updateQ = new UpdateQueryImpl(IPGROUP);
				
				Criteria crit = new Criteria(new Column(IPGROUP,"IP_GROUP_ID"), new Integer(gID), 
														0);
				updateQ.setCriteria(crit);
				updateQ.setUpdateColumn("IP_GROUP_STATE", new Integer(state));
				
				NetFlowPersistenceRemote.getPersistence().update(updateQ);
				
				// Only an ordinary group reloads its members here, through loadGroupInfo with its
				// id, followed by both non-between sessions.
				if(! NetFlowUtil.betweenIPMap.containsKey(gID))
				{
					loadGroupInfo(gID);
					refreshIpGroupApi(0);
					refreshIpGroupApi(1);
				}
				// The speed for the alert profiles is read back from IPGroups, which gives 1 if it
				// cannot be read.
				AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(gID, getIpGrpSpeedDB(gID), 
						11);
			}
			catch (Exception e)
			{
				System.out.println("from catch of enableDisableIPGroup"+ state);
			}
			
		}
		else if(state == IP_GROUP_DISABLED && task.equalsIgnoreCase("disable"))
		{
			// Disabling goes through deleteGroup with task "disable", which marks the group
			// disabled and removes it from the table.
			deleteGroup(gID, task);
			AlertGroupManager.getSingletonInstance().deleteIPGFromMemory(gID);
		}
		
		// The state change is logged for the id whatever branch ran.
		FlowLogger fl = new FlowLogger();
		fl.changeIPGrpState(new Integer(gID), task);
	}
	
	/**
	 * Enables every disabled group and between group at once. Memory is cleared and gID goes to
	 * loadGroupInfo and loadBetweenGroupInfo, so it must be -1 for every group to be loaded again.
	 * Only the normal sessions are rebuilt here.
	 */
	public void enableDisableAllIPGroup(int gID, int state, String task, Vector idList)
	{
		// Every row in IPGroups and in GrpIPBetween whose state is disabled is switched to the
		// given state; rows marked deleted are not touched.
		if(state == IP_GROUP_ENABLED && task.equalsIgnoreCase("enableAll"))
		{
			try
			{
				String IPGROUP = "IPGroups";
				UpdateQueryImpl updateQ = new UpdateQueryImpl(IPGROUP);
				
				Criteria crit = new Criteria(new Column(IPGROUP,"IP_GROUP_STATE"), new Integer(IP_GROUP_DISABLED), 
														0);
				updateQ.setCriteria(crit);
				updateQ.setUpdateColumn("IP_GROUP_STATE", new Integer(state));
				NetFlowPersistenceRemote.getPersistence().update(updateQ);
				
				IPGROUP = "GrpIPBetween";
				updateQ = new UpdateQueryImpl(IPGROUP);	
				
				crit = new Criteria( new Column(IPGROUP,"IP_GROUP_STATE"), new Integer(IP_GROUP_DISABLED),
													0);
				updateQ.setCriteria(crit);
				updateQ.setUpdateColumn("IP_GROUP_STATE", new Integer(state));
				
				NetFlowPersistenceRemote.getPersistence().update(updateQ);
				
				// The table is emptied and reloaded from the database, so with gID -1 every
				// enabled group comes back, and with any other id only the groups the two load
				// methods select.
				grpHash.clear();
				loadGroupInfo(gID);
				loadBetweenGroupInfo(gID);
				
				refreshIpGroupApi(0);
				refreshIpGroupApi(1);
			
				// Alert data is reloaded after the table is rebuilt.
				AlertGroupManager.getSingletonInstance().loadManagedIPGroups();
				AlertGroupManager.getSingletonInstance().loadIPGrpsinMem();
				
			}
			catch(Exception e)
			{
				System.out.println("from catch of enableDisableAllIPGroup" + state);
			}
		}
		else if (state == IP_GROUP_DISABLED && task.equalsIgnoreCase("disableAll"))
		{
			// With gID -1 and task "disableAll", deleteGroup disables every enabled group and
			// empties the table.
			deleteGroup(gID, task);
		}
		FlowLogger fl = new FlowLogger();
		// The whole id list is logged with the task.
		fl.changeIPGrpState(idList, task);
	}
	
	public NFIPRangeGroup getGroupObject(int groupID)
	{
		// Null when the id has no entry, such as a disabled, deleted or unknown group.
		return (NFIPRangeGroup)grpHash.get(new Integer(groupID));
	}

	private boolean isRefreshOn = true;
	
	public void refreshIpGroupApi(int ctgy)
	{
		refreshIpGroupApi(ctgy, false); 
	}
	
	/**
	 * IpGroupApi.getInstance supplies the shared API object, which builds the session for the
	 * given category and between flag.
	 */
	public void refreshIpGroupApi(int ctgy, boolean isBetween)
	{
		IpGroupApi ipGapi = IpGroupApi.getInstance();
		
		ipGapi.buildSession(ctgy, isBetween);
	}
	
//	building a session handler for the subapps...
	public void refreshsubAppApi()
	{
		// Sessions for categories 0 and 1 are built and stored in turn; the result is stored even
		// when buildSession returns null, which replaces any earlier session with null.
		SubAppApi sApi = SubAppApi.getInstance();
					
		IpGroupSession ipGses = sApi.buildSession(0);
		
		if(ipGses != null)
		{
			sApi.setSession(0, ipGses);
		}
		else
		{
			sApi.setSession(0, ipGses);
		}
		
		IpGroupSession ipGses1 = sApi.buildSession(1);
		

		if(ipGses1 != null)
		{
			sApi.setSession(1, ipGses1);
		}
		else
		{
			sApi.setSession(1, ipGses1);
		}
	}
	
	
	/**
	 * Creates a between group with three ids from IDGen: the parent, the from member and the to
	 * member, in that order in the returned array.
	 */
	public Object [] createBetweenGroup(String grpName, String grpDesc, long speed, ArrayList appID, 
														ArrayList interID, ArrayList dscpPoints, String[] ids)
	{
		String IPGroups = "IPGroups";
		String GRP_BTEWEEN = "GrpIPBetween";
				
		Object index = null;
		Object from_id, to_id;
		Object[] toRet = new Object[3];
		
		try
		{
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			Row gRecord = new Row(IPGroups);
			// With ids given, ids[0], ids[1] and ids[2] are parsed as parent, from and to ids; a
			// null id from getNewID goes into the rows as it is.
			if(ids == null)
			{
				index = getNewID();
				from_id = getNewID();
				to_id = getNewID();
			}
			else
			{
				index = getNewID(Integer.valueOf(ids[0]));
				from_id = getNewID(Integer.valueOf(ids[1]));
				to_id = getNewID(Integer.valueOf(ids[2]));
			}
			toRet[0] = index;
						
			gRecord.set(1, index);
			gRecord.set(2, grpName);
			gRecord.set(3, grpDesc);
			gRecord.set(4, new Long(speed));
			
			dataObject.addRow(gRecord);
			Row grpRecord = new Row(GRP_BTEWEEN);
			// GrpIPBetween columns: 1 parent id, 2 from id, 3 to id; the state column is not set
			// here.
			grpRecord.set(1, index);
			toRet[1] = from_id;
			toRet[2] = to_id;
			grpRecord.set(2, from_id);
			grpRecord.set(3, to_id);
			dataObject.addRow(grpRecord);
			
			// Each member's app, interface and DSCP rows are written and its group object stored
			// right away, before the parent rows below are added.
			insertGrpTables(from_id, appID, interID, dscpPoints);
			insertGrpTables(to_id, appID, interID, dscpPoints);
			
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			
			Vector vect = new Vector();
			vect.add(from_id);
			vect.add(to_id);
			// The vector order matters: index 0 is the from group and index 1 the to group, which
			// addIPBetweenAddress and addIPBetweenNetwork use to pick the first or second value.
			NetFlowUtil.betweenIPMap.put(index, vect);
			// The parent gets an empty group object; its addresses live on the two members.
			grpHash.put((Integer)index, new NFIPRangeGroup());
			
			AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles((Integer)index, speed, 11);
			
			// No session is rebuilt here; the between add methods rebuild them once addresses or
			// networks are stored.
			return toRet;
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			return null;
		}
	}
	
	public Object getNewID()
	{
		return getNewID(null);
	}
	
	/**
	 * Writes an IDGen row with the given id, or one from NetFlowUtil.getNewIPGroupID when null,
	 * and returns column 1 of the stored row; returns null on any failure.
	 */
	public Object getNewID(Integer idGenID)
	{
		try
		{
			String IDGEN = "IDGen";
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			Row idGenRecord = new Row(IDGEN);
			if(idGenID == null)
			{
				idGenID = NetFlowUtil.getInstance().getNewIPGroupID();
			}
			idGenRecord.set("UNQ_ID", idGenID);
			dataObject.addRow(idGenRecord);					
			
			DataObject dop = NetFlowPersistenceRemote.getPersistence().add(dataObject);
			return dop.getFirstRow(IDGEN).get(1);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Writes a member group's app, interface and DSCP rows in one add, with the same single "-99"
	 * no-device rule as addNewGroup, and stores a fresh group object that replaces any existing
	 * entry for the id.
	 */
	public void insertGrpTables(Object grpID, ArrayList appID, ArrayList interID, ArrayList dscpPoints)
	{
		String GRP_APP_TABLE = "GrpAppID";
		String GRP_INTERFACE_TABLE = "GrpInterfaceID";
		String GRP_DSCP_TABLE = "GrpDSCP";
		
		try
		{
			DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			NFIPRangeGroup grp = new NFIPRangeGroup();
			for (int k = 0; k < appID.size(); k++)
			{
				Integer apps = (Integer)appID.get(k);
				Row appRecord = new Row(GRP_APP_TABLE);
				appRecord.set(2, grpID);
				appRecord.set(3, apps);
				dataObject.addRow(appRecord);	
				grp.addAppIDToGrp(apps);
			}
			if(interID.size() == 1 && ((String)interID.get(0)).equals("-99"))
			{
				Integer intID = Integer.valueOf( (String)interID.get(0));
				
				Row noDev = new Row("No_Device_IPGroups");
				noDev.set("IP_GROUP_ID", grpID);
				dataObject.addRow(noDev);
				
				grp.addInterfaceIDToGrp(intID);
				
			}
			else
			{
			
				for (int k = 0; k < interID.size(); k++)
				{
					Integer intID = new Integer((String)interID.get(k));
					Row appRecord = new Row(GRP_INTERFACE_TABLE);
					appRecord.set(2, grpID);
					appRecord.set(3, intID);
					dataObject.addRow(appRecord);
					grp.addInterfaceIDToGrp(intID);
				}
			}
			
			for (int k = 0; k < dscpPoints.size(); k++)
			{
				Integer dscpPoint = (Integer)dscpPoints.get(k);
				Row dscpRecord = new Row(GRP_DSCP_TABLE);
				dscpRecord.set(2, grpID);
				dscpRecord.set(3, dscpPoint);
				dataObject.addRow(dscpRecord);	
				
				grp.addDscpPointToGrp(dscpPoint);
			}
			
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			// The id must be an Integer, as the cast shows; getNewID returns the value from column
			// 1 of the IDGen row.
			grpHash.put((Integer)grpID, grp);
			
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
//	 Stores the networks of the from/to groups of a between group and adds them to the in-memory groups
	public void addIPBetweenNetwork(Vector contentVect, Properties nwProps)
	{
		// For each network key and each member id, the first member (index 0) gets the key network
		// with vect[0] as mask, and the second (index 1) gets vect[2] as network and vect[3] as
		// mask; vect[1] is read as a status but not stored.
		String GRP_NETWORK = "GrpIPNetwork";
		if(nwProps != null && nwProps.size() > 0)
		{
			try
			{
				Enumeration e = nwProps.propertyNames();
				while(e.hasMoreElements())
				{
					String network = (String)e.nextElement();
					Vector vect = (Vector)nwProps.get(network);
					
					for(int i=0; i<contentVect.size(); i++)
					{
						NFIPRangeGroup grp = null;
						int grpID = ((Integer)contentVect.get(i)).intValue();
						if(grpHash.containsKey(grpID))
						{
							grp = (NFIPRangeGroup) grpHash.get(grpID);
						}
						else
						{
							grp = new NFIPRangeGroup();
						}
						String netMask = (String)vect.get(0);
						int stat = ((Integer)vect.get(1)).intValue();
						
						// The network variable is replaced for the second member, so the key is
						// used only for the first one in each pass.
						if(i == 1)
						{
							network = (String)vect.get(2);
							netMask = (String)vect.get(3);
						}
						long lNetmask = new Long(netMask).longValue();
						long lNet = new Long(network).longValue();
						
						long range[] = getNetworkRange(lNet, lNetmask);
						
						long start = range[0];
						long end = range[1];
						
						Criteria cri = new Criteria(new Column(GRP_NETWORK, "IP_GROUP_ID"), grpID, 0);
						DataObject dobj = DataAccess.get(GRP_NETWORK, cri);
											
						Iterator rows = dobj.getRows(GRP_NETWORK);
							
						// Each member group keeps at most one network row here: the first existing
						// row is overwritten, otherwise a new row is inserted with status 0.
						if(rows.hasNext())
						{
							Row row = (Row)rows.next();
							row.set(3, new Long(lNet));
							row.set(4, new Long(lNetmask));
							dobj.updateRow(row);
							DataAccess.update(dobj);
						}
						else
						{
							Row rangeRecord = new Row(GRP_NETWORK);
							rangeRecord.set(2, Integer.valueOf(grpID));
							rangeRecord.set(3, new Long(lNet));
							rangeRecord.set(4, new Long(lNetmask));
							rangeRecord.set(5, new Integer("0"));
							dobj.addRow(rangeRecord);
							DataAccess.add(dobj);
						}
						
						grp.addToGroup(start, end, lNetmask);
						grpHash.put(grpID, grp);
					}	
				}
				// Only the between session of category 0 is rebuilt, once after all networks are
				// stored.
				refreshIpGroupApi(0, true);
			}
			catch(Exception e)
			{
				nfLogger.severe("Exception while add/update of GrpRangeAddress Table");
				e.printStackTrace();
			}
		}
	}
	
	public void addIPBetweenAddress(Vector contentVect, LinkedList ipList)
	{
		String GRP_IP_ADDRESS = "GrpIPAddress";
		
		// Only the first element of the list is used; it is a Vector holding the from address at
		// index 0 and the to address at index 1, matched to the members by position.
		if(ipList != null && ipList.size() > 0)
		{
			Vector vector = (Vector)ipList.removeFirst();
			for(int i=0; i<contentVect.size(); i++)
			{
				int grpID = ((Integer)contentVect.get(i)).intValue();
				NFIPRangeGroup grp = null;
				if(grpHash.containsKey(grpID))
				{
					grp = (NFIPRangeGroup) grpHash.get(grpID);
				}
				else
				{
					grp = new NFIPRangeGroup();
				}
				try
				{
					DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
					// The address is a Long taken at the same index as the member id, so
					// contentVect and the address vector must line up.
					Long ip = (Long)vector.get(i);
					
					Criteria cri = new Criteria(new Column(GRP_IP_ADDRESS, "IP_GROUP_ID"), grpID, 0);
					DataObject dobj = DataAccess.get(GRP_IP_ADDRESS, cri);
										
					Iterator rows = dobj.getRows(GRP_IP_ADDRESS);
						
					// As with networks, the first existing address row of the member is
					// overwritten, otherwise a row with status 0 is inserted; failures are caught
					// per member, so the other member is still processed.
					if(rows.hasNext())
					{
						Row row = (Row)rows.next();
						row.set(3, ip);
						dobj.updateRow(row);
						DataAccess.update(dobj);
					}
					else
					{
						Row ipRecord = new Row(GRP_IP_ADDRESS);
						ipRecord.set(2, Integer.valueOf(grpID));
						ipRecord.set(3, ip);
						ipRecord.set(4, new Integer("0"));
						dobj.addRow(ipRecord);
						DataAccess.add(dobj);
					}
					
					grp.addToGroup(ip, ip, 0);
					grpHash.put(grpID, grp);
				}
				catch(Exception e)
				{
					nfLogger.severe("Exception while add/update of GrpIPAddress Table");
					e.printStackTrace();
				}	
			}
			// Only the between session of category 0 is rebuilt, after both members.
			refreshIpGroupApi(0, true);
		}
	}
	
	public void addIPV6BetweenNetwork(Vector contentVect, Properties nwProps)
	{
		String GRP_NETWORK = "GrpIPV6Network";
		if(nwProps != null && nwProps.size() > 0)
		{
			try
			{
				Enumeration e = nwProps.propertyNames();
				while(e.hasMoreElements())
				{
					String network = (String)e.nextElement();
					
					Vector vect = (Vector)nwProps.get(network);
					
					for(int i=0; i<contentVect.size(); i++)
					{
						NFIPRangeGroup grp = null;
						int grpID = ((Integer)contentVect.get(i)).intValue();
						if(grpHash.containsKey(grpID))
						{
							grp = (NFIPRangeGroup) grpHash.get(grpID);
						}
						else
						{
							grp = new NFIPRangeGroup();
						}
						String netMask = (String)vect.get(0);
						int stat = ((Integer)vect.get(1)).intValue();
						
						// Same from/to layout as addIPBetweenNetwork, with IPv6 network strings
						// and prefix strings at indexes 0, 2 and 3.
						if(i == 1)
						{
							network = (String)vect.get(2);
							netMask = (String)vect.get(3);
						}
										
						
						String range[] = IPRangeServer.getMinMaxIPV6(network,IPRangeServer.getMaskIpv6(Integer.parseInt(netMask)));
						
						String start = range[0];
						String end = range[1];
						
						Criteria cri = new Criteria(new Column(GRP_NETWORK, "IP_GROUP_ID"), grpID, 0);
						DataObject dobj = DataAccess.get(GRP_NETWORK, cri);
											
						Iterator rows = dobj.getRows(GRP_NETWORK);
							
						if(rows.hasNext())
						{
							Row row = (Row)rows.next();
							row.set(3, network);
							row.set(4, netMask);
							dobj.updateRow(row);
							DataAccess.update(dobj);
						}
						else
						{
							Row rangeRecord = new Row(GRP_NETWORK);
							rangeRecord.set(2, Integer.valueOf(grpID));
							rangeRecord.set(3, network);
							rangeRecord.set(4, netMask);
							rangeRecord.set(5, new Integer("0"));
							dobj.addRow(rangeRecord);
							DataAccess.add(dobj);
						}
						
						// The prefix string is stored in the row while memory gets the expanded
						// first and last address with the mask from IPRangeServer.getMaskIpv6.
						grp.addToIPv6Group(start, end,IPRangeServer.getMaskIpv6(Integer.parseInt(netMask)));
						grpHash.put(grpID, grp);
					}	
				}
				refreshIpGroupApi(1, true);
			}
			catch(Exception e)
			{
				nfLogger.severe("Exception while add/update of GrpRangeAddress Table");
				e.printStackTrace();
			}
		}
	}
	
	public void addIPV6BetweenAddress(Vector contentVect, LinkedList ipList)
	{
		String GRP_IP_ADDRESS = "GrpIPV6Address";
		
		// Same single-element layout as addIPBetweenAddress, with IPv6 address strings at index 0
		// for the from member and 1 for the to member.
		if(ipList != null && ipList.size() > 0)
		{
			Vector vector = (Vector)ipList.removeFirst();
			for(int i=0; i<contentVect.size(); i++)
			{
				int grpID = ((Integer)contentVect.get(i)).intValue();
				NFIPRangeGroup grp = null;
				if(grpHash.containsKey(grpID))
				{
					grp = (NFIPRangeGroup) grpHash.get(grpID);
				}
				else
				{
					grp = new NFIPRangeGroup();
				}
				try
				{
					DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
					
					String ip = (String)vector.get(i);
					
					Criteria cri = new Criteria(new Column(GRP_IP_ADDRESS, "IP_GROUP_ID"), grpID, 0);
					DataObject dobj = DataAccess.get(GRP_IP_ADDRESS, cri);
										
					Iterator rows = dobj.getRows(GRP_IP_ADDRESS);
						
					if(rows.hasNext())
					{
						Row row = (Row)rows.next();
						row.set(3, ip);
						dobj.updateRow(row);
						DataAccess.update(dobj);
					}
					else
					{
						Row ipRecord = new Row(GRP_IP_ADDRESS);
						ipRecord.set(2, Integer.valueOf(grpID));
						ipRecord.set(3, ip);
						ipRecord.set(4, new Integer("0"));
						dobj.addRow(ipRecord);
						DataAccess.add(dobj);
					}
					
					grp.addToIPv6Group(ip, ip, "");
					grpHash.put(grpID, grp);
				}
				catch(Exception e)
				{
					nfLogger.severe("Exception while add/update of GrpIPAddress Table");
					e.printStackTrace();
				}	
			}
			refreshIpGroupApi(1, true);
		}
	}
	
	public void modifyBetweenGroup(int ipgID, ArrayList appID, ArrayList interID, String updateMem, int state, ArrayList dscpPoints)
	{
		try
		{
			// For each of the two members: clear its IP members, delete and rewrite its app,
			// interface, DSCP and no-device rows, and put it back in the table only when updateMem
			// is "true"; an exception stops the remaining member.
			Vector vect = (Vector)NetFlowUtil.betweenIPMap.get(ipgID);
			for(int i=0; i<vect.size(); i++)
			{
				int grp_id = ((Integer)vect.get(i)).intValue();
				NFIPRangeGroup grp = null;
				if(grpHash.containsKey(new Integer(grp_id)))
				{
					grp = (NFIPRangeGroup) grpHash.get(new Integer(grp_id));
				}
				else
				{
					grp = new NFIPRangeGroup();
				}
				// Clearing the addresses here means they reappear in memory only through the
				// between address and network methods or a reload.
				grp.removeIPsFromGroup();
			
				DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
				Criteria criteria = new Criteria(new Column("GrpAppID","IP_GROUP_ID"), new Integer(grp_id), 
													0);
				Criteria criteria1 = new Criteria(new Column("GrpInterfaceID","IP_GROUP_ID"), new Integer(grp_id), 
														0);
				
				Criteria criteria2 = new Criteria(new Column("GrpDSCP","IP_GROUP_ID"), new Integer(grp_id), 
						0);
				Criteria criteria3 = new Criteria(new Column("No_Device_IPGroups","IP_GROUP_ID"), new Integer(grp_id), 
						0);

				DataAccess.delete(criteria);
				DataAccess.delete(criteria1);
				DataAccess.delete(criteria2);
				DataAccess.delete(criteria3);
				
				// The member is removed before rewriting, so with updateMem other than "true" it
				// stays out of memory.
				if(grpHash.containsKey(new Integer(grp_id)))
				{
					grpHash.remove(new Integer(grp_id));
				}
		
				grp.removeApps();
				grp.removeInterfaces();
				grp.removeDscpPoints();
				for (int k = 0; k < appID.size(); k++)
				{
					Integer apps = (Integer)appID.get(k);
					Row appRecord = new Row("GrpAppID");
					appRecord.set(2, new Integer(grp_id));
					appRecord.set(3, apps);
					dataObject.addRow(appRecord);
					
					grp.addAppIDToGrp(apps);
				}
				
				
				if(interID.size() == 1 && ((String)interID.get(0)).equals("-99"))
				{
					Integer intID = new Integer((String)interID.get(0));
					
					Row noDev = new Row("No_Device_IPGroups");
					noDev.set("IP_GROUP_ID", Integer.valueOf(grp_id));
					dataObject.addRow(noDev);
					
					grp.addInterfaceIDToGrp(intID);
				}
				else{
					for (int k = 0; k < interID.size(); k++)
					{
						Integer apps = new Integer((String)interID.get(k));
						Row appRecord = new Row("GrpInterfaceID");
						appRecord.set(2, new Integer(grp_id));
						appRecord.set(3, apps);
						dataObject.addRow(appRecord);
						
						grp.addInterfaceIDToGrp(apps);
					}
				}
				
				for (int k = 0; k < dscpPoints.size(); k++)
				{
					Integer dscpPoint = (Integer)dscpPoints.get(k);
					Row dscpRecord = new Row("GrpDSCP");
					dscpRecord.set(2, new Integer(grp_id));
					dscpRecord.set(3, dscpPoint);
					dataObject.addRow(dscpRecord);
					
					grp.addDscpPointToGrp(dscpPoint);
				}	
	
				NetFlowPersistenceRemote.getPersistence().add(dataObject);
			
				if(updateMem.equalsIgnoreCase("true"))
				{
					grpHash.put(new Integer(grp_id), grp);
				}
			}
			// Both between sessions are rebuilt once after both members are done.
			refreshIpGroupApi(0, true);
			refreshIpGroupApi(1, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void modifyBewteenIPAddressGroup(int ipgID, LinkedList ipList)
	{
			// Deletes every GrpIPAddress row of both members, so the call to addIPBetweenAddress
			// finds no rows and inserts fresh ones with status 0.
			Vector vect = (Vector)NetFlowUtil.betweenIPMap.get(ipgID);
			for(int i=0; i<vect.size(); i++)
			{
				int grp_id = ((Integer)vect.get(i)).intValue();
				try
				{
					Criteria criteria = new Criteria(new Column("GrpIPAddress","IP_GROUP_ID"), new Integer(grp_id), 
							0);
					DataAccess.delete(criteria);
				}
				catch (Exception ee)
				{
					ee.printStackTrace();
				}
			}
			this.addIPBetweenAddress(vect, ipList);
	}
	
	public void modifyBetweenIPNetworkGroup(int ipgID, Properties nwProps)
	{
			// Same delete-then-add flow for GrpIPNetwork rows of both members, ending in
			// addIPBetweenNetwork.
			Vector vect = (Vector)NetFlowUtil.betweenIPMap.get(ipgID);
			for(int i=0; i<vect.size(); i++)
			{
				int grp_id = ((Integer)vect.get(i)).intValue();
				try
				{
					Criteria criteria = new Criteria(new Column("GrpIPNetwork","IP_GROUP_ID"), new Integer(grp_id), 
															0);
					
					DataAccess.delete(criteria);
				}
				catch (Exception ee)
				{
					ee.printStackTrace();
				}
			}
			this.addIPBetweenNetwork(vect, nwProps);
	}
		
	public void modifyBetweenIPV6AddressGroup(int ipgID, LinkedList ipv6List)
	{
			// Same delete-then-add flow for GrpIPV6Address rows of both members, ending in
			// addIPV6BetweenAddress.
			Vector vect = (Vector)NetFlowUtil.betweenIPMap.get(ipgID);
			for(int i=0; i<vect.size(); i++)
			{
				int grp_id = ((Integer)vect.get(i)).intValue();
				try
				{
					Criteria criteria = new Criteria(new Column("GrpIPV6Address","IP_GROUP_ID"), new Integer(grp_id), 
							0);
					DataAccess.delete(criteria);
				}
				catch (Exception ee)
				{
					ee.printStackTrace();
				}
			}
			this.addIPV6BetweenAddress(vect, ipv6List);
	}
	
	public void modifyBetweenIPV6NetworkGroup(int ipgID, Properties nwProps)
	{
		
			// Same delete-then-add flow for GrpIPV6Network rows of both members, ending in
			// addIPV6BetweenNetwork.
			Vector vect = (Vector)NetFlowUtil.betweenIPMap.get(ipgID);
			for(int i=0; i<vect.size(); i++)
			{
				int grp_id = ((Integer)vect.get(i)).intValue();
				try
				{
				
					Criteria criteria = new Criteria(new Column("GrpIPV6Network","IP_GROUP_ID"), new Integer(grp_id), 
															0);
					
					DataAccess.delete(criteria);
				}
				catch (Exception ee)
				{
					ee.printStackTrace();
				}
			}
			this.addIPV6BetweenNetwork(vect, nwProps);
	}
		
	public void enableDisableBetweenGroups(int gID, int state, String task)
	{
		String IPGROUP = "GrpIPBetween";
		// Null when gID has no map entry, such as -1; it is read only in the branch for a specific
		// id.
		Vector ipVect = (Vector) NetFlowUtil.betweenIPMap.get(gID);
		
		// Task "enable" sets the given state on the GrpIPBetween row and reloads the parent entry;
		// a failed update is printed and the reload still runs.
		if(task != null && task.equalsIgnoreCase("enable"))
		{
			try
			{
				UpdateQueryImpl updateQ = new UpdateQueryImpl(IPGROUP);
				Criteria crit = new Criteria(new Column("GrpIPBetween","IP_GROUP_ID"), 
						new Integer(gID), 0);
				updateQ.setCriteria(crit);
				updateQ.setUpdateColumn("IP_GROUP_STATE", new Integer(state));
				
				NetFlowPersistenceRemote.getPersistence().update(updateQ);
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
			
			loadBetweenGroupInfo(gID);
		}
		else
		{
			try
			{				
				// For a specific id the task "delete" or "disable" chooses the stored state, and
				// any other task keeps the state passed in.
				if(gID != -1)
				{
					if(task.equalsIgnoreCase("delete"))
					{
						state = IP_GROUP_DELETED;
					}
					else if(task.equalsIgnoreCase("disable"))
					{
						state = IP_GROUP_DISABLED;
					}
					
					UpdateQueryImpl updateQ = new UpdateQueryImpl(IPGROUP);
					Criteria crit = new Criteria(new Column("GrpIPBetween","IP_GROUP_ID"), new Integer(gID), 0);
					updateQ.setCriteria(crit);
					updateQ.setUpdateColumn("IP_GROUP_STATE", new Integer(state));
					NetFlowPersistenceRemote.getPersistence().update(updateQ);
					
					// The two member ids are removed from the table; the parent entry stays.
					for(int i = 0; i < ipVect.size(); i++)
					{
						int grp_id = ((Integer)ipVect.get(i)).intValue();
						if(grp_id == -1 && task.equalsIgnoreCase("disableAll"))
						{
							grpHash.clear();
						}
						else
						{
							grpHash.remove(Integer.valueOf(grp_id));
						}					
					}
				}
				else // gID == -1
				{
					// With gID -1 every enabled between row is disabled and the whole table is
					// emptied, ordinary groups included.
					UpdateQueryImpl updateQ = new UpdateQueryImpl(IPGROUP);
					Criteria criteria = new Criteria(new Column(IPGROUP,"IP_GROUP_STATE"), new Integer(IP_GROUP_ENABLED), 
															0);
					updateQ.setCriteria(criteria);
					updateQ.setUpdateColumn("IP_GROUP_STATE", new Integer(IP_GROUP_DISABLED));
					NetFlowPersistenceRemote.getPersistence().update(updateQ);
					grpHash.clear();
				}
				AlertGroupManager.getSingletonInstance().deleteIPGFromMemory(gID);
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		
		// Both between sessions are rebuilt on every path, including after a caught failure.
		refreshIpGroupApi(0, true);
		refreshIpGroupApi(1, true);
	}
	
	public void loadBetweenGroupInfo(int ipgrID)
	{
		// Reads enabled GrpIPBetween rows, optionally for one parent id, and makes sure each
		// parent id has a table entry; member groups are loaded by loadGroupInfo because their
		// rows live in the ordinary member tables.
		String table = "GrpIPBetween";
		SelectQueryImpl selectIPGrps = new SelectQueryImpl(new Table(table));
		selectIPGrps.addSelectColumn(new Column(table, "*"));
		
		Criteria criteria = new Criteria( new Column(table, "IP_GROUP_STATE"), new Integer(IP_GROUP_ENABLED), 0);
		
		if(ipgrID != -1)
		{
			criteria.and(new Column(table, "IP_GROUP_ID"), new Integer(ipgrID), 0);
		}
		selectIPGrps.setCriteria(criteria);

		try
		{
		DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectIPGrps);
		
		Iterator iter = queryDataObj.getRows(table);
		
		while(iter.hasNext())
		{
			Row netflow_ipGrp = (Row)iter.next();
			
			Integer grpID = (Integer) netflow_ipGrp.get(1);
			
			// An existing entry is left as it is, so calling this after loadGroupInfo does not
			// replace any loaded group.
			if(grpHash.containsKey(grpID))
			{
				NFIPRangeGroup ipg = (NFIPRangeGroup) grpHash.get(grpID);
			}
			else
			{
				NFIPRangeGroup ipg = new NFIPRangeGroup();
				grpHash.put(grpID, ipg);
			}
		}
		}
		catch (Exception e)
		{
			nfLogger.severe("Error retrieving Between Group Details");
			e.printStackTrace();		
		}
	}
}
