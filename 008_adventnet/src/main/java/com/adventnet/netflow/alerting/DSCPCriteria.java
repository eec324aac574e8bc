package com.adventnet.netflow.alerting;

/**
 * One DSCP point an alert profile filters on, with its display name. A code of -1 matches every
 * DSCP point.
 */
public class DSCPCriteria
{
    private int dscpCode;
    private String dscpName;

    public DSCPCriteria(int dscpCode, String dscpName)
    {
        this.dscpCode = dscpCode;
        this.dscpName = dscpName;
    }

    public int getDscpCode()
    {
        return dscpCode;
    }
}
