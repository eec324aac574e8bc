/*
 * Holds one exporting device's identity and polling settings for listing. The constructors chain,
 * so each wider one first sets what the narrower one sets and then adds its own fields.
 */
package com.adventnet.netflow.utils;

/**
 * A router (exporting device) as the report and configuration pages list it.
 */
public class RouterBean
{
    /**
     * Starts at -1, and the two-argument constructor keeps that value, so a bean built from
     * address and display name alone carries no ID.
     */
    private int routerID = -1;
    private String routerIP;
    private String routerDisp;
    private int nbarStatus;
    private String community;
    private String writeCommunity;
    private int port;
    /**
     * These are boxed, so qosStatus and flowType stay null until something sets them. Only the
     * last constructor sets qosStatus, and flowType is set only through its setter.
     */
    private Integer qosStatus;
    private Integer flowType;

    public RouterBean(String routerIP, String routerDisp)
    {
        this.routerIP = routerIP;
        this.routerDisp = routerDisp;
    }

    public RouterBean(int routerID, String routerIP, String routerDisp)
    {
        this(routerIP, routerDisp);
        this.routerID = routerID;
    }

    public RouterBean(int routerID, String routerIP, String routerDisp, int nbarStatus)
    {
        this(routerID, routerIP, routerDisp);
        this.nbarStatus = nbarStatus;
    }

    public RouterBean(int routerID, String routerIP, String routerDisp, int nbarStatus, String community, String writeCommunity, int port)
    {
        this(routerID, routerIP, routerDisp, nbarStatus);
        this.community = community;
        this.writeCommunity = writeCommunity;
        this.port = port;
    }

    /**
     * Chains to the three-argument constructor and skips the nbarStatus one, so here nbarStatus
     * stays 0 and writeCommunity stays null.
     */
    public RouterBean(int routerID, String routerIP, String routerDisp, String community, int port, int qosStatus)
    {
        this(routerID, routerIP, routerDisp);
        this.community = community;
        this.port = port;
        this.qosStatus = qosStatus;
    }

    public int getRouterID()
    {
        return routerID;
    }

    public String getRouterIP()
    {
        return routerIP;
    }

    public String getRouterDisp()
    {
        return routerDisp;
    }

    public void setQosStatus(Integer qosStatus)
    {
        this.qosStatus = qosStatus;
    }

    public void setFlowType(Integer flowType)
    {
        this.flowType = flowType;
    }
}
