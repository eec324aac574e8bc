package com.adventnet.netflow.qos;

import java.util.HashMap;
import java.util.Map;

/**
 * A policy applied inside a class of another policy (hierarchical QoS): its object and config
 * index, its name and its own classes by object index.
 */
public class ChildPolicy
{
    private long objectIndex;
    private long configIndex;
    private String policyName;
    private Map<Long, ClassMap> classHash = new HashMap<Long, ClassMap>();

    public ChildPolicy(long objectIndex, long configIndex)
    {
        this.objectIndex = objectIndex;
        this.configIndex = configIndex;
    }

    public long getObjectIndex()
    {
        return objectIndex;
    }

    public long getConfigIndex()
    {
        return configIndex;
    }

    public void setPolicyName(String policyName)
    {
        this.policyName = policyName;
    }

    public String getChildPolicyName()
    {
        return policyName;
    }

    /**
     * The map itself, so callers add to it.
     */
    public Map getClassHash()
    {
        return classHash;
    }
}
