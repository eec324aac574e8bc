package com.adventnet.netflow.flow.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The loading thread of one raw meta table. Every interval it has the meta table's writer load
 * the flow files written since the last run into the database (NFDataWriter.updateDB), which also
 * rotates the per-router tables. Task 0 marks the raw meta table that counts flows; other meta
 * tables run as task 1.
 */
public class NFDumperTask implements Runnable
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private final long interval;
	private NFDataWriter writer = null;
	private int task = 1;
	private volatile boolean running = true;
	private volatile Thread thread = null;

	/**
	 * @param interval milliseconds between two loads
	 */
	public NFDumperTask(long interval)
	{
		this.interval = interval;
	}

	public void setNFDataWriter(NFDataWriter writer)
	{
		this.writer = writer;
	}

	/**
	 * The one writer of the meta table; it keeps the per-router writers.
	 */
	public NFDataWriter getSingleWriterInsance()
	{
		return writer;
	}

	public void setTask(int task)
	{
		this.task = task;
	}

	public int getTask()
	{
		return task;
	}

	public void run()
	{
		thread = Thread.currentThread();
		while (running)
		{
			try
			{
				Thread.sleep(interval);
			}
			catch (InterruptedException e)
			{
				// woken by stop()
			}
			if (!running)
			{
				break;
			}
			try
			{
				if (writer != null)
				{
					writer.updateDB();
				}
			}
			catch (Throwable t)
			{
				nfLogger.log(Level.SEVERE, "NFDumperTask: raw data load failed in " + Thread.currentThread().getName(), t);
			}
		}
		nfLogger.info("NFDumperTask: " + Thread.currentThread().getName() + " stopped");
	}

	public void stop()
	{
		running = false;
		Thread t = thread;
		if (t != null)
		{
			t.interrupt();
		}
	}
}
