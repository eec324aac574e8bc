/*
 * Holds a task group's properties, such as name and start_immediately, together with its ordered
 * task configs.
 */
package com.adventnet.la.util.dm;

import java.util.Properties;
import java.util.Vector;

public class DMTaskGroupConfig
{
	/**
	 * Read by DMTaskGroup through getProperty, e.g. for the scheduler and tx keys.
	 */
	Properties configuration = new Properties();

	public Properties getConfiguration()
	{
		return configuration;
	}

	public void setConfiguration(Properties configuration)
	{
		this.configuration=configuration;
	}

	String getThreadClassName(){
		return configuration.getProperty( "classname" );
	}

	Vector tasks = new Vector();

	public Vector getTasks()
	{
		return tasks;
	}

	public void setTasks(Vector tasks)
	{
		this.tasks=tasks;
	}

	public void addTask(DMTaskConfig task)
	{
		tasks.addElement(task);
	}

	public String getTaskGrpName()
	{
		return configuration.getProperty("name");
	}

	boolean scheduleOption = false;

	public boolean getScheduleOption()
	{
		// Only a case-insensitive "true" gives true; when the property is absent, the last parsed
		// value, initially false, is returned.
		String startNow = configuration.getProperty("start_immediately");
		if(startNow != null)
		{
			scheduleOption = Boolean.valueOf(startNow).booleanValue();
		}
		return scheduleOption;
	}

	public String getProperty(String name)
	{
		return configuration.getProperty(name);
	}
}
