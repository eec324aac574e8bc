package com.adventnet.netflow.qos;

import java.util.HashMap;
import java.util.Map;

/**
 * Links a class name to its config and object index; className stays null until setClassName, and
 * toString then prints "null".
 */
public class ClassMap
{
    private String className;
    private long configIndex;
    private long objectIndex;
    private String policyName;
    private String parentClassName;
    private String parentPolicyName;
    private ChildPolicy childPolicy;
    private Map<Long, MatchMap> matchMap = new HashMap<Long, MatchMap>();
    private PoliceMap policeMap;
    private QueueMap queueMap;
    private SetMap setMap;
    private TSMap tsMap;


    public ClassMap(long cm, long config)
    {
        objectIndex = cm;
        configIndex = config;
    }

    public void setClassName(String cname)
    {
        className = cname;
    }
    public String getClassName()
    {
        return className;
    }
    public void setConfigIndex(long config)
    {
        configIndex = config;
    }
    public long getConfigIndex()
    {
        return configIndex;
    }

    public long getObjectIndex()
    {
        return objectIndex;
    }
    /**
     * The name of the policy holding this class (a child policy's name for its classes).
     */
    public void setPolicyName(String policyName)
    {
        this.policyName = policyName;
    }
    public String getPolicyName()
    {
        return policyName;
    }

    /**
     * For a class of a child policy: the class and policy the child policy hangs under; null for
     * a class of a top-level policy.
     */
    public void setParentClassName(String parentClassName)
    {
        this.parentClassName = parentClassName;
    }
    public String getParentClassName()
    {
        return parentClassName;
    }
    public void setParentPolicyName(String parentPolicyName)
    {
        this.parentPolicyName = parentPolicyName;
    }
    public String getParentPolicyName()
    {
        return parentPolicyName;
    }

    /**
     * The policy applied inside this class (hierarchical QoS), or null.
     */
    public void setChildPolicy(ChildPolicy childPolicy)
    {
        this.childPolicy = childPolicy;
    }
    public ChildPolicy getChildPolicy()
    {
        return childPolicy;
    }
    public boolean hasChildpolicy()
    {
        return childPolicy != null;
    }

    /**
     * The match statements of this class by object index; the map itself, so callers add to it.
     */
    public Map<Long, MatchMap> getMatchMap()
    {
        return matchMap;
    }

    public PoliceMap getPoliceMap()
    {
        return policeMap;
    }
    public QueueMap getQueueMap()
    {
        return queueMap;
    }
    public TSMap getTSMap()
    {
        return tsMap;
    }
    public SetMap getSetMap()
    {
        return setMap;
    }
    public void setSetMap(SetMap setMap)
    {
        this.setMap = setMap;
    }

    public String toString()
    {
        return className + " " + configIndex + " " + objectIndex;
    }

}
