package com.adventnet.netflow.ipgrp;

import java.math.BigInteger;

/**
 * The IPv6 counterpart of IpRange: a single address, a start/end range or a network/mask, with
 * its exclusion flag, the IP groups it maps to and, while resolving, its include and exclude
 * counts. Addresses are compared as unsigned 128-bit values (BigInteger); index lookups pass
 * BigInteger keys.
 */
public class Ipv6Range extends UniRange
{
	private int type = IpRange.GrpIPRange;

	private int excl = 0;

	private BigInteger ip = BigInteger.ZERO;

	/**
	 * With sip 0, the default range covers the whole 128-bit space.
	 */
	private BigInteger sip = BigInteger.ZERO;

	private BigInteger eip = IpUtil.MAXIPV6;

	private BigInteger nip = BigInteger.ZERO;

	private BigInteger mip = BigInteger.ZERO;

	private IpGroupSet mapping = null;

	private int inclcnt = 0;
	private int exclcnt = 0;

	public Ipv6Range()
	{
	}

	public Ipv6Range(Ipv6 sip, Ipv6 eip)
	{
		setType(IpRange.GrpIPRange);
		setStartIp(sip);
		setEndIp(eip);
	}

	private static Ipv6Range range(BigInteger sip, BigInteger eip)
	{
		return new Ipv6Range(new Ipv6(sip), new Ipv6(eip));
	}

	private static Ipv6Range point(BigInteger ip)
	{
		Ipv6Range ipR = new Ipv6Range();
		ipR.setType(IpRange.GrpIPAddress);
		ipR.ip = ip;
		return ipR;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Takes the IpRange type constants; other values are ignored.
	 */
	public void setType(int type)
	{
		if(type == IpRange.GrpIPAddress || type == IpRange.GrpIPRange || type == IpRange.GrpIPNetwork)
			this.type = type;
	}

	public void setIp(Ipv6 ip)
	{
		this.ip = ip.toBigInteger();
	}

	public void setStartIp(Ipv6 sip)
	{
		this.sip = sip.toBigInteger();
	}

	public void setEndIp(Ipv6 eip)
	{
		this.eip = eip.toBigInteger();
	}

	public void setNetIp(Ipv6 nip)
	{
		this.nip = nip.toBigInteger();
	}

	public void setMaskIp(Ipv6 mip)
	{
		this.mip = mip.toBigInteger();
	}

	public IpGroupSet getMapping()
	{
		return mapping;
	}

	public void setMapping(IpGroupSet mapping)
	{
		this.mapping = mapping;
	}

	public void setInclCount(int inclcnt)
	{
		this.inclcnt = inclcnt;
	}

	public int getInclCount()
	{
		return inclcnt;
	}

	public void setExclCount(int exclcnt)
	{
		this.exclcnt = exclcnt;
	}

	public int getExclCount()
	{
		return exclcnt;
	}

	public int getNetCount()
	{
		return inclcnt - exclcnt;
	}

	/**
	 * As for IpRange, only 1 marks an exclusion.
	 */
	public boolean isExcl()
	{
		return getExcl() == IpGroup.EXCLUDED;
	}

	public int getExcl()
	{
		return excl;
	}

	public void setExcl(int excl)
	{
		this.excl = excl;
	}

	public BigInteger getMin()
	{
		if(getType() == IpRange.GrpIPAddress)
			return ip;
		else if(getType() == IpRange.GrpIPRange)
			return sip.min(eip);
		return nip.and(mip);
	}

	public BigInteger getMax()
	{
		if(getType() == IpRange.GrpIPAddress)
			return ip;
		else if(getType() == IpRange.GrpIPRange)
			return sip.max(eip);
		// network address plus the host bits of the mask
		return nip.and(mip).or(mip.xor(IpUtil.MAXIPV6));
	}

	public BigInteger getSpan()
	{
		return getMax().subtract(getMin()).add(BigInteger.ONE);
	}

	public int hashCode()
	{
		// Equal ranges share min and max; the sign keeps the exclusion flag in the hash.
		int hc = getMin().xor(getMax()).hashCode();
		return isExcl() ? -hc : hc;
	}

	public boolean equals(Object o)
	{
		// A BigInteger equals this range when the range contains it.
		if(o instanceof BigInteger)
			return compare(this, (BigInteger) o) == 0;
		if(o instanceof Ipv6Range)
		{
			if(this == o) return true;
			if(isExcl() != ((Ipv6Range) o).isExcl())
				return false;
			int score = score(this, (Ipv6Range) o);
			return score == 4 || score == 2;
		}
		return false;
	}

	public int compareTo(Object o)
	{
		return compare(this, o);
	}

	/**
	 * Orders ranges against ranges and against BigInteger addresses; a range compares as 0 with
	 * every range it overlaps and every address it contains.
	 */
	public int compare(Object o1, Object o2)
	{
		if(o1 instanceof Ipv6Range && o2 instanceof BigInteger)
			return compare((Ipv6Range) o1, (BigInteger) o2);
		else if(o1 instanceof Ipv6Range && o2 instanceof Ipv6Range)
			return (o1 == o2) ? 0 : compare((Ipv6Range) o1, (Ipv6Range) o2);
		else if(o1 instanceof BigInteger && o2 instanceof Ipv6Range)
			return -1 * compare((Ipv6Range) o2, (BigInteger) o1);
		return ((BigInteger) o1).compareTo((BigInteger) o2);
	}

	private int compare(Ipv6Range ipR, BigInteger ipA)
	{
		if(ipR.getMax().compareTo(ipA) < 0)
			return -1;
		if(ipR.getMin().compareTo(ipA) <= 0)
			return 0;
		return 1;
	}

	private int compare(Ipv6Range ipR1, Ipv6Range ipR2)
	{
		int score = score(ipR1, ipR2);
		return score == -16 ? -1 : score == 16 ? 1 : 0;
	}

	// Sum of the four endpoint comparisons: -16 means ipR1 lies wholly below ipR2, 16 wholly above
	private int score(Ipv6Range ipR1, Ipv6Range ipR2)
	{
		return score(ipR1.getMin(), ipR2.getMin()) + score(ipR1.getMin(), ipR2.getMax())
			+ score(ipR1.getMax(), ipR2.getMin()) + score(ipR1.getMax(), ipR2.getMax());
	}

	private int score(BigInteger i, BigInteger j)
	{
		int c = i.compareTo(j);
		return c < 0 ? -4 : c == 0 ? 1 : 4;
	}

	public UniRange[] resolve(UniRange ipR1, UniRange ipR2)
	{
		return resolve((Ipv6Range) ipR1, (Ipv6Range) ipR2);
	}

	/**
	 * The same cuts as IpRange.resolve, on 128-bit addresses. Unchanged inputs are returned by
	 * identity; new pieces are plain ranges with no exclusion flag or mapping.
	 */
	public Ipv6Range[] resolve(Ipv6Range ipR1, Ipv6Range ipR2)
	{
		if(ipR1 == null && ipR2 == null) return null;
		else if(ipR1 == null) return new Ipv6Range[]{ipR2};
		else if(ipR2 == null) return new Ipv6Range[]{ipR1};
		BigInteger min1 = ipR1.getMin(), max1 = ipR1.getMax();
		BigInteger min2 = ipR2.getMin(), max2 = ipR2.getMax();
		BigInteger one = BigInteger.ONE;
		boolean shorter = ipR1.getSpan().compareTo(ipR2.getSpan()) < 0;
		switch(score(ipR1, ipR2))
		{
			case -8:
				return new Ipv6Range[]{range(min1, min2.subtract(one)), range(min2, max1), range(max1.add(one), max2)};
			case -3:
			case -6:
				return shorter
				? new Ipv6Range[]{ipR1, range(max1.add(one), max2)}
				: new Ipv6Range[]{range(min1, min2.subtract(one)), ipR2};
			case -11:
				return new Ipv6Range[]{range(min1, max1.subtract(one)), point(max1), range(max1.add(one), max2)};
			case -16:
				return new Ipv6Range[]{ipR1, ipR2};
			case 16:
				return new Ipv6Range[]{ipR2, ipR1};
			case 13:
				return new Ipv6Range[]{range(min2, max2.subtract(one)), point(max2), range(max2.add(one), max1)};
			case 10:
			case 5:
				return shorter
				? new Ipv6Range[]{range(min2, min1.subtract(one)), ipR1}
				: new Ipv6Range[]{ipR2, range(max2.add(one), max1)};
			case 8:
				return new Ipv6Range[]{range(min2, min1.subtract(one)), range(min1, max2), range(max2.add(one), max1)};
			case 0:
				return shorter
				? new Ipv6Range[]{range(min2, min1.subtract(one)), ipR1, range(max1.add(one), max2)}
				: new Ipv6Range[]{range(min1, min2.subtract(one)), ipR2, range(max2.add(one), max1)};
			case 2:
			case 4:
				return new Ipv6Range[]{ipR1};
		}
		return null;
	}

	public String toString()
	{
		return toString(0);
	}

	public String toString(int mode)
	{
		StringBuffer content = new StringBuffer();
		content.append("     <Ipv6Range ");
		content.append(" range=\"" + getMin() + "--" + getMax() + "\"");
		if(mode == 0)
		{
			content.append("  isexcl=\"" + isExcl() + "\"");
		}
		else if(mode == 1)
		{
			content.append("  inclcnt=\"" + getInclCount() + "\"");
			content.append("  exclcnt=\"" + getExclCount() + "\"");
			content.append("  netcnt=\"" + getNetCount() + "\"");
		}
		content.append(" />");
		return content.toString();
	}
}
