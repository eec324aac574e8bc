/*
 * Runnable that starts the VW engine once and then interrupts its own thread. run registers the
 * thread with VWServiceUtil and decides whether to start. Its finally block calls stop, which
 * interrupts the thread if it is still alive.
 */
package com.adventnet.netflow.vectorwise;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.logging.Logger;

public class VWStartTask implements Runnable{

	private boolean isStopped = false;
	private Thread myThread = null;
	Logger sysout = Logger.getLogger("systemprint");

	public void stop() {
		if (myThread != null && myThread.isAlive()) {
			isStopped = true;

			try {
				myThread.interrupt();
			} catch (Exception scex) {
				scex.printStackTrace();
			}
		}
	}
    
	public void run() {
		this.myThread = Thread.currentThread();

		try
		{
			VWServiceUtil.getInstance().setStartThread(Thread.currentThread());
			// The engine starts if VW is not shut down, or on a Windows cold start where
			// configureInColdStart returns true. That call runs only when the earlier checks pass.
			if(!VWServiceUtil.getInstance().isVWShutdown() || (NetFlowUtil.isColdStart("NetFlowAnalyzer") && VWEngine.isWindows && VWEngine.getInstance().configureInColdStart()) )
			{
				boolean	isstart = VWServiceUtil.getInstance().startVWEngine();
				// Runs whether or not the start succeeded.
				VWServiceUtil.getInstance().changeRawToVW();
				if(!isstart)
				{
					sysout.info("<========HPRE start Failed=========>");
				}
			}
			else
			{
				sysout.info("<=====HPRE Disabled && Not started=======>");
			}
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
				iex.printStackTrace();
			}
		}
	}
}
