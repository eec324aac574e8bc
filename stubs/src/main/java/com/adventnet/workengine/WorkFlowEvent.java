// Stand-in for the work engine's WorkFlowEvent: the outcome of a workflow run told to its listener (code -1
// success, 1 execution failure, 2 terminated, 10 other failure).
package com.adventnet.workengine;

import com.adventnet.workengine.message.WorkFlowMessage;

import java.io.Serializable;

public class WorkFlowEvent implements Serializable {

    private final WorkFlowMessage message;
    private final String description;
    private final long code;
    private final Throwable cause;

    public WorkFlowEvent(WorkFlowMessage message, String description, long code, Throwable cause) {
        this.message = message;
        this.description = description;
        this.code = code;
        this.cause = cause;
    }

    public String toString() {
        return "WorkFlowEvent[" + code + ", " + description + (cause != null ? ", " + cause : "") + ", " + message + "]";
    }
}
