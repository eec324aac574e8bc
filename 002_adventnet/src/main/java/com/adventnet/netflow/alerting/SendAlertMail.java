/*
 * Runs one background thread that sends alert mails: callers add an ArrayList of MailConfig to the
 * queue from getNbamailmap() and call startThread() to wake it. run() drains the queue, fills each
 * mail's event map with the profile name and a localized title, and hands it to
 * MailServerSettings. When both this queue and AlertGroupManager.alertMailMap are empty, the
 * thread waits on waitobj until woken.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.nba.data.MailConfig;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.meta.NFAI18NUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SendAlertMail extends Thread
{
	private Object waitobj = new Object();
	private ConcurrentLinkedQueue nbamailmap = null;

	private static SendAlertMail instance = null;

	public void startThread(){

            // The emptiness check in run() and its wait happen under this same lock, so a batch
            // queued before this call cannot miss the wake-up.
            synchronized(waitobj){
		 waitobj.notify();

	    }
    }

	private SendAlertMail()
	{
		 nbamailmap = new ConcurrentLinkedQueue();
	}

	/**
	 * The first call builds the instance and starts its thread; later calls return that same
	 * instance.
	 */
	public static SendAlertMail getInstance()
	{
		if(instance == null){
                        instance = new SendAlertMail();
                        instance.start();
                
		}
		return instance;
	}

	public void run()
	{
		while(true) {
			try{
				while (!nbamailmap.isEmpty())
				{
					ArrayList msgdetailList = null;
					// Each queued element must be an ArrayList of MailConfig. An exception in one
					// mail is logged and the rest of the polled list is still sent.
					while (null!=(msgdetailList = (ArrayList)nbamailmap.poll())){
						int ms = msgdetailList!=null ? msgdetailList.size():0;
						for (int ii=0;ii< ms;ii++) {
						try{
							MailConfig msgdetail =(MailConfig)msgdetailList.get(ii);
							String emailId = msgdetail.getProfile().getEmailAddress();
							HashMap map = msgdetail.getEventDetails();
							map.put("profile",msgdetail.getProfile().getName());

							 String title = NFAI18NUtil.getInstance().getString("Title");

							 map.put("Title",title);

							MailServerSettings.getInstance().sendNbaAlert(emailId,map);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally{
					try{

					synchronized(waitobj){
						// If alertMailMap still has entries, the thread does not wait and loops
						// again at once.
						if(AlertGroupManager.alertMailMap.size() ==0 && this.nbamailmap.size() ==0){
		                                          waitobj.wait();
                                        	}
                                	}
                        	}
						catch(Exception e){
		 						e.printStackTrace();
     					}
			}
		}
	}

	public  ConcurrentLinkedQueue getNbamailmap()
	{
		return nbamailmap;
	}
}
