/*
 * Turns the per-interface summaries held by TRHandler and the per-minute flow counts held by
 * FlowSeqDataHandler into JSON. parseTopHash makes one object per time bucket, keyed by router id.
 * Each router entry merges the METRICS, CONVERSATION, APPIN and APPOUT arrays of its interfaces,
 * and parseSeqHash then appends FLOWCOUNT entries to routers already present. Conversation and
 * application data of a LinkTops are read between its lock and unlock calls, with the unlock in a
 * finally block.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.dflows.FlowSeqDataHandler;
import com.adventnet.netflow.dflows.FlowSeqHolder;
import com.adventnet.netflow.dynamictable.DataSpaceHandler;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.utils.Util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkModuleUtil {
	
	/**
	 * Appends to topHashArray in place. Failures are caught per interface, per time bucket and
	 * overall, so a bad entry drops only its own part and the caller still gets whatever was
	 * built.
	 */
	public static void parseTopHash(final JSONArray topHashArray, final long startTime, final long endTime, final boolean resolveDns) {
		try {
			TRHandler handler = TRHandler.getHandlerInstance();
			ConcurrentHashMap<Long, ConcurrentHashMap<Integer, LinkTops>> topHash = handler.getTopHash();

			topHash.forEach((time, linkTopsMap) -> {
				try {
					// Time buckets with no interfaces add no object to the array.
					if (linkTopsMap == null || linkTopsMap.isEmpty()) {
						return;
					}

					JSONObject topHashJson = new JSONObject();
					linkTopsMap.forEach((ifId, ifLinkTops) -> {
						try {
                                                    
                                                    final long intfState = NetFlowUtil.getInstance().getInterfaceState(ifId);
                                                    // Interfaces whose state is 2 are left out of the
                                                    // output.
                                                    if( intfState == 2 ){
                                                        return ;
                                                    }
							JSONObject linkTops = getJsonObject(ifId, ifLinkTops, startTime, endTime, resolveDns);
							Long rId = DataSpaceHandler.getSingletonInstance().getifIDvsrID(Long.valueOf(ifId));
							
							// Interfaces with no router mapping are skipped, so their data never
							// reaches the output.
							if(rId == null) {
								NetworkModuleApiHandler.NF_LOGGER.log(Level.SEVERE, "Skipping as RouterId is null for ifId : {0}", ifId);
								return;
							}
							
							JSONObject rIdHash = topHashJson.optJSONObject(rId.toString());
							// The first interface seen for a router creates its entry, and that
							// interface's start_time becomes the router's collectionTime.
							if (rIdHash == null) {
								rIdHash = new JSONObject();
								rIdHash.put("collectionTime", ifLinkTops.start_time);
								topHashJson.put(rId.toString(), rIdHash);
							}
							
							accumulateAll(rIdHash, linkTops);
						}
						catch (Exception e2) {
							NetworkModuleApiHandler.NF_LOGGER.log(Level.SEVERE, "Exception in iteration of topHash | time : " + time + " | ifId : " + ifId, e2);
						}
					});
					
					// Runs after all interfaces because it only adds flow counts to routers
					// already in topHashJson.
					parseSeqHash(topHashJson, time, startTime, endTime);
					topHashArray.put(topHashJson);
				}
				catch (Exception e1) {
					NetworkModuleApiHandler.NF_LOGGER.log(Level.SEVERE, "Exception in iteration of topHash | time : " + time + " | linkTopsMap size : " + linkTopsMap.size(), e1);
				}
			});
		}
		catch (Exception e) {
			NetworkModuleApiHandler.NF_LOGGER.log(Level.SEVERE, "Exception in parseTopHash", e);
		}
	}

	/**
	 * Walks one-minute slots from flowStartTime to flowStartTime plus 540000, ten slots in all,
	 * stopping early past endTime; flowStartTime 0 and endTime 180000 give slots 0, 60000, 120000
	 * and 180000. A slot with data adds an entry for each non-null holder whose router is in
	 * topHashJson. An empty slot at or after startTime adds an all-zero entry to every router;
	 * empty slots before startTime add nothing.
	 */
	private static void parseSeqHash(final JSONObject topHashJson, final long flowStartTime, final long startTime, final long endTime) {
		FlowSeqDataHandler seqDataHandler = FlowSeqDataHandler.getInstance();
		
		try {
			ConcurrentHashMap<Long, ConcurrentHashMap<Long, FlowSeqHolder>> flowSeqHash = seqDataHandler.getFlowSeqHash();
			long flowEndTime = flowStartTime + 540000L;
			
			for(long time = flowStartTime; time <= flowEndTime && time <= endTime; time += 60000L) {
				final ConcurrentHashMap<Long, FlowSeqHolder> flowSeqMap = flowSeqHash.get(time);
				long flowTime = time;
				
				if(flowSeqMap == null || flowSeqMap.isEmpty()) {
					if (flowTime >= startTime) {
						topHashJson.keys().forEachRemaining(rId -> addFlowJson(topHashJson, rId, null, flowTime));
					}
					continue;
				}
				
				flowSeqMap.forEach((rId, flowSeqHolder) -> {
					if(flowSeqHolder == null) {
						return;
					}
					
					addFlowJson(topHashJson, rId.toString(), flowSeqHolder, flowTime);
				});
			}
		}
		catch (Exception e) {
			NetworkModuleApiHandler.NF_LOGGER.log(Level.SEVERE, "Exception in parseSeqHash", e);
		}
	}

	/**
	 * Keys whose arrays come out empty are omitted, so accumulateAll only sees non-empty arrays.
	 */
	public static JSONObject getJsonObject(Integer ifId, LinkTops linkTops, long startTime, long endTime, boolean resolveDns) {
		JSONObject linkTopsJson = new JSONObject();
		
		JSONArray metricsArray = getMetricsArray(linkTops, ifId, endTime);
		if (!metricsArray.isEmpty()) {
			linkTopsJson.put("METRICS", metricsArray);	
		}
		
		JSONArray convArray = new JSONArray();
		// Both directions go into one CONVERSATION array; each entry's is_src of 0 or 1 tells them
		// apart.
		addConversationData(convArray, linkTops, 0, startTime, resolveDns);
		addConversationData(convArray, linkTops, 1, startTime, resolveDns);
		if (!convArray.isEmpty()) {
			linkTopsJson.put("CONVERSATION", convArray);
		}
		
		JSONArray appInArray = getApplicationData(linkTops, ifId, 0);
		if (!appInArray.isEmpty()) {
			linkTopsJson.put("APPIN", appInArray);
		}
		
		JSONArray appOutArray = getApplicationData(linkTops, ifId, 1);
		if (!appOutArray.isEmpty()) {
			linkTopsJson.put("APPOUT", appOutArray);
		}
		
		return linkTopsJson;
	}
	
	/**
	 * A null holder yields zero for all three counts, which is how empty minutes are reported.
	 */
	public static JSONObject getJsonObject(FlowSeqHolder flowSeqHolder) {
		JSONObject flowSeqJson = new JSONObject();
		
		long receivedFlows = 0, droppedFlows = 0, datagramCount = 0;
		if(flowSeqHolder != null) {
			receivedFlows = flowSeqHolder.getFlowCount();
			droppedFlows = flowSeqHolder.getDroppedCount();
			datagramCount = flowSeqHolder.getDatagramCount();
		}
		
		flowSeqJson.put("received_flows", receivedFlows);
		// Negative dropped counts are reported as 0, so -5 becomes 0.
		flowSeqJson.put("dropped_flows", droppedFlows > 0 ? droppedFlows : 0);
		flowSeqJson.put("datagram_count", datagramCount);
		
		return flowSeqJson;
	}
	
	/**
	 * Adds one object per top conversation of the given direction whose holder is non-null, not a
	 * null object, and last updated at or after startTime.
	 */
	public static void addConversationData(JSONArray convArray, LinkTops linkTops, final long isSrc, long startTime, boolean resolveDns) {
		try {
			linkTops.lockConversation(isSrc);
			
			linkTops.getTopXOctets(isSrc)
					.stream()
					.filter(holder -> isIncluded(holder, startTime))
					.map(holder -> getJsonObject(holder, isSrc, resolveDns))
					.forEach(convArray::put);
		}
		catch (Exception e) {
			NetworkModuleApiHandler.NF_LOGGER.log(Level.SEVERE, "Exception in addConversationData | startTime : " + startTime + " | isSrc : " + isSrc + " | resolveDns : " + resolveDns, e);
		}
		finally {
			linkTops.unLockConversation(isSrc);
		}
	}

	/**
	 * Gives one object per application id in the direction's app hash, each stamped with the
	 * LinkTops start_time.
	 */
	public static JSONArray getApplicationData(LinkTops linkTops, Integer ifId, final long isSrc) {
		JSONArray appHashArray = new JSONArray();
		
		try {
			linkTops.lockApplication(isSrc);
			
			linkTops.getAppHash(isSrc)
					.forEach((appId, octets) -> {
						appHashArray.put(getJsonObject(ifId, appId, octets.longValue(), linkTops.start_time));
					});
		}
		catch (Exception e) {
			NetworkModuleApiHandler.NF_LOGGER.log(Level.SEVERE, "Exception in getApplicationData | ifId : " + ifId + " | isSrc : " + isSrc, e);
		}
		finally {
			linkTops.unlockApplication(isSrc);
		} 
		
		return appHashArray;
	}

	private static boolean isIncluded(FlowHolder holder, long startTime) {
		if(holder == null || holder.isNullObj()) {
			return false;
		}

		long time = holder.getLastUpdatedTime();
		return time >= startTime;
	}
	
	/**
	 * Builds up to ten one-minute entries from linkTops.start_time, taking slot i from the
	 * one-minute arrays, and stops at the first slot later than endTime. With start_time 0 and
	 * endTime 150000 it yields slots 0, 60000 and 120000. rx values come from the src arrays and
	 * tx values from the dst arrays.
	 */
	public static JSONArray getMetricsArray(LinkTops linkTops, Integer ifId, long endTime) {
		JSONArray retArray = new JSONArray();
		
		long startTime = linkTops.start_time;
		for(int i = 0; i < 10 && startTime <= endTime; i++, startTime += 60000L) {
			JSONObject metric = new JSONObject();
			metric.put("if_id", ifId);
			metric.put("rx_volume", linkTops.src1min_traff[i]);
			metric.put("tx_volume", linkTops.dst1min_traff[i]);
			metric.put("in_packets", linkTops.src1min_pkts[i]);
			metric.put("out_packets", linkTops.dst1min_pkts[i]);
			metric.put("collection_time", startTime);
			
			retArray.put(metric);
		}
		
		return retArray;
	}
	
	/**
	 * When resolveDns is false or no name is found, the DNS fields get null, which org.json's put
	 * treats as removing the key, so those fields are absent. A null next hop is reported as
	 * Util.str_addr(0L) with no lookup.
	 */
	public static JSONObject getJsonObject(FlowHolder holder, final long isSrc, final boolean resolveDns) {
		return new JSONObject()
			.put("octets", holder.getOctet())
			.put("src_addr_id", holder.getSrcAddr())
			.put("src_addr_dns", resolveDns ? getDnsName(holder.getSrcAddr()) : null)
			.put("dst_addr_id", holder.getDstAddr())
			.put("dst_addr_dns", resolveDns ? getDnsName(holder.getDstAddr()) : null)
			.put("is_src", isSrc)
			.put("nexthop", holder.getNextHop() == null ? Util.str_addr(0L) : holder.getNextHop())
			.put("nexthop_dns", resolveDns && holder.getNextHop() != null ? getDnsName(holder.getNextHop()) : null)
			.put("app_id", holder.getAppID())
			.put("app_name", NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(holder.getAppID())))
			.put("src_if", holder.getInInf())
			.put("dst_if", holder.getOutInf())
			.put("src_mask", holder.getSrcMask())
			.put("dst_mask", holder.getDstMask())
			.put("tos", holder.getTos())
			.put("port", holder.getPort())
			.put("collection_time", holder.getTime());
	}
	
	public static String getDnsName(Address address) {
		String dnsName = DNSResolver.getInstance().getDNSName(address.toString(), true);
		// A resolver result equal to the address text counts as no name and gives null.
		return dnsName.equals(address.toString()) ? null : dnsName;
	}
	
	public static JSONObject getJsonObject(Integer ifId, Integer appId, final long octets, long startTime) {
		return new JSONObject()
				.put("if_id", ifId)
				.put("app_id", appId)
				.put("octets", octets)
				.put("app_name", NetFlowCacheMgr.getSingletonInstance().getAppName(appId))
				.put("collection_time", startTime);
	}
	
	private static void addFlowJson(final JSONObject topHashJson, final String rId, final FlowSeqHolder flowSeqHolder, final long flowTime) {
		JSONObject rIdHash = topHashJson.optJSONObject(rId);
		if (rIdHash == null) {
			return;
		}
	
		JSONObject flowSeqJson = getJsonObject(flowSeqHolder);
		flowSeqJson.put("collection_time", flowTime);
		
		// FLOWCOUNT starts as an empty array so accumulate appends to it; otherwise org.json's
		// accumulate would store the first entry as a bare object instead of a one-element array.
		if(!rIdHash.has("FLOWCOUNT")) {
			rIdHash.put("FLOWCOUNT", new JSONArray());
		}
		
		rIdHash.accumulate("FLOWCOUNT", flowSeqJson);
	}
	
	private static void accumulateAll(JSONObject rIdHash, JSONObject topJson) {
		// Every key of an interface's JSON holds an array, so each is read with optJSONArray and
		// merged into the router entry under the same key.
		topJson.keys().forEachRemaining(metric -> accumulate(metric, rIdHash, topJson.optJSONArray(metric)));
	}
	
	private static void accumulate(String metric, JSONObject rIdHash, JSONArray metricArray) {
		if(metricArray == null || metricArray.isEmpty()) {
			return;
		}
		
		// Seeded with an empty array for the same reason as FLOWCOUNT, so values are appended one
		// by one into a flat array.
		if(!rIdHash.has(metric)) {
			rIdHash.put(metric, new JSONArray());
		}
		
		metricArray.forEach(value -> rIdHash.accumulate(metric, value));
	}

}
