// Stand-in for the behaviour-analysis engine's FilterKey: the kind of filter (its category) and the
// stream it applies to (-1 for none/all); filters with equal keys form one rule set.
package com.adventnet.nba.meta;

public class FilterKey
{
	private final Integer ctgy;
	private final Integer stream;

	public FilterKey(Integer ctgy, Integer stream)
	{
		this.ctgy = ctgy;
		this.stream = stream;
	}

	public Integer getCtgy()
	{
		return ctgy;
	}

	public Integer getStream()
	{
		return stream;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof FilterKey)) {
			return false;
		}
		FilterKey k = (FilterKey)o;
		return java.util.Objects.equals(ctgy, k.ctgy) && java.util.Objects.equals(stream, k.stream);
	}

	public int hashCode()
	{
		return java.util.Objects.hash(ctgy, stream);
	}

	public String toString()
	{
		return ctgy + ":" + stream;
	}
}
