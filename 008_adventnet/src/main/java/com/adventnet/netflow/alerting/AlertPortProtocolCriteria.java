/*
 * Holds one alert criterion that pairs a protocol number with a start port and an end port, filled
 * either through a constructor or through the setters.
 */
package com.adventnet.netflow.alerting;

public class AlertPortProtocolCriteria
{

    private  long criteriaID;
    private  int protocolID;
    private  int startPort;
    private  int endPort;

    /**
     * Leaves the protocol and both ports at 0 until the setters are called.
     */
    public AlertPortProtocolCriteria(long criteriaID)
    {
        this.criteriaID = criteriaID;
    }

    /**
     * With this constructor, criteriaID keeps its default of 0.
     */
    public AlertPortProtocolCriteria(int protID, int sPort, int ePort)
    {
        protocolID = protID;
        startPort = sPort;
        endPort = ePort;
    }

    public void setProtocolID(int protID)
    {
        protocolID = protID;
    }

    public int getProtocolID()
    {
        return protocolID;
    }

    public void setStartPort(int sPort)
    {
        startPort = sPort;
    }

    public int getStartPort()
    {
        return startPort;
    }

    public void setEndPort(int ePort)
    {
        endPort = ePort;
    }

    public int getEndPort()
    {
        return endPort;
    }

    /**
     * The text leaves out criteriaID.
     */
    public String toString(){
	return "sport is "+ startPort+" and endPort is "+endPort+" and proto is "+protocolID;
	}
}
