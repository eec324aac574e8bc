/*
 * Holds a service policy bound to an interface in one direction, together with its classes keyed
 * by a long index. The constructor fixes the policy index, direction and interface index, while
 * name, config index and interface ID are set later and stay null or 0 until then. getAllClassHash
 * flattens the tree of classes and child policies into one map.
 */
package com.adventnet.netflow.qos;

import java.util.HashMap;
import java.util.Map;

public class ServicePolicy {

    private long policyIndex = 0;
    private int policyDirection = 0,interfaceID=0,interfaceIndex=0;
    private long configIndex = 0;
    private String policyName;
    /**
     * getClassHash returns this map itself, not a copy, so entries put through it change this
     * policy.
     */
    private Map<Long,ClassMap> classMap = new HashMap<Long,ClassMap>();

    public ServicePolicy(long policyIndex,int policyDirection,int interfaceIndex)
    {
       this.policyIndex = policyIndex;
       this.policyDirection  = policyDirection;
       this.interfaceIndex = interfaceIndex;
    }

    public void setConfigIndex(long configIndex)
    {
       this.configIndex = configIndex;
    }

    public void setInterfaceID(int interfaceID)
    {
	this.interfaceID = interfaceID;
    }
    public long getPolicyIndex()
    {
	return policyIndex;
    }

    public long getConfigIndex()
    {
       return configIndex;
    }

    public Map getClassHash()
    {
	return classMap;
    }

    /**
     * Every class of this policy, with the classes of its child policies at any depth, by object
     * index; a new map of the same ClassMap objects.
     */
    public Map getAllClassHash()
    {
	Map<Long,ClassMap> allClasses = new HashMap<Long,ClassMap>();
	addClasses(classMap, allClasses);
	return allClasses;
    }

    /**
     * Depth-first: each class is put before its child policy's classes, so when an index repeats,
     * the entry put last replaces the earlier one.
     */
    private static void addClasses(Map<Long,ClassMap> classes, Map<Long,ClassMap> allClasses)
    {
	for (Map.Entry<Long,ClassMap> entry : classes.entrySet())
	{
	    allClasses.put(entry.getKey(), entry.getValue());
	    ChildPolicy child = entry.getValue().getChildPolicy();
	    if (child != null)
	    {
		addClasses(child.getClassHash(), allClasses);
	    }
	}
    }

    public String getName()
    {
	return policyName;
    }

    public int getPolicyDirection()
    {
	return policyDirection;
    }

    public int getInterfaceID()
    {
	return interfaceID;
    }

    public void setName(String policyName)
    {
	this.policyName = policyName;
    }

}
