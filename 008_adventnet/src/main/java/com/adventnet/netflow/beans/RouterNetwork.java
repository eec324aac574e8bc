package com.adventnet.netflow.beans;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * One router's inbound traffic over a report window for the network snapshot: its traffic in
 * bits at each collection time, its peak and its share of the whole network's traffic.
 */
public class RouterNetwork {

	private String routerID;
	private String routerName;
	private String routerIP;
	private int percentage = 0;
	private double maxOctets = 0.0;
	private long maxTime = 0L;
	private TreeMap<Timestamp, Double> traffic = new TreeMap<Timestamp, Double>();

	public RouterNetwork(String routerID, String routerName, String routerIP) {
		this.routerID = routerID;
		this.routerName = routerName;
		this.routerIP = routerIP;
	}

	public String getRouterID() {
		return routerID;
	}

	public String getRouterName() {
		return routerName;
	}

	public String getRouterIP() {
		return routerIP;
	}

	/**
	 * Adds the traffic at one collection time to what the router already has there; maxOctets is
	 * the highest single sample in that period.
	 */
	public void addCtimeRec(Timestamp colTime, double octets, double maxOctets) {
		Double prev = traffic.get(colTime);
		traffic.put(colTime, new Double((prev == null) ? octets : prev.doubleValue() + octets));
		if (maxOctets > this.maxOctets) {
			this.maxOctets = maxOctets;
			this.maxTime = colTime.getTime();
		}
	}

	/**
	 * Adds the live traffic, a map from the time in milliseconds (Long) to the traffic (Double),
	 * with its peak and the time of the peak.
	 */
	public void addCtimeRecforMem(Hashtable timeOctets, double max, long maxTime) {
		for (Iterator it = timeOctets.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Timestamp time = new Timestamp(((Long) entry.getKey()).longValue());
			Double prev = traffic.get(time);
			double octets = ((Double) entry.getValue()).doubleValue();
			traffic.put(time, new Double((prev == null) ? octets : prev.doubleValue() + octets));
		}
		if (max > this.maxOctets) {
			this.maxOctets = max;
			this.maxTime = maxTime;
		}
	}

	/**
	 * The traffic by collection time, oldest first.
	 */
	public TreeMap<Timestamp, Double> getTraffic() {
		return traffic;
	}

	public double getMaxOctets() {
		return maxOctets;
	}

	public long getMaxTime() {
		return maxTime;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
}
