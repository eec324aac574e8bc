package com.adventnet.netflow.qos;

/**
 * One match statement of a class: object and config index, and the statement text once read.
 */
public class MatchMap
{
    private long objectIndex;
    private long configIndex;
    private String matchStmtName;

    public MatchMap(long objectIndex, long configIndex)
    {
        this.objectIndex = objectIndex;
        this.configIndex = configIndex;
    }

    public long getConfigIndex()
    {
        return configIndex;
    }

    public void setMatchStmtName(String matchStmtName)
    {
        this.matchStmtName = matchStmtName;
    }

    public String getMatchStmtName()
    {
        return matchStmtName;
    }
}
