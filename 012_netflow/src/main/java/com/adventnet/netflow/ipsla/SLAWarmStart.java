/*
 * Runs one startup round of IP SLA polling. It loads the status map, then takes the WAN, VoIP and
 * video OID vectors from SLAPollingObject. For each vector that is non-empty and whose collector
 * type appears among the values of the collector type map, it runs an SLAPollMgr synchronously on
 * a clone of the vector with a timeout of 5. It waits 60 seconds after the WAN and VoIP runs
 * before going on.
 */
package com.adventnet.netflow.ipsla;

import java.util.HashMap;
import java.util.Vector;

/** This class is used to poll the wan, voip and video IP SLA data when the server starts.
 */
public class SLAWarmStart implements java.lang.Runnable
{
	private Vector pollDataVoipVec = new Vector();
	private Vector pollDataWanVec = new Vector();
	private Vector pollDataVideoVec = new Vector();
	public void run()
	{
		IPSLADBUtil.getInstance().populateStatusMap();
		pollDataWanVec = SLAPollingObject.getRttMonObject();
		pollDataVoipVec = SLAPollingObject.getVoipJitterObject();
		pollDataVideoVec = SLAPollingObject.getVideoMonObject();
		HashMap collectorTypeMap = PollAPI.getInstance().getCollectorTypeDataMap();
			if(pollDataWanVec !=null && pollDataWanVec.size() > 0)
			{
				if(collectorTypeMap.containsValue(IPSLADBUtil.UDP_ECHO_INT))
				{
					// Each manager gets a clone, so polling cannot change the vector held by
					// SLAPollingObject.
					SLAPollMgr SLAPollMgr1 = new SLAPollMgr((Vector)pollDataWanVec.clone(), System.currentTimeMillis(), "wan");
					SLAPollMgr1.setTimeout(5);
					SLAPollMgr1.run();
					try{
					// The 60-second pause happens only when the WAN run itself took place.
					Thread.sleep(60000);
					}catch(Exception ee){ ee.printStackTrace(); }
				}
			}
			if(pollDataVoipVec !=null && pollDataVoipVec.size() > 0)
			{
				if(collectorTypeMap.containsValue(IPSLADBUtil.VOIP_JITTER_INT))
				{
				SLAPollMgr SLAPollMgr1 = new SLAPollMgr((Vector)pollDataVoipVec.clone(), System.currentTimeMillis(),"voip");
				SLAPollMgr1.setTimeout(5);
				SLAPollMgr1.run();
				try {
					Thread.sleep(60000);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			}
			if(pollDataVideoVec !=null && pollDataVideoVec.size() > 0)
			{
				 if(collectorTypeMap.containsValue(IPSLADBUtil.VIDEO_INT))
				  {
				SLAPollMgr SLAPollMgr1 = new SLAPollMgr((Vector) pollDataVideoVec.clone(),System.currentTimeMillis(),"video");
				SLAPollMgr1.setTimeout(5);
				SLAPollMgr1.run();
				  }
			}
	}
}
