/*
 * Runnable that undoes the start task. It registers its thread, switches raw handling back to
 * default, stops the engine, and finally interrupts its own thread through stop.
 */
package com.adventnet.netflow.vectorwise;

import com.adventnet.netflow.flow.collector.VWServiceUtil;

public class VWStopTask  implements  Runnable{

	private boolean isStopped = false;
	private Thread myThread = null;

	public void stop() 
	{
		if(myThread != null && myThread.isAlive()) 
		{
			isStopped = true;

			try 
			{
				myThread.interrupt();
			}
			catch(Exception scex)
			{
				//do noting
			}

		}
	}

	public void run() 
	{
		this.myThread = Thread.currentThread();
		try
		{
			VWServiceUtil.getInstance().setStopThread(Thread.currentThread());
			// Done before stopping, mirroring the start task, which switches to VW after starting.
			VWServiceUtil.getInstance().changeRawToDefault();
			VWServiceUtil.getInstance().stopVWEngine();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				stop();
			}
			catch(Exception iex)
			{
				//donothing
			}
		}
	}
}
