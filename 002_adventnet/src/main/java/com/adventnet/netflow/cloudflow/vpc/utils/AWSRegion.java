/*
 * Caches the AWSRegion table in memory as a map from region name to a pair of REGION_INDEX and
 * REGION_ID, and answers lookups in both directions. loadRegioListInMem fills the map once, and
 * every lookup reads the map directly, so it must be called before any lookup. REGION_INDEX is a
 * position in the SDK's Region.regions() list. REGION_ID is matched against callers' region IDs
 * and the keys of CloudFlowUtil's region-to-interface map.
 */
package com.adventnet.netflow.cloudflow.vpc.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import software.amazon.awssdk.regions.Region;

public class AWSRegion {
	private static AWSRegion awsRegObj = null;
	/**
	 * Static, so every caller shares one map. Each value is a list of [REGION_INDEX, REGION_ID].
	 */
	private static HashMap<String, ArrayList> awsRegionList = null;
	Logger logger = Logger.getLogger("com.adventnet.netflow");

	private AWSRegion() {
	}

	public static AWSRegion getInstance() {
		if (awsRegObj == null) {
			synchronized (AWSRegion.class) {
				awsRegObj = new AWSRegion();
			}
		}
		return awsRegObj;
	}

	public void loadRegioListInMem() {
		// Only the first call runs the query. The map is assigned before the query, so if the
		// query fails the map stays empty rather than null, and the load is not retried.
		if (awsRegionList == null) {
			awsRegionList = new HashMap<String, ArrayList>();
			SelectQuery sq = new SelectQueryImpl(new Table("AWSRegion"));
			sq.addSelectColumn(new Column("AWSRegion", "*"));
			try {
				DataObject ds = NetFlowPersistenceRemote.getPersistence().get(sq);
				Iterator it = ds.getRows("AWSRegion");
				while (it.hasNext()) {
					Row row = (Row) it.next();
					ArrayList arr = new ArrayList();
					arr.add((Integer) row.get("REGION_INDEX"));
					arr.add((Integer) row.get("REGION_ID"));
					awsRegionList.put((String) row.get("REGION_NAME"), arr);
				}
			} catch (DataAccessException e) {
				e.printStackTrace();
			}

		}
	}

	public static Region getRegion(String regionName) {
		if (awsRegionList.containsKey(regionName)) {

			ArrayList intlst = awsRegionList.get(regionName);

			// REGION_INDEX picks a region by position, so it must agree with the order of
			// Region.regions(). Unknown names fall back to AP_SOUTH_1.
			return Region.regions().get(((Integer) intlst.get(0)).intValue());
		}
		return Region.AP_SOUTH_1;
	}

	public static int getRegionIndex(String regionName) {
		if (awsRegionList.containsKey(regionName)) {
			ArrayList intlst = awsRegionList.get(regionName);
			return (Integer) intlst.get(0);
		}
		// Unknown names give 0, which is also a valid position.
		return 0;
	}

	public static ArrayList getAWSRegionNameList() {
		return new ArrayList<String>(awsRegionList.keySet());
	}

	public static int getRegionID(String regionName) {
		if (awsRegionList.containsKey(regionName)) {
			ArrayList intlst = awsRegionList.get(regionName);
			return (Integer) intlst.get(1);
		}
		// Unknown names give -1.
		return -1;
	}
	/**
	 * Scans every entry, comparing REGION_ID. It returns null when no region has that ID.
	 */
	public String getRegionName(int regionID) {
		for (Iterator it = awsRegionList.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			ArrayList value = (ArrayList) entry.getValue();
			if ((Integer) value.get(1) == regionID) {
				return key;
			}
		}
		return null;
	}
	/**
	 * Returns the names of regions whose REGION_ID is a key in CloudFlowUtil's region-to-interface
	 * map, in HashMap iteration order.
	 */
	public ArrayList getSelectedRegionNames() {
		ArrayList regionNames = new ArrayList();
		for (Iterator it = awsRegionList.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			ArrayList value = (ArrayList) entry.getValue();

			if (CloudFlowUtil.getInstance().getRegionVsIntfList().containsKey((Integer) value.get(1))) {
				regionNames.add(key);
			}

		}
		return regionNames;
	}

	/**
	 * Returns the live shared map itself, not a copy.
	 */
	public HashMap getRegionList() {
		return awsRegionList;
	}

}
