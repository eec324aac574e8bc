/*
 * Counts how often each address was added, with IPv4 addresses keyed as Long and IPv6 addresses
 * keyed as Ipv6 in two separate sorted maps whose values are XLong counters. size and the list
 * getters count distinct addresses, not hits. getTopIps ranks both kinds together by count and
 * caches its array in topips, which every add, remove and clear resets. toString lists all
 * addresses, IPv4 first.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.nba.util.XLong;

import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class IpList
{
	private TreeMap ipv4List = null, ipv6List = null;
	/**
	 * Cached result of getTopIps; null means it must be recomputed.
	 */
	private Entry []topips = null;

	public int ipv4size ()
	{
		return ((this.ipv4List == null) ? 0 : this.ipv4List.size());
	}

	public int ipv6size ()
	{
		return ((this.ipv6List == null) ? 0 : this.ipv6List.size());
	}

	public int size ()
	{
		return ipv4size() + ipv6size();
	}

	public Object[] getIpv4List ()
	{
		if (ipv4size() == 0) return null;
		return this.ipv4List.keySet().toArray();
	}

	public Object[] getIpv6List ()
	{
		if (ipv6size() == 0) return null;
		return this.ipv6List.keySet().toArray();
	}

	public long getIPV4Count (Long value)
	{
		XLong cnt = (ipv4size() == 0 ? null : (XLong) this.ipv4List.get(value));
		return (cnt != null ? cnt.getlong() : 0);
	}

	public long getIPV6Count (Ipv6 value)
	{
		XLong cnt = (ipv6size() == 0 ? null : (XLong) this.ipv6List.get(value));
		return (cnt != null ? cnt.getlong() : 0);
	}

	/**
	 * Any non-Long argument is cast to Ipv6.
	 */
	public long getXLong (Object o)
	{
		if (o instanceof Long) return getIPV4Count((Long) o);
		return getIPV6Count((Ipv6) o);
	}

	public void add (Long ip)
	{
		if (ip == null) return;
		this.topips = null;
		if (this.ipv4List == null) this.ipv4List = new TreeMap ();
		XLong xl_ip = (XLong) this.ipv4List.get(ip);
		if (xl_ip == null)
		{
			xl_ip = new XLong ();
			this.ipv4List.put(ip, xl_ip);
		}
		// Increments the counter in place; a new address starts at 0 and so ends up with a count
		// of 1.
		xl_ip.setlong(xl_ip.getlong() + 1);
	}

	public void add (Ipv6 ipv6)
	{
		if (ipv6 == null) return;
		this.topips = null;
		if (this.ipv6List == null) this.ipv6List = new TreeMap ();
		XLong xl_ip = (XLong) this.ipv6List.get(ipv6);
		if (xl_ip == null)
		{
			xl_ip = new XLong ();
			this.ipv6List.put(ipv6, xl_ip);
		}
		xl_ip.setlong(xl_ip.getlong() + 1);
	}

	/**
	 * Removes the address and its whole count, not one hit.
	 */
	public void remove (Long ip)
	{
		if (ip == null || this.ipv4List == null) return;
		this.topips = null;
		this.ipv4List.remove(ip);
	}

	public void remove (Ipv6 ipv6)
	{
		if (ipv6 == null || this.ipv6List == null) return;
		this.topips = null;
		this.ipv6List.remove(ipv6);
	}

	public void clear ()
	{
		this.ipv4List = null;
		this.ipv6List = null;
		this.topips = null;
	}

	public Entry[] getTopIps (int depth)
	{
		// The last result is kept and returned on later calls for the same capped depth, until
		// add, remove or clear.
		if (this.topips != null && depth >= 0 && this.topips.length == Math.min(depth, size())) return this.topips;
		if (depth < 0) return null;
		if (this.ipv4List == null && this.ipv6List == null) return null;
		Set ipv4set = (this.ipv4List == null ? null : this.ipv4List.entrySet());
		Entry []ipv4entries = (ipv4set == null ? null : (Entry []) ipv4set.toArray(new Entry [ipv4set.size()]));
		Set ipv6set = (this.ipv6List == null ? null : this.ipv6List.entrySet());
		Entry []ipv6entries = (ipv6set == null ? null : (Entry []) ipv6set.toArray(new Entry [ipv6set.size()]));
		Entry []entries = merge(ipv4entries, ipv6entries);
		// A depth larger than the number of addresses is clipped, so the array never holds empty
		// slots.
		if (depth > entries.length) depth = entries.length;
		this.topips = new Entry [depth];
		Entry value, t;
		// bounded insertion into topips, kept in descending order of count
		for (int i = 0; i < entries.length; i++)
		{
			value = entries[i];
			for (int j = 0; j < this.topips.length; j++)
			{
				if (this.topips[j] == null)
				{
					this.topips[j] = value;
					break;
				}
				t = this.topips[j];
				if (((XLong) value.getValue()).getlong() > ((XLong) t.getValue()).getlong())
				{
					this.topips[j] = value;
					value = t;
				}
			}
		}
		return this.topips;
	}

	/**
	 * IPv4 entries come first; when one side is null the other array is returned itself, not a
	 * copy.
	 */
	public Entry[] merge (Entry []entries1, Entry []entries2)
	{
		boolean empty1 = entries1 == null, empty2 = entries2 == null;
		if (empty1 && empty2) return null;	
		if (empty1) return entries2;
		if (empty2) return entries1;
		Entry []entries = new Entry [entries1.length + entries2.length];
		System.arraycopy(entries1, 0, entries, 0, entries1.length);
		System.arraycopy(entries2, 0, entries, entries1.length, entries2.length);
		return entries;
	}

	public Entry[] merge ()
	{
		if (this.ipv4List == null && this.ipv6List == null) return null;
		Set ipv4set = (this.ipv4List == null ? null : this.ipv4List.entrySet());
		Entry []entries1 = (ipv4set == null ? null : (Entry []) ipv4set.toArray(new Entry [ipv4set.size()]));
		Set ipv6set = (this.ipv6List == null ? null : this.ipv6List.entrySet());
		Entry []entries2 = (ipv6set == null ? null : (Entry []) ipv6set.toArray(new Entry [ipv6set.size()]));
		return merge (entries1, entries2);
	}

	/**
	 * Produces "count: [addr, addr]" with IPv4 shown through NbaUtil.toAddr and IPv6 through
	 * getValue; returns null for an empty list or on any error.
	 */
	public String toString()
	{
		if (size() == 0) return null;
		StringBuffer content = new StringBuffer ();
		Long ip = null;
		Ipv6 ipv6 = null;
		try
		{
			content.append(size() + ": [");
			Object []ipv4list = getIpv4List();
			if (ipv4list != null)
			{
				for (int i = 0; i < ipv4list.length; i++)
				{
					ip = (Long) ipv4list[i];
					content.append(NbaUtil.toAddr(ip.longValue()));
                                	if (i != ipv4list.length - 1) content.append(", ");
				}
			}
			Object []ipv6list = getIpv6List();
			if (ipv6list != null)
			{
				// The separator is needed only when IPv4 addresses were written before.
				if (ipv4list != null) content.append(", ");
				for (int i = 0; i < ipv6list.length; i++)
				{
					ipv6 = (Ipv6) ipv6list[i];
					content.append(ipv6.getValue());
                                	if (i != ipv6list.length - 1) content.append(", ");
				}
			}
			content.append("]");
		}
		catch (Exception ex) {ex.printStackTrace(); return null;}
		return content.toString();
	}
}
