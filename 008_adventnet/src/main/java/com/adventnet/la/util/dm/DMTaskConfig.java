/*
 * Holds one task's settings: name, task class, schedule type and interval, its three ordered
 * process lists, and a parameter table that processes read and write while the task runs. The task
 * instance is created once from the class name and then reused.
 */
package com.adventnet.la.util.dm;

import java.util.Hashtable;
import java.util.Vector;

public class DMTaskConfig
{
	String name = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	boolean scheduleOnNeed = false;

	public boolean scheduleOnNeed()
	{
		return scheduleOnNeed;
	}

	public void setScheduleOnNeed(boolean value)
	{
		scheduleOnNeed = value;
	}

	String className = null;

	public String getClassName()
	{
		return className;
	}

	public void setClassName( String className)
	{
		this.className=className;
	}

	String type = null;

	public String getType()
	{
		return type;
	}

	public void setType( String type)
	{
		this.type = type;
	}

	int interval = 0;
	/**
	 * Derived only in setIntervalUnit, from the interval current at that call, so setInterval must
	 * come first; it stays 0 until a unit is set.
	 */
	long intervalMS = 0;

	public int getInterval()
	{
		return interval;
	}

	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	String intervalUnit = "MIN";

	public String getIntervalUnit()
	{
		return intervalUnit;
	}

	public void setIntervalUnit(String intervalUnit)
	{
		this.intervalUnit = intervalUnit;
		// E.g. interval 5 with unit MIN gives 300000 ms; any unrecognized unit takes the interval
		// as milliseconds.
		if (intervalUnit.equalsIgnoreCase("HOUR") )
			intervalMS=interval*1000*60*60L;
		else if(intervalUnit.equalsIgnoreCase("DAY") )
			intervalMS=interval*1000*60*60*24L;
		else if(intervalUnit.equalsIgnoreCase("MIN") )
			intervalMS=interval*1000*60L;
		else if(intervalUnit.equalsIgnoreCase("SEC") )
			intervalMS=interval*1000L;
		else
			intervalMS=interval;
	}

	public long getIntervalInMillis()
	{
		return intervalMS;
	}
	Vector processes = new Vector();
	Vector preprocesses = new Vector();
	Vector postprocesses = new Vector();

	/**
	 * The live vector is returned, so changes made by callers affect what the task runs.
	 */
	public Vector getProcesses()
	{
		return processes;
	}

	public void setProcesses(Vector processes)
	{
		this.processes=processes;
	}

	public void addProcess(DMProcessConfig process)
	{
		processes.addElement(process);
	}

	DMTask task = null;

	public DMTask getTaskInstance()
	{
		// The first call creates and caches the instance, so one task object serves every
		// scheduling of this config.
		if( task == null)
		{
			task = DMUtility.getTaskInstance( className );
			task.setConfig(this);
		}
		return task;
	}

	private Hashtable parameters = new Hashtable(2);

	public Object getParameter( String key)
	{
		return parameters.get( key );
	}

	public void setParameter( String key, Object value)
	{
		// Null keys and values are ignored, so a stored value can't be cleared through this
		// method.
		if( key != null && value != null)
		{
			parameters.put(key, value);
		}
	}

	public Vector getPreProcesses()
	{
		return preprocesses;
	}

	public void setPreProcesses(Vector preprocesses)
	{
		this.preprocesses=preprocesses;
	}

	public void addPreProcess(DMProcessConfig preprocess)
	{
		preprocesses.addElement(preprocess);
	}

	public Vector getPostProcesses()
	{
		return postprocesses;
	}

	public void setPostProcesses(Vector postprocesses)
	{
		this.postprocesses=postprocesses;
	}

	public void addPostProcess(DMProcessConfig postprocess)
	{
		postprocesses.addElement(postprocess);
	}

}
