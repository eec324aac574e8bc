// Stand-in for the behaviour-analysis engine's Ipv6Range: an inclusive range of IPv6 addresses.
package com.adventnet.nba.dstruct;

import java.math.BigInteger;
import java.net.Inet6Address;

public class Ipv6Range extends UniRange
{
	private Ipv6 start = null;
	private Ipv6 end = null;

	public Ipv6Range()
	{
	}

	public Ipv6Range(Ipv6 start, Ipv6 end)
	{
		this.start = start;
		this.end = end;
	}

	public void setPoint(Ipv6 point)
	{
		this.start = point;
		this.end = point;
	}

	public Ipv6 getStart()
	{
		return start;
	}

	public void setStart(Ipv6 start)
	{
		this.start = start;
	}

	public Ipv6 getEnd()
	{
		return end;
	}

	public void setEnd(Ipv6 end)
	{
		this.end = end;
	}

	/**
	 * The number of addresses, held to Long.MAX_VALUE.
	 */
	public Object getSpan()
	{
		if (start == null || end == null) {
			return null;
		}
		BigInteger span = end.toBigInteger().subtract(start.toBigInteger()).abs().add(BigInteger.ONE);
		return Long.valueOf(span.bitLength() > 63 ? Long.MAX_VALUE : span.longValue());
	}

	private static BigInteger toBig(Object value)
	{
		if (value instanceof Ipv6) {
			return ((Ipv6)value).toBigInteger();
		}
		if (value instanceof BigInteger) {
			return (BigInteger)value;
		}
		if (value instanceof Inet6Address) {
			return new BigInteger(1, ((Inet6Address)value).getAddress());
		}
		return null;
	}

	private BigInteger low()
	{
		return start.toBigInteger().min(end.toBigInteger());
	}

	private BigInteger high()
	{
		return start.toBigInteger().max(end.toBigInteger());
	}

	public boolean contains(Object value)
	{
		if (containsText(value)) {
			return true;
		}
		BigInteger v = toBig(value);
		return v != null && start != null && end != null && v.compareTo(low()) >= 0 && v.compareTo(high()) <= 0;
	}

	public boolean overlaps(Range r)
	{
		if (!(r instanceof Ipv6Range) || start == null || end == null) {
			return false;
		}
		Ipv6Range o = (Ipv6Range)r;
		if (o.start == null || o.end == null) {
			return false;
		}
		return low().compareTo(o.high()) <= 0 && high().compareTo(o.low()) >= 0;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Ipv6Range)) {
			return false;
		}
		Ipv6Range r = (Ipv6Range)o;
		return java.util.Objects.equals(start, r.start) && java.util.Objects.equals(end, r.end) && r.isExcl() == isExcl();
	}

	public int hashCode()
	{
		return java.util.Objects.hash(start, end);
	}

	public String toString()
	{
		String text = super.toString();
		if (text != null) {
			return text;
		}
		if (start == null) {
			return null;
		}
		return start.equals(end) ? start.getValue() : start.getValue() + "  -  " + (end == null ? null : end.getValue());
	}
}
