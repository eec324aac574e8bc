/*
 * Process-wide cache of routers from the NetFlow_Router table, indexed by router ID and by
 * address, with IPv4 addresses kept as longs and IPv6 addresses as Ipv6 keys. Lookups by address
 * check memory, run selectConf filtered on ROUTER_IP on a miss, then check again, while lookups by
 * ID use memory only. The three maps are created together by the first add and nulled together by
 * clear, so every accessor tests size() before touching them.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.TreeMap;

public class FlowRouterCatalog implements Catalog {
	
	private static FlowRouterCatalog routerCatalogOne = null;
	
	static {
		
		routerCatalogOne = new FlowRouterCatalog();
	}

	/**
	 * Router ID to FlowRouter in ascending ID order; null while the catalog is empty.
	 */
	private TreeMap routerMap = null;

	/**
	 * IPv4 address as a long to router ID.
	 */
	private TreeMap ripIdMap = null;
	
	/**
	 * Ipv6 address to router ID; as TreeMap keys, Ipv6 values must be comparable with each other.
	 */
	private TreeMap ripv6IdMap = null;

	private FlowRouterCatalog() {
	
	}
	
	public static FlowRouterCatalog getInstance() {

		return routerCatalogOne;
	}
	
	/* Catalog related methods */
	
	public int size() {
		
		return (routerMap == null ? 0 : routerMap.size());
	}
	
	public Integer getId(Long ip) {
		
		// Memory only, so an address not yet loaded gives null rather than a database query.
		return (size() == 0 ? null : (Integer) ripIdMap.get(ip));
	}
	
	public Integer getId(com.adventnet.nba.dstruct.Ipv6 ipv6) {
	
		return (size() == 0 ? null : (Integer) ripv6IdMap.get(ipv6));
	}
		
	public String getName(Integer id) {
		
		FlowRouter r = get(id);
		return (r == null ? null : r.getName());
	}
	
	public Integer[] getIdList() {

		if (size() == 0)
			return null;

		Object[] keys = routerMap.keySet().toArray();
		Integer[] idList = new Integer[keys.length];
		System.arraycopy(keys, 0, idList, 0, keys.length);
		return idList;
	}
	
	public Long[] getIpList() {

		if (size() == 0)
			return null;

		Object[] keys = ripIdMap.keySet().toArray();
		Long[] ripList = new Long[keys.length];
		System.arraycopy(keys, 0, ripList, 0, keys.length);
		return ripList;
	}
	
	public com.adventnet.nba.dstruct.Ipv6[] getIpv6List() {
		
		if (size() == 0)
			return null;

		Object[] keys = ripv6IdMap.keySet().toArray();
		com.adventnet.nba.dstruct.Ipv6[] ripList = new com.adventnet.nba.dstruct.Ipv6[keys.length];
		System.arraycopy(keys, 0, ripList, 0, keys.length);
		return ripList;
	}
		
	public FlowRouter[] getList() {
		
		if (size() == 0)
			return null;

		Object[] values = routerMap.values().toArray();
		FlowRouter[] routerList = new FlowRouter[values.length];
		System.arraycopy(values, 0, routerList, 0, values.length);
	
		return routerList;
	}
	
	/**
	 * No database fallback: an ID not loaded by reinit or by an earlier address lookup gives null.
	 */
	public FlowRouter get(Integer id) {

		return (size() == 0 ? null : (FlowRouter) routerMap.get(id));
	}
	
	public FlowRouter get(Long ip) {

		if (ip == null)
			return null;
		
		// On a miss the long is turned back into an address string with NbaUtil.toAddr, because
		// selectConf matches ROUTER_IP as text.
		Integer routerid = (size() == 0 ? null : (Integer) ripIdMap.get(ip));
		if (routerid != null)
			return (FlowRouter) routerMap.get(routerid);

		/** Try to get from DB */

		selectConf(NbaUtil.toAddr(ip));
		
		/** Finally (or on failure), check for router definitions */

		routerid = (size() == 0 ? null : (Integer) ripIdMap.get(ip));
		return (routerid == null ? null : (FlowRouter) routerMap.get(routerid));
	}	
	
	public FlowRouter get(com.adventnet.nba.dstruct.Ipv6 ipv6) {
	
		if (ipv6 == null)
			return null;
		
		// On a miss the query uses the Ipv6 value's string form from getValue.
		Integer routerid  = (size() == 0 ? null : (Integer) ripv6IdMap.get(ipv6));
		if (routerid != null)
			return (FlowRouter) routerMap.get(routerid);

		/** Try to get from DB */

		selectConf(ipv6.getValue());

		/** Finally (or on failure), check for router definitions */

		routerid = (size() == 0 ? null : (Integer) ripv6IdMap.get(ipv6));
		return (routerid == null ? null : (FlowRouter) routerMap.get(routerid));
	}	
	
	public void add(FlowRouter router) {

		if (!FlowRouter.isValid(router))
			return;

		// The first entry creates all three maps, and a router is indexed only under the addresses
		// it has set.
		if (size() == 0) {
			
			routerMap = new TreeMap();
			ripIdMap = new TreeMap();
			ripv6IdMap = new TreeMap();
		}
		routerMap.put(router.getId(), router);
		if (router.getIp() != null)
			ripIdMap.put(router.getIp(), router.getId());
		if (router.getIpv6() != null)
			ripv6IdMap.put(router.getIpv6(), router.getId());
	}

	public void remove(Integer id) {
		
		if (id == null || size() == 0)
			return;
		
		// Address keys are removed only for the router actually removed, and an emptied catalog
		// goes back to null maps.
		FlowRouter prevR = (FlowRouter) routerMap.remove(id);
		if (prevR != null) {
			
			if (prevR.getIp() != null)
				ripIdMap.remove(prevR.getIp());
			if (prevR.getIpv6() != null)
				ripv6IdMap.remove(prevR.getIpv6());
		}
		if (size() == 0)
			clear();
	}

	public void clear() {
	
		routerMap = null;
		ripIdMap = null;
		ripv6IdMap = null;
	}
	
	public boolean isInit() {
		
		return (size() != 0);
	}

	public void reinit() {

		clear();
		// A null key sets no criteria, so every router row is reloaded.
		selectConf(null);
	}

	public void selectConf(String key) {

		SelectQuery sqry = new SelectQueryImpl(new Table("NetFlow_Router"));
		sqry.addSelectColumn(new Column(null, "*"));
		
		// A key filters on ROUTER_IP, so an address lookup loads only routers stored with that
		// exact address string.
		if (key != null)
			sqry.setCriteria(new Criteria(new Column("NetFlow_Router", "ROUTER_IP"), 
																key, 0));
		
		try {

			DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
			Iterator i = sqrydo.getRows("NetFlow_Router");
			int cnt = 0;
			
			while(i.hasNext()) {

				FlowRouter router = new FlowRouter();
				Row row = (Row) i.next();

				if (row != null) {

					Integer id = (Integer) row.get("ROUTER_ID");
					String rip = (String) row.get("ROUTER_IP");
					String rname = (String) row.get("ROUTER_DISPLAYNAME");

					if (id != null) {

						router.setId(id);
						// A colon marks an IPv6 address; anything else is parsed as IPv4 into a
						// long. A null ROUTER_IP leaves both addresses unset.
						if (rip != null && (rip.indexOf(":") != -1))
							router.setIpv6(new Ipv6(rip));
						else if (rip != null)
							router.setIp(new Long(NbaUtil.tolong(rip)));
						
						router.setName(rname + "(" + rip + ")");
						// add also rejects a row whose ID is not positive; rows with a null ID
						// were already skipped above.
						add(router);
					}
				}
				cnt ++;
			}	
		} catch (Exception ex) {
		
			// Errors are printed and swallowed; routers added before the failure stay cached.
			ex.printStackTrace();
		}
	}
	
	public void toTestLog() {
		
		String content = toString();
		if (content == null || content.trim().equals(""))
			return;

		try {
								
			File f = new File(System.getProperty("server.home") + File.separator + 
																"NBA" + File.separator + "logs" + File.separator + 
																"FlowRouterCatalog_TestLog.xml");
			// Append mode creates the file if it is needed, and content is written only while the
			// file is empty, so later calls leave the first dump untouched.
			FileWriter fwriter = new FileWriter(f, true);
			BufferedWriter bwriter = new BufferedWriter(fwriter);
			try {
				if (f.length() == 0) {
										
					bwriter.write(content);
					bwriter.flush();
				}
			} finally {
				bwriter.close();
			}
		} catch (Exception ioex) {
		
			ioex.printStackTrace();
		}
	}
			
	public String toString() {
		
		// Null when empty, which toTestLog treats as nothing to log.
		if (size() == 0)
			return null;

		FlowRouter[] routerlist = getList();
		if (routerlist == null || routerlist.length == 0)
			return null;

		StringBuffer content = new StringBuffer();
		content.append("<FlowRouterCatalog>" + "\r\n");
		for (int i = 0; i < routerlist.length; i++) {
			
			content.append("   " + routerlist[i].toString() + "\r\n");
		}
		content.append("</FlowRouterCatalog>");

		return content.toString();
	}	
}
