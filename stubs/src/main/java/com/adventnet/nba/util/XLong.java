// Stand-in for the behaviour-analysis engine's XLong: a mutable long counter kept as a field value of
// aggregated events (octet, packet and flow totals, per-address hit counts).
package com.adventnet.nba.util;

public class XLong implements Comparable
{
	private long value = 0;

	public XLong()
	{
	}

	public long getlong()
	{
		return value;
	}

	public void setlong(long value)
	{
		this.value = value;
	}

	public int compareTo(Object o)
	{
		return Long.compare(value, ((XLong)o).value);
	}

	public boolean equals(Object o)
	{
		return (o instanceof XLong) && ((XLong)o).value == value;
	}

	public int hashCode()
	{
		return Long.hashCode(value);
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
