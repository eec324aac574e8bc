/*
 * Runs one warm-start polling pass for each IP SLA type in turn: WAN, then VoIP, then video. It
 * first refreshes the status map, then loads the configured OID list for each type. A type is
 * polled only if its list is non-empty and PollAPI's collector type map contains the value tested
 * for that type. Each poll gets its own SLAPollMgr with a copy of the list and the same timeout.
 */
package com.adventnet.netflow.ipsla;

import java.util.HashMap;
import java.util.Vector;

public class SLAWarmStart implements Runnable
  {
    private Vector pollDataVoipVec = new Vector();
    private Vector pollDataWanVec = new Vector();
    private  Vector pollDataVideoVec = new Vector();
    @Override
    public void run()
      {
      IPSLADBUtil.getInstance().populateStatusMap();
      pollDataWanVec=SLAPollingObject.getRttMonObject();
      pollDataVoipVec = SLAPollingObject.getVoipJitterObject();
      pollDataVideoVec = SLAPollingObject.getVideoMonObject();
      HashMap collectorTypeMap = PollAPI.getInstance().getCollectorTypeDataMap();
       if((pollDataWanVec!=null)&&(pollDataWanVec.size()>0)&&collectorTypeMap.containsValue(1))
        {
        // The manager gets a shallow clone, so its Vector is separate from this object's field.
        SLAPollMgr slaPollMgr = new SLAPollMgr((Vector)pollDataWanVec.clone(),System.currentTimeMillis(),"wan");
        slaPollMgr.setTimeout(5);
        slaPollMgr.run();  
        try
          {
          // This one-minute pause gives the WAN poll started by run time to proceed before VoIP
          // polling begins. An interruption is printed and the pass carries on.
          Thread.sleep(60*1000);
          }
          catch(Exception ee)
            {
            ee.printStackTrace();
            }
        }
       if((pollDataVoipVec!=null)&&(pollDataVoipVec.size()>0)&&collectorTypeMap.containsValue(3))
       {
        SLAPollMgr slaPollMgr = new SLAPollMgr((Vector)pollDataVoipVec.clone(),System.currentTimeMillis(),"voip");
        slaPollMgr.setTimeout(5);
        slaPollMgr.run();  
        try
        {
        Thread.sleep(60*1000);
        }
        catch(Exception ee)
        {
        ee.printStackTrace();
        }
      }
      if((pollDataVideoVec!=null)&&(pollDataVideoVec.size()>0)&&collectorTypeMap.containsValue(22))
        {
        SLAPollMgr slaPollMgr = new SLAPollMgr((Vector)pollDataVideoVec.clone(),System.currentTimeMillis(),"video");
        slaPollMgr.setTimeout(5);
        // No pause follows the last type.
        slaPollMgr.run();  
                   
      }
    }
  }
