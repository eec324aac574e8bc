// Stand-in for the work engine's WorkEngineUtil: the work engines by name and their scheduler. Every engine
// runs the workflow templates of the TaskEngine_Task table (TASK_ID, TASK_NAME = workflow name, CLASS_NAME
// = its com.adventnet.taskengine.Task), and all share the one scheduler of the Task_Input table.
package com.adventnet.workengine.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.scheduler.Scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkEngineUtil {

    private static final Map<String, WorkEngine> ENGINES = new ConcurrentHashMap<String, WorkEngine>();

    private WorkEngineUtil() {
    }

    public static WorkEngine getWorkEngine(String name) {
        return ENGINES.computeIfAbsent(name, WorkEngine::new);
    }

    /** The scheduler of the type; the only type is 1, the scheduler kept in the database. */
    public static Scheduler getScheduler(String engineName, int schedulerType) throws WorkEngineException {
        if (schedulerType != 1) {
            throw new WorkEngineException("Work engine " + engineName + " has no scheduler of type " + schedulerType);
        }
        return Scheduler.getInstance();
    }

    /** The TaskEngine_Task row of the workflow template with this name, or null. */
    public static Row getWorkFlowTemplate(String name) throws DataAccessException {
        return DataAccess.get("TaskEngine_Task", new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), name, QueryConstants.EQUAL)).getRow("TaskEngine_Task");
    }

    /** The TaskEngine_Task row of the workflow template with this id, or null. */
    public static Row getWorkFlowTemplate(long id) throws DataAccessException {
        return DataAccess.get("TaskEngine_Task", new Criteria(new Column("TaskEngine_Task", "TASK_ID"), id, QueryConstants.EQUAL)).getRow("TaskEngine_Task");
    }
}
