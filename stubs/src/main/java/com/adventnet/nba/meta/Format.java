// Stand-in for the behaviour-analysis engine's Format: an input format by id and name, with the class of the translatelet that reads it (TRANSLATELET), as FormatCatalog reads it.
package com.adventnet.nba.meta;

import java.util.Map;

public class Format
{
	private final Map<String, Object> row;

	Format(Map<String, Object> row)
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

	public String getTranslatelet()
	{
		return TableCatalog.toStr(row.get("TRANSLATELET"));
	}
}
