/*
 * Holds an IPv4 network as an address and a mask, ordered first by the unsigned 32-bit value of
 * the address and then by mask. equals uses compareTo, so a TreeMap in IpNetList and hash-based
 * collections agree on which networks are duplicates.
 */
package com.adventnet.netflow.nba.data;

import java.net.Inet4Address;

/**
 * An IPv4 network: its network address and mask length. Networks order by address, then mask.
 */
public class IpNetMask implements Comparable
{
	private Inet4Address netip = null;
	private Byte mask = null;

	public IpNetMask(Inet4Address netip, Byte mask)
	{
		this.netip = netip;
		this.mask = mask;
	}

	public Inet4Address getNetIp()
	{
		return netip;
	}

	public Byte getMask()
	{
		return mask;
	}

	/**
	 * Joins the four address bytes big-endian into a long so the value is never negative. For
	 * example, bytes 0x80,0,0,1 give 2147483649, which sorts after every lower network; as a
	 * signed int it would sort first.
	 */
	private long tolong()
	{
		byte []b = netip.getAddress();
		return ((b[0] & 0xFFL) << 24) | ((b[1] & 0xFFL) << 16) | ((b[2] & 0xFFL) << 8) | (b[3] & 0xFFL);
	}

	public int compareTo(Object o)
	{
		IpNetMask n = (IpNetMask) o;
		int c = Long.compare(tolong(), n.tolong());
		return (c != 0) ? c : Byte.compare(mask.byteValue(), n.mask.byteValue());
	}

	public boolean equals(Object o)
	{
		return (o instanceof IpNetMask) && compareTo(o) == 0;
	}

	public int hashCode()
	{
		return netip.hashCode() * 31 + mask.hashCode();
	}

	/**
	 * "a.b.c.d/m"
	 */
	public String toString()
	{
		return netip.getHostAddress() + "/" + mask;
	}
}
