/*
 * Runs as a task-engine job: it maps the engine's schedule ID to a report schedule ID through the
 * SchToSchedulerMap table, loads that schedule's beans with ScheduleConfig, and hands each bean to
 * SchHandler. The two stages sit in separate try blocks, so the bean stage runs even when the
 * lookup fails.
 */
package com.adventnet.netflow.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;

import java.util.Vector;
import java.util.logging.Logger;

public class ReportTask implements Task{
    /**
     * The Logger
     */
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Persistence to communicate with the server
     */
    private static Persistence persistence = null;

    public void executeTask(TaskContext context){
	DataObject taskDo = null;
	Row taskInputRow = null;
	Long sID = null;
	int schID = 0;
	try{
	    Persistence persistence = ReportTask.getPersistence();
	    long taskID = context.getScheduleID();
	    nfLogger.finer("task Do is"+taskDo);
	    // A zero ID skips the table lookup and leaves taskInputRow null, so the read of SCHEDULEID
	    // below throws and schID stays 0.
	    if(taskID != 0){
		Column clm = new Column("SchToSchedulerMap","SCHEDULERID");
		Criteria ct = new Criteria(clm,new Long(taskID),QueryConstants.EQUAL);
		DataObject mapObj = persistence.get("SchToSchedulerMap",ct);    
		taskInputRow = mapObj.getFirstRow("SchToSchedulerMap");
		nfLogger.finer("task input row is 2 "+taskInputRow);
	    }
	    sID = (Long)taskInputRow.get("SCHEDULEID");
	    nfLogger.finer("SID is"+sID);
	    
	    // Narrowed to int because getScheduleBeans takes an int; schID keeps its initial 0 if any
	    // step above throws.
	    schID = (int)sID.longValue();
	    }
	catch(Exception e){
	    e.printStackTrace();
	}
	// This runs even if the lookup above failed. An exception from one bean's handling is
	// printed and the loop goes on with the later beans.
	try{

	    ScheduleConfig sConfig = new ScheduleConfig();
	    SchHandler schHandle = new SchHandler();
	    Vector beanVect = sConfig.getScheduleBeans(schID);
	    nfLogger.finer("bean vect"+beanVect); 
	    if(beanVect.size() >0){
		for(int i = 0; i < beanVect.size();i++){
		    ScheduleBean sBean = (ScheduleBean)beanVect.get(i);
		    try{
			schHandle.handleBean(sBean);
		    }
		    catch(Exception e){
			e.printStackTrace();
		    }
		}
	    }
	}
	catch(Exception e){
	    e.printStackTrace();
	}
    }

    /**
     * Returns the static field when it is set; otherwise looks up the bean registered as
     * "Persistence" on each call, and prints the trace and returns null if that lookup throws.
     */
    public static Persistence getPersistence(){
		if(persistence != null) return persistence;
		
		try{
			return (Persistence)BeanUtil.lookup("Persistence");
			
		}
	catch(Exception me){
	    me.printStackTrace();
	}
	return null;
    }

    public void stopTask(){
    }
}
