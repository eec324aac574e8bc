// Stand-in for the work engine's WorkFlowMessage: what one workflow run carries, i.e. the workflow
// template it runs (name and task class, set by WorkEngine.initWorkFlowMessage), the schedule that fired
// it (0 when run directly) and the template variables set for it.
package com.adventnet.workengine.message;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class WorkFlowMessage implements Serializable {

    private String workFlowName;
    private String taskClassName;
    private long scheduleID;
    private final Map<String, Object> templateVariables = new LinkedHashMap<String, Object>();

    public void setWorkFlow(String workFlowName, String taskClassName) {
        this.workFlowName = workFlowName;
        this.taskClassName = taskClassName;
    }

    public String getWorkFlowName() {
        return workFlowName;
    }

    public String getTaskClassName() {
        return taskClassName;
    }

    public void setScheduleID(long scheduleID) {
        this.scheduleID = scheduleID;
    }

    public long getScheduleID() {
        return scheduleID;
    }

    private void put(String workFlowName, String key, Long taskID, Object value) {
        templateVariables.put(workFlowName + "/" + taskID + "/" + key, value);
    }

    public void setTemplateVariable(String workFlowName, String key, Long taskID, long value) {
        put(workFlowName, key, taskID, value);
    }

    public void setTemplateVariable(String workFlowName, String key, Long taskID, int value) {
        put(workFlowName, key, taskID, value);
    }

    public void setTemplateVariable(String workFlowName, String key, Long taskID, boolean value) {
        put(workFlowName, key, taskID, value);
    }

    public void setTemplateVariable(String workFlowName, String key, Long taskID, String value) {
        put(workFlowName, key, taskID, value);
    }

    public void setTemplateVariable(String workFlowName, String key, Long taskID, Date value) {
        put(workFlowName, key, taskID, value);
    }

    public String toString() {
        return "WorkFlowMessage[" + workFlowName + ", schedule " + scheduleID + ", " + templateVariables + "]";
    }
}
