/*
 * Process-wide cache of flow interfaces read from NetFlow_Interface joined to NetFlow_Router,
 * keyed by interface ID and by a display name made of the router name followed by the link name in
 * parentheses. Lookups by ID or name check memory first; on a miss they run selectConf for just
 * that interface, whose rows go through add, and then check memory again. intfMap and nameIdMap
 * are created together by the first add and nulled together by clear, so a size() of zero guards
 * every access to them.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class FlowInterfaceCatalog implements Catalog {
	
	private static FlowInterfaceCatalog intfCatalogOne = null;
	
	static {
		
		intfCatalogOne = new FlowInterfaceCatalog();
	}

	/**
	 * Interface ID to FlowInterface in ascending ID order; null while the catalog is empty.
	 */
	private TreeMap intfMap = null;

	/**
	 * Display name to interface ID, kept in step with intfMap by add and remove.
	 */
	private HashMap nameIdMap = null;

	private FlowInterfaceCatalog() {
	
	}
	
	public static FlowInterfaceCatalog getInstance() {

		return intfCatalogOne;
	}
	
	/* Catalog related methods */
	
	public int size() {
		
		return (intfMap == null ? 0 : intfMap.size());
	}
	
	public Integer getId(String name) {
		
		if (name == null)
			return null;

		Integer intfid = (size() == 0 ? null : (Integer) nameIdMap.get(name));
		if (intfid != null)
			return intfid;

		/** Try to get from DB */

    String intfname = null;
    try {
      // Takes the text between the last '(' and the last ')', e.g. "Core1 (eth0)" gives "eth0"; a
      // name without both brackets makes substring throw, and the lookup returns null.
      intfname = name.substring(name.lastIndexOf("(") + 1, name.lastIndexOf(")"));
    }catch(Exception siex) {
      siex.printStackTrace();
      return null;
    }
		// Loads every interface with that link name on any router; the full display name then
		// picks the match from the cache.
		selectConf(intfname);

		/** Finally (or on failure), check again for interface ID */
		
		return(size() == 0 ? null : (Integer) nameIdMap.get(name));
	}
	
	public String getName(Integer id) {
		
		FlowInterface f = get(id);
		return (f == null ? null : f.getName());
	}
	
	public Integer[] getIdList() {
		
		if (size() == 0)
			return null;

		// TreeMap keys come out in ascending ID order.
		Object[] keys = intfMap.keySet().toArray();
		Integer[] idList = new Integer[keys.length];
		System.arraycopy(keys, 0, idList, 0, keys.length);
		return idList;
	}
	
	public String[] getNameList() {

		if (size() == 0)
			return null;

		Object[] keys = nameIdMap.keySet().toArray();
		String[] nameList = new String[keys.length];
		System.arraycopy(keys, 0, nameList, 0, keys.length);
		return nameList;
	}
	
	public FlowInterface[] getList() {
		
		if (size() == 0)
			return null;

		Object[] values = intfMap.values().toArray();
		FlowInterface[] intfList = new FlowInterface[values.length];
		System.arraycopy(values, 0, intfList, 0, values.length);
	
		return intfList;
	}
	
	public FlowInterface get(Integer id) {

		if (id == null)
			return null;
		
		// A miss here queries by INTERFACE_ID, with the int autoboxed back to an Integer for
		// selectConf.
		FlowInterface intf = (size() == 0 ? null : (FlowInterface) intfMap.get(id));
		if (intf != null)
			return intf;

		/** Try to get from DB */

		selectConf(id.intValue());
		
		/** Finally (or on failure), check again for interface ID */

		return (size() == 0 ? null : (FlowInterface) intfMap.get(id));
	}

	public FlowInterface get(String name) {

		if (name == null)
			return null;

		// Same cache-then-database path as getId, but returns the interface instead of its ID.
		Integer intfid = (size() == 0 ? null : (Integer) nameIdMap.get(name));
		if (intfid != null)
			return (FlowInterface) intfMap.get(intfid);

		/** Try to return from DB */

    String intfname = null;
    try {
      intfname = name.substring(name.lastIndexOf("(") + 1, name.lastIndexOf(")"));
    }catch(Exception siex) {
      siex.printStackTrace();
      return null;
    }
		selectConf(intfname);

		/** Finally (or on failure), check again for interface ID */
		
		intfid = (size() == 0 ? null : (Integer) nameIdMap.get(name));
		return (intfid == null ? null : (FlowInterface) intfMap.get(intfid));
	}
	
	public void add(FlowInterface intf) {

		if (!FlowInterface.isValid(intf))
			return;

		// The first entry creates both maps; otherwise an earlier entry with this ID loses its
		// name mapping, but only if that name still points to this ID, so a name now used by
		// another interface keeps its mapping.
		if (size() == 0) {
			
			intfMap = new TreeMap();
			nameIdMap = new HashMap();
		} else {
			
			FlowInterface prevI = (FlowInterface) intfMap.get(intf.getId());
			if (prevI != null && intf.getId().equals(nameIdMap.get(prevI.getName()))) 
				nameIdMap.remove(prevI.getName());
		}
		intfMap.put(intf.getId(), intf);
		nameIdMap.put(intf.getName(), intf.getId());
	}

	public void remove(Integer id) {
		
		if (id == null || size() == 0)
			return;
		
		FlowInterface prevI = (FlowInterface) intfMap.remove(id);
		if (prevI != null && id.equals(nameIdMap.get(prevI.getName()))) 
			nameIdMap.remove(prevI.getName());
		// Removing the last entry nulls both maps, putting the catalog back in its uninitialised
		// state.
		if (size() == 0)
			clear();
	}
	
	public void clear() {
	
		intfMap = null;
		nameIdMap = null;
	}
	
	public boolean isInit() {
		
		return (size() != 0);
	}

	public void reinit() {

		clear();
		// A null argument sets no criteria, so every interface row is loaded.
		selectConf(null);
	}						

	public void selectConf(Object value) {
	
		SelectQuery sqry = new SelectQueryImpl(new Table("NetFlow_Interface"));
		sqry.addSelectColumn(new Column(null, "*"));
		String[] pivot = { "ROUTER_ID" };
		// The join on ROUTER_ID puts the router rows into the same DataObject, where each
		// interface later finds its router's display name.
		sqry.addJoin(new Join("NetFlow_Interface", "NetFlow_Router",
									pivot, pivot, 1));

		// An Integer filters on INTERFACE_ID and a String on LINK_NAME; any other type loads all
		// rows, as null does.
		if (value != null) {
			
			if (value instanceof Integer) {
					sqry.setCriteria(new Criteria(new Column("NetFlow_Interface",
																	"INTERFACE_ID"), (Integer) value, 0));
			} else if (value instanceof String) {
					sqry.setCriteria(new Criteria(new Column("NetFlow_Interface", 
																	"LINK_NAME"), (String) value, 0));;	
			}
		}
		
		try {
			
			DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
			Iterator i = sqrydo.getRows("NetFlow_Interface");
			int cnt = 0;
			
			while(i.hasNext()) {
				
				FlowInterface intf = new FlowInterface();
				Row row = (Row) i.next();

				if (row != null) {
					
					Integer id = (Integer) row.get("INTERFACE_ID");
					Integer rid = (Integer) row.get("ROUTER_ID");
					Integer index = (Integer) row.get("INTERFACE_INDEX");
					String intfname = (String) row.get("LINK_NAME");
					
					if (id != null) {
						
						intf.setId(id);
						intf.setRouterId(rid);
						intf.setIndex(index);

						Iterator j = null;
            // The router row is picked from the joined result; if none matches, the name stays
            // null and add rejects the interface.
            j = sqrydo.getRows("NetFlow_Router", new Criteria(new Column("NetFlow_Router", "ROUTER_ID"), rid, 0));
            if(j.hasNext()) {
			    	  Row subrow = (Row) j.next(); 
			    	  String routername = (String) subrow.get("ROUTER_DISPLAYNAME");
						  intf.setName(routername + " (" + intfname + ")");
						}
						
						// getInstance() is this same singleton, so the results land in the shared
						// maps.
						getInstance().add(intf);
					}
				}
				cnt ++;
			}
		} catch (Exception ex) {
		
			// Errors are printed and swallowed; interfaces added before the failure stay cached.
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
																"FlowInterfaceCatalog_TestLog.xml");
			// Append mode creates the file if it is absent, and the length check below writes
			// content only while the file is empty, so later calls leave the first dump as it was.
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
		
		if (size() == 0)
			return null;

		FlowInterface[] intfList = getList();
		if (intfList == null || intfList.length == 0)
			return null;

		StringBuffer content = new StringBuffer();
		content.append("<FlowInterfaceCatalog>" + "\r\n");
		for (int i = 0; i < intfList.length; i++) {
			
			content.append("   " + intfList[i].toString() + "\r\n");
		}
		content.append("</FlowInterfaceCatalog>");

		return content.toString();
	}
}
