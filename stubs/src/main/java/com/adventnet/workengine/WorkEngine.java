// Stand-in for the work engine: runs workflows (templates of the TaskEngine_Task table, see WorkEngineUtil)
// now, or through its scheduler at the times of a schedule.
package com.adventnet.workengine;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.executor.WorkFlowExec;
import com.adventnet.workengine.executor.internal.WorkFlowTerminationException;
import com.adventnet.workengine.internal.WorkFlowContext;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.util.WorkEngineUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkEngine {

    private static final Logger LOGGER = Logger.getLogger(WorkEngine.class.getName());

    private final String name;

    public WorkEngine(String name) {
        this.name = name;
    }

    public Scheduler getScheduler(int schedulerType) throws WorkEngineException {
        return WorkEngineUtil.getScheduler(name, schedulerType);
    }

    public void initWorkFlowMessage(String templateName, WorkFlowMessage msg) throws WorkEngineException {
        try {
            init(WorkEngineUtil.getWorkFlowTemplate(templateName), "named " + templateName, msg);
        } catch (DataAccessException e) {
            throw new WorkEngineException("Cannot read the workflow " + templateName, e);
        }
    }

    public void initWorkFlowMessage(long templateID, WorkFlowMessage msg) throws WorkEngineException {
        try {
            init(WorkEngineUtil.getWorkFlowTemplate(templateID), "with id " + templateID, msg);
        } catch (DataAccessException e) {
            throw new WorkEngineException("Cannot read the workflow " + templateID, e);
        }
    }

    private static void init(Row template, String which, WorkFlowMessage msg) throws WorkFlowExecutionException {
        if (template == null) {
            throw new WorkFlowExecutionException("No workflow " + which + " in TaskEngine_Task");
        }
        msg.setWorkFlow((String) template.get("TASK_NAME"), (String) template.get("CLASS_NAME"));
    }

    /** Runs the workflow the message was initialized for and returns the message. */
    public WorkFlowMessage executeWorkFlow(WorkFlowMessage msg) throws WorkEngineException {
        try {
            return new WorkFlowExec(new WorkFlowContext(msg)).executeWorkFlow().getMessage();
        } catch (WorkFlowTerminationException e) {
            throw new WorkEngineException(e);
        }
    }

    /** As executeWorkFlow, telling the listener (if any) the outcome. */
    public void executeWorkFlow(WorkFlowMessage msg, WorkFlowResultListener listener) throws WorkEngineException {
        WorkFlowEvent event;
        WorkEngineException failure = null;
        try {
            new WorkFlowExec(new WorkFlowContext(msg)).executeWorkFlow();
            event = new WorkFlowEvent(msg, "No Error", -1L, null);
        } catch (WorkFlowTerminationException e) {
            event = new WorkFlowEvent(msg, "WorkFlow Terminated", 2L, e.getCause());
            failure = new WorkEngineException(e);
        } catch (WorkFlowExecutionException e) {
            event = new WorkFlowEvent(msg, e.getMessage(), 1L, e.getCause());
            failure = e;
        }
        if (listener != null) {
            listener.notifyListener(event);
        }
        if (failure != null) {
            LOGGER.log(Level.FINE, "Workflow failed in engine " + name, failure);
            throw failure;
        }
    }
}
