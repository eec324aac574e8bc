package com.adventnet.la.util.dm;

import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * One Pre-Process, Process or Post-Process element of a task: its name, handler class, SQL and
 * iterative SQL (each SQL mapped to its parameter keys) and the parameters set on it at run time.
 */
public class DMProcessConfig
{
	String name = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	String processHandler = null;

	public void setProcessHandler(String processHandler)
	{
		this.processHandler = processHandler;
	}

	/**
	 * A new handler of the configured class on each call; null when it cannot be created.
	 */
	public DMProcessHandlerInterface getProcessHandlerInstance()
	{
		return DMUtility.getProcessHandlerInstance(processHandler);
	}

	LinkedHashMap processSQL = null;

	public LinkedHashMap getProcessSQL()
	{
		return processSQL;
	}

	public void setProcessSQL(LinkedHashMap processSQL)
	{
		this.processSQL = processSQL;
	}

	LinkedHashMap itSQL = null;

	public LinkedHashMap getItSQL()
	{
		return itSQL;
	}

	public void setItSQL(LinkedHashMap itSQL)
	{
		this.itSQL = itSQL;
	}

	private Hashtable parameters = new Hashtable(2);

	public Object getParameter(String key)
	{
		return parameters.get(key);
	}

	/**
	 * A null key or value is ignored, as in DMTaskConfig.
	 */
	public void setParameter(String key, Object value)
	{
		if (key != null && value != null)
		{
			parameters.put(key, value);
		}
	}
}
