// Stand-in for the behaviour-analysis engine's Parameter: a named setting of the engine or of a
// stream.
package com.adventnet.nba.meta;

public class Parameter
{
	private final Integer id;
	private final String name;
	private String value;

	public Parameter(Integer id, String name, String value)
	{
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public Integer getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		return name + "=" + value;
	}
}
