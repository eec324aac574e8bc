// Stand-in for the behaviour-analysis engine's RangeIndex: the distinct ranges of one rule field,
// each mapped to the set of rules that hold it, searched by overlap.
package com.adventnet.nba.dstruct;

import java.util.ArrayList;
import java.util.List;

public class RangeIndex
{
	private final List<Range> ranges = new ArrayList<Range>();

	/**
	 * The range is kept as given, with its mapping.
	 */
	public void add(Range r)
	{
		ranges.add(r);
	}

	/**
	 * Ranges overlapping r, in the order they were added; null when none does.
	 */
	public Range[] getOverlapList(Range r)
	{
		if (r == null) {
			return null;
		}
		List<Range> hits = new ArrayList<Range>();
		for (Range x : ranges) {
			if (x.overlaps(r)) {
				hits.add(x);
			}
		}
		return hits.isEmpty() ? null : hits.toArray(new Range[hits.size()]);
	}

	public int size()
	{
		return ranges.size();
	}
}
