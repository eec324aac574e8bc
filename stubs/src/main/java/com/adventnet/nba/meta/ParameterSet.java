// Stand-in for the behaviour-analysis engine's ParameterSet: parameters by name.
package com.adventnet.nba.meta;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterSet
{
	private final Map<String, Parameter> params = new LinkedHashMap<String, Parameter>();

	/**
	 * A parameter replaces the one with the same name.
	 */
	public synchronized void add(Parameter param)
	{
		if (param != null && param.getName() != null) {
			params.put(param.getName().toUpperCase(), param);
		}
	}

	/**
	 * Found without regard to case; null when there is none.
	 */
	public synchronized Parameter get(String name)
	{
		return (name == null) ? null : params.get(name.toUpperCase());
	}

	public synchronized Parameter[] getList()
	{
		return params.values().toArray(new Parameter[params.size()]);
	}

	public synchronized int size()
	{
		return params.size();
	}
}
