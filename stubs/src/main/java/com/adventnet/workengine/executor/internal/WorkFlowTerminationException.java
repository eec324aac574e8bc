// Stand-in for the work engine's WorkFlowTerminationException: a workflow was stopped before it finished.
package com.adventnet.workengine.executor.internal;

public class WorkFlowTerminationException extends Exception {

    public WorkFlowTerminationException(String message) {
        super(message);
    }

    public WorkFlowTerminationException(String message, Throwable cause) {
        super(message, cause);
    }
}
