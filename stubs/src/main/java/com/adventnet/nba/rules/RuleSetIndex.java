// Stand-in for the behaviour-analysis engine's RuleSetIndex: per field, the distinct ranges of a
// rule set, each mapped to the RuleSet of the rules holding it.
package com.adventnet.nba.rules;

import com.adventnet.nba.dstruct.Range;
import com.adventnet.nba.dstruct.RangeIndex;

import java.util.HashMap;
import java.util.Map;

public class RuleSetIndex
{
	private final Map<Integer, RangeIndex> index = new HashMap<Integer, RangeIndex>();
	private final Map<Integer, Map<Range, Range>> distinct = new HashMap<Integer, Map<Range, Range>>();

	public RuleSetIndex(Rule[] rules)
	{
		for (int i = 0; rules != null && i < rules.length; i++) {
			Integer[] fids = rules[i].getFieldList();
			for (int f = 0; f < fids.length; f++) {
				Range[] rlist = rules[i].getRangeList(fids[f]);
				for (int r = 0; rlist != null && r < rlist.length; r++) {
					add(fids[f], rlist[r], rules[i]);
				}
			}
		}
	}

	private void add(Integer fid, Range range, Rule rule)
	{
		RangeIndex rix = index.get(fid);
		if (rix == null) {
			rix = new RangeIndex();
			index.put(fid, rix);
		}
		Map<Range, Range> seen = distinct.get(fid);
		if (seen == null) {
			seen = new HashMap<Range, Range>();
			distinct.put(fid, seen);
		}
		Range indexed = seen.get(range);
		if (indexed == null) {
			indexed = (Range)range.clone();
			indexed.setMapping(new RuleSet());
			seen.put(range, indexed);
			rix.add(indexed);
		}
		((RuleSet)indexed.getMapping()).add(rule);
	}

	public RangeIndex getRangeIndex(Integer fid)
	{
		return (fid == null) ? null : index.get(fid);
	}
}
