// Stand-in for the behaviour-analysis engine's RuleSet: rules by id, also found by name.
package com.adventnet.nba.rules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RuleSet
{
	private final Map<Integer, Rule> rules;

	public RuleSet()
	{
		this(false);
	}

	/**
	 * sorted keeps the rules in id order; otherwise they stay in the order they were added.
	 */
	public RuleSet(boolean sorted)
	{
		rules = sorted ? new TreeMap<Integer, Rule>() : new LinkedHashMap<Integer, Rule>();
	}

	/**
	 * A rule replaces the one with the same id. Rules without an id are ignored.
	 */
	public synchronized void add(Rule rule)
	{
		if (rule != null && rule.getId() != null) {
			rules.put(rule.getId(), rule);
		}
	}

	public synchronized void remove(Integer id)
	{
		if (id != null) {
			rules.remove(id);
		}
	}

	public synchronized void clear()
	{
		rules.clear();
	}

	public synchronized int size()
	{
		return rules.size();
	}

	public synchronized Rule get(Integer id)
	{
		return (id == null) ? null : rules.get(id);
	}

	public synchronized Rule get(String name)
	{
		if (name == null) {
			return null;
		}
		for (Rule r : rules.values()) {
			if (name.equals(r.getName())) {
				return r;
			}
		}
		return null;
	}

	public Integer getId(String name)
	{
		Rule r = get(name);
		return (r == null) ? null : r.getId();
	}

	public synchronized Rule[] getList()
	{
		return rules.values().toArray(new Rule[rules.size()]);
	}

	/**
	 * Null when the set is empty.
	 */
	public synchronized String[] getNameList()
	{
		if (rules.isEmpty()) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (Rule r : rules.values()) {
			names.add(r.getName());
		}
		return names.toArray(new String[names.size()]);
	}

	public synchronized String toString()
	{
		StringBuffer content = new StringBuffer();
		for (Rule r : rules.values()) {
			content.append(r.toString());
		}
		return content.toString();
	}
}
