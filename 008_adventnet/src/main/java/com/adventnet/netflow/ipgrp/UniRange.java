package com.adventnet.netflow.ipgrp;

import java.util.Comparator;

/**
 * What IP group indexing needs from a range of addresses, whatever their width: IpRange holds
 * IPv4 addresses as Long, Ipv6Range holds IPv6 addresses as BigInteger. A range is also the
 * comparator of the index it is kept in, so it orders ranges against ranges and against bare
 * addresses of its own kind, and cuts overlapping ranges into pieces.
 */
public abstract class UniRange implements Comparable, Comparator, Cloneable
{
	/**
	 * Lowest address of the range: a Long for IpRange, a BigInteger for Ipv6Range.
	 */
	public abstract Object getMin();

	public abstract Object getMax();

	public abstract int getExcl();

	public abstract boolean isExcl();

	public abstract IpGroupSet getMapping();

	public abstract void setMapping(IpGroupSet mapping);

	public abstract int getInclCount();

	public abstract void setInclCount(int inclcnt);

	public abstract int getExclCount();

	public abstract void setExclCount(int exclcnt);

	public abstract int getNetCount();

	/**
	 * Cuts two ranges of this kind into non-overlapping pieces in address order.
	 */
	public abstract UniRange[] resolve(UniRange ipR1, UniRange ipR2);

	public abstract String toString(int mode);
}
