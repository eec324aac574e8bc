// Stand-in for the work engine's WorkFlowExec: runs one workflow, i.e. makes the task class its message
// names (a com.adventnet.taskengine.Task with a no-argument constructor) and runs it with the schedule that
// fired it.
package com.adventnet.workengine.executor;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.workengine.WorkFlowExecutionException;
import com.adventnet.workengine.executor.internal.WorkFlowTerminationException;
import com.adventnet.workengine.internal.WorkFlowContext;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.lang.reflect.Constructor;

public class WorkFlowExec {

    private final WorkFlowContext context;

    public WorkFlowExec(WorkFlowContext context) {
        this.context = context;
    }

    public WorkFlowContext getContext() {
        return context;
    }

    public WorkFlowContext executeWorkFlow() throws WorkFlowTerminationException, WorkFlowExecutionException {
        WorkFlowMessage msg = context.getMessage();
        if (msg.getTaskClassName() == null) {
            throw new WorkFlowExecutionException("The workflow " + msg.getWorkFlowName() + " names no task class");
        }
        Task task;
        try {
            Constructor<?> ctor = Class.forName(msg.getTaskClassName()).getDeclaredConstructor();
            ctor.setAccessible(true);
            task = (Task) ctor.newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new WorkFlowExecutionException("Cannot make the task " + msg.getTaskClassName() + " of workflow " + msg.getWorkFlowName(), e);
        }
        try {
            task.executeTask(new TaskContext(msg.getScheduleID()));
        } catch (RuntimeException e) {
            throw new WorkFlowExecutionException("The task of workflow " + msg.getWorkFlowName() + " failed", e);
        }
        return context;
    }
}
