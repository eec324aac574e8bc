/*
 * A plain holder. The constructor fixes the two indices that identify the entry, and the policing
 * values are filled in afterwards through the setters. Each numeric field stays zero until its
 * setter runs.
 */
package com.adventnet.netflow.qos;

/**
 * Policing settings of one police object: committed rate, burst sizes and the conform, exceed
 * and violate actions.
 */
public class PoliceMap
{
    /**
     * The key that getObjectIndex hands out; it is set only by the constructor shown.
     */
    private long objectIndex;
    private long configIndex;
    private long cfgRate;
    private long burstSize;
    private long extBurstSize;
    /**
     * The action codes are kept as the raw ints passed in, with no range check, so any int is
     * accepted.
     */
    private int conformAction;
    private int exceedAction;
    private int violateAction;

    /**
     * Only the two indices are taken here; rate, bursts and actions are zero until set.
     */
    public PoliceMap(long objectIndex, long configIndex)
    {
        this.objectIndex = objectIndex;
        this.configIndex = configIndex;
    }

    public long getObjectIndex()
    {
        return objectIndex;
    }

    public void setCfgRate(long cfgRate)
    {
        this.cfgRate = cfgRate;
    }

    public void setBurstSize(long burstSize)
    {
        this.burstSize = burstSize;
    }

    public void setExtBurstSize(long extBurstSize)
    {
        this.extBurstSize = extBurstSize;
    }

    public void setConformAction(int conformAction)
    {
        this.conformAction = conformAction;
    }

    public void setExceedAction(int exceedAction)
    {
        this.exceedAction = exceedAction;
    }

    public void setViolateAction(int violateAction)
    {
        this.violateAction = violateAction;
    }
}
