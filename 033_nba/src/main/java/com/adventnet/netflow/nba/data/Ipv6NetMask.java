package com.adventnet.netflow.nba.data;

import java.math.BigInteger;
import java.net.Inet6Address;

/**
 * An IPv6 network: its network address and prefix length. Networks order by address, then prefix.
 */
public class Ipv6NetMask implements Comparable
{
	private Inet6Address netip = null;
	private Byte mask = null;

	public Ipv6NetMask(Inet6Address netip, Byte mask)
	{
		this.netip = netip;
		this.mask = mask;
	}

	public Inet6Address getNetIp()
	{
		return netip;
	}

	public Byte getMask()
	{
		return mask;
	}

	public int compareTo(Object o)
	{
		Ipv6NetMask n = (Ipv6NetMask) o;
		int c = new BigInteger(1, netip.getAddress()).compareTo(new BigInteger(1, n.netip.getAddress()));
		// The prefix length is read unsigned, as lengths run up to 128.
		return (c != 0) ? c : Integer.compare(mask.byteValue() & 0xFF, n.mask.byteValue() & 0xFF);
	}

	public boolean equals(Object o)
	{
		return (o instanceof Ipv6NetMask) && compareTo(o) == 0;
	}

	public int hashCode()
	{
		return netip.hashCode() * 31 + mask.hashCode();
	}

	/**
	 * "addr/prefix"
	 */
	public String toString()
	{
		return netip.getHostAddress() + "/" + (mask.byteValue() & 0xFF);
	}
}
