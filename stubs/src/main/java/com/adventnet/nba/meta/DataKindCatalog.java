// Stand-in for the behaviour-analysis engine's DataKindCatalog: the kinds of analysis (ID, NAME, ALIAS), read from the DataKind table.
package com.adventnet.nba.meta;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataKindCatalog extends TableCatalog
{
	private static final DataKindCatalog instance = new DataKindCatalog();

	private Map<Integer, DataKind> entries = new LinkedHashMap<Integer, DataKind>();

	private DataKindCatalog()
	{
		super("DataKind");
	}

	public static DataKindCatalog getInstance()
	{
		return instance;
	}

	protected void loaded(Collection<Map<String, Object>> rows)
	{
		Map<Integer, DataKind> map = new LinkedHashMap<Integer, DataKind>();
		for (Map<String, Object> row : rows) {
			DataKind e = new DataKind(row);
			map.put(e.getId(), e);
		}
		entries = map;
	}

	public DataKind get(Integer id)
	{
		ensureLoaded();
		return (id == null) ? null : entries.get(id);
	}
}
