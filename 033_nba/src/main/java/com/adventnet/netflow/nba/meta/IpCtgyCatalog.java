package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.dstruct.Range;
import com.adventnet.nba.dstruct.RangeIndex;
import com.adventnet.nba.engine.FilterEngine;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.rules.RulesSession;
import com.adventnet.netflow.nba.data.OneTuple;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;

/**
 * This Catalog facilitates IP categorization. The underneath model uses
 * Filter Engine to categorize based on Geo/Topology rules.
 */
public class IpCtgyCatalog implements Catalog {

	/** Reserved/Special IPv4 Category Tag. */
	public static final int RESERVED = 0;

	/** Geography IP Category Tag. */
	public static final int GEOGRAPHY = 1;

	/** Topology IP Category Tag. */
	public static final int TOPOLOGY = 2;

	/** Reserved/Special IPv6 Category Tag. */
	public static final int RESERVEDIPV6 = 3;

	/**
	 * These precedence values reuse the numbers 0 to 3 of the category tags, so a tag parameter
	 * cannot tell the two sets apart.
	 */
	public static final int GEOONLY = 0;

	public static final int TOPOONLY = 1;

	public static final int GEOOVERTOPO = 2;

	public static final int TOPOOVERGEO = 3;

	private static IpCtgyCatalog ipCtgyCatalogOne = null;

	/**
	 * Filter keys and field ids are created or fetched on first use and then reused.
	 */
	private FilterKey resfkey = null;
	private FilterKey res6fkey = null;
	private FilterKey topofkey = null;
	private Integer ipfid = null;
	private Integer ipv6fid = null;

	static {
		ipCtgyCatalogOne = new IpCtgyCatalog();
	}

	private IpCtgyCatalog() {
	}

	public static IpCtgyCatalog getInstance() {
		return ipCtgyCatalogOne;
	}

	/**
	 * Lookup in to Category Catalog.
	 * 
	 * @param tag
	 *            Category
	 * @param ip
	 *            IP Address
	 * @return Integer[] Array of Ids
	 */
	public Integer[] lookup(int tag, Long ip) {
		// IPv4 addresses are Longs matched on the IP field. The BigInteger overload uses the IPV6
		// field.
		OneTuple tuple = new OneTuple(getIpField(), ip);

		// A tag with no filter key, such as GEOGRAPHY, passes a null key to FilterEngine.
		return FilterEngine.getInstance().lookup(tuple, getFilterKey(tag));
	}

	/**
	 * Lookup in to Category Catalog.
	 * 
	 * @param tag
	 *            Category
	 * @param ip
	 *            IP Address
	 * @return Integer[] Array of Ids
	 */
	public Integer[] lookup(int tag, BigInteger ip) {
		OneTuple tuple = new OneTuple(getIpv6Field(), ip);

		return FilterEngine.getInstance().lookup(tuple, getFilterKey(tag));
	}

	/**
	 * Get the Location for an IP Address.
	 * 
	 * @param tag
	 *            Category
	 * @param ip
	 *            IP Address
	 * @return String Location
	 */
	public String getLocation(int tag, Long ip) {
		return getLocation(tag, ip, Boolean.TRUE.booleanValue());
	}

	/**
	 * Get the Location for an IP Address.
	 * 
	 * @param tag
	 *            Category
	 * @param ip
	 *            IP Address
	 * @param toScore
	 *            to return either default or score value
	 * @return String Location
	 */
	public String getLocation(int tag, Long ip, boolean toScore) {
		// Geography is answered by GeoLocationCatalog, not the filter engine, and toScore is
		// passed through.
		if (tag == GEOGRAPHY) {
			GeoLocation gloc = GeoLocationCatalog.getInstance().get(ip, toScore);
			return (gloc == null) ? null : gloc.getName();
		} else if (tag == TOPOLOGY) {
			// When several rules match, only the first returned id names the location.
			Integer[] topoids = lookup(tag, ip);
			if (topoids == null) {
				return null;
			}

			RuleSet rset = FilterCatalog.getInstance().get(getFilterKey(tag));
			Rule r = (rset == null) ? null : (Rule) rset.get(topoids[0]);

			return (r == null) ? null : r.getName();
		}

		return null;
	}

	/**
	 * Get the Location for an IP Address.
	 * 
	 * @param tag
	 *            Category
	 * @param ip
	 *            IP Address
	 * @return String Location
	 */
	public String getLocation(int tag, BigInteger ip) {
		return getLocation(tag, ip, Boolean.TRUE.booleanValue());
	}

	/**
	 * Get the Location for an IP Address.
	 * 
	 * @param tag
	 *            Category
	 * @param ip
	 *            IP Address
	 * @param toScore
	 *            to return either default or score value
	 * @return String Location
	 */
	public String getLocation(int tag, BigInteger ip, boolean toScore) {
		// For IPv6 only topology is resolved; every other tag returns null.
		if (tag == TOPOLOGY) {
			Integer[] topoids = lookup(tag, ip);
			if (topoids == null) {
				return null;
			}

			RuleSet rset = FilterCatalog.getInstance().get(getFilterKey(tag));
			Rule r = (rset == null) ? null : (Rule) rset.get(topoids[0]);

			return (r == null) ? null : r.getName();
		}

		return null;
	}

	public String getLocation(int tag, Range r, boolean isipv6) {
		if (tag == GEOGRAPHY) {
			GeoLocation[] loclist = GeoLocationCatalog.getInstance().getOverlapList(r);
			// Only the first overlapping location is used.
			return (loclist == null || loclist[0] == null) ? null : loclist[0].getName();
		} else if (tag == TOPOLOGY) {
			RulesSession rsess = FilterEngine.getInstance().get(getFilterKey(tag));
			Integer fid = (isipv6 == false) ? getIpField() : getIpv6Field();
			RangeIndex rix = (rsess == null) ? null : rsess.getRuleSetIndex().getRangeIndex(fid);
			Range[] rlist = (rix == null) ? null : rix.getOverlapList(r);
			// Only the first overlapping range is used; its mapping holds the RuleSet whose first
			// name is returned.
			RuleSet rset = (rlist == null) ? null : (RuleSet) rlist[0].getMapping();
			String[] rnamelist = (rset == null) ? null : rset.getNameList();

			return (rnamelist == null) ? null : rnamelist[0];
		}

		return null;
	}

	private FilterKey getFilterKey(int tag) {
		if (tag == RESERVED) {
			// Each tag maps to one fixed filter key with id -1. Any other tag, GEOGRAPHY included,
			// gets null.
			return (resfkey != null) ? resfkey
					: (resfkey = new FilterKey(5, new Integer(-1)));
		} else if (tag == RESERVEDIPV6) {
			return (res6fkey != null) ? res6fkey
					: (res6fkey = new FilterKey(8, new Integer(-1)));
		} else if (tag == TOPOLOGY) {
			return (topofkey != null) ? topofkey
					: (topofkey = new FilterKey(7, new Integer(-1)));
		}

		return null;
	}

	private Integer getIpField() {
		if (ipfid != null) {
			return ipfid;
		}

		ipfid = FieldCatalog.getInstance().getId("IP");
		return ipfid;
	}

	private Integer getIpv6Field() {
		if (ipv6fid != null) {
			return ipv6fid;
		}

		ipv6fid = FieldCatalog.getInstance().getId("IPV6");
		return ipv6fid;
	}

	public String[] getLocationList(int tag) {
		if (tag == GEOGRAPHY) {
			return GeoLocationCatalog.getInstance().getNameList();
		} else if (tag == TOPOLOGY) {
			RuleSet rset = FilterCatalog.getInstance().get(getFilterKey(tag));
			return (rset == null) ? null : rset.getNameList();
		}

		return null;
	}

	public RulesSession get(int tag) {
		return FilterEngine.getInstance().get(getFilterKey(tag));
	}

	public Integer getId(int tag, String name) {
		try {
			return get(tag).getRuleSet().getId(name);
		} catch (Exception ex) {
			return null;
		}
	}

	public long getSpan(int tag, Integer cid, boolean isipv6) {
		RulesSession rses = get(tag);
		if (rses == null) {
			// -1 means there is no session or rule. 0 means the rule has no ranges on the chosen
			// IP field.
			return -1;
		}

		Rule rule = (Rule) rses.getRuleSet().get(cid);
		if (rule == null) {
			return -1;
		}

		Integer fid = (isipv6 == false) ? getIpField() : getIpv6Field();
		Range[] rlist = rule.getRangeList(fid);
		if (rlist == null || rlist.length == 0) {
			return 0;
		}

		long span = 0;
		// Range spans are summed, and ranges with a null span are skipped. Spans of 256 and 1024
		// give 1280.
		for (int i = 0; i < rlist.length; i++) {
			Long l = (Long) rlist[i].getSpan();
			if (l != null) {
				span += l.longValue();
			}
		}

		return span;
	}

	public static boolean isTag(int tag) {
		// Only 0 to 2 pass, so RESERVEDIPV6 (3) is not a tag by this test.
		return (tag >= RESERVED && tag <= TOPOLOGY);
	}

	public void clear() {
		FilterCatalog fci = FilterCatalog.getInstance();
		FilterEngine fei = FilterEngine.getInstance();

		// Only the RESERVED and TOPOLOGY keys are removed here; the RESERVEDIPV6 key stays.
		fci.remove(getFilterKey(RESERVED));
		fci.remove(getFilterKey(TOPOLOGY));

		fei.remove(getFilterKey(RESERVED));
		fei.remove(getFilterKey(TOPOLOGY));

		GeoLocationCatalog.getInstance().clear();
	}

	public boolean isInit() {
		// The catalog counts as initialized if any one of reserved, topology or geography is
		// loaded.
		if ((isInit(RESERVED) == false) && (isInit(TOPOLOGY) == false)
				&& (GeoLocationCatalog.getInstance().isInit() == false)) {
			return false;
		}

		return true;
	}

	public boolean isInit(int tag) {
		return get(tag) != null;
	}

	/**
	 * To reinitialize the catalog
	 */
	public void reinit() {
		// nothing to do
	}

	/**
	 * Log the rules details into NBA/logs/IpCtgyCatalog_TestLog.xml file.
	 * XML Header not included.
	 */
	public void toTestLog() {
		String content = toString();

		if (content == null || content.trim().equals("")) {
			return;
		} else {
			try {
				File f = new File(System.getProperty("server.home") + File.separator + "NBA" + File.separator + "logs"
						+ File.separator + "IpCtgyCatalog" + "_TestLog.xml");
				FileWriter fwriter = new FileWriter(f, true);
				BufferedWriter bwriter = new BufferedWriter(fwriter);

				try {
					// Content is written only while the file is empty, so the first snapshot stays.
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
	}

	/**
	 * Return the string representation of the IpCtgys Catalog. It contains the
	 * details of the reserved, topology and geography catalogs in an xml format.
	 * 
	 * @return String the string representation of the IpCtgys Catalog.
	 */
	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append("<IpCtgyCatalog>\r\n");

		RuleSet resrset = !isInit(RESERVED) ? null : get(RESERVED).getRuleSet();
		if (resrset != null) {
			content.append("   <ReservedCatalog>\r\n");
			content.append(resrset.toString());
			content.append("   </ReservedCatalog>\r\n");
		}

		RuleSet toporset = !isInit(TOPOLOGY) ? null : get(TOPOLOGY).getRuleSet();
		// An empty topology rule set is omitted, but the reserved block is printed whenever it
		// exists.
		if (toporset != null && toporset.size() != 0) {
			content.append("   <TopologyCatalog>\r\n");
			content.append(toporset.toString());
			content.append("   </TopologyCatalog>\r\n");
		}

		content.append("   " + GeoLocationCatalog.getInstance().toString());
		content.append("</IpCtgyCatalog>");

		return content.toString();
	}
}
