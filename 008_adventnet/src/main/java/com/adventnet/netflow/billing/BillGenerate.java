/*
 * Runs as a scheduled task that maps the schedule it was fired for to a billing plan ID and passes
 * that ID to BillTaskHandler.generateBill. The Persistence service is looked up once and cached in
 * a static field shared by every instance.
 */
package com.adventnet.netflow.billing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;

import java.util.logging.Logger;

public class BillGenerate implements Task{
	
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private static Persistence persistence = null;
    
	public void executeTask(TaskContext taskContext)
	{
		DataObject taskDo = null ;
		Row taskInputRow = null ; 
		int planID = 0;
		try
		{
			Persistence persistence = getPersistence();
			long scheduleID = taskContext.getScheduleID();
			
			// The plan mapping row is fetched only for a non-zero schedule ID; otherwise
			// taskInputRow stays null.
			if (scheduleID != 0)
			{
				//get the schedule info
				Column clm = new Column("BillPlanSchedulerMap","SCHEDULERID") ;
				// comparison type 0: equal
				Criteria ct = new Criteria(clm,scheduleID,0);
				DataObject mapObj = persistence.get("BillPlanSchedulerMap",ct);
				
				taskInputRow = mapObj.getFirstRow("BillPlanSchedulerMap");
			}
			planID = (Integer)taskInputRow.get("PLAN_ID");
			BillTaskHandler bHandler = new BillTaskHandler();
			bHandler.generateBill(planID);
		}
		catch (Exception e)
		{
			// Any failure, from the lookup through bill generation, is printed here and not
			// rethrown, so executeTask itself returns normally.
			System.out.println("Error occoured in processing the object store of bill generate ");
			e.printStackTrace();
		}
	}
	
	public static Persistence getPersistence()
	{
		// Returns the cached service; a failed lookup never assigns the field, so it stays null
		// and the next call tries again.
		if(persistence != null)
			return persistence;
		try
		{
			persistence = (Persistence) BeanUtil.lookup("Persistence");
			return persistence;
		}
		catch(Exception me)
		{
			me.printStackTrace();
		}
		return null;
	}

    public void stopTask(){}
}
