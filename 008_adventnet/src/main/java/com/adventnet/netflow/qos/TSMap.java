/*
 * Holds one traffic-shaping configuration, identified by its object and config indexes, with rate,
 * burst, adaptive and limit-type fields. The int fields stay 0, adaptiveEnabled stays false and
 * limitType stays null until their setters run. The adaptive and limit-type setters turn raw
 * integer codes into a boolean and a label.
 */
package com.adventnet.netflow.qos;

public class TSMap
{

    private int cfgRate;
    private int burstSize;
    private int extBurstSize;
    private boolean adaptiveEnabled;
    private int adaptiveRate;
    private long configIndex;
    private long objectIndex;
    private String limitType;

    /**
     * objectIndex is fixed here and has no setter; configIndex can be changed later.
     */
    public TSMap(long objectIndex,long configIndex)
    {
	this.objectIndex=objectIndex;
	this.configIndex=configIndex;
    }


    public void setConfigIndex(long configIndex)
    {
	this.configIndex=configIndex;
    }

    public long getConfigIndex()
    {
	return this.configIndex;
    }

    public long getObjectIndex()
    {
	return objectIndex;
    }


    public void setTSCfgRate(int tsCfgRate)
    {
	this.cfgRate=tsCfgRate;
    }

    public int getTSCfgRate()
    {
	return cfgRate;
    }

    public void setTSCfgBurstSize(int burstSize)
    {
	this.burstSize=burstSize;
    }

    public int getTSCfgBurstSize()
    {
	return burstSize;
    }

    public void setExtBurstSize(int extBurstSize)
    {
	this.extBurstSize=extBurstSize;
    }

    public int getExtBurstSize()
    {
	return extBurstSize;
    }

    /**
     * Only the code 1 enables adaptive shaping; any other value, including 0 or 2, disables it.
     */
    public void setAdaptiveStatus(int status)
    {
	if(status==1)
	    this.adaptiveEnabled=true;
	else
	    this.adaptiveEnabled=false;
    }

    public boolean isAdaptiveEnabled()
    {
	return adaptiveEnabled;
    }

    public void setAdaptiveRate(int adaptiveRate)
    {
	this.adaptiveRate=adaptiveRate;
    }

    public int getAdaptiveRate()
    {
	return this.adaptiveRate;
    }

    /**
     * Code 1 maps to "Average" and every other code maps to "Peak", so an unknown value is
     * reported as peak.
     */
    public void setLimitType(int limitType)
    {
	if(limitType==1)
	    this.limitType=new String("Average");
	else
	    this.limitType=new String("Peak");
    }

    public String getLimitType()
    {
	return limitType;
    }
}
