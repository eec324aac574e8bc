// Stand-in for the behaviour-analysis engine's LongRange: an inclusive range of longs (ports,
// protocol and interface ids, IPv4 addresses as unsigned longs, times, catalog ids).
package com.adventnet.nba.dstruct;

import com.adventnet.nba.util.NbaUtil;
import com.adventnet.nba.util.XLong;

import java.net.Inet4Address;

public class LongRange extends UniRange
{
	private long start = -1;
	private long end = -1;

	public LongRange()
	{
	}

	public LongRange(long point)
	{
		setPoint(point);
	}

	public LongRange(long start, long end)
	{
		this.start = start;
		this.end = end;
	}

	/**
	 * Catalog conversions give -1 for text they cannot read, so only non-negative values are valid.
	 */
	public static boolean isValidlong(long value)
	{
		return value >= 0;
	}

	public void setPoint(long point)
	{
		this.start = point;
		this.end = point;
	}

	public long getStart()
	{
		return start;
	}

	public void setStart(long start)
	{
		this.start = start;
	}

	public long getEnd()
	{
		return end;
	}

	public void setEnd(long end)
	{
		this.end = end;
	}

	public Object getSpan()
	{
		return Long.valueOf(Math.abs(end - start) + 1);
	}

	/**
	 * The long a field value stands for, or null for values of other kinds.
	 */
	public static Long toLong(Object value)
	{
		if (value instanceof Number) {
			return ((value instanceof java.math.BigInteger) && ((java.math.BigInteger)value).bitLength() > 63)
				? null : Long.valueOf(((Number)value).longValue());
		}
		if (value instanceof XLong) {
			return Long.valueOf(((XLong)value).getlong());
		}
		if (value instanceof Inet4Address) {
			byte[] b = ((Inet4Address)value).getAddress();
			return Long.valueOf(((b[0] & 0xFFL) << 24) | ((b[1] & 0xFFL) << 16) | ((b[2] & 0xFFL) << 8) | (b[3] & 0xFFL));
		}
		if (value instanceof String) {
			long l = NbaUtil.tolong((String)value);
			return (l == -1) ? null : Long.valueOf(l);
		}
		return null;
	}

	public boolean contains(Object value)
	{
		if (containsText(value)) {
			return true;
		}
		Long l = toLong(value);
		return l != null && l.longValue() >= Math.min(start, end) && l.longValue() <= Math.max(start, end);
	}

	public boolean overlaps(Range r)
	{
		if (!(r instanceof LongRange)) {
			return false;
		}
		LongRange o = (LongRange)r;
		return Math.min(start, end) <= Math.max(o.start, o.end) && Math.max(start, end) >= Math.min(o.start, o.end);
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof LongRange)) {
			return false;
		}
		LongRange r = (LongRange)o;
		return r.start == start && r.end == end && r.isExcl() == isExcl();
	}

	public int hashCode()
	{
		return Long.hashCode(start) * 31 + Long.hashCode(end);
	}

	public String toString()
	{
		String text = super.toString();
		if (text != null) {
			return text;
		}
		return (start == end) ? String.valueOf(start) : start + "  -  " + end;
	}
}
