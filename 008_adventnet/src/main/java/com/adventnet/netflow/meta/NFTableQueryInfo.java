package com.adventnet.netflow.meta;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The raw flow tables: their meta tables and table definitions, read from
 * server.home/conf/netflow/NFRawTableConfig.xml:
 * <pre>
 * &lt;NFRawTableConfig&gt;
 *   &lt;NFMetaTable NAME="RawMetaTable" META_TABLE="RawMetaTable"
 *       WRITER="com.adventnet.netflow.flow.util.NFRawDataWriter" COUNT_FLOWS="true" SPLIT="true"
 *       MAX_COUNT="5000000" ERR_LOG_FILE="RawDataErr.txt" DUMP_INTERVAL="60"/&gt;
 *   &lt;NFTableDef ID="1" NAME="V5_Flow" TABLE_NAME="FlowData" META_TABLE="RawMetaTable"
 *       CATEGORY="1" ROUTER_TYPE="0" IS_LOOKUP="true" DEFAULT="true" STATUS="0"
 *       MATCH_ALL="SIP,SIPV6;DIP,DIPV6" MATCH_ANY="" BASE_TABLES="" SUB_TABLES=""
 *       FORMATIZER="" DATALOG_FILE="flow_log"&gt;
 *     &lt;NFColumnDef SEQ="1" ID="1" NAME="SRC_ADDR_ID" FIELD="SIP" FIELD_LIST="SIP,SIPV6"
 *         INDEX="-1" DEFAULT_VALUE="0" FORMATIZER="AddressInetStringizer"&gt;
 *       &lt;DB TYPE="PSQL" DATATYPE="inet" DEFAULT_VALUE="" FORMATIZER=""/&gt;
 *     &lt;/NFColumnDef&gt;
 *   &lt;/NFTableDef&gt;
 * &lt;/NFRawTableConfig&gt;
 * </pre>
 * MATCH_ALL and MATCH_ANY hold ';'-separated groups of ','-separated alternative field
 * contexts. DUMP_INTERVAL is in seconds. DB elements give a column's data type, default and
 * formatizer for one database (PSQL, MSSQL, MYSQL, VW); a column without a data type for a
 * database is not part of its tables there.
 */
public class NFTableQueryInfo
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static final NFTableQueryInfo queryInfo = new NFTableQueryInfo();

	private Map<String, NFMetaTable> metaMap = new LinkedHashMap<String, NFMetaTable>();
	private TreeMap<Integer, NFTableDef> tableMap = new TreeMap<Integer, NFTableDef>();
	private Map<String, NFTableDef> nameMap = new LinkedHashMap<String, NFTableDef>();
	private NFTableDef defaultTable = null;
	private String dbType = null;

	private NFTableQueryInfo()
	{
	}

	public static NFTableQueryInfo getInstance()
	{
		return queryInfo;
	}

	public static String getConfFile()
	{
		return System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "NFRawTableConfig.xml";
	}

	public synchronized boolean isInit()
	{
		return !metaMap.isEmpty() && !tableMap.isEmpty();
	}

	/**
	 * Reads the table configuration again, replacing what was known, and builds the tables'
	 * columns for the database in use. True when meta tables and tables were read.
	 */
	public synchronized boolean reinitAll()
	{
		File conf = new File(getConfFile());
		if (!conf.exists())
		{
			nfLogger.severe("NFTableQueryInfo: table configuration " + conf + " not found");
			return false;
		}
		Map<String, NFMetaTable> metas = new LinkedHashMap<String, NFMetaTable>();
		TreeMap<Integer, NFTableDef> tables = new TreeMap<Integer, NFTableDef>();
		Map<String, NFTableDef> names = new LinkedHashMap<String, NFTableDef>();
		NFTableDef def = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(conf);

			NodeList metaList = doc.getElementsByTagName("NFMetaTable");
			for (int i = 0; i < metaList.getLength(); i++)
			{
				Element e = (Element) metaList.item(i);
				String name = e.getAttribute("NAME").trim();
				String metaTbl = attr(e, "META_TABLE", name);
				NFMetaTable meta = new NFMetaTable(name, metaTbl, attr(e, "WRITER", "com.adventnet.netflow.flow.util.NFRawDataWriter"),
						"true".equalsIgnoreCase(e.getAttribute("COUNT_FLOWS").trim()), "true".equalsIgnoreCase(e.getAttribute("SPLIT").trim()),
						Integer.parseInt(attr(e, "MAX_COUNT", "5000000")), attr(e, "ERR_LOG_FILE", null),
						Long.parseLong(attr(e, "DUMP_INTERVAL", "60")) * 1000L);
				metas.put(name, meta);
			}

			NodeList tblList = doc.getElementsByTagName("NFTableDef");
			for (int i = 0; i < tblList.getLength(); i++)
			{
				Element e = (Element) tblList.item(i);
				NFTableDef tbl = new NFTableDef(Integer.valueOf(e.getAttribute("ID").trim()), e.getAttribute("NAME").trim());
				tbl.setTableName(attr(e, "TABLE_NAME", tbl.getName()));
				NFMetaTable meta = metas.get(e.getAttribute("META_TABLE").trim());
				if (meta == null)
				{
					nfLogger.severe("NFTableQueryInfo: table " + tbl.getName() + " names an unknown meta table " + e.getAttribute("META_TABLE"));
					continue;
				}
				tbl.setNFMetaTable(meta);
				tbl.setCtgy(Integer.parseInt(attr(e, "CATEGORY", String.valueOf(NFTableDef.SUB_TABLE))));
				tbl.setRType(Integer.parseInt(attr(e, "ROUTER_TYPE", String.valueOf(NFTableDef.IPV4_ROUTER))));
				tbl.setStatus(Integer.parseInt(attr(e, "STATUS", String.valueOf(NFTableDef.ENABLED))));
				tbl.setIsLookUp("true".equalsIgnoreCase(e.getAttribute("IS_LOOKUP").trim()));
				tbl.setMatchAllFields(list(e.getAttribute("MATCH_ALL"), ";"));
				tbl.setMatchAnyFields(list(e.getAttribute("MATCH_ANY"), ";"));
				tbl.setBaseTableList(list(e.getAttribute("BASE_TABLES"), ","));
				if (tbl.getBaseTableList() != null)
				{
					tbl.setBaseTableName(tbl.getBaseTableList()[0]);
				}
				tbl.addSubTable(list(e.getAttribute("SUB_TABLES"), ","));
				String fmt = e.getAttribute("FORMATIZER").trim();
				if (fmt.length() > 0)
				{
					tbl.setFormatizerName(fmt);
				}
				tbl.setDataLogFile(attr(e, "DATALOG_FILE", tbl.getDataLogFile()));

				NodeList cols = e.getElementsByTagName("NFColumnDef");
				for (int c = 0; c < cols.getLength(); c++)
				{
					Element ce = (Element) cols.item(c);
					String[] fields = list(ce.getAttribute("FIELD_LIST"), ",");
					String field = attr(ce, "FIELD", fields != null ? fields[0] : null);
					String id = ce.getAttribute("ID").trim();
					NFColumnDef col = new NFColumnDef(id.length() == 0 ? Integer.valueOf(tbl.getNextColId()) : Integer.valueOf(id),
							ce.getAttribute("NAME").trim(), field, fields, Integer.parseInt(attr(ce, "INDEX", "-1")), attr(ce, "DEFAULT_VALUE", null));
					col.setFormatizerName(null, attr(ce, "FORMATIZER", null));
					NodeList dbs = ce.getElementsByTagName("DB");
					for (int d = 0; d < dbs.getLength(); d++)
					{
						Element de = (Element) dbs.item(d);
						String type = de.getAttribute("TYPE").trim();
						if (type.length() == 0)
						{
							continue;
						}
						if (de.getAttribute("DATATYPE").trim().length() > 0)
						{
							col.setDataType(type, de.getAttribute("DATATYPE").trim());
						}
						if (de.getAttribute("DEFAULT_VALUE").length() > 0)
						{
							col.setDefValue(type, de.getAttribute("DEFAULT_VALUE"));
						}
						if (de.getAttribute("FORMATIZER").trim().length() > 0)
						{
							col.setFormatizerName(type, de.getAttribute("FORMATIZER").trim());
						}
					}
					String seq = ce.getAttribute("SEQ").trim();
					Integer index = col.getColumnIndex() == -1 ? null : Integer.valueOf(col.getColumnIndex());
					tbl.addColumnDef(seq.length() == 0 ? Integer.valueOf(c + 1) : Integer.valueOf(seq), index, col);
				}
				if (tbl.size() == 0)
				{
					nfLogger.severe("NFTableQueryInfo: table " + tbl.getName() + " has no columns");
					continue;
				}
				tbl.setColumnList();
				tables.put(tbl.getId(), tbl);
				names.put(tbl.getName(), tbl);
				if (def == null && "true".equalsIgnoreCase(e.getAttribute("DEFAULT").trim()))
				{
					def = tbl;
				}
			}
		}
		catch (Exception ex)
		{
			nfLogger.log(Level.SEVERE, "NFTableQueryInfo: cannot read " + conf, ex);
			return false;
		}
		if (def == null)
		{
			for (NFTableDef t : tables.values())
			{
				if (t.getRType() == NFTableDef.IPV4_ROUTER && t.getCtgy() != NFTableDef.SUB_TABLE)
				{
					def = t;
					break;
				}
			}
		}
		metaMap = metas;
		tableMap = tables;
		nameMap = names;
		defaultTable = def;
		String db = (dbType != null) ? dbType : getDBType(System.getProperty("dbType"));
		if (db != null)
		{
			intitTables(db);
		}
		nfLogger.info("NFTableQueryInfo: " + metas.size() + " meta tables and " + tables.size() + " tables read from " + conf);
		return isInit();
	}

	private static String attr(Element e, String name, String def)
	{
		String v = e.getAttribute(name).trim();
		return v.length() == 0 ? def : v;
	}

	private static String[] list(String value, String sep)
	{
		if (value == null || value.trim().length() == 0)
		{
			return null;
		}
		ArrayList<String> l = new ArrayList<String>();
		String[] parts = value.split(sep);
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].trim().length() > 0)
			{
				l.add(parts[i].trim());
			}
		}
		return l.isEmpty() ? null : l.toArray(new String[l.size()]);
	}

	/**
	 * The table key of a dbType system property value: postgres PSQL, mssql MSSQL, mysql MYSQL.
	 */
	private static String getDBType(String dbTypeProp)
	{
		if ("postgres".equalsIgnoreCase(dbTypeProp))
		{
			return "PSQL";
		}
		if ("mssql".equalsIgnoreCase(dbTypeProp))
		{
			return "MSSQL";
		}
		if ("mysql".equalsIgnoreCase(dbTypeProp))
		{
			return "MYSQL";
		}
		return null;
	}

	/**
	 * Builds every table's columns, formatizers and create statement for a database: PSQL,
	 * MSSQL, MYSQL or VW.
	 */
	public synchronized void intitTables(String dbType)
	{
		this.dbType = dbType;
		for (NFTableDef tbl : tableMap.values())
		{
			tbl.reinit(dbType);
		}
	}

	public synchronized NFMetaTable[] getMetaTableList()
	{
		return metaMap.values().toArray(new NFMetaTable[metaMap.size()]);
	}

	public synchronized NFTableDef getTableDef(String name)
	{
		return name == null ? null : nameMap.get(name.trim());
	}

	/**
	 * The enabled lookup tables, by id; templates are matched against them in this order.
	 */
	public synchronized NFTableDef[] getLookupTables()
	{
		ArrayList<NFTableDef> list = new ArrayList<NFTableDef>();
		for (NFTableDef tbl : tableMap.values())
		{
			if (tbl.isLookUp() && tbl.getStatus() == NFTableDef.ENABLED)
			{
				list.add(tbl);
			}
		}
		return list.toArray(new NFTableDef[list.size()]);
	}

	/**
	 * The table the plain flows of a router of this flow type go to: the first table of that
	 * router type that is not a sub-table, else the default table.
	 */
	public synchronized NFTableDef getRouterNFTable(int flowType)
	{
		for (NFTableDef tbl : tableMap.values())
		{
			if (tbl.getRType() == flowType && tbl.getCtgy() != NFTableDef.SUB_TABLE && tbl.getStatus() == NFTableDef.ENABLED)
			{
				return tbl;
			}
		}
		return defaultTable;
	}

	/**
	 * The table of NetFlow v5 and sFlow flows.
	 */
	public synchronized NFTableDef getDefaultTable()
	{
		return defaultTable;
	}
}
