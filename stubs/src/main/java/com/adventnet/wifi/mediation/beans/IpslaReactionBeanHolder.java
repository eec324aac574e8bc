// Stand-in for the device-configuration (mediation) library's IpslaReactionBeanHolder: the reaction triggers
// of an existing operation, sent to the device on their own.
package com.adventnet.wifi.mediation.beans;

import java.util.ArrayList;

public class IpslaReactionBeanHolder extends AbstractBean {

    private ArrayList reactionTriggers = new ArrayList();
    private int operationId;

    public ArrayList getReactionTriggers() {
        return reactionTriggers;
    }

    public void setReactionTriggers(ArrayList reactionTriggers) {
        this.reactionTriggers = reactionTriggers;
    }

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }
}
