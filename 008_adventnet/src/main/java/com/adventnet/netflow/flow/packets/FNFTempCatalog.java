/*
 * Holds one process-wide catalog, built when the class loads, of class and policy details per
 * router IP and id, and turns hyphenated QoS keys into readable hierarchy strings. addClassMap and
 * addPolicyMap fill two nested tables, keeping the first value given for each router and id.
 * getQosHierarchy and the two show methods read those tables back. getQosHierarchy caches each
 * fully resolved string in qosHieMap, up to a limit read once from nfa.properties by the
 * constructor.
 */
package com.adventnet.netflow.flow.packets;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class FNFTempCatalog {

	private Hashtable c3plClassMap = null;
	private Hashtable c3plPolicyMap = null;
	private static FNFTempCatalog tempCtlgOne = null;

	private FNFTempCatalog() {
		setQosMaxCount();
	}

	public static FNFTempCatalog getInstance() {
		return tempCtlgOne;
	}

	static {
		// Runs after the null initializer on the field above, so the instance built here is the
		// one getInstance returns.
		tempCtlgOne = new FNFTempCatalog();
	}

	/**
	 * Default cap on cached hierarchy strings; field initializers run before the constructor body,
	 * so setQosMaxCount can still replace it.
	 */
	private int qoskeyMaxCount = 100;
	private Hashtable qosHieMap = new Hashtable();

	/**
	 * Reads QOS_KEY_COUNT from conf/netflow/nfa.properties under the server.home system property.
	 * A missing or unreadable file, or a non-numeric value, is caught and printed, leaving the
	 * limit at 100.
	 */
	private void setQosMaxCount() {
		try {
			String fname = System.getProperty("server.home") + File.separator + "conf" + File.separator
					+ "netflow" + File.separator + "nfa.properties";
			File propFile = new File(fname);
			Properties p = new Properties();
			FileInputStream fis = new FileInputStream(propFile);
			try {
				p.load(fis);
			} finally {
				fis.close();
			}
			if (p.getProperty("QOS_KEY_COUNT") != null) {
				qoskeyMaxCount = Integer.parseInt(p.getProperty("QOS_KEY_COUNT"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both tables are created on first use. Only the first value for a router IP and id is kept; a
	 * later call with the same pair is ignored, so changed details are not picked up.
	 */
	public void addClassMap(String rip, Long id, String[] value) {
		if (c3plClassMap == null) {
			c3plClassMap = new Hashtable();
		}
		Hashtable idValuemap = (Hashtable) c3plClassMap.get(rip);
		if (idValuemap == null) {
			idValuemap = new Hashtable();
			c3plClassMap.put(rip, idValuemap);
		}
		Object oldVal = idValuemap.get(id);
		if (oldVal == null) {
			idValuemap.put(id, value);
		}
	}

	public int qoskeysize() {
		return qosHieMap == null ? 0 : qosHieMap.size();
	}

	private boolean insertQosKey() {
		return (qoskeysize() < qoskeyMaxCount);
	}

	/**
	 * Same first-wins rule as addClassMap, kept in a separate table for policies.
	 */
	public void addPolicyMap(String rip, Long id, String[] value) {
		if (c3plPolicyMap == null) {
			c3plPolicyMap = new Hashtable();
		}
		Hashtable idValuemap = (Hashtable) c3plPolicyMap.get(rip);
		if (idValuemap == null) {
			idValuemap = new Hashtable();
			c3plPolicyMap.put(rip, idValuemap);
		}
		Object oldVal = idValuemap.get(id);
		if (oldVal == null) {
			idValuemap.put(id, value);
		}
	}

	/**
	 * Returns null when no policy was ever added, when rip is unknown (the NullPointerException
	 * from the null inner table is caught) or when the id is absent.
	 */
	public String[] getPolicyDetails(String rip, Long policyId) {
		if (c3plPolicyMap == null) {
			return null;
		}
		try {
			return ((String[]) ((Hashtable) c3plPolicyMap.get(rip)).get(policyId));
		} catch (Exception ex) {
			return null;
		}
	}

	public String[] getClassDetails(String rip, Long clsid) {
		if (c3plClassMap == null) {
			return null;
		}
		try {
			return ((String[]) ((Hashtable) c3plClassMap.get(rip)).get(clsid));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * qosKey is a policy id followed by class ids, joined by hyphens. Example: key "5-10-11", with
	 * policy 5 named P, class 10 named C1 and class 11 unknown, gives "P:[ C1, 0 ]"; 0 stands in
	 * for each missing name, and because one id was missing the result is not cached.
	 */
	public String getQosHierarchy(String rip, String qosKey) {
		if (qosKey == null || "".equals(qosKey)) {
			return null;
		}
		// The cache is keyed by rip and qosKey. A string is cached only when every id was found, so
		// it is rebuilt until the details arrive.
		String cacheKey = rip + "/" + qosKey;
		String qosHie = (String) qosHieMap.get(cacheKey);
		if (qosHie != null) {
			return qosHie;
		}
		// A part that is not a decimal number makes Long.valueOf throw NumberFormatException,
		// which is not caught here.
		String ids[] = qosKey.split("-");
		StringBuilder content = new StringBuilder();
		String[] value = getPolicyDetails(rip, Long.valueOf(ids[0]));
		boolean complete = value != null;

		String pVal = value != null ? value[0] : "0";
		content.append(pVal).append(":[ ");
		// Class ids are comma-separated with no trailing comma; a key holding only a policy id,
		// such as "5", yields "P:[  ]".
		for (int i = 1, j = ids.length; i < j; i++) {
			value = getClassDetails(rip, Long.valueOf(ids[i]));
			complete = complete && value != null;
			pVal = value != null ? value[0] : "0";
			content.append(pVal);
			content.append(i < (j - 1) ? ", " : "");
		}
		content.append(" ]");
		qosHie = content.toString();
		// Once the cache holds qoskeyMaxCount entries nothing more is stored and nothing is
		// evicted, so later keys are rebuilt on every call.
		if (complete && insertQosKey()) {
			qosHieMap.put(cacheKey, qosHie);
		}
		return qosHie;
	}

	/**
	 * Writes one tag line per class with id, name from value[0] and type from value[1], grouped by
	 * router; each stored array needs at least two elements. Returns null if no class was ever
	 * added.
	 */
	public String showc3plClassDetails() {
		if (c3plClassMap == null) {
			return null;
		}
		c3plClassMap.keySet().toArray();
		Iterator itr = c3plClassMap.keySet().iterator();
		Object temp;
		Hashtable tbl;
		StringBuilder content = new StringBuilder();
		content.append("<C3pl_Classes>\r\n");
		while (itr.hasNext()) {
			temp = itr.next();
			tbl = (Hashtable) c3plClassMap.get(temp);
			if (tbl == null) {
				continue;
			}
			content.append("<C3plClass RouterIP=" + temp + ">\r\n");
			Iterator itr1 = tbl.keySet().iterator();
			while (itr1.hasNext()) {
				Object temp1 = itr1.next();
				String[] values = (String[]) tbl.get(temp1);
				if (values != null) {
					content.append("<Class ID=" + temp1 + " Name=" + values[0] + " Type=" + values[1] + "/>\r\n");
				}
			}
			content.append("</C3plClass>\r\n");
		}
		content.append("</C3pl_Classes>");
		return content.toString();
	}

	/**
	 * Same layout as showc3plClassDetails, for policies under a C3pl_Policies root.
	 */
	public String showc3plPolicyDetails() {
		if (c3plPolicyMap == null) {
			return null;
		}
		c3plPolicyMap.keySet().toArray();
		Iterator itr = c3plPolicyMap.keySet().iterator();
		Object temp;
		Hashtable tbl;
		StringBuilder content = new StringBuilder();
		content.append("<C3pl_Policies>");
		while (itr.hasNext()) {
			temp = itr.next();
			tbl = (Hashtable) c3plPolicyMap.get(temp);
			if (tbl == null) {
				continue;
			}
			content.append("<C3plPolicy RouterIP=" + temp + ">\r\n");
			Iterator itr1 = tbl.keySet().iterator();
			while (itr1.hasNext()) {
				Object temp1 = itr1.next();
				String[] values = (String[]) tbl.get(temp1);
				if (values != null) {
					content.append("<Policy ID=" + temp1 + " Name=" + values[0] + " Type=" + values[1] + "/>\r\n");
				}
			}
			content.append("</C3plPolicy>\r\n");
		}
		content.append("</C3pl_Policies>");
		return content.toString();
	}
}
