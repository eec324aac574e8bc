/*
 * Schedules the tasks of one group on a ClockDaemon: a private one, or the shared one from
 * DMUtility when the group's "scheduler" property is "global". The constructor picks the scheduler
 * before scheduling, since scheduling needs it. Tasks marked schedule-on-need are left out until
 * reScheduleTask is called with their name. The returned schedule IDs are kept by task name for
 * cancelTask.
 */
package com.adventnet.la.util.dm;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public class DMTaskGroup
{

	/**
	 * Shared by every group: each constructor overwrites it before scheduling its own tasks, so a
	 * later reScheduleTask uses the value set by the last group built.
	 */
	public static boolean START_IMMEDIATELY = false;

	DMTaskGroupConfig config = null;

	Hashtable taskIds = new Hashtable();

	DMContext context = null;

	public DMTaskGroup( DMTaskGroupConfig config , DMContext context)
	{
		this.config = config;
		this.context = context;
		initializeTaskGroup();
		START_IMMEDIATELY = config.getScheduleOption();
		scheduleTasks();
	}

	ClockDaemon scheduler = null;

	private void initializeTaskGroup()
	{
		if ( "global".equalsIgnoreCase ( getProperty("scheduler") ) )
		{
			scheduler = DMUtility.getScheduler();
		}
		else
		{
			scheduler = new ClockDaemon();
			scheduler.setThreadFactory(new DMThreadFactory(context));
		}
	}

	public void startTaskGroup()
	{
		scheduler.restart();
	}

	public void stopTaskGroup()
	{
		// With the global scheduler, stopping any such group shuts down the daemon shared by all
		// of them.
		scheduler.shutDown();
	}

	LinkedHashMap taskHash = new LinkedHashMap();


	private void scheduleTasks()
	{
		Vector taskConfigs = config.getTasks();
		for( int i=0; i<taskConfigs.size(); i++)
		{
			DMTaskConfig taskConfig = (DMTaskConfig) taskConfigs.elementAt(i);
			if( !taskConfig.scheduleOnNeed() ) 
				scheduleTask(taskConfig);
		}
	}

	private void scheduleTask( DMTaskConfig taskConfig)
	{
		String name = taskConfig.getName();
		System.out.println(" scheduling :::::::::: "+name);
		String type = taskConfig.getType();
		DMTask task = taskConfig.getTaskInstance();
		task.setTaskGroup(this);
		long interval = taskConfig.getIntervalInMillis();
		boolean startNow = START_IMMEDIATELY;
		Object id = scheduleTask( task, interval, type, startNow);
		taskIds.put( name, id);

		taskHash.put(name, task);
	}

	public DMTask getTask(String taskName)
	{
		return (DMTask)taskHash.get(taskName);
	}

	public void reScheduleTask(String taskName )
	{

		System.out.println(" TRYING TO RESCHEDULE TASK ==="+taskName);

		Vector taskConfigs = config.getTasks();
		for( int i=0; i<taskConfigs.size(); i++)
		{
			DMTaskConfig taskConfig = (DMTaskConfig) taskConfigs.elementAt(i);
			String name = taskConfig.getName();
			// Names match ignoring case, and only the first match is scheduled.
			if(name.equalsIgnoreCase(taskName))
			{
				System.out.println(" scheduling :::::::::: "+name);
				String type = taskConfig.getType();
				DMTask task = taskConfig.getTaskInstance();
				task.setTaskGroup(this);
				long interval = taskConfig.getIntervalInMillis();
				boolean startNow = START_IMMEDIATELY;
				Object id = scheduleTask( task, interval, type, startNow);
				taskIds.put( name, id);

				taskHash.put(name, task);
				break;
			}
		}
	}
	private Object scheduleTask(DMTask task, long interval, String type ,boolean startNow)
	{
		System.out.println(" interval :: "+interval);
		// Null or unknown types run periodically, and "once" runs one time after a delay of the
		// interval. With startNow true, the first periodic run starts at once instead of after one
		// interval.
		if ( type == null)
			type ="cyclic";

		if (type.equalsIgnoreCase("cyclic") )
			return scheduler.executePeriodically( interval, task, startNow);
		else if(type.equalsIgnoreCase("once"))
			return scheduler.executeAfterDelay( interval, task);
		else
			return scheduler.executePeriodically( interval, task, startNow);
	}

	public void cancelTask( String name)
	{
		Object id = taskIds.get(name);
		if(id != null) ClockDaemon.cancel(id);
	}

	public DMContext getContext()
	{
		return context;
	}

	public String getProperty(String name)
	{
		return config.getProperty(name);
	}

	public DMTaskGroupConfig getConfig()
	{
		return config;
	}

	public LinkedHashMap getAllTasks()
	{
		return taskHash;	
	}
}
