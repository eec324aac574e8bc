// Stand-in for the behaviour-analysis engine's ResourceContextCatalog: the resource contexts (ID, NAME, TYPE: resource type id), read from the ResourceContext table.
package com.adventnet.nba.meta;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceContextCatalog extends TableCatalog
{
	private static final ResourceContextCatalog instance = new ResourceContextCatalog();

	private Map<Integer, ResourceContext> entries = new LinkedHashMap<Integer, ResourceContext>();

	private ResourceContextCatalog()
	{
		super("ResourceContext");
	}

	public static ResourceContextCatalog getInstance()
	{
		return instance;
	}

	protected void loaded(Collection<Map<String, Object>> rows)
	{
		Map<Integer, ResourceContext> map = new LinkedHashMap<Integer, ResourceContext>();
		for (Map<String, Object> row : rows) {
			ResourceContext e = new ResourceContext(row);
			map.put(e.getId(), e);
		}
		entries = map;
	}

	public ResourceContext get(Integer id)
	{
		ensureLoaded();
		return (id == null) ? null : entries.get(id);
	}
}
