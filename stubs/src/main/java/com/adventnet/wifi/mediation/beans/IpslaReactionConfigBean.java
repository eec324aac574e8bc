// Stand-in for the device-configuration (mediation) library's IpslaReactionConfigBean: one reaction
// trigger of an IP SLA operation (what is watched, its thresholds and the action).
package com.adventnet.wifi.mediation.beans;

public class IpslaReactionConfigBean {

    private int thresholdName = 1;
    private Integer risingThreshold;
    private Integer fallingThreshold;
    private int thresholdType;
    private int[] thresholdArgs;
    private int reactionType;
    private boolean triggerForVerifyError;
    private boolean triggerForConnectionLoss;
    private boolean triggerForTimeout;

    /** A trigger on the round trip time (thresholdName 1). */
    public IpslaReactionConfigBean() {
    }

    /** thresholdName is the monitored element (for example 6 = jitter average, 7 = timeout). */
    public IpslaReactionConfigBean(int thresholdName) {
        this.thresholdName = thresholdName;
    }

    public int getThresholdName() {
        return thresholdName;
    }

    public Integer getRisingThreshold() {
        return risingThreshold;
    }

    public void setRisingThreshold(int risingThreshold) {
        this.risingThreshold = risingThreshold;
    }

    public Integer getFallingThreshold() {
        return fallingThreshold;
    }

    public void setFallingThreshold(int fallingThreshold) {
        this.fallingThreshold = fallingThreshold;
    }

    public void setThresholdType(int thresholdType, int[] args) {
        this.thresholdType = thresholdType;
        this.thresholdArgs = args;
    }

    public int getThresholdType() {
        return thresholdType;
    }

    public int getReactionType() {
        return reactionType;
    }

    public void setReactionType(int reactionType) {
        this.reactionType = reactionType;
    }

    public void setTriggerForVerifyError(boolean b) {
        triggerForVerifyError = b;
    }

    public void setTriggerForConnectionLoss(boolean b) {
        triggerForConnectionLoss = b;
    }

    public void setTriggerForTimeout(boolean b) {
        triggerForTimeout = b;
    }
}
