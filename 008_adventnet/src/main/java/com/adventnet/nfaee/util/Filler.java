/*
 * Runs forever, handing pending zip files round-robin, one file per collector per visit, to the
 * dataLoader thread pool. It refills only when the pool has idle core threads, and then submits at
 * most corePoolSize jobs. It clears NFAEEConstants.hasZips once a full pass finds every
 * collector's list empty. It then sleeps 2 s, or waits on fillerMonitor for up to
 * probeTimerInterval, so another thread can notify it to start early.
 */
package com.adventnet.nfaee.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Hands the pending zip files of each collector to the threads of the DataLoader pool.
 */
public class Filler extends Thread{
	
	private static final Logger LOGGER = Logger.getLogger(Filler.class.getName());
	public static Object fillerMonitor=new Object();
	public void run()
	{
		Enumeration e=NFAEEConstants.collector_Zips.keys();
		this.removeWorkerDirs();
		while (true)
		{
			if ((NFAEEConstants.dataLoader.getActiveCount()<NFAEEConstants.dataLoader.getCorePoolSize()))
			{
				int n=NFAEEConstants.dataLoader.getCorePoolSize();
				int collectorCount=NFAEEConstants.collector_Zips.size(),noFileCollectors=0;
				// Example: with 4 core threads, collector A holding 3 zips and B holding 1, the
				// submissions are A1, B1, A2, then A3, which brings n to 0.
				while(n!=0 && NFAEEConstants.hasZips)
				{
					if(!e.hasMoreElements())
					{
						// noFileCollectors counts the empty collectors in the current pass; a
						// single non-empty collector in the pass resets it and starts another
						// pass.
						if(collectorCount==noFileCollectors)
						{
							NFAEEConstants.hasZips=false;
							break;
						}
						else
							noFileCollectors=0;
						e=NFAEEConstants.collector_Zips.keys();
					}
					String collector_ID=(String)e.nextElement();
					Vector zips=(Vector)NFAEEConstants.collector_Zips.get(collector_ID);
					if(zips.isEmpty())
					{
						noFileCollectors++;
						continue;
					}
					String fname=(String)zips.remove(0);
					LOGGER.log(Level.FINER,"I am called to Load the file {0}for collectorf {1}", new Object[]{fname, collector_ID});
					NFAEEConstants.dataLoader.submit(new BasicConfHandler(fname,Integer.parseInt(collector_ID)));
					n--;
				}
			}
			try
			{
				if(NFAEEConstants.hasZips)
					Thread.sleep(2000);
				else
				synchronized(this.fillerMonitor)
				{
					this.fillerMonitor.wait(NFAEEConstants.probeTimerInterval);
				}
			}
			catch (Exception ex)
			{
				LOGGER.info( "Exception:" + ex.getMessage() );
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Creates the EXTRACTED directory if it is missing. Otherwise it deletes each empty
	 * subdirectory and deletes the files inside non-empty ones, leaving those subdirectories in
	 * place.
	 */
	public void removeWorkerDirs()
	{
		try
		{
			File extractedDir = new File(NFAEEConstants.EXTRACTED);
		
			if (!extractedDir.exists())
			{
				extractedDir.mkdir();
				return;
			}
	
			File fileList[] = extractedDir.listFiles();
			
			for(int i=0; i<fileList.length; i++)
			{
				File files = fileList[i];
				File datafiles[] = files.listFiles();
				
				if(datafiles.length == 0)
				{
					fileList[i].delete();
				}
				else
				{
					for(int j=0; j<datafiles.length; j++)
					{
						LOGGER.log(Level.INFO," deleting file -{0}.{1}", new Object[]{fileList[i], datafiles[j]});
						datafiles[j].delete();
					}
				}
			}
			
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
}
