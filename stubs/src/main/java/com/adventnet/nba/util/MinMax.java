// Stand-in for the behaviour-analysis engine's MinMax: the smallest and largest of the values set
// into it (a byte-per-packet spread, for example).
package com.adventnet.nba.util;

public class MinMax
{
	private Long min = null;
	private Long max = null;

	public MinMax()
	{
	}

	/**
	 * A null value is ignored.
	 */
	public void set(Long value)
	{
		if (value == null) {
			return;
		}
		if (min == null || value.longValue() < min.longValue()) {
			min = value;
		}
		if (max == null || value.longValue() > max.longValue()) {
			max = value;
		}
	}

	public Long getMin()
	{
		return min;
	}

	public Long getMax()
	{
		return max;
	}

	public String toString()
	{
		return (min == null) ? null : (min + " - " + max);
	}
}
