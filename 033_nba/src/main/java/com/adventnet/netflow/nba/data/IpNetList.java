package com.adventnet.netflow.nba.data;

import com.adventnet.nba.util.XLong;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * The distinct networks seen, as IpList keeps addresses: IpNetMask keys for IPv4 and Ipv6NetMask
 * keys for IPv6, each mapped to its XLong hit count.
 */
public class IpNetList
{
	private TreeMap ipv4List = null, ipv6List = null;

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

	/**
	 * The IPv4 networks (IpNetMask) in order, or null when there are none.
	 */
	public Object[] getIpv4List ()
	{
		return (ipv4size() == 0) ? null : this.ipv4List.keySet().toArray();
	}

	/**
	 * The IPv6 networks (Ipv6NetMask) in order, or null when there are none.
	 */
	public Object[] getIpv6List ()
	{
		return (ipv6size() == 0) ? null : this.ipv6List.keySet().toArray();
	}

	public void add (Inet4Address netip, Byte mask)
	{
		if (netip == null || mask == null) return;
		if (this.ipv4List == null) this.ipv4List = new TreeMap ();
		count(this.ipv4List, new IpNetMask(netip, mask));
	}

	public void add (Inet6Address netip, Byte mask)
	{
		if (netip == null || mask == null) return;
		if (this.ipv6List == null) this.ipv6List = new TreeMap ();
		count(this.ipv6List, new Ipv6NetMask(netip, mask));
	}

	private static void count (TreeMap list, Object net)
	{
		XLong xl = (XLong) list.get(net);
		if (xl == null)
		{
			xl = new XLong ();
			list.put(net, xl);
		}
		// Each add of the same network raises its count by one.
		xl.setlong(xl.getlong() + 1);
	}

	/**
	 * The depth networks with the highest counts (IPv4 and IPv6 together), highest first; on equal
	 * counts IPv4 networks and lower networks come first. Null when depth is negative or the list
	 * is empty.
	 */
	public Entry[] getTopIps (int depth)
	{
		if (depth < 0 || size() == 0) return null;
		List entries = new ArrayList ();
		if (this.ipv4List != null) entries.addAll(this.ipv4List.entrySet());
		if (this.ipv6List != null) entries.addAll(this.ipv6List.entrySet());
		Collections.sort(entries, new Comparator () {
			public int compare (Object o1, Object o2)
			{
				return Long.compare(((XLong) ((Entry) o2).getValue()).getlong(), ((XLong) ((Entry) o1).getValue()).getlong());
			}
		});
		if (depth > entries.size()) depth = entries.size();
		return (Entry []) entries.subList(0, depth).toArray(new Entry [depth]);
	}

	/**
	 * "N: [a.b.c.d/m, ...]" with the IPv4 networks first, then IPv6; null when empty.
	 */
	public String toString ()
	{
		if (size() == 0) return null;
		List nets = new ArrayList ();
		if (this.ipv4List != null) nets.addAll(this.ipv4List.keySet());
		if (this.ipv6List != null) nets.addAll(this.ipv6List.keySet());
		return size() + ": " + nets;
	}
}
