// Stand-in for the behaviour-analysis engine's ProblemClass: a class of problems by id, name and alias, as ProblemClassCatalog reads it.
package com.adventnet.nba.meta;

import java.util.Map;

public class ProblemClass
{
	private final Map<String, Object> row;

	ProblemClass(Map<String, Object> row)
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
}
