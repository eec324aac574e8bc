/*
 * Holds one IP group's settings: an id, name, description, speed and state, plus four keyed sets
 * (applications, DSCP points, interfaces, address ranges), each created on its first add, and an
 * include/exclude flag for the first three. The application, DSCP and interface maps are used as
 * sets with null values, while the range map stores each UniRange as both key and value so an
 * equal range can be looked up and its stored instance returned. resolveIpRangeList and
 * resolveIpv6RangeList turn the configured ranges into a resolved list through IpRangeIndex, and
 * toString renders the group, its ranges and that resolution as XML-like text. Static counters
 * track constructions and finalizations.
 */
package com.adventnet.netflow.ipgrp;

import java.util.ArrayList;
import java.util.HashMap;

public class IpGroup implements Cloneable {

	/**
	 * Only ENABLED, DISABLED and DELETED are accepted by setState; UNKNOWN equals the initial
	 * state of -1 and cannot be set again afterwards.
	 */
	public static final int UNKNOWN = -1;

	public static final int ENABLED = 0;

	public static final int DISABLED = 2;

	public static final int DELETED = 1;

	/**
	 * INCLUDED and EXCLUDED are the values compared by addIncludeCount, the isExcl* tests and
	 * IpGroupSet.add.
	 */
	public static final int INCLUDED = 0;

	public static final int EXCLUDED = 1;

	/**
	 * Stays at -1 until the first addIncludeCount call, so isincludeCountZero reports false for a
	 * group that has never been counted.
	 */
	public int includeCount = -1;

	// number of instances created
	public static int news = 0;

	// number of instances finalized
	public static int gcs = 0;

	// Fields
	private int id = -1;

	private String name = null;

	private String desc = null;

	private long speed = -1;

	private int state = -1;

	/**
	 * exclapp, exclDscp and exclintf are meant to hold INCLUDED or EXCLUDED for their set, but the
	 * setters store any int; only a value equal to EXCLUDED makes the matching isExcl* return
	 * true.
	 */
	private int exclapp = 0;

	/**
	 * Used as a set: keys are Integer ids and every value is null. It stays null until the first
	 * addApp, and removeApp() resets it to null.
	 */
	private HashMap appMap = null;

	private int exclDscp = 0;

	private HashMap dscpMap = null;

	private int exclintf = 0;

	private HashMap intfMap = null;

	/**
	 * Maps each UniRange to itself, so getRange can hand back the stored instance equal to a
	 * probe.
	 */
	private HashMap ipRMap = null;

	/**
	 * Every construction, including the one inside clone, bumps the static news counter.
	 */
	public IpGroup() {
		news++;		
	}
	
	/**
	 * The first call moves includeCount from -1 to 0 whatever the value, and only INCLUDED adds
	 * one: calling with EXCLUDED then INCLUDED gives 0, then 1.
	 */
	public void addIncludeCount(int value){
		if (includeCount == -1) {
			includeCount = 0;
		}
		if (value == INCLUDED) {
			includeCount++;
		}
	}
	
	public boolean isincludeCountZero(){
		return (includeCount == 0);
	}

	/**
	 * Counts finalizations so gcs can be compared with news.
	 */
	protected void finalize() {
		gcs++;
	}

	/**
	 * Copies scalar fields through the setters and gives the copy its own HashMap for each
	 * non-null set; HashMap.clone is shallow, so the keys and range objects are shared with the
	 * original. includeCount is not copied, so the copy starts at -1.
	 */
	public Object clone() {
		IpGroup ipG = new IpGroup();
		ipG.setId(this.getId());
		ipG.setName(this.getName());
		ipG.setDesc(this.getDesc());
		ipG.setSpeed(this.getSpeed());
		ipG.setState(this.getState());

		// cloning appMap
		if (this.appMap != null) {
			ipG.appMap = (HashMap) (this.appMap.clone());
		}
		ipG.setExclApp(this.getExclApp());

		// cloning dscpMap
		if (this.dscpMap != null) {
			ipG.dscpMap = (HashMap) (this.dscpMap.clone());
		}
		ipG.setExclDscp(this.getExclDscp());

		// cloning intfMap
		if (this.intfMap != null) {
			ipG.intfMap = (HashMap) (this.intfMap.clone());
		}
		ipG.setExclIntf(this.getExclIntf());

		// cloning ipRMap
		if (this.ipRMap != null) {
			ipG.ipRMap = (HashMap) (this.ipRMap.clone());
		}

		return ipG;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getSpeed() {
		return this.speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public int getState() {
		return this.state;
	}

	/**
	 * Values other than ENABLED, DISABLED and DELETED are ignored silently, leaving the previous
	 * state in place.
	 */
	public void setState(int state) {
		if ((state == ENABLED || state == DISABLED || state == DELETED)) {
			this.state = state;
		}
	}

	public boolean isExclApp() {
		return (this.getExclApp() == EXCLUDED);
	}

	public int getExclApp() {
		return this.exclapp;
	}

	public void setExclApp(int exclapp) {
		this.exclapp = exclapp;
	}

	/**
	 * True only when the set exists and has an entry; single removals can leave an empty map
	 * behind, which is why the size is checked as well as null.
	 */
	public boolean containsApp() {
		return (this.appMap != null && this.appMap.size() != 0);
	}

	public boolean containsApp(int appid) {
		return this.containsApp(new Integer(appid));
	}

	public boolean containsApp(Integer appId) {
		if (appId == null || this.appMap == null) {
			return false;
		}
		return this.appMap.containsKey(appId);
	}

	/**
	 * Returns null, not an empty array, when there are no applications; the ids come in HashMap
	 * iteration order, not sorted.
	 */
	public int[] getAppList() {
		if (this.appMap == null || this.appMap.size() == 0) {
			return null;
		}
		Object[] keys = this.appMap.keySet().toArray();
		int[] appids = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			appids[i] = ((Integer) keys[i]).intValue();
		}
		return appids;
	}

	public void addApp(int appid) {
		addApp(new Integer(appid));
	}

	public void addApp(Integer appId) {
		if (appId == null) {
			return;
		}
		if (this.appMap == null) {
			this.appMap = new HashMap();
		}
		// Adding an id already present leaves the set unchanged.
		this.appMap.put(appId, null);
	}

	/**
	 * Drops the whole set, so containsApp() becomes false and the next addApp creates a fresh map.
	 */
	public void removeApp() {
		this.appMap = null;
	}

	public void removeApp(int appid) {
		this.removeApp(new Integer(appid));
	}

	public void removeApp(Integer appId) {
		if (appId == null || this.appMap == null) {
			return;
		}
		this.appMap.remove(appId);
	}

	public boolean isExclIntf() {
		return (this.getExclIntf() == EXCLUDED);
	}

	public int getExclIntf() {
		return this.exclintf;
	}

	public void setExclIntf(int exclintf) {
		this.exclintf = exclintf;
	}

	public boolean containsIntf() {
		return (this.intfMap != null && this.intfMap.size() != 0);
	}

	public boolean containsIntf(int intfid) {
		return this.containsIntf(new Integer(intfid));
	}

	public boolean containsIntf(Integer intfId) {
		if (intfId == null || this.intfMap == null) {
			return false;
		}
		return this.intfMap.containsKey(intfId);
	}

	public int[] getIntfList() {
		if (this.intfMap == null || this.intfMap.size() == 0) {
			return null;
		}
		Object[] keys = this.intfMap.keySet().toArray();
		int[] intfids = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			intfids[i] = ((Integer) keys[i]).intValue();
		}
		return intfids;
	}

	public void addIntf(int intfid) {
		addIntf(new Integer(intfid));
	}

	public void addIntf(Integer intfId) {
		if (intfId == null) {
			return;
		}
		if (this.intfMap == null) {
			this.intfMap = new HashMap();
		}
		this.intfMap.put(intfId, null);
	}

	public void removeIntf() {
		this.intfMap = null;
	}

	public void removeIntf(int intfid) {
		this.removeIntf(new Integer(intfid));
	}

	public void removeIntf(Integer intfId) {
		if (intfId == null || this.intfMap == null) {
			return;
		}
		this.intfMap.remove(intfId);
	}

	public boolean containsRange() {
		return (this.ipRMap != null && this.ipRMap.size() != 0);
	}

	public boolean containsRange(UniRange ipR) {
		if (ipR == null || this.ipRMap == null) {
			return false;
		}
		return this.ipRMap.containsKey(ipR);
	}

	/**
	 * Returns null when no ranges exist; otherwise the keys are copied into a UniRange array in
	 * HashMap order.
	 */
	public UniRange[] getRangeList() {
		UniRange[] ipRList = null;
		if (this.ipRMap != null && this.ipRMap.size() > 0) {
			Object[] keys = ipRMap.keySet().toArray();
			ipRList = new UniRange[keys.length];
			System.arraycopy(keys, 0, ipRList, 0, keys.length);
		}
		return ipRList;
	}

	/**
	 * Looks up by equality and returns the stored instance, which may be a different object from
	 * the probe.
	 */
	public UniRange getRange(UniRange ipR) {
		if (this.ipRMap == null || this.ipRMap.size() == 0) {
			return null;
		}
		return (UniRange) this.ipRMap.get(ipR);
	}

	public void addRange(UniRange ipR) {
		if (ipR == null) {
			return;
		}
		if (this.ipRMap == null) {
			this.ipRMap = new HashMap();
		}
		// Removing first makes the new object both key and value; a bare put on an equal key would
		// keep the old key object and only swap the value.
		this.ipRMap.remove(ipR);
		this.ipRMap.put(ipR, ipR);
	}

	public void removeRange(UniRange ipR) {
		if (ipR == null) {
			return;
		}
		if (this.ipRMap != null) {
			this.ipRMap.remove(ipR);
		}
	}

	public IpRange[] resolveIpRangeList() {
		return this.resolveIpRangeList(0);
	}

	/**
	 * Builds the candidate list from the configured ranges, adds every entry to an IpRangeIndex
	 * created with 1 and an empty IpRange, and keeps from its getList only ranges whose
	 * getNetCount exceeds netcnt. Returns null when the index yields nothing or every range is
	 * filtered out.
	 */
	public IpRange[] resolveIpRangeList(int netcnt) {
		UniRange[] ipRList = getRangeList();
		// With no configured ranges the result is the whole IPv4 space, 0 to 4294967295 (2^32 -
		// 1), and netcnt is not applied.
		if (ipRList == null || ipRList.length == 0) {
			// resolution
			IpRange[] ripRList = new IpRange[1];
			ripRList[0] = new IpRange(0, 4294967295L);
			return ripRList;
		}
		int inclcnt = 0;
		int exclcnt = 0;
		for (int i = 0; i < ipRList.length; i++) {
			if (ipRList[i].isExcl()) {
				exclcnt++;
			} else {
				inclcnt++;
			}
		}

		// resolution
		IpRange[] pipRList = null;
		// When every range is an exclusion, the full IPv4 space is placed first so the index has
		// something to exclude from; one exclusion gives a candidate list of two entries.
		if (inclcnt == 0) { // No incl range found
			// add 0 --> 4294967295
			pipRList = new IpRange[ipRList.length + 1];
			pipRList[0] = new IpRange(0, 4294967295L);
			System.arraycopy(ipRList, 0, pipRList, 1, ipRList.length);
		} else {
			pipRList = new IpRange[ipRList.length];
			System.arraycopy(ipRList, 0, pipRList, 0, ipRList.length);
		}
		IpRangeIndex nipRix = new IpRangeIndex(1, new IpRange());
		for (int i = 0; i < pipRList.length; i++) {
			nipRix.add(pipRList[i]);
		}
		UniRange[] nipRList = nipRix.getList();
		if (nipRList == null || nipRList.length == 0) {
			return null;
		}
		ArrayList ripRAlist = new ArrayList();
		for (int i = 0; i < nipRList.length; i++) {
			// With the default netcnt of 0, ranges whose net count is zero or less are dropped.
			if (nipRList[i].getNetCount() > netcnt) {
				ripRAlist.add(nipRList[i]);
			}
		}
		if (ripRAlist.size() == 0) {
			return null;
		}
		Object[] elements = ripRAlist.toArray();
		IpRange[] ripRList = new IpRange[elements.length];
		System.arraycopy(elements, 0, ripRList, 0, elements.length);
		return ripRList;
	}

	public Ipv6Range[] resolveIpv6RangeList() {
		return this.resolveIpv6RangeList(0);
	}

	/**
	 * Same resolution as resolveIpRangeList, with IpUtil.MINIPV6 and IpUtil.MAXIPV6 as the bounds
	 * and an empty Ipv6Range seeding the index.
	 */
	public Ipv6Range[] resolveIpv6RangeList(int netcnt) {
		UniRange[] ipRList = getRangeList();
		if (ipRList == null || ipRList.length == 0) {
			// resolution
			Ipv6Range[] ripRList = new Ipv6Range[1];
			ripRList[0] = new Ipv6Range(new Ipv6(IpUtil.MINIPV6), new Ipv6(
					IpUtil.MAXIPV6));
			return ripRList;
		}
		int inclcnt = 0;
		int exclcnt = 0;
		for (int i = 0; i < ipRList.length; i++) {
			if (ipRList[i].isExcl()) {
				exclcnt++;
			} else {
				inclcnt++;
			}
		}

		// resolution
		Ipv6Range[] pipRList = null;
		// As in the IPv4 case, an exclusion-only group is resolved against the full IPv6 range
		// placed first.
		if (inclcnt == 0) { // No incl range found
			// add the full IPv6 range
			pipRList = new Ipv6Range[ipRList.length + 1];
			pipRList[0] = new Ipv6Range(new Ipv6(IpUtil.MINIPV6), new Ipv6(
					IpUtil.MAXIPV6));
			System.arraycopy(ipRList, 0, pipRList, 1, ipRList.length);
		} else {
			pipRList = new Ipv6Range[ipRList.length];
			System.arraycopy(ipRList, 0, pipRList, 0, ipRList.length);
		}
		IpRangeIndex nipRix = new IpRangeIndex(1, new Ipv6Range());
		for (int i = 0; i < pipRList.length; i++) {
			nipRix.add(pipRList[i]);
		}
		UniRange[] nipRList = nipRix.getList();
		if (nipRList == null || nipRList.length == 0) {
			return null;
		}
		ArrayList ripRAlist = new ArrayList();
		for (int i = 0; i < nipRList.length; i++) {
			if (nipRList[i].getNetCount() > netcnt) {
				ripRAlist.add(nipRList[i]);
			}
		}
		if (ripRAlist.size() == 0) {
			return null;
		}
		Object[] elements = ripRAlist.toArray();
		Ipv6Range[] ripRList = new Ipv6Range[elements.length];
		System.arraycopy(elements, 0, ripRList, 0, elements.length);
		return ripRList;
	}

	/**
	 * Emits the id, name, state and the interface and application counts, then a Configuration
	 * block listing each raw range with include and exclude counts, then a Resolution block; each
	 * line ends with CRLF.
	 */
	public String toString() {
		StringBuffer content = new StringBuffer();
		UniRange[] ipRList = this.getRangeList();
		IpRange[] ripRList = null;
		Ipv6Range[] ripv6RList = null;
		// Resolved with netcnt 0 in the space of the group's ranges: IPv6 ranges in the IPv6 space,
		// IPv4 ranges (or none) in the IPv4 space.
		if (ipRList != null && ipRList.length != 0 && ipRList[0] instanceof Ipv6Range) {
			ripv6RList = this.resolveIpv6RangeList();
		} else {
			ripRList = this.resolveIpRangeList();
		}
		content.append("  <IpGroup ");
		content.append(" id=\"" + this.getId() + "\"" + " "
				+ " name=" + "\"" + this.getName() + "\"" + " "
				+ " state=" + "\"" + this.getState() + "\"");
		int intfsize = 0;
		int appsize = 0;
		if (containsIntf()) {
			intfsize = intfMap.size();
		}
		if (containsApp()) {
			appsize = appMap.size();
		}
		content.append("  intfcnt=\"" + intfsize + "\"");
		content.append("  appcnt=\"" + appsize + "\"");
		content.append(">\r\n");
		// The Configuration block appears only when ranges are configured, while a group with none
		// still gets a Resolution block holding the whole IPv4 space.
		if (ipRList != null && ipRList.length != 0) {
			int inclcnt = 0, exclcnt = 0;
			for (int i = 0; i < ipRList.length; i++) {
				if (ipRList[i].isExcl()) {
					exclcnt++;
				} else {
					inclcnt++;
				}
			}
			content.append("    <Configuration "
					+ " inclcnt=\"" + inclcnt + "\"" + " " + " exclcnt="
					+ "\"" + exclcnt + "\"" + " " + " size=" + "\""
					+ ipRList.length + "\"" + " >" + "\r\n");
			for (int i = 0; i < ipRList.length; i++) {
				content.append(ipRList[i].getMin() + "--" + ipRList[i].getMax()
						+ "\r\n");
			}
			content.append("    </Configuration>\r\n");
		}
		if (ripRList != null && ripRList.length != 0) {
			content.append("    <Resolution");
			content.append("  size=\"" + ripRList.length + "\"" + " >" + "\r\n");
			for (int i = 0; i < ripRList.length; i++) {
				// Each resolved range is formatted by its own toString(1).
				content.append(ripRList[i].toString(1) + "\r\n");
			}
			content.append("    </Resolution>\r\n");
		}
		if (ripv6RList != null && ripv6RList.length != 0) {
			content.append("    <Resolution");
			content.append("  size=\"" + ripv6RList.length + "\"" + " >"
					+ "\r\n");
			for (int i = 0; i < ripv6RList.length; i++) {
				content.append(ripv6RList[i].toString(1)
						+ "\r\n");
			}
			content.append("    </Resolution>\r\n");
		}
		content.append("  </IpGroup>");
		return content.toString();
	}

	/**
	 * Returns null for an absent or empty DSCP set; otherwise the points in HashMap order.
	 */
	public int[] getDscpList() {
		if (this.dscpMap == null || this.dscpMap.size() == 0) {
			return null;
		}
		Object[] keys = this.dscpMap.keySet().toArray();
		int[] dscpPoints = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dscpPoints[i] = ((Integer) keys[i]).intValue();
		}
		return dscpPoints;
	}

	public void addDscp(int dscpPoint) {
		addDscp(new Integer(dscpPoint));
	}

	public void addDscp(Integer dscpPoint) {
		if (dscpPoint == null) {
			return;
		}
		if (this.dscpMap == null) {
			this.dscpMap = new HashMap();
		}
		// DSCP points are kept as set keys with null values, so duplicates collapse into one
		// entry.
		this.dscpMap.put(dscpPoint, null);
	}

	public void removeDscp() {
		this.dscpMap = null;
	}

	public void removeDscp(int dscpPoint) {
		this.removeDscp(new Integer(dscpPoint));
	}

	public void removeDscp(Integer dscpPoint) {
		if (dscpPoint == null || this.dscpMap == null) {
			return;
		}
		this.dscpMap.remove(dscpPoint);
	}

	public boolean containsDscp() {
		return (this.dscpMap != null && this.dscpMap.size() != 0);
	}

	public boolean containsDscp(int dscpPoint) {
		return this.containsDscp(new Integer(dscpPoint));
	}

	public boolean containsDscp(Integer dscpPoint) {
		if ((dscpPoint == null) || (this.dscpMap == null)) {
			return false;
		}
		return this.dscpMap.containsKey(dscpPoint);
	}

	/**
	 * True only when exclDscp equals EXCLUDED; any other stored value counts as included.
	 */
	public boolean isExclDscp() {
		return (this.getExclDscp() == EXCLUDED);
	}

	public int getExclDscp() {
		return this.exclDscp;
	}

	public void setExclDscp(int exclDscp) {
		this.exclDscp = exclDscp;
	}

}
