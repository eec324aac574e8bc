// Stand-in for the work engine's WorkFlowExecutionException: a workflow's task failed or could not be made.
package com.adventnet.workengine;

public class WorkFlowExecutionException extends WorkEngineException {

    public WorkFlowExecutionException(String message) {
        super(message);
    }

    public WorkFlowExecutionException(Throwable cause) {
        super(cause);
    }

    public WorkFlowExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
