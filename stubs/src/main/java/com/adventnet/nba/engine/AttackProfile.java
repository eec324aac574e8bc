// Stand-in for the behaviour-analysis engine's AttackProfile: the alert profiles events are checked
// against. A subclass loads them (selectConf) into an OR set (one value of the event is enough) and
// an AND set (every field counts); reinit loads them again and builds the rules sessions subclasses
// look events up in. The engine reports each event it stores to the profile instance.
package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.NbaAlertProfile;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.rules.RulesSession;

import java.util.HashMap;
import java.util.Map;

public abstract class AttackProfile
{
	private static AttackProfile instance = null;

	protected RulesSession orRuleses = new RulesSession(new RuleSet(true));
	protected RulesSession andRuleses = new RulesSession(new RuleSet(true));
	private Map<Integer, NbaAlertProfile> profiles = new HashMap<Integer, NbaAlertProfile>();

	public static AttackProfile getInstance()
	{
		return instance;
	}

	protected void setInstance(AttackProfile profile)
	{
		instance = profile;
	}

	/**
	 * Loads the profiles with the given key (-1 for all) into the two rule sets.
	 */
	public abstract void selectConf(int key, RuleSet orruleset, RuleSet andruleset);

	/**
	 * The ids of the profiles the event meets, or null.
	 */
	public abstract Integer[] getAlertIds(Event e);

	/**
	 * Loads all profiles again and builds their rules sessions.
	 */
	public void reinit()
	{
		RuleSet or = new RuleSet(true);
		RuleSet and = new RuleSet(true);
		Map<Integer, NbaAlertProfile> old = profiles;
		profiles = new HashMap<Integer, NbaAlertProfile>();
		try {
			selectConf(-1, or, and);
		}
		catch (RuntimeException ex) {
			profiles = old;
			throw ex;
		}
		RulesSession ors = new RulesSession(or);
		ors.build();
		RulesSession ands = new RulesSession(and);
		ands.build();
		orRuleses = ors;
		andRuleses = ands;
	}

	/**
	 * Puts the rule in the AND set when val is 0, otherwise in the OR set.
	 */
	protected void add(Rule rule, Integer val, RuleSet orruleset, RuleSet andruleset)
	{
		if (val != null && val.intValue() == 0) {
			andruleset.add(rule);
		}
		else {
			orruleset.add(rule);
		}
	}

	/**
	 * Keeps the profile so that getAlertProfile finds it.
	 */
	protected void add(Rule rule)
	{
		if (rule instanceof NbaAlertProfile && rule.getId() != null) {
			profiles.put(rule.getId(), (NbaAlertProfile)rule);
		}
	}

	public NbaAlertProfile getAlertProfile(Integer id)
	{
		return (id == null) ? null : profiles.get(id);
	}

	/**
	 * The value of a field's text (see FilterCatalog.tolong); -1 when it has none.
	 */
	protected long tolong(Integer field, String value)
	{
		return FilterCatalog.getInstance().tolong(FieldCatalog.getInstance().get(field), value);
	}
}
