/*
 * Indexes address ranges in a TreeMap that uses each range as both key and value and orders them
 * by a UniRange comparator, so a bare Long or BigInteger address can be looked up against the
 * stored ranges. add and remove use getOverlapMap to find the stored ranges that compare equal to
 * the incoming range. They take each one out, split it against the incoming range with the
 * comparator's resolve, and put the pieces back with updated data. In LOOKUP mode the pieces carry
 * IpGroupSet mappings that are merged or pruned; in RESOLVE mode they carry include and exclude
 * counts.
 */
package com.adventnet.netflow.ipgrp;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class IpRangeIndex implements Cloneable
{
	/**
	 * Mode values; any value other than RESOLVE passed to a constructor falls back to LOOKUP.
	 */
	public static final int LOOKUP = 0;
	public static final int RESOLVE = 1;
	
	/**
	 * Counters shared by all instances: news rises in the main constructor, gcs in finalize.
	 */
	public static int news=0;
	public static int gcs=0;
	
	/**
	 * Created by the first add and reset to null by clear; while it is null, size is 0 and lookups
	 * return null or false.
	 */
	private TreeMap ipRMap = null;
	/**
	 * Built on first use by merger() and reused to merge mappings in LOOKUP mode.
	 */
	private IpGroupSet merger = null;
	private int mode = LOOKUP;
	/**
	 * Orders the stored ranges: an IpRange for IPv4 indexes (Long keys), an Ipv6Range for IPv6
	 * indexes (BigInteger keys).
	 */
	private UniRange comparator = null;
	
	public IpRangeIndex()
	{
		this(LOOKUP);
	}
	
	public IpRangeIndex(int mode)
	{
		// With the IpRange default, an index built without a comparator orders IPv4 ranges.
		this(mode, new IpRange());
	}
	
	public IpRangeIndex(UniRange comparator)
	{
		this(LOOKUP, comparator);
	}
	
	public IpRangeIndex(int mode, UniRange comparator)
	{
		news++;
		this.setMode(mode);
		this.comparator = comparator;
	}
	
	public int getMode()
	{
		return this.mode;
	}
	
	private void setMode(int mode)
	{
		if(mode == RESOLVE) {
			this.mode = mode;
		}
		else {
			this.mode = LOOKUP;
		}
	}
	
	protected void finalize()
	{
		gcs++;
	}
	
	public void clear()
	{
		this.ipRMap = null;
	}
	
	
	/**
	 * Built with the no-arg constructor, so the copy's mode is LOOKUP and its comparator field is
	 * a new IpRange. TreeMap.clone is shallow, so both indexes share the same range objects.
	 */
	public Object clone()
	{
		IpRangeIndex ipRix = new IpRangeIndex();
		if(this.ipRMap != null) {
			ipRix.ipRMap = (TreeMap)(this.ipRMap.clone());
		}
		return ipRix;
	}
	
	/**
	 * Returns a new index, or null when both inputs are null or empty; it reads neither this
	 * index's map nor its mode. The larger input is copied whole and the smaller one's ranges go
	 * through add, so the splitting scales with the smaller side; on equal sizes ipRix1 is the
	 * base. For example, sizes 5 and 3 copy ipRix1 and add ipRix2's 3 ranges.
	 */
	public IpRangeIndex merge(IpRangeIndex ipRix1,IpRangeIndex ipRix2)
	{
		int s1=(ipRix1==null)?0:ipRix1.size();
		int s2=(ipRix2==null)?0:ipRix2.size();
		
		if(s1+s2==0) {
			return null;
		}
		else if(s1==0) {
			// With one side empty, a shallow clone of the other side's map is enough and no
			// splitting is needed.
			IpRangeIndex ipRix = new IpRangeIndex();
			ipRix.ipRMap = (TreeMap)(ipRix2.ipRMap.clone());
			return ipRix;
		}
		else if(s2==0) {
			IpRangeIndex ipRix = new IpRangeIndex();
			ipRix.ipRMap = (TreeMap)(ipRix1.ipRMap.clone());
			return ipRix;
		}
		else {
			Iterator i = null;
			if(s1>=s2) {
				IpRangeIndex ipRix = new IpRangeIndex(ipRix1.comparator);
				// The copy keeps the base map's comparator; the range objects are shared with
				// ipRix1.
				ipRix.ipRMap = new TreeMap(ipRix1.ipRMap.comparator());
				ipRix.ipRMap.putAll(ipRix1.ipRMap);
				i = ipRix2.ipRMap.keySet().iterator();
				while(i.hasNext()) {
					ipRix.add((UniRange)i.next());
				}
				return ipRix;
			}
			else {
				IpRangeIndex ipRix = new IpRangeIndex(ipRix2.comparator);
				ipRix.ipRMap = new TreeMap(ipRix2.ipRMap.comparator());
				ipRix.ipRMap.putAll(ipRix2.ipRMap);
				i = ipRix1.ipRMap.keySet().iterator();
				while(i.hasNext()) {
					ipRix.add((UniRange)i.next());
				}
				return ipRix;
			}
		}
	}
	
	/**
	 * The live map's comparator, used for compare and resolve during splits; null until the map is
	 * built.
	 */
	private UniRange indexer()
	{
		return ((this.ipRMap==null)?null:(UniRange)(this.ipRMap.comparator()));
	}
	
	private IpGroupSet merger()
	{
		if(this.merger == null) {
			merger = new IpGroupSet();
		}
		return this.merger;
	}
	
	public int size()
	{
		return ((this.ipRMap==null)?0:this.ipRMap.size());
	}
	
	public boolean isEmpty()
	{
		return (size()==0);
	}
	
	/**
	 * True when the comparator matches the address against some stored range.
	 */
	public boolean contains(long ipa)
	{
		return contains(new Long(ipa));
	}
	
	public boolean contains(Long ipA)
	{
		if(ipA==null || size()==0) {
			return false;
		}
		return this.ipRMap.containsKey(ipA);
	}
	
	/**
	 * Keys in comparator order; an empty index gives null, not an empty array.
	 */
	public UniRange[] getList()
	{
		if(size()==0) {
			return null;
		}
		Object[] keys = this.ipRMap.keySet().toArray();
		UniRange[] ipRList = new UniRange[keys.length];
		System.arraycopy(keys,0,ipRList,0,keys.length);
		return ipRList;
	}
	
	public UniRange[] getOverlapList(UniRange ipR)
	{
		SortedMap olapmap = getOverlapMap(ipR);
		if(olapmap==null || olapmap.size()==0) {
			return null;
		}
		else {
			Object[] olaps = olapmap.keySet().toArray();
			// An array of the stored range type, so an IPv4 index's list can be read as IpRange[].
			UniRange[] olaplist = (UniRange[])Array.newInstance(indexer().getClass(),olaps.length);
			System.arraycopy(olaps,0,olaplist,0,olaps.length);
			return olaplist;
		}
	}
	
	/**
	 * Returns the stored ranges that the comparator matches with ipR. Returns null if ipR is null,
	 * the index is empty, ipR is excluded in LOOKUP mode, or nothing matches. The result is a view
	 * backed by ipRMap, so getOverlapList copies it into an array.
	 */
	public SortedMap getOverlapMap(UniRange ipR)
	{
		if(ipR==null || size()==0) {
			return null;
		}
		if(getMode()==LOOKUP && ipR.isExcl()) {
			return null;
		}
		if(! this.ipRMap.containsKey(ipR)) {
			return null;
		}
		
		// Widen the bounds to the stored ranges holding each endpoint. With [10-20] and [30-40]
		// stored and ipR [15-35], this gives subMap(10, 40), both bounds inclusive.
		UniRange minipR = (UniRange)(this.ipRMap.get(ipR.getMin()));
		UniRange maxipR = (UniRange)(this.ipRMap.get(ipR.getMax()));
		Object min = (minipR==null)?ipR.getMin():minipR.getMin();
		Object max = (maxipR==null)?ipR.getMax():maxipR.getMax();
		return this.ipRMap.subMap(min,true,max,true);
	}
	
	public IpRange get(long ipa)
	{
		return get(new Long(ipa));
	}
	
	/**
	 * Casts to IpRange, so it fits IPv4 indexes; IPv6 indexes are read through get(BigInteger).
	 */
	public IpRange get(Long ipA)
	{
		if(ipA==null || size()==0) {
			return null;
		}
		return (IpRange)(this.ipRMap.get(ipA));
	}
	
	public UniRange get(BigInteger ipA)
	{
		if(ipA==null || size()==0) {
			return null;
		}
		return (UniRange)(this.ipRMap.get(ipA));
	}
	
	/**
	 * Stores ipR and splits any stored ranges it matches. In LOOKUP mode, excluded ranges and
	 * ranges without a mapping are dropped. With no match, ipR is stored as is; in RESOLVE mode it
	 * starts with exclude 1/include 0 or 0/1. Otherwise each matching range is removed in order
	 * and resolved against current, the part of ipR still left.
	 */
	public void add(UniRange ipR)
	{
		if(ipR==null) {
			return;
		}
		if(getMode()==LOOKUP) {
			if(ipR.isExcl()) {
				return;
			}
			if(ipR.getMapping()==null || ipR.getMapping().size()==0) {
				return;
			}
		}
		
		// The first insert creates the map with this index's comparator; later splits read it back
		// through indexer().
		if(this.ipRMap==null) {
			this.ipRMap = new TreeMap(comparator);
			if(getMode()==RESOLVE) {
				if(ipR.isExcl()) {
					ipR.setExclCount(1);
					ipR.setInclCount(0);
				}
				else {
					ipR.setExclCount(0);
					ipR.setInclCount(1);
				}
			}
			this.ipRMap.put(ipR,ipR);
			return;
		}
		if(! this.ipRMap.containsKey(ipR)) {
			if(getMode()==RESOLVE) {
				if(ipR.isExcl()) {
					ipR.setExclCount(1);
					ipR.setInclCount(0);
				}
				else {
					ipR.setExclCount(0);
					ipR.setInclCount(1);
				}
			}
			this.ipRMap.put(ipR,ipR);
		}
		else {
			// Copied to an array first because the loop removes and re-puts entries, and those
			// changes would alter a live subMap view.
			UniRange[] olaplist = getOverlapList(ipR);

			UniRange olaper=null,current=ipR,memb=null;
			UniRange[] memblist = null;
			IpGroupSet mapping = null;
			int pos = 0;
			for(int i=0; i<olaplist.length; i++) {
				olaper = (UniRange)(this.ipRMap.remove(olaplist[i]));
				memblist = indexer().resolve(current,olaper);
				loop2:
					for(int j=0; j<memblist.length; j++) {
						memb = memblist[j];
						// pos 0 means the piece compares equal to olaper; negative means it sorts
						// before olaper; positive means it sorts after.
						pos = indexer().compare(memb,olaper);
						// Shared piece: LOOKUP merges both mappings; RESOLVE adds one to olaper's
						// exclude or include count, chosen by ipR.
						if(pos==0 && indexer().compare(memb,ipR)==0) {
							if(getMode()==LOOKUP) {
								mapping = merger().merge(olaper.getMapping(),ipR.getMapping());
							}
							else if(getMode()==RESOLVE) {
								if(ipR.isExcl()) {
									memb.setExclCount(olaper.getExclCount()+1);
									memb.setInclCount(olaper.getInclCount());
								}
								else {
									memb.setExclCount(olaper.getExclCount());
									memb.setInclCount(olaper.getInclCount()+1);
								}
							}
						}
						else if(pos==0) {
							// A piece matching only olaper keeps olaper's mapping or counts.
							if(getMode()==LOOKUP) {
								mapping = olaper.getMapping();
							}
							else if(getMode()==RESOLVE) {
								memb.setExclCount(olaper.getExclCount());
								memb.setInclCount(olaper.getInclCount());
							}
						}
						else if(pos<0) {
							// A piece before olaper comes from ipR alone and starts with fresh
							// counts.
							if(getMode()==LOOKUP) {
								mapping = ipR.getMapping();
							}
							else if(getMode()==RESOLVE) {
								if(ipR.isExcl()) {
									memb.setExclCount(1);
									memb.setInclCount(0);
								}
								else {
									memb.setExclCount(0);
									memb.setInclCount(1);
								}
							}
						}
						else {
							// Only a piece after the last overlap is stored here with ipR's data.
							if((i+1)==olaplist.length) {
								if(getMode()==LOOKUP) {
									mapping = ipR.getMapping();
								}
								else if(getMode()==RESOLVE) {
									if(ipR.isExcl()) {
										memb.setExclCount(1);
										memb.setInclCount(0);
									}
									else {
										memb.setExclCount(0);
										memb.setInclCount(1);
									}
								}
							}
							else {
								// remainder beyond this overlap is resolved against the next one
								current = memb;
								continue loop2;
							}
						}
						// Each stored piece gets its own clone of the mapping, so pieces do not
						// share one IpGroupSet.
						if(getMode()==LOOKUP) {
							mapping = (IpGroupSet)(mapping.clone());
							memb.setMapping(mapping);
						}
						this.ipRMap.put(memb,memb);
					}
			}
		}
	}
	
	/**
	 * Puts back only the parts of each matching range that lie outside ipR, plus shared parts that
	 * still hold something. Returns without change on null, an empty index, no match, or an
	 * excluded ipR in LOOKUP mode.
	 */
	public void remove(UniRange ipR)
	{
		if(ipR==null || size()==0) {
			return;
		}
		if(! this.ipRMap.containsKey(ipR)) {
			return;
		}
		if(getMode()==LOOKUP && ipR.isExcl()) {
			return;
		}
		
		UniRange[] olaplist = getOverlapList(ipR);
		
		UniRange olaper=null,memb=null;
		UniRange[] memblist = null;
		IpGroupSet mapping = null;
		int pos = 0;
		for(int i=0; i<olaplist.length; i++) {
			olaper = (UniRange)(this.ipRMap.remove(olaplist[i]));
			memblist = indexer().resolve(ipR,olaper);
			for(int j=0; j<memblist.length; j++) {
				memb = memblist[j];
				pos = indexer().compare(memb,olaper);
				if(pos==0 && indexer().compare(memb,ipR)==0) {
					if(getMode()==LOOKUP) {
						// LOOKUP removes ipR's group ids from the shared piece. For example,
						// mapping {1,2} minus {2} keeps {1}, while minus {1,2} drops the piece.
						// The piece is also dropped when ipR has no mapping.
						if(ipR.getMapping()==null || ipR.getMapping().size()==0) {
							continue;
						}
						int[] ridlist = ipR.getMapping().getIdList();
						mapping = (IpGroupSet)(olaper.getMapping().clone());
						for(int k=0; k<ridlist.length; k++) {
							mapping.remove(ridlist[k]);
						}
						if(mapping.size()==0) {
							continue;
						}
					}
					else if(getMode()==RESOLVE) {
						// RESOLVE lowers the matching count by one and drops the piece once
						// getNetCount reaches 0.
						if(ipR.isExcl()) {
							memb.setExclCount(olaper.getExclCount()-1);
							memb.setInclCount(olaper.getInclCount());
						}
						else {
							memb.setExclCount(olaper.getExclCount());
							memb.setInclCount(olaper.getInclCount()-1);
						}
						if(memb.getNetCount()==0) {
							continue;
						}
					}
				}
				else if(pos==0) {
					if(getMode()==LOOKUP) {
						mapping = olaper.getMapping();
					}
					else if(getMode()==RESOLVE) {
						memb.setExclCount(olaper.getExclCount());
						memb.setInclCount(olaper.getInclCount());
					}
				}
				else if(pos!=0) {
					// Pieces that do not compare equal to olaper are not put back.
					continue;
				}
				if(getMode()==LOOKUP) {
					mapping = (IpGroupSet)(mapping.clone());
					memb.setMapping(mapping);
				}
				this.ipRMap.put(memb,memb);
			}
		}
	}
	
	public IpRange first()
	{
		return ((size()==0)?null:(IpRange)(this.ipRMap.firstKey()));
	}
	
	public IpRange last()
	{
		return ((size()==0)?null:(IpRange)(this.ipRMap.lastKey()));
	}
	
	/**
	 * -1 marks an empty index; first and last cast to IpRange.
	 */
	public long getMin()
	{
		return ((size()==0)?-1:first().getMin());
	}
	
	public long getMax()
	{
		return ((size()==0)?-1:last().getMax());
	}
	
	/**
	 * Inclusive width from lowest to highest address, gaps included: [10-20] and [30-40] give
	 * 40-10+1 = 31.
	 */
	public long getSpan()
	{
		return ((size()==0)?0:((getMax()-getMin())+1));
	}
	
	/**
	 * Adds getSpan over every stored range, so unlike getSpan() it leaves out the gaps between
	 * ranges.
	 */
	public long getTrueSpan()
	{
		if(size()==0) {
			return 0;
		}
		Iterator i = this.ipRMap.keySet().iterator();
		IpRange ipR = null;
		long truespan = 0;
		while(i.hasNext()) {
			ipR=(IpRange)(i.next());
			truespan = truespan + ipR.getSpan();
		}
		return truespan;
	}
	
	/**
	 * Counts indexed addresses inside ipR, clipping the first and last overlaps to ipR's ends.
	 * With [10-20] and [30-40] stored and ipR [15-35], min is 15 and max is 35, giving
	 * (20-15+1)+(35-30+1) = 12. Middle overlaps add their full getSpan.
	 */
	public long getTrueSpan(IpRange ipR)
	{
		IpRange[] olaplist = (IpRange[])getOverlapList(ipR);
		if(olaplist==null || olaplist.length==0) {
			return 0;
		}
		long min = ((olaplist[0].getMin()>ipR.getMin())? olaplist[0].getMin(): ipR.getMin());
		long max = ((olaplist[olaplist.length-1].getMax()<ipR.getMax())? olaplist[olaplist.length-1].getMax(): ipR.getMax());
		long truespan = 0;
		if(olaplist.length==1) {
			truespan = truespan + (max-min+1);
		}
		else {
			truespan = truespan + (olaplist[0].getMax()-min+1);
			for(int i=1; i<olaplist.length-1; i++) {
				truespan = truespan + olaplist[i].getSpan();
			}
			truespan = truespan + (max-olaplist[olaplist.length-1].getMin()+1);
		}
		return truespan;
	}
	
	/**
	 * An empty index prints as an empty string; otherwise it prints an XML-like block with one
	 * range per CRLF-ended line.
	 */
	public String toString()
	{
		StringBuffer content = new StringBuffer();
		UniRange[] ipRList = getList();
		String mode = "", begin = "";
		if(ipRList!=null) {
			mode = ((getMode()==LOOKUP)?"LOOKUP":"RESOLVE");
			begin = new StringBuffer().append("<IpRangeIndex")
			.append("  mode=\"").append(mode).append("\"")
			.append("  size=\"").append(size()).append("\"")
			.append(">\r\n").toString();

			content.append(begin);

			for(int i=0; i<ipRList.length; i++) {
				content.append(ipRList[i].toString() + "\r\n");
			}
			content.append("</IpRangeIndex>");
		}
		return content.toString();
	}
}
