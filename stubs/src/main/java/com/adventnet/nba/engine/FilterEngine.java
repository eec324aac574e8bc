// Stand-in for the behaviour-analysis engine's FilterEngine: one built RulesSession per filter key
// over the FilterCatalog's rule sets, answering which filters a tuple meets.
package com.adventnet.nba.engine;

import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.rules.RulesSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FilterEngine
{
	private static final FilterEngine instance = new FilterEngine();

	private final Map<FilterKey, RulesSession> sessions = new ConcurrentHashMap<FilterKey, RulesSession>();

	private FilterEngine()
	{
	}

	public static FilterEngine getInstance()
	{
		return instance;
	}

	/**
	 * Builds (again) the session of the key from the rule set; an empty or null set removes it.
	 */
	public void build(FilterKey key, RuleSet rset)
	{
		if (key == null) {
			return;
		}
		if (rset == null || rset.size() == 0) {
			sessions.remove(key);
			return;
		}
		RulesSession rses = new RulesSession(rset);
		rses.build();
		sessions.put(key, rses);
	}

	/**
	 * The key's session, or null when the key has no filters. The FilterCatalog is loaded first if
	 * it has not been.
	 */
	public RulesSession get(FilterKey key)
	{
		if (key == null) {
			return null;
		}
		FilterCatalog.getInstance().get(key);
		return sessions.get(key);
	}

	public void remove(FilterKey key)
	{
		if (key != null) {
			sessions.remove(key);
		}
	}

	/**
	 * Ids of the key's filters the tuple meets; null when it meets none or the key has none.
	 */
	public Integer[] lookup(Tuple tuple, FilterKey key)
	{
		RulesSession rses = get(key);
		return (rses == null || tuple == null) ? null : rses.lookup(tuple);
	}
}
