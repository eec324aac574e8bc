package com.adventnet.netflow.meta;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The NetFlow v9 / IPFIX field types the collector knows, per enterprise. They are read from
 * server.home/conf/netflow/NFFieldConf.xml, one element per field:
 * <pre>
 *   &lt;NFFIELD FID="8" FIELD_NAME="IPV4_SRC_ADDR" FIELD_CONTEXT="SIP" TYPE="ADDRESS" entId="9"/&gt;
 * </pre>
 * TYPE is STRING, LONG, ADDRESS or BYTES (or 1..4); entId defaults to 9, the standard and Cisco
 * fields; IPV6="true" marks fields only IPv6 flows carry. Templates name their fields by
 * FIELD_CONTEXT, so fields that mean the same thing share one context.
 */
public class NFFieldCatalog
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	public static final Integer BASE_ENTERPRISE = Integer.valueOf(9);

	private static final String[] TYPE_NAMES = {"STRING", "LONG", "ADDRESS", "BYTES"};

	private static final NFFieldCatalog nfFieldCatalog = new NFFieldCatalog();

	private final Map<Integer, NFFieldMapper> entMap = new ConcurrentHashMap<Integer, NFFieldMapper>();

	private NFFieldCatalog()
	{
	}

	public static NFFieldCatalog getInstance()
	{
		return nfFieldCatalog;
	}

	public static String getConfFile()
	{
		return System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "NFFieldConf.xml";
	}

	public boolean isInit()
	{
		NFFieldMapper base = entMap.get(BASE_ENTERPRISE);
		return base != null && base.size() > 0;
	}

	/**
	 * Drops the known fields and reads the field file again. Fields added for unknown numbers are
	 * dropped too.
	 */
	public synchronized void reinit()
	{
		File conf = new File(getConfFile());
		if (!conf.exists())
		{
			nfLogger.severe("NFFieldCatalog: field configuration " + conf + " not found");
			return;
		}
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(conf);
			NodeList list = doc.getElementsByTagName("NFFIELD");
			Map<Integer, NFFieldMapper> fresh = new HashMap<Integer, NFFieldMapper>();
			for (int i = 0; i < list.getLength(); i++)
			{
				Element e = (Element) list.item(i);
				try
				{
					Integer fid = Integer.valueOf(e.getAttribute("FID").trim());
					String ent = e.getAttribute("entId").trim();
					Integer entId = ent.length() == 0 ? BASE_ENTERPRISE : Integer.valueOf(ent);
					String name = e.getAttribute("FIELD_NAME").trim();
					String group = e.getAttribute("FIELD_CONTEXT").trim();
					if (group.length() == 0)
					{
						group = name;
					}
					int type = getType(e.getAttribute("TYPE").trim());
					boolean ipv6 = "true".equalsIgnoreCase(e.getAttribute("IPV6").trim());
					NFFieldMapper freshMapper = fresh.get(entId);
					if (freshMapper == null)
					{
						freshMapper = new NFFieldMapper();
						fresh.put(entId, freshMapper);
					}
					freshMapper.add(new NFField(fid, entId, name, group, type, ipv6));
				}
				catch (NumberFormatException nfe)
				{
					nfLogger.warning("NFFieldCatalog: skipping field with a bad number: FID=" + e.getAttribute("FID") + " entId=" + e.getAttribute("entId"));
				}
			}
			entMap.putAll(fresh);
			entMap.keySet().retainAll(fresh.keySet());
			nfLogger.info("NFFieldCatalog: " + list.getLength() + " fields read from " + conf);
		}
		catch (Exception ex)
		{
			nfLogger.log(Level.SEVERE, "NFFieldCatalog: cannot read " + conf, ex);
		}
	}

	private static int getType(String type)
	{
		for (int i = 0; i < TYPE_NAMES.length; i++)
		{
			if (TYPE_NAMES[i].equalsIgnoreCase(type))
			{
				return i + 1;
			}
		}
		try
		{
			int t = Integer.parseInt(type);
			return (t >= 1 && t <= 4) ? t : NFField.BYTES;
		}
		catch (NumberFormatException e)
		{
			return NFField.BYTES;
		}
	}

	public String getTypeName(int type)
	{
		return (type >= 1 && type <= TYPE_NAMES.length) ? TYPE_NAMES[type - 1] : TYPE_NAMES[NFField.BYTES - 1];
	}

	private void addField(NFField field)
	{
		NFFieldMapper mapper = entMap.get(field.getEntId());
		if (mapper == null)
		{
			mapper = new NFFieldMapper();
			entMap.put(field.getEntId(), mapper);
		}
		mapper.add(field);
	}

	public NFField getField(Integer fid, Integer entId)
	{
		NFFieldMapper mapper = entMap.get(entId == null ? BASE_ENTERPRISE : entId);
		return mapper == null ? null : mapper.get(fid);
	}

	/**
	 * The fields of enterprise 9, by number.
	 */
	public NFFieldMapper getBaseFieldSet()
	{
		NFFieldMapper mapper = entMap.get(BASE_ENTERPRISE);
		if (mapper == null)
		{
			mapper = new NFFieldMapper();
			NFFieldMapper existing = entMap.putIfAbsent(BASE_ENTERPRISE, mapper);
			if (existing != null)
			{
				mapper = existing;
			}
		}
		return mapper;
	}

	/**
	 * Records a field number a router sent that the configuration does not know. It is kept as
	 * raw bytes under the context "Uknown&lt;number&gt;", the name templates give it, so later
	 * templates find it.
	 */
	public synchronized void addNewField(int fid, int entId)
	{
		if (getField(Integer.valueOf(fid), Integer.valueOf(entId)) != null)
		{
			return;
		}
		addField(new NFField(Integer.valueOf(fid), Integer.valueOf(entId), "FIELD_" + fid, "Uknown" + fid, NFField.BYTES, false));
		nfLogger.fine("NFFieldCatalog: unknown field " + fid + " of enterprise " + entId + " added");
	}
}
