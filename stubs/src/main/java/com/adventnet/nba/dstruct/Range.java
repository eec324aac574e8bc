// Stand-in for the behaviour-analysis engine's Range: a span of values that a rule field accepts,
// carrying the object it was indexed for (its mapping).
package com.adventnet.nba.dstruct;

public abstract class Range implements Cloneable
{
	private Object mapping = null;

	public Object getMapping()
	{
		return mapping;
	}

	public void setMapping(Object mapping)
	{
		this.mapping = mapping;
	}

	/**
	 * The number of values in the range (a Long), or null when the range is not set.
	 */
	public abstract Object getSpan();

	/**
	 * Whether a field value (a number, an address, an Ipv6, or the range's own text) lies in the range.
	 */
	public abstract boolean contains(Object value);

	public abstract boolean overlaps(Range r);

	public Object clone()
	{
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
