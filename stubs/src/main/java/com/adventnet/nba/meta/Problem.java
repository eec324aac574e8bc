// Stand-in for the behaviour-analysis engine's Problem: a problem events report, with its class,
// the base problem it is grouped under and its state (1 enabled).
package com.adventnet.nba.meta;

import java.util.Map;

public class Problem
{
	private final Map<String, Object> row;
	private Integer state;

	Problem(Map<String, Object> row)
	{
		this.row = row;
		Integer s = TableCatalog.toInteger(row.get("STATE"));
		this.state = (s == null) ? Integer.valueOf(1) : s;
	}

	public Integer getId()
	{
		return TableCatalog.toInteger(row.get("ID"));
	}

	public String getName()
	{
		return TableCatalog.toStr(row.get("NAME"));
	}

	public String getAlias()
	{
		String alias = TableCatalog.toStr(row.get("ALIAS"));
		return (alias == null) ? getName() : alias;
	}

	/**
	 * The ProblemClassCatalog id.
	 */
	public Integer getCls()
	{
		return TableCatalog.toInteger(row.get("CLS"));
	}

	/**
	 * The name of the base problem; a base problem names itself (or nothing).
	 */
	public String getBase()
	{
		String base = TableCatalog.toStr(row.get("BASE"));
		return (base == null) ? getName() : base;
	}

	public Integer getState()
	{
		return state;
	}

	void setState(Integer state)
	{
		this.state = state;
	}

	public String toString()
	{
		return getName();
	}
}
