// Stand-in for the behaviour-analysis engine's ProblemCatalog: the problems, read from the Problem
// table (ID, NAME, ALIAS, CLS: ProblemClass id, BASE: base problem name, STATE).
package com.adventnet.nba.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProblemCatalog extends TableCatalog
{
	private static final ProblemCatalog instance = new ProblemCatalog();

	private Map<Integer, Problem> problems = new LinkedHashMap<Integer, Problem>();

	private ProblemCatalog()
	{
		super("Problem");
	}

	public static ProblemCatalog getInstance()
	{
		return instance;
	}

	protected void loaded(Collection<Map<String, Object>> rows)
	{
		Map<Integer, Problem> map = new LinkedHashMap<Integer, Problem>();
		for (Map<String, Object> row : rows) {
			Problem p = new Problem(row);
			map.put(p.getId(), p);
		}
		problems = map;
	}

	public Problem get(Integer id)
	{
		ensureLoaded();
		return (id == null) ? null : problems.get(id);
	}

	public Problem get(String name)
	{
		return get(getId(name));
	}

	/**
	 * The problems that are their own base, in id order; null when there are none.
	 */
	public Problem[] getBaseProblemList()
	{
		ensureLoaded();
		List<Problem> list = new ArrayList<Problem>();
		for (Problem p : problems.values()) {
			if (p.getBase().equals(p.getName())) {
				list.add(p);
			}
		}
		return list.isEmpty() ? null : list.toArray(new Problem[list.size()]);
	}

	/**
	 * The problems grouped under the named base problem, the base itself included; null when there
	 * are none.
	 */
	public Problem[] getList(String base)
	{
		ensureLoaded();
		List<Problem> list = new ArrayList<Problem>();
		for (Problem p : problems.values()) {
			if (base != null && base.equals(p.getBase())) {
				list.add(p);
			}
		}
		return list.isEmpty() ? null : list.toArray(new Problem[list.size()]);
	}

	/**
	 * Stores the new state of each listed problem and keeps it in the catalog.
	 */
	public void updateState(Integer[] ids, Integer state)
	{
		for (int i = 0; ids != null && i < ids.length; i++) {
			Problem p = get(ids[i]);
			if (p == null || state == null) {
				continue;
			}
			if (execute("update Problem set STATE = ? where ID = ?", state, ids[i]) >= 0) {
				p.setState(state);
			}
		}
	}
}
