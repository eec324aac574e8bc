package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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

/**
 * IcmpPort Database Catalog to maintain IcmpPort details from netflow module.
 */
public class IcmpPortCatalog implements Catalog {
	/**
	 * Ports are the keys of a TreeMap, so port and IcmpPort lists always come out in ascending
	 * port order. nameIdMap maps each name back to its port. Both maps are null while the catalog
	 * is empty; add creates them together and clear drops them together.
	 */
	private TreeMap iportMap = null;
	private HashMap nameIdMap = null;

	private static IcmpPortCatalog iportCatalogOne = null;

	static {
		iportCatalogOne = new IcmpPortCatalog();
	}

	private IcmpPortCatalog() {
	}

	public static IcmpPortCatalog getInstance() {
		return iportCatalogOne;
	}

	/**
	 * Get the number of IcmpPort objects in this catalog
	 * 
	 * @return Number of IcmpPort in this catalog
	 */
	public int size() {
		// A null map counts as empty. Every accessor checks size() first, so it never touches a
		// null map.
		return (iportMap == null) ? 0 : iportMap.size();
	}

	/**
	 * Get the port for a icmp port.
	 * 
	 * @param name
	 *            IcmpPort name
	 * @return Port
	 */
	public Integer getPort(String name) {
		if (size() == 0) {
			return null;
		} else {
			return (Integer) nameIdMap.get(name);
		}
	}

	/**
	 * Get the name for a icmp port.
	 * 
	 * @param port
	 *            IcmpPort port
	 * @return IcmpPort name
	 */
	public String getName(Integer port) {
		IcmpPort i = get(port);

		return (i == null) ? null : i.getName();
	}

	/**
	 * Get the list of icmp port in this catalog.
	 * 
	 * @return IcmpPort list
	 */
	public Integer[] getPortList() {
		// An empty catalog returns null, not an empty array. The same holds for the other list
		// getters.
		if (size() == 0) {
			return null;
		}

		Object[] keys = iportMap.keySet().toArray();
		Integer[] portList = new Integer[keys.length];
		System.arraycopy(keys, 0, portList, 0, keys.length);

		return portList;
	}

	/**
	 * Get the list of icmp port names in this catalog.
	 * 
	 * @return IcmpPort name list
	 */
	public String[] getNameList() {
		if (size() == 0) {
			return null;
		}

		Object[] keys = nameIdMap.keySet().toArray();
		String[] nameList = new String[keys.length];
		System.arraycopy(keys, 0, nameList, 0, keys.length);

		return nameList;
	}

	/**
	 * Return the list of IcmpPort in this catalog.
	 * 
	 * @return IcmpPort list
	 */
	public IcmpPort[] getList() {
		if (size() == 0) {
			return null;
		}

		Object[] values = iportMap.values().toArray();
		if (values == null || values.length == 0) {
			return null;
		}
		IcmpPort[] iportList = new IcmpPort[values.length];
		System.arraycopy(values, 0, iportList, 0, values.length);

		return iportList;
	}

	/**
	 * Return a particular IcmpPort.
	 * 
	 * @param port
	 *            IcmpPort port to get
	 * @return IcmpPort IcmpPort
	 */
	public IcmpPort get(Integer port) {
		return (size() == 0) ? null : (IcmpPort) iportMap.get(port);
	}

	/**
	 * Return a particular IcmpPort.
	 * 
	 * @param name
	 *            IcmpPort name to get
	 * @return IcmpPort IcmpPort
	 */
	public IcmpPort get(String name) {
		try {
			// An unknown name gives a null key, and TreeMap.get(null) throws NullPointerException.
			// That exception is caught, so the caller just gets null.
			return (size() == 0) ? null : (IcmpPort) iportMap.get(nameIdMap
					.get(name));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Add a valid IcmpPort to this catalog.
	 * 
	 * @param iport
	 *            IcmpPort
	 */
	public void add(IcmpPort iport) {
		if (IcmpPort.isValid(iport) == false) {
			return;
		}

		// The first valid IcmpPort creates both maps.
		if (size() == 0) {
			iportMap = new TreeMap();
			nameIdMap = new HashMap();
		} else {
			// When a port is replaced, its old name is unmapped first so no stale name keeps
			// pointing at this port. A name already used by another port is re-pointed to the
			// newest port.
			IcmpPort prevI = (IcmpPort) iportMap.get(iport.getPort());
			if (prevI != null && iport.getPort().equals(nameIdMap.get(prevI.getName()))) {
				nameIdMap.remove(prevI.getName());
			}
		}

		iportMap.put(iport.getPort(), iport);
		nameIdMap.put(iport.getName(), iport.getPort());
	}

	/**
	 * Remove a IcmpPort from this catalog.
	 * 
	 * @param port
	 *            IcmpPort port to remove
	 */
	public void remove(Integer port) {
		if (size() == 0) {
			return;
		}

		IcmpPort prevI = (IcmpPort) iportMap.remove(port);
		if (prevI != null && port.equals(nameIdMap.get(prevI.getName()))) {
			nameIdMap.remove(prevI.getName());
		}

		// Once the last entry is removed, both maps are dropped so isInit reports false.
		if (size() == 0) {
			clear();
		}
	}

	/**
	 * clear the IcmpPort objects from this catalog.
	 */
	public void clear() {
		iportMap = null;
		nameIdMap = null;
	}

	/**
	 * Returns true if this Catalog has been initialized, false otherwise.
	 * 
	 * @return <code>true</code> if this Catalog has been initialized,
	 *         <code>false</code> otherwise.
	 */
	public boolean isInit() {
		return (size() == 0) ? false : true;
	}

	/**
	 * To reinitialize the catalog.
	 */
	public void reinit() {
		clear();
		// -1 means no PORT criteria: every IcmpPort row is loaded.
		selectConf(-1);
	}

	/**
	 * Initialize catalog with database value.
	 * 
	 * @param key
	 *            int
	 */
	public void selectConf(int key) {
		SelectQuery sqry = new SelectQueryImpl(new Table("IcmpPort"));
		sqry.addSelectColumn(new Column(null, "*"));

		// Any other key loads only the rows with that PORT. These are added to the existing
		// entries without clearing them.
		if (key != -1) {
			sqry.setCriteria(new Criteria(new Column("IcmpPort", "PORT"),
					new Integer(key), 0));
		}
		try {
			DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
			Iterator i = sqrydo.getRows("IcmpPort");

			for (int cnt = 0; i.hasNext(); cnt++) {
				Row row = (Row) i.next();
				if (row != null) {
					Integer port = (Integer) row.get("PORT");
					String name = (String) row.get("NAME");
					Integer type = (Integer) row.get("TYPE");
					Integer code = (Integer) row.get("CODE");
					String desp = (String) row.get("DESP");

					// Rows without a PORT are skipped. Other null columns are passed on, and add
					// drops the object if IcmpPort.isValid rejects it.
					if (port != null) {
						IcmpPort icmpPort = new IcmpPort(port, name, type,
								code, desp);

						getInstance().add(icmpPort);
					}
				}
			}
		} catch (Exception ex) {
			// A load failure is only printed. Rows added before the failure stay in the catalog.
			ex.printStackTrace();
		}
	}

	/**
	 * Log the catalog details into NBA/logs/IcmpPortCatalog_TestLog.xml file.
	 * XML Header not included.
	 */
	public void toTestLog() {
		String content = toString();
		if (content == null || content.trim().equals("")) {
			return;
		}

		try {
			File f = new File(System.getProperty("server.home") + File.separator
					+ "NBA" + File.separator + "logs" + File.separator
					+ "IcmpPortCatalog" + "_TestLog.xml");
			FileWriter fwriter = new FileWriter(f, true);
			BufferedWriter bwriter = new BufferedWriter(fwriter);
			try {
				// Content is written only while the file is empty, so the first snapshot stays and
				// later calls write nothing.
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

	/**
	 * Return the string representation of the IcmpPortCatalog. It contains the details of
	 * the IcmpPortCatalog and in an xml format.
	 * 
	 * @return String the string representation of the IcmpPortCatalog.
	 */
	public String toString() {
		// An empty catalog gives null, not an empty element, so toTestLog writes nothing.
		if (size() == 0) {
			return null;
		}

		IcmpPort[] iportList = getInstance().getList();
		if (iportList == null || iportList.length == 0) {
			return null;
		}

		StringBuffer content = new StringBuffer();
		content.append("<IcmpPortCatalog>\r\n");
		for (int i = 0; i < iportList.length; i++) {
			content.append("   " + iportList[i].toString() + "\r\n");
		}
		content.append("</IcmpPortCatalog>");

		return content.toString();
	}

}
