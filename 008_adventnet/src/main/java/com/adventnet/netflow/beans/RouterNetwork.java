package com.adventnet.netflow.beans;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * One router's inbound traffic over a report window for the network snapshot: its traffic in
 * bits at each collection time and its share of the whole network's traffic.
 */
public class RouterNetwork {

	private String routerID;
	private String routerName;
	private String routerIP;
	private int percentage = 0;
	private TreeMap<Timestamp, Double> traffic = new TreeMap<Timestamp, Double>();

	public RouterNetwork(String routerID, String routerName, String routerIP) {
		this.routerID = routerID;
		this.routerName = routerName;
		this.routerIP = routerIP;
	}

	public String getRouterName() {
		return routerName;
	}

	/**
	 * Adds the traffic at one collection time to what the router already has there. The charts
	 * show the traffic per period, so the period's peak sample (maxOctets) is not kept.
	 */
	public void addCtimeRec(Timestamp colTime, double octets, double maxOctets) {
		Double prev = traffic.get(colTime);
		traffic.put(colTime, new Double((prev == null) ? octets : prev.doubleValue() + octets));
	}

	/**
	 * Adds the live traffic, a map from the time in milliseconds (Long) to the traffic (Double);
	 * like addCtimeRec, it keeps no peak.
	 */
	public void addCtimeRecforMem(Hashtable timeOctets, double max, long maxTime) {
		for (Iterator it = timeOctets.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Timestamp time = new Timestamp(((Long) entry.getKey()).longValue());
			Double prev = traffic.get(time);
			double octets = ((Double) entry.getValue()).doubleValue();
			traffic.put(time, new Double((prev == null) ? octets : prev.doubleValue() + octets));
		}
	}

	/**
	 * The traffic by collection time, oldest first.
	 */
	public TreeMap<Timestamp, Double> getTraffic() {
		return traffic;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
}
