// Stand-in for the behaviour-analysis engine's Ipv6: an IPv6 address held as its 16 bytes, ordered
// and compared by its unsigned value.
package com.adventnet.nba.dstruct;

import com.adventnet.nba.util.NbaUtil;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.util.Arrays;

public class Ipv6 implements Comparable
{
	private final byte[] bytes = new byte[16];
	private String value = null;

	public Ipv6(Inet6Address addr)
	{
		System.arraycopy(addr.getAddress(), 0, bytes, 0, 16);
	}

	public Ipv6(BigInteger addr)
	{
		if (addr != null) {
			byte[] raw = addr.toByteArray();
			int n = Math.min(raw.length, 16);
			System.arraycopy(raw, raw.length - n, bytes, 16 - n, n);
		}
	}

	/**
	 * The text is kept as given and returned by getValue.
	 */
	public Ipv6(String addr)
	{
		this(NbaUtil.getBigInt(addr));
		this.value = addr;
	}

	public byte[] toArray()
	{
		return bytes.clone();
	}

	public BigInteger toBigInteger()
	{
		return new BigInteger(1, bytes);
	}

	/**
	 * The address text.
	 */
	public String getValue()
	{
		return (value != null) ? value : NbaUtil.getIpv6Addr(toBigInteger());
	}

	public int compareTo(Object o)
	{
		return toBigInteger().compareTo(((Ipv6)o).toBigInteger());
	}

	public boolean equals(Object o)
	{
		return (o instanceof Ipv6) && Arrays.equals(bytes, ((Ipv6)o).bytes);
	}

	public int hashCode()
	{
		return Arrays.hashCode(bytes);
	}

	public String toString()
	{
		return getValue();
	}
}
