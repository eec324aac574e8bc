// Stand-in for the behaviour-analysis engine's RulesSession: a built snapshot of a RuleSet that
// answers which of its enabled rules a record (or any tuple) meets. Changes to the RuleSet after
// build() are seen only by a session built again.
package com.adventnet.nba.rules;

import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.meta.FieldCatalog;

import java.util.ArrayList;
import java.util.List;

public class RulesSession
{
	private final RuleSet rset;
	private Rule[] rules = new Rule[0];
	private RuleSetIndex index = null;

	public RulesSession(RuleSet rset)
	{
		this.rset = rset;
	}

	public synchronized void build()
	{
		Rule[] all = (rset == null) ? new Rule[0] : rset.getList();
		List<Rule> enabled = new ArrayList<Rule>();
		for (int i = 0; i < all.length; i++) {
			if (all[i].isEnabled() && all[i].size() > 0) {
				enabled.add(all[i]);
			}
		}
		rules = enabled.toArray(new Rule[enabled.size()]);
		index = new RuleSetIndex(all);
	}

	public synchronized void clear()
	{
		rules = new Rule[0];
		index = null;
	}

	public RuleSet getRuleSet()
	{
		return rset;
	}

	public synchronized RuleSetIndex getRuleSetIndex()
	{
		return index;
	}

	/**
	 * Ids of the rules the tuple meets, in rule order; null when it meets none.
	 */
	public Integer[] lookup(Tuple tuple)
	{
		Rule[] snapshot;
		synchronized (this) {
			snapshot = rules;
		}
		List<Integer> hits = null;
		for (int i = 0; i < snapshot.length; i++) {
			if (snapshot[i].matches(tuple)) {
				if (hits == null) {
					hits = new ArrayList<Integer>();
				}
				hits.add(snapshot[i].getId());
			}
		}
		return (hits == null) ? null : hits.toArray(new Integer[hits.size()]);
	}

	/**
	 * Alert profiles met by an event when any one of its values is enough: the event's stream and
	 * problem must be among the rule's, and, if the rule has other fields, one value of one of them
	 * must meet that field.
	 */
	public Integer[] lookupForNBAoralert(Integer stmid, Integer pblmid, Object[] sip, Object[] sipv6, Object[] dip, Object[] dipv6,
		Object[] rip, Object[] ripv6, Object[] sport, Object[] dport, Object[] iintf, Object[] ointf)
	{
		return lookupForNBA(false, stmid, pblmid, new Object[][] {sip, sipv6, dip, dipv6, rip, ripv6, sport, dport, iintf, ointf});
	}

	/**
	 * Alert profiles met by an event when every field counts: stream and problem as above, and each
	 * other field of the rule must be met by one of the event's values for it. A field for which the
	 * event has no values is passed over.
	 */
	public Integer[] lookupForNBAandalert(Integer stmid, Integer pblmid, Object[] sip, Object[] sipv6, Object[] dip, Object[] dipv6,
		Object[] rip, Object[] ripv6, Object[] sport, Object[] dport, Object[] iintf, Object[] ointf)
	{
		return lookupForNBA(true, stmid, pblmid, new Object[][] {sip, sipv6, dip, dipv6, rip, ripv6, sport, dport, iintf, ointf});
	}

	private static final String[] EVENT_FIELDS = {"SIP", "SIPV6", "DIP", "DIPV6", "RIP", "RIPV6", "SPORT", "DPORT", "IINTF", "OINTF"};

	private Integer[] lookupForNBA(boolean all, Integer stmid, Integer pblmid, Object[][] values)
	{
		FieldCatalog fci = FieldCatalog.getInstance();
		Integer stmfid = fci.getId("STREAM");
		Integer pbmfid = fci.getId("PROBLEM");
		Integer[] fids = new Integer[EVENT_FIELDS.length];
		for (int i = 0; i < fids.length; i++) {
			fids[i] = fci.getId(EVENT_FIELDS[i]);
		}
		Rule[] snapshot;
		synchronized (this) {
			snapshot = rules;
		}
		List<Integer> hits = null;
		for (int r = 0; r < snapshot.length; r++) {
			Rule rule = snapshot[r];
			if (!rule.matches(stmfid, stmid) || !rule.matches(pbmfid, pblmid)) {
				continue;
			}
			boolean constrained = false, anyMet = false, allMet = true;
			for (int f = 0; f < fids.length; f++) {
				if (!rule.containsField(fids[f])) {
					continue;
				}
				constrained = true;
				Object[] v = values[f];
				if (v == null || v.length == 0) {
					continue;
				}
				boolean met = rule.matches(fids[f], java.util.Arrays.asList(v));
				anyMet |= met;
				allMet &= met;
			}
			if (!constrained || (all ? allMet : anyMet)) {
				if (hits == null) {
					hits = new ArrayList<Integer>();
				}
				hits.add(rule.getId());
			}
		}
		return (hits == null) ? null : hits.toArray(new Integer[hits.size()]);
	}
}
