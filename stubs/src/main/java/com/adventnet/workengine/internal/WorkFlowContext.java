// Stand-in for the work engine's WorkFlowContext: the state of one workflow run (its message).
package com.adventnet.workengine.internal;

import com.adventnet.workengine.message.WorkFlowMessage;

public class WorkFlowContext {

    private final WorkFlowMessage message;

    public WorkFlowContext(WorkFlowMessage message) {
        this.message = message;
    }

    public WorkFlowMessage getMessage() {
        return message;
    }
}
