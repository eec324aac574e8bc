package com.adventnet.la.util.dm;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

/**
 * Makes the scheduler threads of the data management task groups: daemon threads named after the
 * group's context, or "DM-Scheduler" for the shared scheduler.
 */
public class DMThreadFactory implements ThreadFactory
{
	private DMContext context = null;

	public DMThreadFactory(DMContext context)
	{
		this.context = context;
	}

	public Thread newThread(Runnable command)
	{
		Thread thread = new Thread(command, context == null ? "DM-Scheduler" : "DM-Scheduler-" + Integer.toHexString(context.hashCode()));
		thread.setDaemon(true);
		return thread;
	}
}
