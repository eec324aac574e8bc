package com.adventnet.netflow.qos;

/**
 * Links a class name to its config and object index; className stays null until setClassName, and
 * toString then prints "null".
 */
public class ClassMap
{
    private String className;
    private long configIndex;
    private long objectIndex;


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
    public String toString()
    {
        String classMapString = className + " " + configIndex + " " + objectIndex;
        return classMapString;
    }

}
