package com.adventnet.netflow.ipsla;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the VoIP dashboard's queries (built by IpslaQueryGenerator) and shapes their rows: the
 * top call paths per metric, and the locations (sources) with the worst MOS together with a
 * time scale, which maps each time bucket of the window to a MOS category: "1" good, "2" fair,
 * "3" poor, "0" no data.
 */
public class IpslaVoipRepGenerator {

	public static List getTop5CallPathsByJitter(TimeObject timeObj, String srcName) {
		return IPSLADBUtil.executeQuery(IpslaQueryGenerator.getInstance().getTopCallPathsByJitter(timeObj, srcName));
	}

	public static List getTop5CallPathsByPacketLoss(TimeObject timeObj, String srcName) {
		return IPSLADBUtil.executeQuery(IpslaQueryGenerator.getInstance().getTopCallPathsByPacketLoss(timeObj, srcName));
	}

	public static List getTop5CallPathsByMOS(TimeObject timeObj, String srcName) {
		return IPSLADBUtil.executeQuery(IpslaQueryGenerator.getInstance().getTopCallPathsByMOS(timeObj, srcName));
	}

	public static List getTop5CallPathsByLatency(TimeObject timeObj, String srcName) {
		return IPSLADBUtil.executeQuery(IpslaQueryGenerator.getInstance().getTopCallPathsByLatency(timeObj, srcName));
	}

	/**
	 * The 5 sources with the lowest average MOS. Each row gets SOURCE_ID as a String, its
	 * "timeScale" (the worst category of its call paths in each bucket) and "secTimeScale" (the
	 * display label of each bucket, in the same order).
	 */
	public static List getTop5Locations(TimeObject timeObj, String srcName, String timeZone) {
		List list = IPSLADBUtil.executeQuery(IpslaQueryGenerator.getInstance().getTop5LocationsByMOSAvg(timeObj, srcName));
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map location = (Map) it.next();
			String sourceId = String.valueOf(location.get("SOURCE_ID"));
			location.put("SOURCE_ID", sourceId);
			Map timeScale = new LinkedHashMap();
			List secTimeScale = new ArrayList();
			for (Iterator rows = getMOSScaleRows(sourceId, timeObj, timeZone).iterator(); rows.hasNext();) {
				Map row = (Map) rows.next();
				String bucket = String.valueOf(row.get("time"));
				if (!timeScale.containsKey(bucket)) {
					timeScale.put(bucket, "0");
					secTimeScale.add(String.valueOf(row.get("displayDate")));
				}
				timeScale.put(bucket, worse((String) timeScale.get(bucket), row.get("Category")));
			}
			location.put("timeScale", timeScale);
			location.put("secTimeScale", secTimeScale);
		}
		return list;
	}

	/**
	 * The 5 call paths of the source with the lowest average MOS, by PROBE_ID in that order. Each
	 * gets a "timeScale" over the same buckets as its source's, "0" where it has no data.
	 */
	public static Map getTop5CallPaths(String sourceId, TimeObject timeObj, String timeZone) {
		List paths = IPSLADBUtil.executeQuery(IpslaQueryGenerator.getInstance().getTop5CallPaths(timeObj, sourceId));
		List rows = getMOSScaleRows(sourceId, timeObj, timeZone);
		List buckets = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			String bucket = String.valueOf(((Map) it.next()).get("time"));
			if (!buckets.contains(bucket)) {
				buckets.add(bucket);
			}
		}
		Map result = new LinkedHashMap();
		for (Iterator it = paths.iterator(); it.hasNext();) {
			Map path = (Map) it.next();
			Map timeScale = new LinkedHashMap();
			for (Iterator b = buckets.iterator(); b.hasNext();) {
				timeScale.put(b.next(), "0");
			}
			path.put("timeScale", timeScale);
			result.put(String.valueOf(path.get("PROBE_ID")), path);
		}
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			Map path = (Map) result.get(String.valueOf(row.get("PROBE_ID")));
			if (path != null) {
				Map timeScale = (Map) path.get("timeScale");
				String bucket = String.valueOf(row.get("time"));
				timeScale.put(bucket, worse((String) timeScale.get(bucket), row.get("Category")));
			}
		}
		return result;
	}

	private static List getMOSScaleRows(String sourceId, TimeObject timeObj, String timeZone) {
		return IPSLADBUtil.executeQuery(IpslaQueryGenerator.getInstance().getMOSScaleData(sourceId, timeObj, timeZone));
	}

	// The higher category is the worse one; a missing category (no MOS) counts as no data.
	private static String worse(String current, Object category) {
		if (category == null) {
			return current;
		}
		String cat = category.toString().trim();
		return cat.compareTo(current) > 0 ? cat : current;
	}
}
