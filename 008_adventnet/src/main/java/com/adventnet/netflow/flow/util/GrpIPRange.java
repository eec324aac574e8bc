package com.adventnet.netflow.flow.util;

/**
 * One address range of an IP group: start and end address (inclusive) and the network mask it
 * came from (-1 or 0 for single addresses and plain ranges). Two ranges are equal when all three
 * values are equal.
 */
public class GrpIPRange
{
	private final long start;
	private final long end;
	private final long netmask;

	public GrpIPRange(long start, long end, long netmask)
	{
		this.start = start;
		this.end = end;
		this.netmask = netmask;
	}

	public long getStartAddressLong()
	{
		return start;
	}

	public long getEndAddressLong()
	{
		return end;
	}

	public long getNetMaskLong()
	{
		return netmask;
	}

	public boolean isInRange(Long address)
	{
		if (address == null)
		{
			return false;
		}
		long addr = address.longValue();
		return addr >= start && addr <= end;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof GrpIPRange))
		{
			return false;
		}
		GrpIPRange r = (GrpIPRange) o;
		return start == r.start && end == r.end && netmask == r.netmask;
	}

	public int hashCode()
	{
		return Long.hashCode(start) * 31 * 31 + Long.hashCode(end) * 31 + Long.hashCode(netmask);
	}
}
