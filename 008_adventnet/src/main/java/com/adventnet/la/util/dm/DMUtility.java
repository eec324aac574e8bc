/*
 * Creates task and handler objects by reflection from class names, and provides one lazily built
 * scheduler shared by the groups that ask for the global one.
 */
package com.adventnet.la.util.dm;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

public class DMUtility
{
	private static ClockDaemon scheduler = null;

	/**
	 * Loads the class by name and calls its no-argument constructor; any failure, including a
	 * class that isn't a DMTask, is printed and null is returned.
	 */
	public static synchronized DMTask getTaskInstance( String classname)
	{

		DMTask task = null;
		synchronized(hIWaiter)
		{
			try
			{
				Class tc = applicationClass(classname);
				task = (DMTask)applicationInstance(tc);
			}
			catch (Exception ie )
			{
				System.err.println(" Error while synchronizing ");
				ie.printStackTrace();
                                hIWaiter.notify();
			}
		}
		return task;
	}

	/**
	 * Works like getTaskInstance, but for process handlers; returns null on failure.
	 */
	public static synchronized DMProcessHandlerInterface getProcessHandlerInstance( String classname)
	{

		DMProcessHandlerInterface handler = null;
		synchronized(hHWaiter)
		{
			try
			{
				Class tc = applicationClass(classname);
				handler = (DMProcessHandlerInterface)applicationInstance(tc);
			}
			catch (Exception ie )
			{
				System.err.println(" Error while synchronizing ");
				ie.printStackTrace();
                                hHWaiter.notify();
			}
		}
		return handler;
	}



	public static Class applicationClass(String className) throws ClassNotFoundException
        {
                return (Class.forName(className));
        }

	public static Object applicationInstance(Class cl) throws ClassNotFoundException,IllegalAccessException,InstantiationException
        {
                return (cl.newInstance());
        }

	private static Object hCWaiter = new Object();
	private static Object hIWaiter = new Object();
	private static Object hHWaiter = new Object();

	public static ClockDaemon getScheduler()
	{
		// Created on the first call and reused after that; its thread factory gets no context.
		if ( scheduler == null )
		{
			scheduler = new ClockDaemon();
			scheduler.setThreadFactory(new DMThreadFactory(null));
		}
		return scheduler;
	}



}
