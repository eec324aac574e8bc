// Stand-in for the behaviour-analysis engine's ParameterCatalog: the engine's own settings, read
// from the EngineParameter table (ID, NAME, VALUE) and written back there by updateDB.
package com.adventnet.nba.meta;

import java.util.Collection;
import java.util.Map;

public class ParameterCatalog extends TableCatalog
{
	private static final ParameterCatalog instance = new ParameterCatalog();

	private ParameterSet params = new ParameterSet();

	private ParameterCatalog()
	{
		super("EngineParameter");
	}

	public static ParameterCatalog getInstance()
	{
		return instance;
	}

	protected void loaded(Collection<Map<String, Object>> rows)
	{
		ParameterSet set = new ParameterSet();
		for (Map<String, Object> row : rows) {
			set.add(new Parameter(toInteger(row.get("ID")), toStr(row.get("NAME")), toStr(row.get("VALUE"))));
		}
		params = set;
	}

	public Parameter get(String name)
	{
		ensureLoaded();
		return params.get(name);
	}

	/**
	 * Stores the parameters by id (updating the row or adding it) and keeps them in the catalog.
	 */
	public void updateDB(Parameter[] list)
	{
		ensureLoaded();
		for (int i = 0; list != null && i < list.length; i++) {
			Parameter p = list[i];
			if (p == null || p.getId() == null) {
				continue;
			}
			int n = execute("update EngineParameter set NAME = ?, VALUE = ? where ID = ?", p.getName(), p.getValue(), p.getId());
			if (n == 0) {
				execute("insert into EngineParameter (ID, NAME, VALUE) values (?, ?, ?)", p.getId(), p.getName(), p.getValue());
			}
			params.add(p);
		}
	}
}
