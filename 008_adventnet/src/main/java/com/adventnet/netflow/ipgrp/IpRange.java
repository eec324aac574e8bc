/*
 * Models an IPv4 span in one of three forms (single address, start–end pair, or network plus mask)
 * and reduces each to a numeric min/max pair that the range comparisons use. Ordering returns 0
 * whenever two ranges overlap, and also when a Long address falls inside a range, so sorted
 * collections can find the range holding an address. resolve splits two overlapping ranges into
 * non-overlapping pieces by classifying their endpoints with score, and exclude builds on it to
 * cut one range out of a bounding range. Static counters tally constructions and finalizations
 * across all instances.
 */
package com.adventnet.netflow.ipgrp;

import java.util.Comparator;

public class IpRange extends UniRange implements Comparable, Comparator, Cloneable{
	public static final int GrpIPAddress = 0;
	public static final int GrpIPRange   = 1;
	public static final int GrpIPNetwork = 2;

	/**
	 * Incremented by every constructor, including the ones clone calls; gcs counts finalizations,
	 * so news minus gcs approximates live instances.
	 */
	public static int news = 0;
	public static int gcs = 0;

	/**
	 * With the defaults below (sip 0, eip 0xFFFFFFFF), a no-argument IpRange spans the whole
	 * 32-bit address space.
	 */
	private int type = GrpIPRange;

	private int excl = 0;

	private long ip = 0;

	private long sip = 0;

	private long eip = 0xFFFFFFFFL;

	private long nip = 0;

	private long mip = 0;

	/**
	 * Shared by reference: clone hands the same IpGroupSet to the copy.
	 */
	private IpGroupSet mapping = null;

	private int inclcnt = 0;
	private int exclcnt = 0;

	public IpRange()
	{
		news++;
	}

	public IpRange(long ip)
	{
		setType(IpRange.GrpIPAddress);
		setIp(ip);
		news++;
	}

	public IpRange(long sip, long eip)
	{
		setType(IpRange.GrpIPRange);
		setStartIp(sip);
		setEndIp(eip);
		news++;
	}

	public IpRange(long ip1, long ip2, boolean ismask)
	{
		if(ismask)
		{
			setType(IpRange.GrpIPNetwork);
			setNetIp(ip1);
			setMaskIp(ip2);
		}
		else
		{
			setType(IpRange.GrpIPRange);
			setStartIp(ip1);
			setEndIp(ip2);
		}
		news++;
	}

	protected void finalize()
	{
		gcs++;
	}

	public Object clone()
	{
		IpRange ipR = null;

		// The copy is rebuilt through the constructor matching the type, so only the fields that
		// type uses are carried over; the include and exclude counts are not copied.
		if(getType() == IpRange.GrpIPAddress)
		{
			ipR = new IpRange(getIp());
		}
		else if(getType() == IpRange.GrpIPRange)
		{
			ipR = new IpRange(getStartIp(),getEndIp());
		}
		else if(getType() == IpRange.GrpIPNetwork)
		{
			ipR = new IpRange(getNetIp(),getMaskIp(),true);
		}
		else
		{
			ipR = new IpRange();
			ipR.setType(getType());
			ipR.setIp(getIp());
			ipR.setStartIp(getStartIp());
			ipR.setEndIp(getEndIp());
			ipR.setNetIp(getNetIp());
			ipR.setMaskIp(getMaskIp());
		}
		ipR.setExcl(getExcl());
		ipR.setMapping(getMapping());

		return ipR;
	}

	public boolean isValid()
	{
		if(getType() != IpRange.GrpIPAddress && getType() != IpRange.GrpIPRange && getType() != IpRange.GrpIPNetwork)
			return false;

		if(getType() == IpRange.GrpIPAddress)
			return IpUtil.isInBounds(getIp());
		else if(getType() == IpRange.GrpIPRange)
			return IpUtil.isInBounds(getStartIp()) && IpUtil.isInBounds(getEndIp());
		else if(getType() == IpRange.GrpIPNetwork)
			return IpUtil.isInBounds(getNetIp()) && IpUtil.isInBounds(getMaskIp());
		else return false;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		// Unknown type codes are ignored and the previous type is kept.
		if(type == IpRange.GrpIPAddress || type == IpRange.GrpIPRange || type == IpRange.GrpIPNetwork)
			this.type = type;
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
		// Included minus excluded count, e.g. 10 included and 3 excluded gives 7.
		return inclcnt - exclcnt;
	}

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

	public long getIp()
	{
		return ip;
	}

	public void setIp(long ip)
	{
		this.ip = ip;
	}

	public long getStartIp()
	{
		return sip;
	}

	public void setStartIp(long sip)
	{
		this.sip = sip;
	}

	public long getEndIp()
	{
		return eip;
	}

	public void setEndIp(long eip)
	{
		this.eip = eip;
	}

	public long getNetIp()
	{
		return nip;
	}

	public void setNetIp(long nip)
	{
		this.nip = nip;
	}

	public long getMaskIp()
	{
		return mip;
	}

	public void setMaskIp(long mip)
	{
		this.mip = mip;
	}

	public Long getMin()
	{
		if(getType() == IpRange.GrpIPAddress)
		{
			return getIp();
		}
		else if(getType() == IpRange.GrpIPRange)
		{
			// A range whose start was set above its end is normalized here, so 20..10 still
			// reports min 10 and max 20.
			return getStartIp() < getEndIp() ? getStartIp() : getEndIp();
		}
		else if(getType() == IpRange.GrpIPNetwork)
		{
			// For a network, the bounds come from IpUtil using the stored net and mask, not from
			// sip/eip.
			return IpUtil.getNetwork(nip,mip);
		}
		return 0L;
	}


	public Long getMax()
	{
		if(getType() == IpRange.GrpIPAddress)
		{
			return getIp();
		}
		else if(getType() == IpRange.GrpIPRange)
		{
			return getEndIp() > getStartIp() ? getEndIp() : getStartIp() ;
		}
		else if(getType() == IpRange.GrpIPNetwork)
		{
			return IpUtil.getBroadcast(nip,mip);
		}
		return 0xFFFFFFFFL;
	}
	public long getSpan()
	{
		// Counts both ends: 10..20 gives 11, and the full space 0..0xFFFFFFFF gives 4294967296,
		// which still fits in a long.
		return getMax()-getMin()+1;
	}

	public int hashCode()
	{
		// Built from the same min, max and exclusion flag that equals checks, so ranges equal
		// under score 2 or 4 hash alike; exclusion negates the value before folding the high 32
		// bits into the low.
		long hcl = getMin() ^ getMax();
		if(isExcl())
			hcl = -1 * hcl;
		return (int) (hcl^(hcl>>>32));
	}

	public boolean equals(Object o)
	{
		// A Long is equal when the address lies within [min, max].
		if(o instanceof  Long)
			return compare(this,(Long) o) == 0;
		if(o instanceof  IpRange)
		{
			if (this == o) return true;
			if(isExcl() != ((IpRange) o).isExcl())
			{
				return false;
			}
			int score = score(this, (IpRange) o);
			// Score 4 arises when both are the same single address, and 2 when both share min and
			// max with a span above one; both mean identical bounds.
			return score==4 || score==2;
		}
	    if (o == null)
	    	return false;
	    return false;
	}

	public int compareTo(Object o){
		if(o instanceof  Long)
			return compare(this,(Long) o);

		if(o instanceof  IpRange)
		{
			if ( o == this )
				return 0;
			// Overlapping ranges compare as 0, so a sorted set keeps only one of any group of
			// overlapping ranges.
			return compare(this,(IpRange) o);
		}

	    if (o == null)
		     return o.equals(o) ? -100: 100;
	    IpRange ipR = (IpRange) o;
	    return -100;
	}

	public int compare(Object o1, Object o2)
	{
		if(o1 instanceof  IpRange && o2 instanceof  Long)
		{
			return compare((IpRange) o1,(Long) o2);
		}

		else if(o1 instanceof  IpRange && o2 instanceof  IpRange)
		{
			if(o1 == o2)
				return 0;
			return compare((IpRange) o1,(IpRange) o2);
		}
		else if(o1 instanceof  Long && o2 instanceof  IpRange)
		{
			// The sign is flipped because the helper always takes the range first.
			return -1*compare((IpRange) o2,(Long) o1);
		}
		else if( o1 instanceof  Long && o2 instanceof  Long )
		{
			return ((Long)o1).compareTo((Long)o2);
		}
		else if(o1 != null && o2 != null)
		{
			IpRange ipR1 = (IpRange) o1;
			IpRange ipR2 = (IpRange) o2;
			return -100;
		}
		// A null argument fails here with a NullPointerException
		o1.equals(o1);
		o2.equals(o2);
		return -100;
	}
	//o1 > o2 : return 1

	private int compare(IpRange ipR, Long ipA)
	{
		// Returns -1 when the whole range lies below the address, 0 when the address is inside,
		// and 1 when the range lies above it.
		if(ipR.getMax() < ipA)
		{
			return -1;
		}
		if(ipR.getMin() <= ipA && ipA <= ipR.getMax())
		{
			return 0;
		}
		return 1;
	}

	private int compare(IpRange ipR1, IpRange ipR2)
	{
		int score = score(ipR1,ipR2);
		// Only a full separation gives a nonzero result; any shared address yields 0.
		return score == -16 ? -1 : score == 16 ? 1 : 0;
	}

	// Sum of the four endpoint comparisons: -16 means ipR1 lies wholly below ipR2, 16 wholly above
	public int score(IpRange ipR1, IpRange ipR2)
	{
		int score = 0;
		score += score(ipR1.getMin(),ipR2.getMin());
		score += score(ipR1.getMin(),ipR2.getMax());
		score += score(ipR1.getMax(),ipR2.getMin());
		score += score(ipR1.getMax(),ipR2.getMax());
		return score;
	}

	private int score(long i, long j)
	{
		// The weights keep the sums apart: with equality worth 1 and inequality worth ±4, each
		// endpoint layout used by resolve gives its own score, e.g. 10..20 against 15..30 gives
		// -4-4+4-4 = -8.
		return i <  j ? -4 : i ==  j ? 1 : 4;
	}

	public UniRange[] resolve(UniRange ipR1, UniRange ipR2)
	{
		return resolve((IpRange) ipR1, (IpRange) ipR2);
	}

	public IpRange[] resolve(IpRange ipR1, IpRange ipR2)
	{
		//Brute force method for resolving overlapping ranges
		int score=-1;
		// score dereferences both arguments, so a null in either one surfaces as a
		// NullPointerException, which is turned into the non-null range alone, or null when both
		// are null.
		try{
			//ipR1 and ipR2 could be null too.
			 score = score(ipR1,ipR2);
		}
		catch(NullPointerException npex)
		{
			if(ipR1 == null && ipR2 == null) return null;
			else if(ipR1 == null) return new IpRange[]{ipR2};
			return new IpRange[]{ipR1};
		}
		switch(score)
		{
			case -8:
				// Partial overlap with ipR1 first: 10..20 and 15..30 become 10..14, 15..20,
				// 21..30.
				return new IpRange[]{
					new IpRange(ipR1.getMin(),ipR2.getMin()-1),
					new IpRange(ipR2.getMin(),ipR1.getMax()),
					new IpRange(ipR1.getMax()+1,ipR2.getMax())};
			case -3:
			case -6:
				// -3 is shared edges (same min, or same max) and -6 a single address at one end of
				// the other range; the shorter range is kept intact and the remainder of the
				// longer becomes a new range.
				return ipR1.getSpan() < ipR2.getSpan()
				?
				new IpRange[]{ipR1, new IpRange(ipR1.getMax()+1,ipR2.getMax())}
				:
				new IpRange[]{new IpRange(ipR1.getMin(),ipR2.getMin()-1), ipR2};
			case -11:
				// The ranges touch at one address: 10..15 and 15..20 become 10..14, 15, 16..20.
				return new IpRange[]{
					new IpRange(ipR1.getMin(),ipR1.getMax()-1),
					new IpRange(ipR1.getMax()),
					new IpRange(ipR1.getMax()+1,ipR2.getMax())};
			case -16:
				// Already disjoint: returned in ascending order.
				return new IpRange[]{ipR1,ipR2};
			case 16:
				return new IpRange[]{ipR2,ipR1};
			case 13:
				// Mirror of -11 with ipR2 below: 10..15 and 15..20 as ipR2, ipR1 become 10..14,
				// 15, 16..20.
				return new IpRange[]{new IpRange(ipR2.getMin(),ipR2.getMax()-1),
				new IpRange(ipR2.getMax()),
				new IpRange(ipR2.getMax()+1,ipR1.getMax())};
			case 10:
				return ipR1.getSpan() < ipR2.getSpan()
				?
				new IpRange[]{new IpRange(ipR2.getMin(),ipR1.getMin()-1), ipR1}
				:
				new IpRange[]{ipR2, new IpRange(ipR2.getMax()+1,ipR1.getMax())};
			// Mirror of -8 with ipR2 starting first.
			case 8:
				return new IpRange[]{new IpRange(ipR2.getMin(),ipR1.getMin()-1),
				new IpRange(ipR1.getMin(),ipR2.getMax()),
				new IpRange(ipR2.getMax()+1,ipR1.getMax())};
			case 5:
				return ipR1.getSpan() < ipR2.getSpan()
				?
				new IpRange[]{new IpRange(ipR2.getMin(),ipR1.getMin()-1), ipR1}
				:
				new IpRange[]{ipR2, new IpRange(ipR2.getMax()+1,ipR1.getMax())};
			case 0 :
				// One range strictly contains the other: the inner original object stays in the
				// middle, with new pieces below and above it.
				return ipR1.getSpan() < ipR2.getSpan()
				?
				new IpRange[]{new IpRange(ipR2.getMin(),ipR1.getMin()-1), ipR1,
					new IpRange(ipR1.getMax()+1,ipR2.getMax())}
				:
				new IpRange[]{new IpRange(ipR1.getMin(),ipR2.getMin()-1), ipR2,
					new IpRange(ipR2.getMax()+1,ipR1.getMax())};
			case 2 :
			case 4 :
				// Identical bounds collapse to one range.
				return new IpRange[]{ipR1};
		}
		// Scores not listed above yield null.
		return null;
	}

	public IpRange[] exclude()
	{
		// Returns what remains of the full 32-bit space once this range is removed.
		return exclude(new IpRange(0,0xFFFFFFFFL),this);
	}

	public IpRange[] exclude(IpRange ipRexclude)
	{
		return exclude(new IpRange(0,0xFFFFFFFFL), ipRexclude);
	}

	public IpRange[] exclude(IpRange ipRbounds, IpRange ipRexclude)
	{
		if(ipRbounds==null || ipRexclude==null) return null;

		IpRange[] ipRs = resolve(ipRbounds, ipRexclude);

		if(ipRs==null)
			return null;

		// Sized for two survivors: the pieces below and above the excluded range.
		IpRange[] ipRexs = new IpRange[2];
		int j = 0;
		for( int i = 0; i < ipRs.length; i++ )
		{
			// Any piece equal to or overlapping the excluded range is dropped.
			if(ipRs[i] == ipRexclude || compare(ipRs[i],ipRexclude) == 0)
				continue;
			else
			{
				ipRexs[j++] = ipRs[i];
			}
		}

		// Nothing left yields null, not an empty array; a single survivor gets an array of length
		// one.
		if(j == 0){
			ipRexs = null;
		}
		else if(j < 2)
		{
			IpRange[] newipRexs = new IpRange[j];
			System.arraycopy(ipRexs, 0, newipRexs, 0, j);
			ipRexs = newipRexs;
		}
		return ipRexs;
	}

	public String toString()
	{
		return toString(0);
	}

	public String toString(int mode)
	{
		StringBuffer content = new StringBuffer();
		content.append("     <IpRange ");

		content.append(" range=\""+getMin()+"--"+getMax()+"\"");

		// Mode 0 adds the exclusion flag and the mapping's ids; mode 1 adds the counts; any other
		// mode prints only the range.
		if(mode == 0)
		{
			content.append("  isexcl=\""+isExcl()+"\"");
			if(getMapping() != null)
			{
				content.append("  idlist=\"");
				int[] idList = getMapping().getIdList();
				for(int j = 0; idList != null && j < idList.length ; j++)
				{
					content.append(idList[j]);
					if(j+1 < idList.length )
						content.append(", ");
				}
				content.append("\"");
			}
		}
		else if(mode == 1)
		{
			content.append("  inclcnt=\""+getInclCount()+"\"");
			content.append("  exclcnt=\""+getExclCount()+"\"");
			content.append("  netcnt=\""+getNetCount()+"\"");
		}
		content.append(" />");
		return content.toString();
	}
}
