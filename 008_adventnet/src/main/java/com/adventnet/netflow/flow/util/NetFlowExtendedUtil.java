package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableQueryInfo;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Device and address helpers shared by the collector, the cloud and sensor modules: the
 * management IP of each router, the states of DPI probes and sensors, the name resolution
 * switches, address checks and the LAN (private address) ranges.
 */
public class NetFlowExtendedUtil
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static final NetFlowExtendedUtil extUtil = new NetFlowExtendedUtil();

	/**
	 * Router id to the address it is managed (polled over SNMP) at, and back.
	 */
	public static Map<Long, String> ridVsmip = new ConcurrentHashMap<Long, String>();
	public static Map<String, Long> mipVsrid = new ConcurrentHashMap<String, Long>();

	/**
	 * DPI probe id and sensor id to their enabled state.
	 */
	public static Hashtable dpiStateMap = new Hashtable();
	public static Hashtable sensorStateMap = new Hashtable();

	/**
	 * Access point MAC address to its display name.
	 */
	public static Hashtable apmacVsName = new Hashtable();

	/**
	 * Comma-separated DNS servers to resolve with instead of the system's; empty for the system's.
	 */
	public static String custDNS = "";

	public static boolean resolveDNS = true;
	public static boolean resolveUser = false;
	public static boolean resolveCloudName = false;

	/**
	 * Private (LAN) address ranges: IPv4 10/8, 172.16/12, 192.168/16 and IPv6 unique local
	 * fc00::/7, as start and end.
	 */
	private static final String[][] LAN_RANGES = {
		{"10.0.0.0", "10.255.255.255", "10.0.0.0/8"},
		{"172.16.0.0", "172.31.255.255", "172.16.0.0/12"},
		{"192.168.0.0", "192.168.255.255", "192.168.0.0/16"},
		{"fc00::", "fdff:ffff:ffff:ffff:ffff:ffff:ffff:ffff", "fc00::/7"},
	};

	private static final Pattern DNS_NAME = Pattern.compile("^(?=.{1,253}$)([A-Za-z0-9_]([A-Za-z0-9_-]{0,61}[A-Za-z0-9_])?)(\\.[A-Za-z0-9_]([A-Za-z0-9_-]{0,61}[A-Za-z0-9_])?)*\\.?$");

	private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	private NetFlowExtendedUtil()
	{
	}

	public static NetFlowExtendedUtil getInstance()
	{
		return extUtil;
	}

	/**
	 * True for an IPv4 address in dotted form or an IPv6 address in text form (no names).
	 */
	public static boolean validIP(String ip)
	{
		if (ip == null)
		{
			return false;
		}
		ip = ip.trim();
		if (IPV4.matcher(ip).matches())
		{
			return true;
		}
		if (ip.indexOf(':') == -1 || !ip.matches("[0-9A-Fa-f:.%a-zA-Z0-9]+"))
		{
			return false;
		}
		try
		{
			// a literal with ':' is parsed, never looked up
			return InetAddress.getByName(ip).getAddress().length == 16;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * True for a host name made of dot-separated labels of letters, digits, '-' and '_' (at most
	 * 63 characters each, 253 in all).
	 */
	public static boolean isValidDNSName(String name)
	{
		return name != null && DNS_NAME.matcher(name.trim()).matches();
	}

	private static BigInteger toNumber(String ip)
	{
		try
		{
			return new BigInteger(1, InetAddress.getByName(ip).getAddress());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * True when ipAddress is a private (LAN) address: 10/8, 172.16/12, 192.168/16, or fc00::/7
	 * for IPv6 addresses (isIPv6).
	 */
	public boolean isLANIpaddressForDevice(String routerIP, String ipAddress, boolean isIPv6)
	{
		if (!validIP(ipAddress))
		{
			return false;
		}
		BigInteger addr = toNumber(ipAddress.trim());
		boolean v6 = isIPv6 || ipAddress.indexOf(':') != -1;
		for (int i = 0; addr != null && i < LAN_RANGES.length; i++)
		{
			boolean rangeV6 = LAN_RANGES[i][0].indexOf(':') != -1;
			if (rangeV6 != v6)
			{
				continue;
			}
			if (addr.compareTo(toNumber(LAN_RANGES[i][0])) >= 0 && addr.compareTo(toNumber(LAN_RANGES[i][1])) <= 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A MessageFormat pattern of the SQL condition that address column {0} holds a LAN address:
	 * of the one private range at rangeIndex (0 10/8, 1 172.16/12, 2 192.168/16, 3 fc00::/7), or
	 * of any of them for -1. Address columns are inet on PostgreSQL, numbers on MySQL and binary on
	 * MSSQL.
	 */
	public static String getHalfWhereQueryForLANWANReport(int rangeIndex)
	{
		String dbType = System.getProperty("dbType");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LAN_RANGES.length; i++)
		{
			if (rangeIndex != -1 && rangeIndex != i)
			{
				continue;
			}
			boolean v6 = LAN_RANGES[i][0].indexOf(':') != -1;
			String cond;
			if ("mssql".equalsIgnoreCase(dbType))
			{
				cond = "{0} between 0x" + hex(LAN_RANGES[i][0], v6) + " and 0x" + hex(LAN_RANGES[i][1], v6);
			}
			else if ("mysql".equalsIgnoreCase(dbType))
			{
				if (v6)
				{
					continue;
				}
				cond = "{0} between " + toNumber(LAN_RANGES[i][0]) + " and " + toNumber(LAN_RANGES[i][1]);
			}
			else
			{
				cond = "{0} << inet ''" + LAN_RANGES[i][2] + "''";
			}
			sb.append(sb.length() == 0 ? "" : " or ").append(cond);
		}
		return sb.toString();
	}

	private static String hex(String ip, boolean v6)
	{
		String h = toNumber(ip).toString(16).toUpperCase();
		int len = v6 ? 32 : 8;
		while (h.length() < len)
		{
			h = "0" + h;
		}
		return h;
	}

	/**
	 * The interface ids of a router, ascending; empty for an unknown router.
	 */
	public Vector getInterfaceIDsForRouter(String routerIP)
	{
		Vector ids = new Vector();
		Router router = (routerIP == null) ? null : (Router) NetFlowUtil.getInstance().getRouterHash().get(routerIP);
		if (router != null && router.ifHash != null)
		{
			ArrayList list = new ArrayList(router.ifHash.values());
			Collections.sort(list);
			ids.addAll(list);
		}
		return ids;
	}

	/**
	 * The numbers in a list of id strings.
	 */
	public Long[] getIdsArr(List<String> ids)
	{
		Long[] arr = new Long[ids.size()];
		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = Long.valueOf(ids.get(i).trim());
		}
		return arr;
	}

	/**
	 * Drops the raw writers of the routers with these ids (id strings) from every raw meta table,
	 * so nothing more is written for deleted routers.
	 */
	public void removeIPFromRawInstance(List routerIDs)
	{
		ArrayList ipList = new ArrayList();
		Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
		for (Enumeration e = routerHash.keys(); e.hasMoreElements();)
		{
			String ip = (String) e.nextElement();
			Router r = (Router) routerHash.get(ip);
			if (r != null && routerIDs.contains(String.valueOf(r.id)))
			{
				ipList.add(ip);
			}
		}
		if (ipList.isEmpty())
		{
			return;
		}
		NFMetaTable[] metaTbls = NFTableQueryInfo.getInstance().getMetaTableList();
		for (int i = 0; i < metaTbls.length; i++)
		{
			NFDataWriter writer = metaTbls[i].getWriter();
			if (writer != null)
			{
				writer.removeRIPFromRawInstance(ipList);
			}
		}
	}

	/**
	 * Keeps a cloud region among the devices flows are counted for, under its name, or removes it
	 * when remove is true.
	 */
	public void checkAndUpdateRouterMap(String regionName, int regionID, boolean remove)
	{
		Hashtable routerHash = NetFlowUtil.getInstance().getRouterHash();
		if (remove)
		{
			routerHash.remove(regionName);
			return;
		}
		if (!routerHash.containsKey(regionName))
		{
			// a region has no SNMP agent (1 = not supported)
			routerHash.put(regionName, new Router(regionName, regionID, null, 0, 1));
		}
	}

	private static File getVWStatusFile()
	{
		return new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "vw_raw_migration.properties");
	}

	private static synchronized Properties loadVWStatus()
	{
		Properties p = new Properties();
		File f = getVWStatusFile();
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (Exception ex)
			{
				nfLogger.log(Level.WARNING, "NetFlowExtendedUtil: cannot read " + f, ex);
			}
		}
		return p;
	}

	/**
	 * Whether the Vectorwise raw tables ("current" or "old") have been altered: for the user and
	 * cloud columns with the plain key, for the MAC address columns with "MACADDR_" before it.
	 */
	public boolean checkRawVWStatus(String key)
	{
		return "true".equals(loadVWStatus().getProperty(key));
	}

	/**
	 * Adds the user, cloud (unless cloudMigrated) and MAC address columns to the Vectorwise raw
	 * tables ("current" or "old") and records that it is done.
	 */
	public void alterVWRawTablesForCloud(String which, boolean cloudMigrated)
	{
		if (!DBQueryUtil.getInstance().exealterVWRawTables(which, cloudMigrated))
		{
			nfLogger.warning("NetFlowExtendedUtil: altering the " + which + " Vectorwise raw tables failed; retried on the next start");
			return;
		}
		synchronized (NetFlowExtendedUtil.class)
		{
			Properties p = loadVWStatus();
			p.setProperty(which, "true");
			p.setProperty("MACADDR_" + which, "true");
			try (OutputStream out = new FileOutputStream(getVWStatusFile()))
			{
				p.store(out, "Vectorwise raw table alterations done");
			}
			catch (Exception ex)
			{
				nfLogger.log(Level.WARNING, "NetFlowExtendedUtil: cannot write " + getVWStatusFile(), ex);
			}
		}
	}
}
