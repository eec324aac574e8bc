/*
 * Reschedules two database cleanup tasks of a DMProcessor using intervals stored in property
 * tables. On a warm start, when NetFlowUtil reports the meta table populated, run() also runs both
 * tasks at once and then runs WarmCruncher; on a cold start it only reschedules them. The class is
 * used as a lazily created singleton whose processor is kept in a static field.
 */
package com.adventnet.netflow.flow.collector;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.la.util.dm.DMProcessor;
import com.adventnet.la.util.dm.DMTask;
import com.adventnet.la.util.dm.DMTaskGroup;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.dm.WarmCruncher;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Hashtable;

public class CruncherProcess implements Runnable
{
  /**
   * Static and overwritten by every constructor call, so the no-argument getSingletonInstance
   * builds with whichever processor was stored last.
   */
  public static DMProcessor proc = null;
  private static CruncherProcess cruncher = null;

  /**
   * Once the instance exists, the proc argument is ignored.
   */
  public static CruncherProcess getSingletonInstance(DMProcessor proc) 
  {
    if(cruncher == null)
      cruncher = new CruncherProcess(proc);
    return cruncher;
  }

  public static CruncherProcess getSingletonInstance() 
  {
    if(cruncher == null)
      cruncher = new CruncherProcess(proc);
    return cruncher;
  }

  public CruncherProcess (DMProcessor proc)
    {
      this.proc = proc;
    }
  public void run ()
    {
	
      	if(NetFlowUtil.isMetaTablePopulated())
      	{
	  setRawThreadInterval(false);
	  setNbarRawThreadInterval(false);
	  WarmCruncher wc= new WarmCruncher();
	  wc.crunchData(proc);
	}
      	else
      	{
	 	setRawThreadInterval(true);
	 	setNbarRawThreadInterval(true);
	}

    }

  /**
   * Reads RAW_CLEANUP_HOURS from the first row of NetFlow_Properties and stores it as an Integer
   * "interval" parameter on NetFlowRawCleanup in the RawTblMgmt group. An empty table or a read
   * error keeps the default of 1.
   */
  public synchronized void setRawThreadInterval (boolean isColdStart)
    {
      Table NetflowProps = new Table("NetFlow_Properties");
      Column RawCleanup = new Column("NetFlow_Properties", "RAW_CLEANUP_HOURS");
      Column propid = new Column("NetFlow_Properties", "PROP_ID");
      /*
       * No where clause given since we always need to read the data from the first row
       */
      SelectQueryImpl selectqry = new SelectQueryImpl(NetflowProps);

      selectqry.addSelectColumn(RawCleanup);
      selectqry.addSelectColumn(propid);
      int interval = 1;		
      try
	{
	  DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectqry);
	  if (!(queryDataObj.isEmpty()))
	    {
	      interval = ((Integer) queryDataObj.getFirstValue("NetFlow_Properties", "RAW_CLEANUP_HOURS")).intValue();
			
	      if(interval==0){ // 0 falls back to the default of 1
		  	interval=1;
		  }
	      System.out.println("cleanupraw="+interval);
	    }
	   else
	    {
	    System.out.println("Dataobj is empty");
	    }
	}
      catch (Exception e)
	{
	  System.out.println("error getting raw cleanup interval from dB");
	}

      Hashtable taskGrpHash = proc.getTaskGroupHash();
      DMTaskGroup dtg = (DMTaskGroup) taskGrpHash.get("RawTblMgmt");
      DMTask dmt = dtg.getTask("NetFlowRawCleanup");
      dmt.getTaskConfig().setParameter ("interval", new Integer(interval));
      // The task is rescheduled after its parameter changes, so the new interval takes effect; on
      // a warm start it also runs once immediately.
      proc.reScheduleTask ("RawTblMgmt", "NetFlowRawCleanup");
      // run immediately unless this is a cold start
	if(!isColdStart){   
      dmt.run();	
	}
      System.out.println (" NetFlowRawCleanup rescheduled to =" + dmt.getTaskConfig().getInterval ());
	
    }

	/**
	 * Reads the PARAMVALUE of the NBAR_RAW_CLEANUP_DAY row from System_Properties. A missing row,
	 * a read error or a non-numeric value keeps the default of 61.
	 */
	public synchronized void setNbarRawThreadInterval(boolean isColdStart)
      {
         Table SystemProps = new Table("System_Properties");
		   Column idColumn = new Column("System_Properties", "PROP_ID");
		   Column category = new Column("System_Properties", "CATEGORY");
		   Column parameter = new Column("System_Properties", "PARAMETER");
		   Column paramValue= new Column("System_Properties", "PARAMVALUE");
		   ArrayList columnList= new ArrayList();
		   columnList.add(idColumn);
		   columnList.add(category);
		   columnList.add(parameter);
		   columnList.add(paramValue);
		 
		   SelectQueryImpl selectqry = new SelectQueryImpl(SystemProps);
		   selectqry.addSelectColumns(columnList);
		   selectqry.setCriteria(new Criteria(new Column("System_Properties","PARAMETER"),new String("NBAR_RAW_CLEANUP_DAY"),0));
		   int interval = 61;
		   try
		     {
				DataObject queryDataObj= NetFlowPersistenceRemote.getPersistence().get(selectqry);
				if(!(queryDataObj.isEmpty()))
				  {
				    interval =Integer.parseInt((String) queryDataObj.getFirstValue("System_Properties", "PARAMVALUE"));
				    System.out.println("NBAR cleanup raw="+interval);
				  }
				else
				  {
				    System.out.println("NBAR Dataobj is empty");
				  }
		     }
		   catch(Exception e)
		     {
		 			System.out.println("error getting NBAR raw cleanup interval from dB");
					e.printStackTrace();
		     }
			Hashtable taskGrpHash = proc.getTaskGroupHash();

			DMTaskGroup dtg = (DMTaskGroup)taskGrpHash.get("TblMgmt");
			DMTask dmt = dtg.getTask("NBARCleanup");
			System.out.println("Previous NBAR Raw Clean up interval="+dmt.getTaskConfig().getInterval());
			// The stored value picks the schedule: 1 runs NBARCleanup every 29 hours, and any
			// other value runs it every 3191 minutes. For example, 61 gives 3191 MIN, with the
			// parameter "61" passed to the task as a string.
			if(interval==1)
			{
				dmt.getTaskConfig().setInterval(29);			
				dmt.getTaskConfig().setIntervalUnit("Hour");
			}
			else
			{
				dmt.getTaskConfig().setInterval(3191);
				dmt.getTaskConfig().setIntervalUnit("MIN");
			}
			dmt.getTaskConfig().setParameter ("interval", String.valueOf(interval));
			proc.reScheduleTask ("TblMgmt", "NBARCleanup");
			if(!isColdStart){
				dmt.run();
			}
		       	System.out.println(" NetFlowRawCleanup rescheduled to ="+dmt.getTaskConfig().getInterval ());
      }

}
