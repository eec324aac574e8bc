/*
 * A plain holder for one queueing entry. The constructor fixes the two indices that identify it,
 * and the queueing values are filled in afterwards through the setters. Numbers start at zero and
 * the two flags start at false until set.
 */
package com.adventnet.netflow.qos;

/**
 * Queueing settings of one queueing object: allotted bandwidth and its units, flow and priority
 * queueing, and the queue size and its units.
 */
public class QueueMap
{
    private long objectIndex;
    private long configIndex;
    /**
     * Bandwidth and queue size are stored without their unit; bandwidthUnits and queueUnits tell
     * how to read them.
     */
    private int bandwidthAlloted;
    private int bandwidthUnits;
    private boolean flowEnable;
    private boolean priorityEnable;
    private long queueCfgSize;
    private int queueUnits;

    /**
     * Only the indices are set here; a QueueMap whose setters never ran reports zero bandwidth and
     * both flags off.
     */
    public QueueMap(long objectIndex, long configIndex)
    {
        this.objectIndex = objectIndex;
        this.configIndex = configIndex;
    }

    public long getObjectIndex()
    {
        return objectIndex;
    }

    public void setBandwidthAlloted(int bandwidthAlloted)
    {
        this.bandwidthAlloted = bandwidthAlloted;
    }

    public void setBandwidthUnits(int bandwidthUnits)
    {
        this.bandwidthUnits = bandwidthUnits;
    }

    public void setFlowEnable(boolean flowEnable)
    {
        this.flowEnable = flowEnable;
    }

    public void setPriorityEnable(boolean priorityEnable)
    {
        this.priorityEnable = priorityEnable;
    }

    public void setQueueCfgSize(long queueCfgSize)
    {
        this.queueCfgSize = queueCfgSize;
    }

    public void setQueueUnits(int queueUnits)
    {
        this.queueUnits = queueUnits;
    }
}
