// Stand-in for the behaviour-analysis engine's ProblemClassCatalog: the problem classes (ID, NAME, ALIAS), read from the ProblemClass table.
package com.adventnet.nba.meta;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProblemClassCatalog extends TableCatalog
{
	private static final ProblemClassCatalog instance = new ProblemClassCatalog();

	private Map<Integer, ProblemClass> entries = new LinkedHashMap<Integer, ProblemClass>();

	private ProblemClassCatalog()
	{
		super("ProblemClass");
	}

	public static ProblemClassCatalog getInstance()
	{
		return instance;
	}

	protected void loaded(Collection<Map<String, Object>> rows)
	{
		Map<Integer, ProblemClass> map = new LinkedHashMap<Integer, ProblemClass>();
		for (Map<String, Object> row : rows) {
			ProblemClass e = new ProblemClass(row);
			map.put(e.getId(), e);
		}
		entries = map;
	}

	public ProblemClass get(Integer id)
	{
		ensureLoaded();
		return (id == null) ? null : entries.get(id);
	}
}
