// Stand-in for the device-configuration (mediation) library's IpslaMonitorBean: one IP SLA operation on a
// router (operation id, owner, frequency, timeout, schedule and reaction triggers).
package com.adventnet.wifi.mediation.beans;

import java.util.ArrayList;

public abstract class IpslaMonitorBean extends AbstractBean {

    private int operationId = -1;
    private String owner;
    private int pollingPeriod;
    private int timeout;
    private Object operationScheduler;
    private ArrayList reactionTriggers = new ArrayList();

    public abstract int getIpslaOperationType();

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getPollingPeriod() {
        return pollingPeriod;
    }

    public void setPollingPeriod(int pollingPeriod) {
        this.pollingPeriod = pollingPeriod;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Object getOperationScheduler() {
        return operationScheduler;
    }

    public void setOperationScheduler(Object operationScheduler) {
        this.operationScheduler = operationScheduler;
    }

    public ArrayList getReactionTriggers() {
        return reactionTriggers;
    }

    public void setReactionTriggers(ArrayList reactionTriggers) {
        this.reactionTriggers = reactionTriggers;
    }
}
