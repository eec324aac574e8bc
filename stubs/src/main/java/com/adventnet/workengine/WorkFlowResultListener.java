// Stand-in for the work engine's WorkFlowResultListener: told the outcome of a workflow run.
package com.adventnet.workengine;

public interface WorkFlowResultListener {

    void notifyListener(WorkFlowEvent event);
}
