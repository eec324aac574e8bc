package com.adventnet.netflow.alerting;

/**
 * One IP filter of an alert profile. The type says which fields count: 82 a single address
 * (startIP), 83 a range (startIP to endIP), 84 a network (startIP with ipMask).
 */
public class IPCriteria
{
    private int ipType;
    private String startIP;
    private String endIP;
    private String ipMask;

    public IPCriteria(int ipType, String startIP, String endIP, String ipMask)
    {
        this.ipType = ipType;
        this.startIP = startIP;
        this.endIP = endIP;
        this.ipMask = ipMask;
    }

    public int getIpType()
    {
        return ipType;
    }

    public String getStartIP()
    {
        return startIP;
    }

    public String getEndIP()
    {
        return endIP;
    }

    public String getIpMask()
    {
        return ipMask;
    }
}
