package com.adventnet.netflow.beans;

import java.util.Map;

import com.adventnet.netflow.flow.util.NetFlowCacheMgr;

/**
 * The IP protocol numbers and their names (Integer to String), as the cache manager loads them
 * from ProtocolMap.
 */
public class ProtocolHashMap {

	public static Map getProtocolMap() {
		return NetFlowCacheMgr.getSingletonInstance().getProtIdHash();
	}
}
