// Stand-in for the behaviour-analysis engine's ResourceContext: a way of picking the resource of a record, with the resource type it gives (TYPE), as ResourceContextCatalog reads it.
package com.adventnet.nba.meta;

import java.util.Map;

public class ResourceContext
{
	private final Map<String, Object> row;

	ResourceContext(Map<String, Object> row)
	{
		this.row = row;
	}

	public Integer getId()
	{
		return TableCatalog.toInteger(row.get("ID"));
	}

	public String getName()
	{
		return TableCatalog.toStr(row.get("NAME"));
	}

	/**
	 * The ALIAS column, or the name when it has none.
	 */
	public String getAlias()
	{
		String alias = TableCatalog.toStr(row.get("ALIAS"));
		return (alias == null) ? getName() : alias;
	}

	public Integer getType()
	{
		return TableCatalog.toInteger(row.get("TYPE"));
	}
}
