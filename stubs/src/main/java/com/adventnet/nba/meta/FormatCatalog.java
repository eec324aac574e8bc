// Stand-in for the behaviour-analysis engine's FormatCatalog: the input formats (ID, NAME, TRANSLATELET: class name), read from the Format table.
package com.adventnet.nba.meta;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormatCatalog extends TableCatalog
{
	private static final FormatCatalog instance = new FormatCatalog();

	private Map<Integer, Format> entries = new LinkedHashMap<Integer, Format>();

	private FormatCatalog()
	{
		super("Format");
	}

	public static FormatCatalog getInstance()
	{
		return instance;
	}

	protected void loaded(Collection<Map<String, Object>> rows)
	{
		Map<Integer, Format> map = new LinkedHashMap<Integer, Format>();
		for (Map<String, Object> row : rows) {
			Format e = new Format(row);
			map.put(e.getId(), e);
		}
		entries = map;
	}

	public Format get(Integer id)
	{
		ensureLoaded();
		return (id == null) ? null : entries.get(id);
	}

	public Format[] getList()
	{
		ensureLoaded();
		return entries.values().toArray(new Format[entries.size()]);
	}
}
