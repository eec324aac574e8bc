package com.adventnet.netflow.nba.meta;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.dstruct.Range;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton catalog of the country ranges of IPv4 addresses, read from the CountryCodeOnly table
 * (ip_from, ip_to, country_code, country_name) on first use. Only IPv4 addresses have locations.
 */
public class GeoLocationCatalog {

	private static GeoLocationCatalog geoLocationCatalogOne = new GeoLocationCatalog();

	/**
	 * ip_from to its range (a LongRange whose mapping is the GeoLocation); null until loaded.
	 */
	private TreeMap ranges = null;
	/**
	 * Location name to GeoLocation, so that ranges of one country share one object.
	 */
	private TreeMap locations = null;

	private GeoLocationCatalog() {
	}

	public static GeoLocationCatalog getInstance() {
		return geoLocationCatalogOne;
	}

	/**
	 * The location of an IPv4 address, or null when no range holds it. The ranges are read on the
	 * first call whatever toScore says.
	 */
	public synchronized GeoLocation get(Long ip, boolean toScore) {
		if (ip == null || !isInit()) {
			return null;
		}
		Map.Entry e = ranges.floorEntry(ip);
		LongRange r = (e == null) ? null : (LongRange) e.getValue();
		return (r == null || r.getEnd() < ip.longValue()) ? null : (GeoLocation) r.getMapping();
	}

	/**
	 * The locations of the ranges that overlap an IPv4 range, in address order, or null when none
	 * does (or the range is not an IPv4 one).
	 */
	public synchronized GeoLocation[] getOverlapList(Range r) {
		if (!(r instanceof LongRange) || !isInit()) {
			return null;
		}
		LongRange q = (LongRange) r;
		long start = Math.min(q.getStart(), q.getEnd()), end = Math.max(q.getStart(), q.getEnd());
		// The range starting at or before the start may reach into it; later ones start inside.
		Object from = ranges.floorKey(Long.valueOf(start));
		ArrayList list = new ArrayList();
		Iterator i = ranges.subMap((from == null) ? Long.valueOf(start) : from, true, Long.valueOf(end), true).values().iterator();
		while (i.hasNext()) {
			LongRange lr = (LongRange) i.next();
			if (lr.overlaps(q) && !list.contains(lr.getMapping())) {
				list.add(lr.getMapping());
			}
		}
		return list.isEmpty() ? null : (GeoLocation[]) list.toArray(new GeoLocation[list.size()]);
	}

	public synchronized String[] getNameList() {
		return !isInit() ? null : (String[]) locations.keySet().toArray(new String[locations.size()]);
	}

	/**
	 * Drops the ranges; they are read again on next use.
	 */
	public synchronized void clear() {
		ranges = null;
		locations = null;
	}

	/**
	 * Reads the ranges if not yet read; true when there are any. A missing table leaves the
	 * catalog empty until clear.
	 */
	public synchronized boolean isInit() {
		if (ranges == null) {
			selectConf();
		}
		return ranges.size() != 0;
	}

	private void selectConf() {
		ranges = new TreeMap();
		locations = new TreeMap();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select ip_from, ip_to, country_code, country_name from CountryCodeOnly");
			while (rs.next()) {
				LongRange r = new LongRange(Long.parseLong(rs.getString(1).trim()), Long.parseLong(rs.getString(2).trim()));
				GeoLocation loc = new GeoLocation(rs.getString(4), rs.getString(3));
				GeoLocation prev = (GeoLocation) locations.get(loc.getName());
				if (prev == null) {
					locations.put(loc.getName(), loc);
				}
				r.setMapping((prev == null) ? loc : prev);
				ranges.put(Long.valueOf(r.getStart()), r);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
				if (conn != null) conn.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The locations of the catalog in an xml format.
	 */
	public String toString() {
		String[] names = getNameList();
		StringBuffer content = new StringBuffer();
		content.append("<GeoLocationCatalog>\r\n");
		for (int i = 0; names != null && i < names.length; i++) {
			content.append("   " + locations.get(names[i]) + "\r\n");
		}
		content.append("</GeoLocationCatalog>\r\n");
		return content.toString();
	}
}
