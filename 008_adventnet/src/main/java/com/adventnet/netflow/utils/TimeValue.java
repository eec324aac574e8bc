package com.adventnet.netflow.utils;

import java.sql.Timestamp;

/**
 * A traffic total of one interface with the first and last collection time it covers.
 */
public class TimeValue
{
    private double value;
    private Timestamp minCollTime;
    private Timestamp maxCollTime;

    public TimeValue()
    {
    }

    public TimeValue(double value, Timestamp minCollTime, Timestamp maxCollTime)
    {
        this.value = value;
        this.minCollTime = minCollTime;
        this.maxCollTime = maxCollTime;
    }

    public double getValue()
    {
        return value;
    }

    public Timestamp getMinCollTime()
    {
        return minCollTime;
    }

    public Timestamp getmaxCollTime()
    {
        return maxCollTime;
    }
}
