/*
 * Session EJB that fronts one named work engine and its scheduler, so clients can run workflows,
 * schedule them, and read or change schedule and task-input status. ejbCreate stores the engine
 * name and scheduler type, and the container supplies the session context; business methods should
 * run only after both. Every business method looks up the engine or scheduler again on each call
 * through WorkEngineUtil and delegates to it. When no scheduler is found, scheduler methods return
 * null or -1 or do nothing; most engine methods throw instead. On failure most methods mark the
 * container transaction rollback-only before rethrowing.
 */
package com.adventnet.workengine.workflow.ejb.internal;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.WorkFlowExecutionException;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.scheduler.ScheduleException;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.util.PersistenceUtil;
import com.adventnet.workengine.util.WorkEngineUtil;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * This is the main EJB used by the developer to execute the workflows 
 * and schedule the workflow and access the parameter 
 */
public class WorkEngineBean implements SessionBean
{
    /**
     * Container-supplied context, used only by markTheTxnToRollback; it is null until
     * setSessionContext runs, so a rollback attempt before then would fail.
     */
    private SessionContext ctx; 
    /**
     * Key for every engine and scheduler lookup through WorkEngineUtil; stays null until
     * ejbCreate.
     */
    private String workEngineName = null;
    /**
     * Passed with the engine name to WorkEngineUtil.getScheduler on every scheduler call; -1 until
     * ejbCreate sets it.
     */
    private int schedulerType = -1;
   /**
    * Called by the container from the container specific create() method 
    * @param moduleName name of the work engine this bean uses
    * @param schedulerType type of the scheduler to look up
    * @exception CreateException if there is any error while creating the bean
    */
    public void ejbCreate(String moduleName,int schedulerType) throws CreateException,WorkEngineException
    {
        // The values are stored without any check, so an unknown engine name only shows up later,
        // when a business method looks the engine or scheduler up.
        this.workEngineName = moduleName;
	this.schedulerType = schedulerType;
    }

   /**
	* Called by the container from the remove method as a result
	* of <code>HomeHandle.remove()</code> invoked by the EJB Client 
	*/
    public void ejbRemove()
    {
    }

   /**
	* Called by the container when the bean is activated as it 
	* was passivated to conserve the in memory resources
	*/
    public void ejbActivate()
    {
    }
   
   /**
	* Called by the container when the bean is passivated as 
	* it is idle to conserve the in memory resources
	*/
    public void ejbPassivate()
    {
    }
     
   /**
	* Receives the Context associated with this bean
	*
	* @param ctx the context associated with this bean
	*/
    public void setSessionContext(SessionContext ctx)
    {
	// Kept so that failing business methods can mark the transaction for rollback through this
	// context.
	this.ctx = ctx;
    }
    /**
     * Builds a message from plain tables and runs it: the message is created if absent,
     * initialised for workFlowName, filled with workflow-level then task-template variables, then
     * executed. Keys must be Strings or the casts throw ClassCastException. Only Long, String,
     * Boolean, Integer and Timestamp values match a branch; a value of any other type is skipped
     * without error. Example: {"count" -> Integer 3} becomes setTemplateVariable(workFlowName,
     * "count", -1, 3).
     */
    public WorkFlowMessage executeWorkFlow(String workFlowName,WorkFlowMessage wfc,Hashtable workFlowVariables, Hashtable taskTemplateVariables)throws WorkEngineException
    {
	try{
	    WorkEngine we = WorkEngineUtil.getWorkEngine(this.workEngineName);
	    // A null message is replaced by a fresh one, so callers may pass only variables.
	    if(wfc == null)
		wfc = new WorkFlowMessage();
	    
	    // Initialisation for workFlowName happens before any variable is copied into the message.
	    we.initWorkFlowMessage(workFlowName,wfc);
            
	    if(workFlowVariables != null){
		// Hashtable enumeration order is unspecified, but each key is written under its own name,
		// so the order does not change which values end up set.
		Enumeration en = workFlowVariables.keys();
		
		while(en.hasMoreElements()){
		    String key = (String)en.nextElement();
		    Object value = workFlowVariables.get(key);

		    if(value instanceof Long){
			Long longVal = (Long)value;
			// Each variable in this method is written with -1 as the third argument. Wrapper
			// values are unwrapped so the primitive overload of setTemplateVariable is chosen.
			wfc.setTemplateVariable(workFlowName,key,new Long(-1),longVal.longValue());
		    }
		    else if(value instanceof String){
			String stringVal = (String)value;
			wfc.setTemplateVariable(workFlowName,key,new Long(-1),stringVal);
		    }
		    else if(value instanceof Boolean){
			Boolean boolVal = (Boolean)value;
			wfc.setTemplateVariable(workFlowName,key,new Long(-1),boolVal.booleanValue());
		    }
		    else if(value instanceof Integer){
			Integer intVal = (Integer)value;
			wfc.setTemplateVariable(workFlowName,key,new Long(-1),intVal.intValue());
		    }
		    else if(value instanceof java.sql.Timestamp){
			java.sql.Timestamp datVal = (java.sql.Timestamp)value;
			wfc.setTemplateVariable(workFlowName,key,new Long(-1),datVal);
		    }
		}
	    }	    
	    
	    // Outer keys are task template names and each outer value must be a Hashtable of variable
	    // name to value; any other value type throws ClassCastException at the cast.
	    if(taskTemplateVariables != null){
		Enumeration enn = taskTemplateVariables.keys();
		
		while(enn.hasMoreElements()){
		    String taskTemplateName = (String)enn.nextElement();
		    Hashtable values = (Hashtable)taskTemplateVariables.get(taskTemplateName);
		    
		    // Hashtable holds no null values, so the inner table is non-null here and each inner
		    // value reaches the same type dispatch as the workflow-level loop.
		    Enumeration ens = values.keys();
		    while(ens.hasMoreElements()){
			// Inner keys are written under taskTemplateName, separate from the workflow-level
			// variables, so a key of the same name does not replace the workflow-level
			// value.
			String key = (String)ens.nextElement();
			Object value = values.get(key);
			
			if(value instanceof Long){
			    Long longVal = (Long)value;
			    wfc.setTemplateVariable(taskTemplateName,key,new Long(-1),longVal.longValue());
			}
			else if(value instanceof String){
			    String stringVal = (String)value;
			    wfc.setTemplateVariable(taskTemplateName,key,new Long(-1),stringVal);
			}
			else if(value instanceof Boolean){
			    Boolean boolVal = (Boolean)value;
			    wfc.setTemplateVariable(taskTemplateName,key,new Long(-1),boolVal.booleanValue());
			}
			else if(value instanceof Integer){
			    Integer intVal = (Integer)value;
			    wfc.setTemplateVariable(taskTemplateName,key,new Long(-1),intVal.intValue());
			}
		    else if(value instanceof java.sql.Timestamp){
			java.sql.Timestamp datVal = (java.sql.Timestamp)value;
			wfc.setTemplateVariable(taskTemplateName,key,new Long(-1),datVal);
		    }
		}
	    }
	    
	}	
	    return we.executeWorkFlow(wfc);
	}
	catch(WorkEngineException we){
	    // The original exception is rethrown unchanged after the transaction is marked
	    // rollback-only.
	    markTheTxnToRollback();
	    throw we;
	}
    }
     
    /**
     * Schedules a workflow through the scheduler. The scheduler lookup sits outside the try, so a
     * WorkEngineException from it leaves without marking rollback. A ScheduleException from the
     * scheduler also passes straight through, since only DataAccessException and RemoteException
     * are caught.
     */
    public DataObject scheduleWorkFlow(String scheduleName,String workFlowName,WorkFlowMessage wfc,DataObject taskInput,SegmentationParameters seg)throws WorkEngineException,ScheduleException
    {
	Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	try{
            // With no task input given, a default is built: a new data object holding one fresh
            // row of table "Task_Input". It is built before the scheduler check, so this also
            // happens when null is returned.
            if(taskInput == null){
                taskInput = PersistenceUtil.getCachedPersistence().constructDataObject();
                Row x = new Row("Task_Input");
                taskInput.addRow(x);
            }
	    // A missing scheduler yields null rather than an exception, so callers must handle a null
	    // result.
	    if(scheduler == null)
		return null;
	    return scheduler.scheduleWorkFlow(scheduleName,workFlowName,wfc,taskInput,seg);
	}
	catch(DataAccessException dae)
        {
            markTheTxnToRollback();
	    throw new WorkEngineException(dae);
	}
	catch(RemoteException de){
	    markTheTxnToRollback();
	    throw new WorkEngineException(de);
	}
    }
    
    /**
     * Same flow as the other scheduleWorkFlow; rescheduleMode and offset are passed through
     * unchanged to the scheduler.
     */
    public DataObject scheduleWorkFlow(String scheduleName,String workFlowName,WorkFlowMessage wfc,DataObject taskInput,int rescheduleMode, int offset,SegmentationParameters seg) throws WorkEngineException, ScheduleException 
    {
	Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	try{
            if(taskInput == null){
                taskInput = PersistenceUtil.getCachedPersistence().constructDataObject();
                Row x = new Row("Task_Input");
                taskInput.addRow(x);
            }
	    if(scheduler == null)
		return null;
	    return scheduler.scheduleWorkFlow(scheduleName,workFlowName,wfc,taskInput,rescheduleMode,offset,seg);
        }
	catch(DataAccessException dae)
        {
            markTheTxnToRollback();
	    throw new WorkEngineException(dae);
	}
	catch(RemoteException de){
	    markTheTxnToRollback();
	    throw new WorkEngineException(de);
	}
    }

    /**
     * With no scheduler found, this returns without doing anything, so the caller cannot tell that
     * nothing was unscheduled.
     */
    public void unscheduleWorkFlow(String scheduleName,String workFlowName)throws WorkEngineException,ScheduleException
    {
	
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.unscheduleWorkFlow(scheduleName,workFlowName);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    /**
     * Id-based form of unscheduling by name; it has the same silent no-op when no scheduler is
     * found.
     */
    public void unscheduleWorkFlow(long scheduleID,long workFlowTemplateID)throws WorkEngineException,ScheduleException
    {
	
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.unscheduleWorkFlow(scheduleID,workFlowTemplateID);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    /**
     * Passes the caller's data object straight to the scheduler and does nothing when no scheduler
     * is found.
     */
    public void updateTaskInput(DataObject ip)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.updateTaskInput(ip);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }

    /**
     * Removes one task input by its instance id; it is a no-op when no scheduler is found.
     */
    public void unscheduleTaskInput(long instanceID)throws WorkEngineException, ScheduleException{
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.unscheduleTaskInput(instanceID);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * Removes a task input given as a data object rather than by id; it is a no-op without a
     * scheduler.
     */
    public void unscheduleTaskInput(DataObject input)throws WorkEngineException, ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.unscheduleTaskInput(input);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }

    /**
     * Returns null, not an empty list, when no scheduler is found.
     */
    public List getAllTaskInput(String scheduleName,String workFlowName)throws WorkEngineException,ScheduleException
    {

	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler == null)
		return null;
	    
	    return scheduler.getAllTaskInput(scheduleName,workFlowName);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * Sets both statuses of one task input in a single scheduler call.
     */
    public void setTaskInputStatus(long instanceID, int adminStatus,int operationalStatus)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.setTaskInputStatus(instanceID,adminStatus,operationalStatus);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }

    /**
     * Name-based form; both status values go to the scheduler unchanged.
     */
    public void setScheduledWorkFlowStatus(String scheduleName, String workFlowTemplateName,int adminStatus,int operationalStatus)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.setScheduledWorkFlowStatus(scheduleName,workFlowTemplateName,adminStatus,operationalStatus);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * Id-based form of setting both statuses.
     */
    public void setScheduledWorkFlowStatus(long scheduleID, long workFlowTemplateID,int adminStatus,int operationalStatus)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.setScheduledWorkFlowStatus(scheduleID,workFlowTemplateID,adminStatus,operationalStatus);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * Changes only the admin status of a task input.
     */
    public void setTaskInputAdminStatus(long instanceID, int adminStatus)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.setTaskInputAdminStatus(instanceID,adminStatus);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }

    /**
     * Changes only the admin status of a schedule and workflow pair found by name.
     */
    public void setScheduledWorkFlowAdminStatus(String scheduleName, String workFlowName,int adminStatus)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.setScheduledWorkFlowAdminStatus(scheduleName,workFlowName,adminStatus);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * Id-based form of setting only the admin status.
     */
    public void setScheduledWorkFlowAdminStatus(long scheduleID, long workFlowTemplateID,int adminStatus)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.setScheduledWorkFlowAdminStatus(scheduleID,workFlowTemplateID,adminStatus);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * Changes only the operational status of a task input.
     */
    public void setTaskInputOperationalStatus(long instanceID, int operationalStatus)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.setTaskInputOperationalStatus(instanceID,operationalStatus);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }

    /**
     * Changes only the operational status of a schedule and workflow pair found by name.
     */
    public void setScheduledWorkFlowOperationalStatus(String scheduleName, String workFlowName,int operationalStatus)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.setScheduledWorkFlowOperationalStatus(scheduleName,workFlowName,operationalStatus);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * Id-based form of setting only the operational status.
     */
    public void setScheduledWorkFlowOperationalStatus(long scheduleID, long workFlowTemplateID,int operationalStatus)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.setScheduledWorkFlowOperationalStatus(scheduleID,workFlowTemplateID,operationalStatus);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * Returns -1 when no scheduler is found; otherwise the scheduler's value is returned as is.
     */
    public int getTaskInputAdminStatus(long instanceID)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler == null)
		return -1;
	    
	    return scheduler.getTaskInputAdminStatus(instanceID);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}		
    }

    /**
     * The -1 result again means no scheduler was found.
     */
    public int getScheduledWorkFlowAdminStatus(String scheduleName, String workFlowName)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler == null)
		return -1;
	    
	    return scheduler.getScheduledWorkFlowAdminStatus(scheduleName,workFlowName);	    
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}			
    }

    /**
     * The -1 result means no scheduler was found.
     */
    public int getTaskInputOperationalStatus(long instanceID)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler == null)
		return -1;
	    
	    return scheduler.getTaskInputOperationalStatus(instanceID);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * The -1 result means no scheduler was found.
     */
    public int getScheduledWorkFlowOperationalStatus(String scheduleName, String workFlowName)throws WorkEngineException,ScheduleException
    {
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler == null)
		return -1;
	    
	    return scheduler.getScheduledWorkFlowOperationalStatus(scheduleName,workFlowName);
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}			
    }
    
    /**
     * Only WorkEngineException is caught, so a ScheduleException from stopping propagates without
     * the transaction being marked for rollback.
     */
    public void stopScheduler()throws ScheduleException,WorkEngineException{
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.stopScheduler();
	}
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }

    /**
     * The declared RemoteException is not caught here, so it reaches the caller without rollback
     * being marked. Null is returned when there is no scheduler.
     */
    public DataObject getAllSchedules()throws ScheduleException,WorkEngineException,RemoteException{
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler == null)
		return null;
	    
	    return scheduler.getAllSchedules();
	}
	catch(ScheduleException se){
	    markTheTxnToRollback();
	    throw se;
	}	
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}		
    }
    /**
     * As with stopScheduler, a ScheduleException leaves without rollback being marked.
     */
    public void suspendScheduler()throws ScheduleException,WorkEngineException{
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.suspendScheduler();
	}
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}		
    }
    
    /**
     * As with stopScheduler, only WorkEngineException triggers the rollback mark.
     */
    public void resumeScheduler()throws ScheduleException,WorkEngineException{
	try{
	    Scheduler scheduler = WorkEngineUtil.getScheduler(this.workEngineName,this.schedulerType);
	    if(scheduler != null)
		scheduler.resumeScheduler();
	}
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}		
    }

    /**
     * Prepares a message for the template with this id. Unlike the execute methods, a missing
     * engine is reported as WorkFlowExecutionException.
     */
    public void initWorkFlowMessage(long templateID, WorkFlowMessage context) throws WorkEngineException
    {
	try{
	    WorkEngine we = WorkEngineUtil.getWorkEngine(this.workEngineName);
	    if(we == null){
		throw new WorkFlowExecutionException(new StringBuffer().append("The WorkEngine with name ").append(this.workEngineName).append(" not found ").toString());
	    }
	    we.initWorkFlowMessage(templateID,context);
	}
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }

    /**
     * Name-based form of initialisation, with the same missing-engine error.
     */
    public void initWorkFlowMessage(String templateName, WorkFlowMessage context) throws WorkEngineException
    {
	try{
            WorkEngine we = WorkEngineUtil.getWorkEngine(this.workEngineName);
            if(we == null){
                throw new WorkFlowExecutionException(new StringBuffer().append("The WorkEngine with name ").append(this.workEngineName).append(" not found ").toString());
            }
            we.initWorkFlowMessage(templateName,context);
        }
	catch(WorkEngineException we){
	    markTheTxnToRollback();
	    throw we;
	}
    }
    
    /**
     * The not-found exception is thrown inside the try, so it too marks the transaction for
     * rollback before reaching the caller.
     */
    public WorkFlowMessage executeWorkFlow(WorkFlowMessage msg) throws WorkEngineException
    {
	try{
	    WorkEngine we = WorkEngineUtil.getWorkEngine(this.workEngineName);
	    if(we == null){
		throw new WorkEngineException(new StringBuffer().append("The WorkEngine with name ").append(this.workEngineName).append(" not found ").toString());
	    }
	    return we.executeWorkFlow(msg);
	}
	catch(WorkEngineException se){
	    markTheTxnToRollback();
	    throw se;
	}
    }
    /**
     * The body matches executeWorkFlow(WorkFlowMessage) except that it prints the stack trace
     * before rollback; nothing in this method itself starts a transaction.
     */
    public WorkFlowMessage executeWorkFlowInNewTransaction(WorkFlowMessage wfc) throws WorkEngineException
     {
	 try{
	     WorkEngine we = WorkEngineUtil.getWorkEngine(this.workEngineName);
	    if(we == null){
		throw new WorkEngineException(new StringBuffer().append("The WorkEngine with name ").append(this.workEngineName).append(" not found ").toString());
	    }
	    
	    return we.executeWorkFlow(wfc);
	}
	catch(WorkEngineException se){
	    se.printStackTrace();
	    markTheTxnToRollback();
	    throw se;
	}

     }

    /**
     * Result-listener form: nothing is returned, and the message and listener are handed to the
     * engine together.
     */
    public void executeWorkFlow(WorkFlowMessage wfc,WorkFlowResultListener wfl) throws WorkEngineException
    {
	try{
	    WorkEngine we = WorkEngineUtil.getWorkEngine(this.workEngineName);
	    if(we == null){
		throw new WorkEngineException(new StringBuffer().append("The WorkEngine with name ").append(this.workEngineName).append(" not found ").toString());
	    }
	    we.executeWorkFlow(wfc,wfl);
	}
	catch(WorkEngineException se){
	    markTheTxnToRollback();
	    throw se;
	}
	
    }
    /**
     * Same body as the listener form of executeWorkFlow; nothing here starts a separate
     * transaction.
     */
    public void executeWorkFlowInNewTransaction(WorkFlowMessage wfc,WorkFlowResultListener wfl) throws WorkEngineException
    {
	try{
	    WorkEngine we = WorkEngineUtil.getWorkEngine(this.workEngineName);
	    if(we == null){
		throw new WorkEngineException(new StringBuffer().append("The WorkEngine with name ").append(this.workEngineName).append(" not found ").toString());
	    }
	    we.executeWorkFlow(wfc,wfl);
	}
	catch(WorkEngineException se){
	    markTheTxnToRollback();
	    throw se;
	}	
    }
    /**
     * Shared by every failure path. In EJB, setRollbackOnly throws IllegalStateException when no
     * transaction context applies to the call; catching it here lets the caller still rethrow its
     * own exception instead of this one.
     */
    private void markTheTxnToRollback()
    {
	try{
	    ctx.setRollbackOnly();
	}
	catch(IllegalStateException e)
	{
	    e.printStackTrace();
	}
    }

}
