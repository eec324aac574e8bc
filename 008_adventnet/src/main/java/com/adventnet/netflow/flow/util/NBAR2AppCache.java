package com.adventnet.netflow.flow.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The NBAR2 applications known for one router (engine id 6 applications), or the default set
 * shared by all routers when the router IP is null. Applications are keyed by their full id; the
 * sub-applications of an id hang off a parent record kept apart. Learned changes are written to
 * the NBAR2 application XML file, which NetFlowCacheMgr.loadNBAR2App reads at start.
 */
public class NBAR2AppCache
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static final String CONF_DIR = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator;

	/**
	 * The shipped template, copied to the application file when that does not exist yet.
	 */
	public static final String XML_TEMP_FILE = CONF_DIR + "NBAR2AppNames_Template.xml";

	private static final String XML_FILE = CONF_DIR + "NBAR2AppNames.xml";

	/**
	 * Table types of an update: 1 name and description, 2 sub-application, 3 attributes.
	 */
	private static final int NAME_TABLE = 1;
	private static final int SUBAPP_TABLE = 2;
	private static final int ATTR_TABLE = 3;

	private final String routerIP;
	private final TreeMap<Long, NBAR2App> appMap = new TreeMap<Long, NBAR2App>();
	private final TreeMap<Long, NBAR2App> subAppMap = new TreeMap<Long, NBAR2App>();
	private volatile boolean modified = false;

	public NBAR2AppCache()
	{
		this(null);
	}

	public NBAR2AppCache(String routerIP)
	{
		this.routerIP = routerIP;
	}

	public static String getXMLFile()
	{
		return XML_FILE;
	}

	public String getRouterIP()
	{
		return routerIP;
	}

	public synchronized int size()
	{
		return appMap.size();
	}

	public synchronized NBAR2App get(Long appID)
	{
		return appID == null ? null : appMap.get(appID);
	}

	/**
	 * The parent record holding the sub-applications of appID, or null.
	 */
	public synchronized NBAR2App getSubApp(Long appID)
	{
		return appID == null ? null : subAppMap.get(appID);
	}

	/**
	 * Stores the record as it is, replacing any record with its id. A tableType of -1 marks a
	 * record read from the file, which is not written back.
	 */
	public synchronized void addAppDetails(NBAR2App appRec, int tableType)
	{
		if (appRec == null || appRec.getID() == null)
		{
			return;
		}
		appMap.put(appRec.getID(), appRec);
		if (tableType != -1)
		{
			modified = true;
		}
	}

	/**
	 * Keeps the parent record of a set of sub-applications.
	 */
	public synchronized void updateNBAR2SubAppList(NBAR2App subAppParent)
	{
		if (subAppParent == null || subAppParent.getID() == null)
		{
			return;
		}
		subAppMap.put(subAppParent.getID(), subAppParent);
	}

	/**
	 * Merges a record learned from a router's option data: a name record sets the name and
	 * selector, an attribute record the classification, a sub-application record is added under
	 * its application. A record for an unknown id is stored as it is.
	 */
	public synchronized void updateNBAR2App(NBAR2App appRec, int tableType)
	{
		if (appRec == null || appRec.getID() == null)
		{
			return;
		}
		Long id = appRec.getID();
		if (tableType == SUBAPP_TABLE)
		{
			NBAR2App parent = subAppMap.get(id);
			if (parent == null)
			{
				parent = new NBAR2App(id);
				subAppMap.put(id, parent);
			}
			if (parent.getSubApp(appRec.getSubAppTag()) == null)
			{
				parent.addSubApp(appRec);
				modified = true;
			}
			return;
		}
		NBAR2App app = appMap.get(id);
		if (app == null)
		{
			appMap.put(id, appRec);
			modified = true;
			return;
		}
		if (tableType == NAME_TABLE)
		{
			if (appRec.getName() != null && !appRec.getName().equals(app.getName()))
			{
				app.setName(appRec.getName());
				modified = true;
			}
			if (appRec.getSelectorId() != null && !appRec.getSelectorId().equals(app.getSelectorId()))
			{
				app.setSelectorId(appRec.getSelectorId());
				modified = true;
			}
			if (appRec.getDesp() != null && !appRec.getDesp().equals(app.getDesp()))
			{
				app.setDesp(appRec.getDesp());
				modified = true;
			}
		}
		else if (tableType == ATTR_TABLE)
		{
			app.setAttributes(appRec);
			modified = true;
		}
	}

	/**
	 * Writes the application file again when this cache has changed since it was last written.
	 * The file holds every cache (the default one and each router's), so all are written.
	 */
	public void writeToXML()
	{
		if (!modified)
		{
			return;
		}
		writeAll();
	}

	private static synchronized void writeAll()
	{
		NetFlowCacheMgr mgr = NetFlowCacheMgr.getSingletonInstance();
		File xmlF = new File(XML_FILE);
		File tmpF = new File(XML_FILE + ".tmp");
		BufferedWriter bw = null;
		try
		{
			if (xmlF.getParentFile() != null)
			{
				xmlF.getParentFile().mkdirs();
			}
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpF), StandardCharsets.UTF_8));
			bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			bw.write("<NBAR2AppNames>\r\n");
			NBAR2AppCache def = mgr.getDefNBAR2AppCache();
			if (def != null)
			{
				def.modified = false;
				bw.write(def.toString());
			}
			NBAR2AppCache[] list = mgr.getNBAR2AppCacheList();
			for (int i = 0; list != null && i < list.length; i++)
			{
				list[i].modified = false;
				bw.write(list[i].toString());
			}
			bw.write("</NBAR2AppNames>\r\n");
			bw.close();
			bw = null;
			if (xmlF.exists() && !xmlF.delete())
			{
				nfLogger.warning("NBAR2AppCache: cannot replace " + XML_FILE);
				markAll(mgr);
				return;
			}
			if (!tmpF.renameTo(xmlF))
			{
				nfLogger.warning("NBAR2AppCache: cannot write " + XML_FILE);
				markAll(mgr);
			}
		}
		catch (Exception ex)
		{
			nfLogger.log(Level.WARNING, "NBAR2AppCache: writing " + XML_FILE + " failed", ex);
			markAll(mgr);
		}
		finally
		{
			try
			{
				if (bw != null)
				{
					bw.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	private static void markAll(NetFlowCacheMgr mgr)
	{
		if (mgr == null)
		{
			return;
		}
		NBAR2AppCache def = mgr.getDefNBAR2AppCache();
		if (def != null)
		{
			def.modified = true;
		}
		NBAR2AppCache[] list = mgr.getNBAR2AppCacheList();
		for (int i = 0; list != null && i < list.length; i++)
		{
			list[i].modified = true;
		}
	}

	/**
	 * The cache as it is stored in the application file: an NBAR2AppCache element with one
	 * NBAR2App element per application and its NBAR2SubApp elements.
	 */
	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("  <NBAR2AppCache ROUTER_IP=\"").append(routerIP == null ? "All" : esc(routerIP)).append("\">\r\n");
		TreeMap<Long, NBAR2App> all = new TreeMap<Long, NBAR2App>(appMap);
		for (Iterator<Long> it = subAppMap.keySet().iterator(); it.hasNext();)
		{
			Long id = it.next();
			if (!all.containsKey(id))
			{
				all.put(id, new NBAR2App(id));
			}
		}
		for (Iterator<NBAR2App> it = all.values().iterator(); it.hasNext();)
		{
			NBAR2App app = it.next();
			Integer selId = app.getSelectorId();
			if (selId == null)
			{
				selId = Integer.valueOf((int) (app.getID().longValue() & 0xFFFFFF));
			}
			sb.append("    <NBAR2App APP_ID=\"").append(app.getID()).append("\" APP_SEL_ID=\"").append(selId).append("\"");
			attr(sb, "APP_NAME", app.getName());
			attr(sb, "APP_CTGY", app.getCtgy());
			attr(sb, "APP_SUBCTGY", app.getSubCtgy());
			attr(sb, "APP_GROUP", app.getGroupName());
			attr(sb, "APP_P2P", app.getP2P());
			attr(sb, "APP_ENCRYPTED", app.getEncrypted());
			attr(sb, "APP_TUNNEL", app.getTunneling());
			attr(sb, "APP_DESP", app.getDesp());
			NBAR2App parent = subAppMap.get(app.getID());
			Object[] subs = (parent == null) ? null : parent.getSubAppList();
			if (subs == null)
			{
				sb.append("/>\r\n");
				continue;
			}
			sb.append(">\r\n");
			for (int i = 0; i < subs.length; i++)
			{
				NBAR2App sub = (NBAR2App) subs[i];
				sb.append("      <NBAR2SubApp SUB_APP_TAG=\"").append(sub.getSubAppTag()).append("\"");
				attr(sb, "SUB_APP_NAME", sub.getSubAppName());
				sb.append("/>\r\n");
			}
			sb.append("    </NBAR2App>\r\n");
		}
		sb.append("  </NBAR2AppCache>\r\n");
		return sb.toString();
	}

	private static void attr(StringBuilder sb, String name, String value)
	{
		if (value != null)
		{
			sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
		}
	}

	private static String esc(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default:
					// characters XML 1.0 cannot hold are left out
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
}
