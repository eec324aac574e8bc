// Stand-in for the behaviour-analysis engine's FieldCatalog: the fields of records and events, read
// from the Field table (ID, NAME, ALIAS, TYPE: DataType id, FORMATIZER: class name). Names are
// matched without regard to case. A name the table does not hold gets the next free id when it is
// first asked for, so records and rules that name the same field always agree on its id.
package com.adventnet.nba.meta;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FieldCatalog extends TableCatalog
{
	private static final FieldCatalog instance = new FieldCatalog();

	private volatile Map<Integer, Field> byId = new ConcurrentHashMap<Integer, Field>();
	private volatile Map<String, Field> byName = new ConcurrentHashMap<String, Field>();
	private int maxId = 0;

	private FieldCatalog()
	{
		super("Field");
	}

	public static FieldCatalog getInstance()
	{
		return instance;
	}

	protected synchronized void loaded(Collection<Map<String, Object>> rows)
	{
		Map<Integer, Field> ids = new ConcurrentHashMap<Integer, Field>();
		Map<String, Field> names = new ConcurrentHashMap<String, Field>();
		int max = 0;
		for (Map<String, Object> row : rows) {
			Field f = new Field(toInteger(row.get("ID")), toStr(row.get("NAME")), toStr(row.get("ALIAS")),
				toInteger(row.get("TYPE")), toStr(row.get("FORMATIZER")));
			ids.put(f.getId(), f);
			if (f.getName() != null) {
				names.put(f.getName().toUpperCase(), f);
			}
			max = Math.max(max, f.getId().intValue());
		}
		// Fields named before a load keep their ids unless the table now holds them.
		for (Field f : byName.values()) {
			if (!names.containsKey(f.getName().toUpperCase()) && !ids.containsKey(f.getId())) {
				ids.put(f.getId(), f);
				names.put(f.getName().toUpperCase(), f);
				max = Math.max(max, f.getId().intValue());
			}
		}
		byId = ids;
		byName = names;
		maxId = max;
	}

	public Integer getId(String name)
	{
		Field f = get(name);
		return (f == null) ? null : f.getId();
	}

	public String getName(Integer id)
	{
		Field f = get(id);
		return (f == null) ? null : f.getName();
	}

	public Field get(Integer id)
	{
		ensureLoaded();
		return (id == null) ? null : byId.get(id);
	}

	public Field get(String name)
	{
		if (name == null) {
			return null;
		}
		ensureLoaded();
		Field f = byName.get(name.toUpperCase());
		return (f != null) ? f : register(name);
	}

	private synchronized Field register(String name)
	{
		Field f = byName.get(name.toUpperCase());
		if (f == null) {
			f = new Field(Integer.valueOf(++maxId), name, null, null, null);
			byId.put(f.getId(), f);
			byName.put(name.toUpperCase(), f);
		}
		return f;
	}
}
