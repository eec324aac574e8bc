package com.adventnet.netflow.flow.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the NBAR2 applications the collector learns from router option data to the application
 * file once a minute, so that they are known again after a restart. stop() ends the loop and
 * writes what is left.
 */
public class NBAR2AppDumper implements Runnable
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static final long DUMP_INTERVAL = 60 * 1000L;

	private static final NBAR2AppDumper dumper = new NBAR2AppDumper();

	private volatile boolean running = true;
	private Thread thread = null;

	private NBAR2AppDumper()
	{
	}

	public static NBAR2AppDumper getInstance()
	{
		return dumper;
	}

	/**
	 * The thread running this dumper; stop() interrupts it.
	 */
	public void setThreadRefernce(Thread thread)
	{
		this.thread = thread;
	}

	public void run()
	{
		running = true;
		while (running)
		{
			try
			{
				Thread.sleep(DUMP_INTERVAL);
			}
			catch (InterruptedException e)
			{
				// woken by stop()
			}
			dump();
		}
	}

	public void stop()
	{
		running = false;
		Thread t = thread;
		if (t != null)
		{
			t.interrupt();
		}
		else
		{
			dump();
		}
	}

	private void dump()
	{
		try
		{
			NetFlowCacheMgr.getSingletonInstance().dumpNBAR2ApptoXML();
		}
		catch (Exception ex)
		{
			nfLogger.log(Level.WARNING, "NBAR2AppDumper: dump failed", ex);
		}
	}
}
