/*
 * Builds a DMTaskGroup for every task group in the configuration file, which schedules that
 * group's tasks, and indexes the groups by name in a table that is also handed to the context.
 * startScheduler then starts every group's scheduler, and shutdown stops them.
 */
package com.adventnet.la.util.dm;

import java.util.Hashtable;
import java.util.Vector;

public class DMProcessor
{

	private DMContext context = null;

	private Vector taskGroups = new Vector();

	public DMProcessor( String confFile ) {
		context = new DMContext(confFile);
		initializeTaskGroups();
	}

	private Hashtable taskGrpHash = new Hashtable();
	private void  initializeTaskGroups() {
		Vector taskGroupConfigs = context.getTaskGroups();
		for(int i = 0; i < taskGroupConfigs.size(); i++) {
			DMTaskGroupConfig tgConfig = (DMTaskGroupConfig)taskGroupConfigs.elementAt(i);
			DMTaskGroup tg = new DMTaskGroup(tgConfig,context);
			taskGroups.addElement(tg);
			// A repeated group name keeps only the last group here, while the vector still holds
			// and starts both.
			taskGrpHash.put(tgConfig.getTaskGrpName(),tg);
		}
		context.setTaskGrps(taskGrpHash);
	}

	public void startScheduler(){
		for(int i=0;i<taskGroups.size();i++) {
			DMTaskGroup tg = (DMTaskGroup)taskGroups.elementAt(i);
			tg.startTaskGroup();
		}
	}

	public void reScheduleTask(String taskGroupName , String taskName)
	{
		// Null or unknown group names are ignored.
		if(taskGroupName != null)
		{
			DMTaskGroup group = (DMTaskGroup)taskGrpHash.get(taskGroupName);
			if(group != null)
			{
				group.reScheduleTask(taskName);
			}
		}
	}

	public Hashtable getTaskGroupHash()
	{
		return taskGrpHash;
	}

	public void shutdown()
	{
		for(int i=0; i< taskGroups.size(); i++)
		{
			((DMTaskGroup)taskGroups.elementAt(i)).stopTaskGroup();
		}
	}

	public static void main( String args[] )
	{
		DMProcessor processor = new DMProcessor("Task1.xml");
		processor.startScheduler();

	}
}
