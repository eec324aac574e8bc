// Stand-in for the behaviour-analysis engine's StreamSet: the streams that share a parameter value
// (a problem, a discard group, an ignore group).
package com.adventnet.nba.meta;

public class StreamSet
{
	private final String name;
	private final String value;
	private final Stream[] list;

	StreamSet(String name, String value, Stream[] list)
	{
		this.name = name;
		this.value = value;
		this.list = list;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public Stream[] getList()
	{
		return list;
	}
}
