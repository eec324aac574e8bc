/*
 * Collects IpGroup objects in one HashMap keyed by Integer id: add stores an included group under
 * its id and an excluded group under the negated id. The map is created on the first add and reset
 * to null by clear, and size, contains, get and remove treat a null map as empty. merge and clone
 * build new sets with their own maps, but the IpGroup objects inside are shared, not copied.
 */
package com.adventnet.netflow.ipgrp;

import java.util.HashMap;

public class IpGroupSet implements Cloneable {

	// number of instances created
	public static int news = 0;

	// number of instances finalized
	public static int gcs = 0;

	/**
	 * Lookups go by the stored key, so an excluded group with id 5 is found with get(-5).
	 */
	private HashMap ipGMap = null;

	public IpGroupSet() {
		news++;
	}

	protected void finalize() {
		gcs++;
	}

	public void clear() {
		this.ipGMap = null;
	}

	public Object clone() {
		IpGroupSet ipGst = new IpGroupSet();
		if (this.ipGMap != null) {
			ipGst.ipGMap = (HashMap) (this.ipGMap.clone());
		}
		return ipGst;
	}

	/**
	 * Uses only its arguments, not this instance. Returns null when both are null or empty,
	 * otherwise a new set; a key present in both takes the group from ipGst2, whose putAll runs
	 * second.
	 */
	public IpGroupSet merge(IpGroupSet ipGst1, IpGroupSet ipGst2) {
		int s1 = (ipGst1 == null ? 0 : ipGst1.size());
		int s2 = (ipGst2 == null ? 0 : ipGst2.size());
		if ((s1 + s2) == 0) {
			return null;
		} else if (s1 == 0) {
			IpGroupSet ipGst = new IpGroupSet();
			ipGst.ipGMap = (HashMap) (ipGst2.ipGMap.clone());
			return ipGst;
		} else if (s2 == 0) {
			IpGroupSet ipGst = new IpGroupSet();
			ipGst.ipGMap = (HashMap) (ipGst1.ipGMap.clone());
			return ipGst;
		} else {
			IpGroupSet ipGst = new IpGroupSet();
			ipGst.ipGMap = new HashMap();
			ipGst.ipGMap.putAll(ipGst1.ipGMap);
			ipGst.ipGMap.putAll(ipGst2.ipGMap);
			return ipGst;
		}
	}

	public int size() {
		return this.ipGMap == null ? 0 : this.ipGMap.size();
	}

	public boolean isEmpty() {
		return (this.size() == 0);
	}

	public boolean contains(int ipgid) {
		return this.contains(new Integer(ipgid));
	}

	public boolean contains(Integer ipgId) {
		if ((ipgId == null) || (this.size() == 0)) {
			return false;
		} else {
			return this.ipGMap.containsKey(ipgId);
		}
	}

	/**
	 * Returns the stored keys, negative for excluded groups, or null when the set is empty.
	 */
	public int[] getIdList() {
		int[] ipgidlist = null;
		if (this.size() == 0) {
			return null;
		}

		Object[] keys = this.ipGMap.keySet().toArray();
		ipgidlist = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			ipgidlist[i] = ((Integer) keys[i]).intValue();
		}
		return ipgidlist;
	}

	public IpGroup[] getList() {
		IpGroup[] ipGList = null;
		if (this.size() == 0) {
			return null;
		}
		Object[] values = this.ipGMap.values().toArray();
		if (values == null || values.length == 0) {
			return null;
		}
		ipGList = new IpGroup[values.length];
		System.arraycopy(values, 0, ipGList, 0, values.length);
		return ipGList;
	}

	public IpGroup get(int ipgid) {
		return this.get(new Integer(ipgid));
	}

	public IpGroup get(Integer ipgId) {
		if ((ipgId == null) || (this.size() == 0)) {
			return null;
		} else {
			return (IpGroup) (this.ipGMap.get(ipgId));
		}
	}

	public void add(IpGroup ipG, int excl) {
		if (ipG == null) {
			return;
		}
		if (this.ipGMap == null) {
			this.ipGMap = new HashMap();
		}
		// For id 0 both branches use key 0, so an included and an excluded group 0 replace each
		// other.
		if (excl == IpGroup.INCLUDED) {
			this.ipGMap.put(new Integer(ipG.getId()), ipG);
		} else {
			// excluded groups are stored under the negated id
			this.ipGMap.put(new Integer(-1 * ipG.getId()), ipG);
		}
	}

	public void remove(int ipgid) {
		this.remove(new Integer(ipgid));
	}

	public void remove(Integer ipgId) {
		if ((ipgId == null) || (this.size() == 0)) {
			return;
		} else {
			this.ipGMap.remove(ipgId);
		}
	}

	/**
	 * An empty set still prints both tags with size 0.
	 */
	public String toString() {
		StringBuffer content = new StringBuffer();
		IpGroup[] ipGList = this.getList();
		content.append("<IpGroupSet" + " size=\"" + this.size() + "\"" + " >"
				+ "\r\n");
		if (ipGList != null) {
			for (int i = 0; i < ipGList.length; i++) {
				content.append(ipGList[i].toString() + "\r\n");
			}
		}
		content.append("</IpGroupSet>");
		return content.toString();
	}

}
