package com.adventnet.netflow.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named worker thread that runs exec() on behalf of the object o. Anything exec() throws is
 * logged with the thread's message and ends the thread.
 */
public abstract class ServiceThread extends Thread
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	/**
	 * The object the work is done for; subclasses cast it back to its own type.
	 */
	protected Object o;

	protected String message;

	/**
	 * @param o       the object exec() works on
	 * @param message describes the work, used in log lines
	 * @param title   the thread name
	 */
	public ServiceThread(Object o, String message, String title)
	{
		super(title);
		this.o = o;
		this.message = message;
	}

	public abstract void exec() throws Throwable;

	public void run()
	{
		try
		{
			exec();
		}
		catch (Throwable t)
		{
			nfLogger.log(Level.SEVERE, getName() + " (" + message + ") stopped", t);
		}
	}
}
